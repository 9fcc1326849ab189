/*
 * Shows the application's current Member as a list of editable profile rows and sends each change
 * to the server. Rows are built from a string array resource: each entry is split into tag, type,
 * title, content and an optional hint, and the Member's values are filled in on top. Tapping a row
 * opens a dialog chosen by its tag. The dialog's listener writes the new value into both the row
 * and the Member, then calls UserRequest with that field set and NULL or -1 everywhere else. Photo
 * and background rows go through camera or gallery, then a crop step, then an upload, and all
 * responses land in two shared handlers.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.Constants;
import cn.renrodex.R;
import cn.renrodex.activity.base.HideEditPaneActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.api.user.model.Member;
import cn.renrodex.app.MTApplication;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.fragment.AreaDialogFragment;
import cn.renrodex.fragment.DateDialogFragment;
import cn.renrodex.fragment.EditTextFragment;
import cn.renrodex.fragment.SelectDialogFragment;
import cn.renrodex.fragment.SexDialogFragment;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.PhotoManager;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * mLoginKey, NULL and statistics are not declared here and come from HideEditPaneActivity; every
 * request below passes mLoginKey.
 */
public class EditActivity extends HideEditPaneActivity {

	private static final String TAG = EditActivity.class.getSimpleName();

	protected static final int REQUESTCODE_SIGN = 1000;
	protected static final int REQUESTCODE_NICKNAME = 1001;
	protected static final int REQUESTCODE_SEX = 1002;
	protected static final int REQUESTCODE_QQ = 1003;
	protected static final int REQUESTCODE_WEIBO = 1004;
	protected static final int REQUESTCODE_STAR = 1005;

	/**
	 * One request object serves every call; responses are routed by the handler passed in, not by
	 * this object.
	 */
	private final UserRequest mUserRequest = new UserRequest();

	/**
	 * Assigned in initContent; the listeners change its fields in place before each request, so it
	 * already holds the edited value when a success handler stores it back in the application.
	 */
	private Member mMember;
	/**
	 * Tag of the row that opened the picture or text dialog; only the photo, nickname, sex and
	 * background rows set it. It is saved across recreation.
	 */
	private String mSelectedTag;
	private PhotoManager mPhotoManager;
	/**
	 * Tag the crop result belongs to; handleShowTag sets it just before the crop starts, and the
	 * 10021 result branch reads it.
	 */
	private String mZoomedTag;
	private SimpleArrayAdapter<MemberEditItem> mMemberAdapter;

	/**
	 * Fixed after initContent; getItemByTag searches it, and the adapter renders it.
	 */
	private final ArrayList<MemberEditItem> mEditItems = new ArrayList<MemberEditItem>();
	/**
	 * The dialog fragments are created once per activity instance and reused on every tap;
	 * initContent attaches their listeners.
	 */
	private final AreaDialogFragment mAreaDialogFragment = new AreaDialogFragment();
	private final SelectDialogFragment mSelectDialogFragment = new SelectDialogFragment("edit");
	private final DateDialogFragment mDateDialogFragment = DateDialogFragment.newInstance(false);
	private final SexDialogFragment mSexDialogFragment = new SexDialogFragment();

	private AsyncHttpResponseHandler mImageHandler;
	private BaseResponseHandler mMemberHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.logI("honor", "oncreate");
		// Restores the row tag if the activity was recreated while the camera or gallery was open,
		// so the returning result still knows whether it is for the photo or the background.
		// mZoomedTag is seeded from it for the crop result.
		if (savedInstanceState != null) {
			mSelectedTag = savedInstanceState.getString(SELECTED_TAG);
			mZoomedTag = mSelectedTag;
		}

		setContentView(R.layout.activity_edit);

		// Handlers must exist before initContent wires up listeners that send requests, and
		// setContentView must come first so the list view and title can be found.
		initRequest();
		initTitle();
		initContent();
	}

	/**
	 * Bundle key for mSelectedTag; onSaveInstanceState writes it and onCreate reads it.
	 */
	private static final String SELECTED_TAG = "selected_tag";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.logI("honor", "onSaveInstanceState " + mSelectedTag);
		outState.putString(SELECTED_TAG, mSelectedTag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.logI("honor", "onDestroy");
	}

	@Override
	public void onBackPressed() {
		// Finishes directly rather than calling super. Whatever setResult was last called with is
		// returned to the caller.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed pickers and crops leave the row and Member untouched.
		if (resultCode != RESULT_OK)
			return;

		String path;
		switch (requestCode) {
		// Camera result: PhotoManager processes the captured image, then the crop is started for
		// the row in mSelectedTag. Any exception is logged and the edit is dropped.
		case 10001:
			try {
				LogUtils.logI("honor", "---------------ACTION_TAKE_PHOTO 1---------------");
				path = mPhotoManager.handleBigCameraPhoto(this, data);
				LogUtils.logI("honor", "---------------ACTION_TAKE_PHOTO 2---------------");
				handleShowTag(mSelectedTag, path);
				LogUtils.logI("honor", "---------------ACTION_TAKE_PHOTO 3---------------");
			} catch (Exception e) {
				LogUtils.logE(TAG, "PhotoManager", e);
			}
			break;
		// Crop result: the cropped file is read back, and mZoomedTag decides whether it is
		// uploaded as the head image or as the background.
		case 10021:
			try {
				LogUtils.logI("honor", "---------------ACTION_ZOOM_PHOTO---------------");
				mPhotoManager.setUpZoomFile();
				String zoomPhotoPath = mPhotoManager.handleZoom(this, data);
				File file = new File(zoomPhotoPath);
				if (mZoomedTag.equals("photo")) {
					mYnRefresh = true;
					MemberEditItem item = getItemByTag(mZoomedTag);
					// For image rows the title field holds the image URI that handleItem displays,
					// so the list shows the local cropped file before the upload finishes.
					item.title = "file://" + zoomPhotoPath;
					mMember.memberHeadImg = item.title;
					mMemberAdapter.notifyDataSetChanged();
					mUserRequest.updateMtcMemberHead(this, mLoginKey, file, mImageHandler);
				} else if (mZoomedTag.equals("background")) {
					mUserRequest.updateMtcMemberForBgi(this, mLoginKey, file, mImageHandler);
				}
				LogUtils.logI("honor", "---------------ACTION_ZOOM_PHOTO---------------");
			} catch (Exception e) {
				LogUtils.logE("honor", "PhotoManager", e);
			}
			break;
		// Gallery result follows the same path as the camera result, but without a try block
		// around it.
		case 10011:
			LogUtils.logI("honor", "---------------ACTION_TAKE_PHOTO 1---------------");
			path = mPhotoManager.handleGetImage(this, data);
			LogUtils.logI("honor", "---------------ACTION_TAKE_PHOTO 2---------------");
			LogUtils.logI("honor", mSelectedTag + "," + path);
			handleShowTag(mSelectedTag, path);
			LogUtils.logI("honor", "---------------ACTION_TAKE_PHOTO 3---------------");
			break;
		}

	}

	@Override
	public void onRightButtonClick(View v) {
		super.onRightButtonClick(v);
		// Sends every Member field in one call, unlike the single-field updates the dialogs send.
		statistics(EditActivity.this, "clicksaveedit");
		updateMember();
	}

	/**
	 * Set when the head image, nickname or sign changes. The next successful response posts a
	 * CountEvent of type 3 and clears it, so one change yields one event.
	 */
	private boolean mYnRefresh = false;

	private void initRequest() {
		// Upload handler for both head and background images; it only reports success, because the
		// list was already updated when the crop returned.
		mImageHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String json) {
				setResult(RESULT_OK);
				ToastUtils.show(EditActivity.this, getString(R.string.upload_success));
				if (mYnRefresh) {
					CountEvent event = new CountEvent();
					event.type = 3;
					EventBus.getDefault().post(event);
					mYnRefresh = false;
				}
			}
		};

		mMemberHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String json) {
				// Refreshing here matters for the date and area listeners, which change row
				// content without calling notifyDataSetChanged themselves.
				mMemberAdapter.notifyDataSetChanged();
				MTApplication.getInstance().setMember(mMember);
				setResult(RESULT_OK);
				ToastUtils.show(EditActivity.this, "修改成功");
				if (mYnRefresh) {
					CountEvent event = new CountEvent();
					event.type = 3;
					EventBus.getDefault().post(event);
					mYnRefresh = false;
				}
			}

			@Override
			public void onFailure(int errorCode) {
				super.onFailure(errorCode);
				// Row content and mMember keep the new value even when the server rejects it.
				ToastUtils.show(EditActivity.this, "修改失败");
			}

		};
	}

	private void initTitle() {
		TextView titleText = CompactUtils.getTitleText(this);
		titleText.setText(R.string.edit_title);
		// Hides the right-hand title area, so onRightButtonClick has no visible trigger in this
		// layout.
		findViewById(R.id.right_layout).setVisibility(View.GONE);
	}

	private void initContent() {
		// The Member is taken from the application field, not copied, so edits here change that
		// object.
		mMember = MTApplication.getInstance().mMember;
		mPhotoManager = new PhotoManager(new File(Constants.Path.MT_IMAGES_DIR));
		// Must be loaded before the rows are built, because the sex row's constructor indexes into
		// it.
		mSex = getResources().getStringArray(R.array.sex);
		mDateDialogFragment.setOnDateListener(mDateListener);
		mAreaDialogFragment.setOnAreaListener(mAreaListener);
		mSelectDialogFragment.setOnPhotoListener(mPhotoListener);
		mSexDialogFragment.setOnSexListener(mSexListener);

		ListView listView = (ListView) findViewById(R.id.list);

		// Each entry yields one row in array order; e.g. an entry "a:text:B:C" becomes tag a, type
		// text, title B and content C.
		String[] sa = getResources().getStringArray(R.array.edit_main);
		int size = sa.length;
		for (int i = 0; i < size; i++)
			mEditItems.add(new MemberEditItem(mMember, sa[i]));

		// Rows are drawn in two modes: "text" rows show title plus content, and any other type
		// shows a round image from the title with content as its label.
		mMemberAdapter = new SimpleArrayAdapter<MemberEditItem>(this, R.layout.layout_list_image_text_item, mEditItems) {

			@Override
			public void handleItem(int position, View view, ViewGroup parent, MemberEditItem item) {
				ImageView roundIcon = (ImageView) view.findViewById(R.id.round_icon);
				TextView iconTitleText = (TextView) view.findViewById(R.id.header_image_text);
				TextView titleText = (TextView) view.findViewById(R.id.text);
				TextView contentText = (TextView) view.findViewById(R.id.content_text);
				ImageView arrowIcon = (ImageView) view.findViewById(R.id.arrow_icon);
				LinearLayout topDivider = (LinearLayout) view.findViewById(R.id.top_divider);
				TextView bottomDivider = (TextView) view.findViewById(R.id.bottom_divider);
				TextView bottomDivider2 = (TextView) view.findViewById(R.id.bottom_divider_two);
				TextView typeText = (TextView) view.findViewById(R.id.type_text);
				LinearLayout typeLayout = (LinearLayout) view.findViewById(R.id.list_type_layout);

				// Giving these views a listener makes them clickable, so taps on headers and
				// dividers are consumed there and do not reach mItemClickListener.
				typeLayout.setOnClickListener(mOnTempClickListener);
				topDivider.setOnClickListener(mOnTempClickListener);
				bottomDivider.setOnClickListener(mOnTempClickListener);
				bottomDivider2.setOnClickListener(mOnTempClickListener);

				if (item.type.equals("text")) {
					contentText.setVisibility(View.VISIBLE);
					roundIcon.setVisibility(View.GONE);
					arrowIcon.setVisibility(View.VISIBLE);
					titleText.setVisibility(View.VISIBLE);
					titleText.setText(item.title);
					iconTitleText.setVisibility(View.GONE);
				} else {
					contentText.setVisibility(View.GONE);
					roundIcon.setVisibility(View.VISIBLE);
					arrowIcon.setVisibility(View.VISIBLE);
					titleText.setVisibility(View.GONE);
					iconTitleText.setVisibility(View.VISIBLE);
					iconTitleText.setText(item.content);
					displayImage(roundIcon, item.title);
				}

				// Only the row titled "昵称" gets the section header "基本资料", which makes it the
				// first row of that group.
				if ("昵称".equals(item.title)) {
					typeLayout.setVisibility(View.VISIBLE);
					typeText.setText("基本资料");
				} else {
					typeLayout.setVisibility(View.GONE);
				}

				// E.g. the "QQ" row shows the top divider and a bottom divider, while the "微博" row
				// hides the first bottom divider and shows the second one instead.
				topDivider.setVisibility("昵称".equals(item.title) || "QQ".equals(item.title) || "image".equals(item.type) ? View.VISIBLE : View.GONE);
				bottomDivider.setVisibility("签名".equals(item.title) || "微博".equals(item.title) || "image".equals(item.type) ? View.GONE : View.VISIBLE);
				bottomDivider2.setVisibility("微博".equals(item.title) ? View.VISIBLE : View.GONE);
				// Empty sign content is replaced in the item itself, so the "未添加" placeholder
				// stays in item.content for later renders and dialogs.
				if ("".equals(item.content) && "sign".equals(item.tag))
					item.content = "未添加";
				// Weibo names get an "@" prefix unless they are the placeholder, which is shown as
				// it is.
				contentText.setText("weibo".equals(item.tag) && !"未添加".equals(item.content) ? "@" + item.content : item.content);
			}

		};

		listView.setAdapter(mMemberAdapter);
		// set selector color to transparent
		listView.setSelector(android.R.color.transparent);

		listView.setOnItemClickListener(mItemClickListener);

	}

	/**
	 * Sends all fields from mMember in one request, with the same handler as the per-field
	 * updates.
	 */
	private void updateMember() {
		mUserRequest.updateMtcMemberDetail(this, mLoginKey, mMember.memberNickname, mMember.sex, mMember.bry, mMember.province, mMember.city, mMember.area, mMember.intruduce,
				mMember.qq, mMember.weibo, mMember.likeStar, mMemberHandler);
	}

	private String[] mSex;
	// swallows clicks on the divider and header views of a list row
	private final View.OnClickListener mOnTempClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
		}

	};

	/**
	 * Picks a dialog by the row's tag. The tag is also used as the fragment tag. Tags with no
	 * branch do nothing on tap.
	 */
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			MemberEditItem item = mMemberAdapter.getItem(position);
			String tag = item.tag;
			// Photo and background share the same picker dialog. Its choice only says camera or
			// gallery, so the target row is recovered later from mSelectedTag.
			if (tag.equals("photo")) {
				statistics(EditActivity.this, "clickedithead");
				mSelectedTag = tag;
				FragmentManager fm = getSupportFragmentManager();
				mSelectDialogFragment.show(fm, tag);
			} else if (tag.equals("nickname")) {
				statistics(EditActivity.this, "clickeditname");
				mSelectedTag = tag;
				EditTextFragment editTextFragment = EditTextFragment.newInstance("修改昵称", item.content, tag);
				editTextFragment.setOnModifyListener(mModifyListener);
				FragmentManager fm = getSupportFragmentManager();
				editTextFragment.show(fm, tag);
			} else if (tag.equals("sex")) {
				statistics(EditActivity.this, "clicksex");
				mSelectedTag = tag;
				mSexDialogFragment.setShowTag(item.content);
				FragmentManager fm = getSupportFragmentManager();
				mSexDialogFragment.show(fm, tag);
			} else if (tag.equals("birthday")) {
				statistics(EditActivity.this, "clickbirthday");
				FragmentManager fm = getSupportFragmentManager();
				mDateDialogFragment.show(fm, tag);
			} else if (tag.equals("region")) {
				statistics(EditActivity.this, "clickarea");
				FragmentManager fm = getSupportFragmentManager();
				mAreaDialogFragment.show(fm, tag);
			} else if (tag.equals("sign")) {
				statistics(EditActivity.this, "clickintroduct");
				EditTextFragment editTextFragment = EditTextFragment.newInstance(item.title, item.content, tag);
				editTextFragment.setOnModifyListener(mModifyListener);
				FragmentManager fm = getSupportFragmentManager();
				editTextFragment.show(fm, tag);
			} else if (tag.equals("background")) {
				mSelectedTag = tag;
				FragmentManager fm = getSupportFragmentManager();
				mSelectDialogFragment.show(fm, tag);
			} else if (tag.equals("qq")) {
				EditTextFragment editTextFragment = EditTextFragment.newInstance(item.title, item.content, tag);
				editTextFragment.setOnModifyListener(mModifyListener);
				FragmentManager fm = getSupportFragmentManager();
				editTextFragment.show(fm, tag);
			} else if (tag.equals("weibo")) {
				EditTextFragment editTextFragment = EditTextFragment.newInstance(item.title, item.content, tag);
				editTextFragment.setOnModifyListener(mModifyListener);
				FragmentManager fm = getSupportFragmentManager();
				editTextFragment.show(fm, tag);
			}
		}

	};

	/**
	 * Formats the picked date with the birthday_format string and sends only the birthday; -1 sits
	 * in the sex slot, as in every update that leaves sex alone.
	 */
	private final DateDialogFragment.OnDateListener mDateListener = new DateDialogFragment.OnDateListener() {
		@Override
		public void onDateSelected(String year, String month, String day) {
			MemberEditItem item = getItemByTag("birthday");
			item.content = String.format(getString(R.string.birthday_format), year, month, day);
			mMember.bry = item.content;

			mUserRequest.updateMtcMember(EditActivity.this, mLoginKey, NULL, -1, item.content, NULL, NULL, NULL, NULL, NULL, NULL, NULL, mMemberHandler);
		}
	};

	/**
	 * The row shows only the area, while the Member stores and the request sends province, city
	 * and area.
	 */
	private final AreaDialogFragment.OnAreaListener mAreaListener = new AreaDialogFragment.OnAreaListener() {

		@Override
		public void onAreaSelected(String province, String city, String area) {
			MemberEditItem item = getItemByTag("region");
			item.content = area;
			mMember.province = province;
			mMember.city = city;
			mMember.area = area;

			mUserRequest.updateMtcMember(EditActivity.this, mLoginKey, NULL, -1, NULL, province, city, area, NULL, NULL, NULL, NULL, mMemberHandler);
		}

	};

	/**
	 * Receives the picker's choice, "photo" for camera or "gallery"; other values only dismiss the
	 * dialog.
	 */
	private final SelectDialogFragment.OnPhotoListener mPhotoListener = new SelectDialogFragment.OnPhotoListener() {
		@Override
		public void onPhotoSelected(String tag) {
			mSelectDialogFragment.dismiss();
			if (tag.equals("photo")) {
				try {
					// If the output file can't be prepared, the error is logged and the camera is
					// still started.
					mPhotoManager.setUpPhotoFile();
				} catch (IOException e) {
					LogUtils.logE(TAG, "photo selected", e);
				}
				mPhotoManager.startTakePicture(EditActivity.this, 10001);
			} else if (tag.equals("gallery")) {
				mPhotoManager.startGetImage(EditActivity.this, 10011);
			}
		}
	};

	/**
	 * The tag must be a decimal index into the sex array. E.g. "1" shows entry 1 of R.array.sex,
	 * stores sex 1 and sends 1 in the sex slot.
	 */
	private final SexDialogFragment.OnSexListener mSexListener = new SexDialogFragment.OnSexListener() {

		@Override
		public void onSexSelected(String tag) {
			mSexDialogFragment.dismiss();
			MemberEditItem item = getItemByTag("sex");
			int sex = Integer.parseInt(tag);
			item.content = getResources().getStringArray(R.array.sex)[sex];
			mMember.sex = sex;
			mMemberAdapter.notifyDataSetChanged();

			mUserRequest.updateMtcMember(EditActivity.this, mLoginKey, NULL, Integer.parseInt(tag), NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, mMemberHandler);
		}

	};

	/**
	 * Handles results from all four EditTextFragment rows. Each branch updates the row, the Member
	 * field and the list, then sends that single field.
	 */
	private EditTextFragment.OnModifyListener mModifyListener = new EditTextFragment.OnModifyListener() {

		@Override
		public void onChaneged(String tag, String text) {
			if ("nickname".equals(tag)) {
				mYnRefresh = true;
				MemberEditItem item = getItemByTag("nickname");
				item.content = text;
				mMember.memberNickname = item.content;
				mMemberAdapter.notifyDataSetChanged();

				mUserRequest.updateMtcMember(EditActivity.this, mLoginKey, text, -1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, mMemberHandler);
			} else if ("sign".equals(tag)) {
				mYnRefresh = true;
				MemberEditItem item = getItemByTag("sign");
				item.content = text;
				mMember.intruduce = item.content;
				mMemberAdapter.notifyDataSetChanged();

				mUserRequest.updateMtcMember(EditActivity.this, mLoginKey, NULL, -1, NULL, NULL, NULL, NULL, text, NULL, NULL, NULL, mMemberHandler);
			} else if ("qq".equals(tag)) {
				MemberEditItem item = getItemByTag("qq");
				item.content = text;
				mMember.qq = item.content;
				mMemberAdapter.notifyDataSetChanged();

				mUserRequest.updateMtcMember(EditActivity.this, mLoginKey, NULL, -1, NULL, NULL, NULL, NULL, NULL, text, NULL, NULL, mMemberHandler);
			} else if ("weibo".equals(tag)) {
				MemberEditItem item = getItemByTag("weibo");
				item.content = text;
				mMember.weibo = item.content;
				mMemberAdapter.notifyDataSetChanged();

				mUserRequest.updateMtcMember(EditActivity.this, mLoginKey, NULL, -1, NULL, NULL, NULL, NULL, NULL, NULL, text, NULL, mMemberHandler);
			}
		}

	};

	/**
	 * Linear search returning the first row whose tag matches, or null when no row has that tag.
	 */
	private MemberEditItem getItemByTag(String tag) {
		MemberEditItem item;
		for (int i = 0, size = mEditItems.size(); i < size; i++) {
			item = mEditItems.get(i);
			if (item.tag.equals(tag))
				return item;
		}
		return null;
	}

	/**
	 * Starts the crop for the given row and remembers its tag for the crop result. The head image
	 * is cropped square to 200 by 200. The background uses a 64:31 ratio at 640 by 310, ten times
	 * each ratio term.
	 */
	private void handleShowTag(String tag, String path) {
		mZoomedTag = tag;
		if (tag.equals("photo")) {
			mPhotoManager.startPhotoZoom(this, 1, 1, 200, 200);
		} else if (tag.equals("background")) {
			mPhotoManager.startPhotoZoom(this, 64, 31, 640, 310);
		}
	}

	/**
	 * Inner, non-static class, because the constructor reads the activity's mSex array.
	 */
	class MemberEditItem {
		public String tag;
		public String type;
		public String title;
		public String content;
		public String hint;

		public MemberEditItem(Member member, String entry) {
			// Needs at least four colon-separated parts, and a fifth for the qq, weibo and star
			// rows, which read their hint from sa[4]. Member values replace the resource defaults
			// only when non-empty.
			String[] sa = entry.split(":");
			this.tag = sa[0];
			this.type = sa[1];
			this.title = sa[2];
			this.content = sa[3];
			if (this.tag.equals("photo")) {
				if (!TextUtils.isEmpty(member.memberHeadImg))
					this.title = member.memberHeadImg;
			} else if (this.tag.equals("nickname")) {
				if (!TextUtils.isEmpty(member.memberNickname))
					this.content = member.memberNickname;
			} else if (this.tag.equals("sex")) {
				// member.sex is used directly as an index into the sex array, so it must be within
				// the array's bounds.
				this.content = mSex[member.sex];
			} else if (this.tag.equals("birthday")) {
				if (!TextUtils.isEmpty(member.bry))
					this.content = member.bry;
			} else if (this.tag.equals("region")) {
				if (!TextUtils.isEmpty(member.area))
					this.content = member.area;
			} else if (this.tag.equals("sign")) {
				// Only the first 40 characters of a longer introduction are shown; mMember keeps
				// the full text.
				if (!TextUtils.isEmpty(member.intruduce))
					if (member.intruduce.length() > 40)
						this.content = member.intruduce.substring(0, 40);
					else
						this.content = member.intruduce;
			} else if (this.tag.equals("qq")) {
				this.hint = sa[4];
				if (!TextUtils.isEmpty(member.qq))
					this.content = member.qq;
			} else if (this.tag.equals("weibo")) {
				this.hint = sa[4];
				if (!TextUtils.isEmpty(member.weibo))
					this.content = member.weibo;
			} else if (this.tag.equals("star")) {
				this.hint = sa[4];
				if (!TextUtils.isEmpty(member.likeStar))
					this.content = member.likeStar;

			}
		}
	}

}
