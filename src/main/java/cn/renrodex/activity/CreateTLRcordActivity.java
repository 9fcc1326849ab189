/*
 * Lets the user write a timeline record with text, up to nine photos and an optional flag to sync
 * it to a post, then sends it through TimeLineRequest.addDiary. Photos come from the camera or
 * gallery through PhotoManager and onActivityResult, and their file paths are kept in mPaths.
 * After every add or delete, updateImageLayout redraws a fixed grid of nine slots in three rows
 * from that list. The slot just after the last photo works as the add button. The isClicked flag
 * blocks a second submit until the request fails; success sets RESULT_OK and finishes.
 */
package cn.renrodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import cn.renrodex.Constants;
import cn.renrodex.R;
import cn.renrodex.activity.base.HideEditActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.timeline.TimeLineRequest;
import cn.renrodex.fragment.SelectDialogFragment;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.InputMethodUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.PictureUtil;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.utils.TLDialogUtil;
import cn.renrodex.widget.PhotoManager;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CreateTLRcordActivity extends HideEditActivity {
	protected static final String TAG = CreateTLRcordActivity.class.getSimpleName();
	private final TimeLineRequest mTimeLineRequest = new TimeLineRequest();
	private final SelectDialogFragment mSelectDialogFragment = new SelectDialogFragment();
	/**
	 * Photo file paths in display order. Slot i of the grid shows mPaths.get(i), and the list size
	 * decides which slot is the add button.
	 */
	private final ArrayList<String> mPaths = new ArrayList<String>();
	private final ArrayList<LinearLayout> mImageLayouts = new ArrayList<LinearLayout>();
	/**
	 * Three row containers of three slots each; updateImageLayout shows or hides them by photo
	 * count.
	 */
	private final ArrayList<LinearLayout> mLines = new ArrayList<LinearLayout>();
	private EditText mContentEdit;
	private ToggleButton mSyncButton;
	private PhotoManager mPhotoManager;
	private AsyncHttpResponseHandler mAddRecordHandler;

	/**
	 * Read once from the isForbid extra. A value of 0 shows the sync row, and a value of 1 forces
	 * syncFlag to 0 on submit.
	 */
	private int mIsForbid;// 是否屏蔽留言同步到帖子0代表不屏蔽
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_tl_record);

		// initIntent must run before initViews, which reads mIsForbid. initViews must fill mLines
		// and mImageLayouts before updateImageLayout indexes into them.
		initTitle();
		initIntent();
		initViews();
		initRequest();
		updateImageLayout();
	}

	@Override
	public void onRightButtonClick(View view) {
		super.onRightButtonClick(view);
		if (isClicked == false) {
			addRecord();
		}
	}

	private void initIntent() {
		mIsForbid = getIntent().getIntExtra("isForbid", 0);
	}

	/**
	 * Text that is blank after trimming only shows a toast and sends nothing. Otherwise syncFlag
	 * becomes 1 only when sync is not blocked and the toggle is on, and the photos go out as Files
	 * to mAddRecordHandler.
	 */
	private void addRecord() {
		String content = mContentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.show(this, "请输入创建内容");
		} else {
			isClicked = true;// 防止重复点击
			InputMethodUtils.hideSoftInputFromWindow(this);
			int syncFlag = 0;// 默认0 不同步到帖子 1同步到帖子
			if (mIsForbid != 1) {
				if (mSyncButton.isChecked()) {
					syncFlag = 1;// 添加同步到帖子
				}
			}

			List<File> files = createFilesByImageTag();
			mTimeLineRequest.addDiary(this, mLoginKey, mRenrodexId, content, files, syncFlag, mAddRecordHandler);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves mPaths and the grid unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// These codes match the ones mPhotoListener starts with. Camera and gallery images pass
		// through generateSamllPicture with 50 before their path is stored, while the 10021 path
		// is stored as returned.
		case 10001:
			mPaths.add(PictureUtil.generateSamllPicture(mPhotoManager.handleBigCameraPhoto(this, data), 50));
			updateImageLayout();
			break;
		case 10011:
			mPaths.add(PictureUtil.generateSamllPicture(mPhotoManager.handleGetImage(this, data), 50));
			updateImageLayout();
			break;
		case 10021:
			mPaths.add(mPhotoManager.handleZoom(this, data));
			updateImageLayout();
			break;
		}
	}

	/*
	 * --------------------------------------------------------------------------
	 * init
	 * 
	 * ------------------------------------------------
	 * --------------------------------
	 * ----------------
	 */
	private void initRequest() {
		mAddRecordHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String json) {
				ToastUtils.show(CreateTLRcordActivity.this, "发布成功");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(int statusCode) {
				isClicked = false;// 失败的话 与统一页面 释放按钮 互动
				// A 500 status goes to the base handler. Any other code, including the 0 passed by
				// the raw-failure overload, shows a retry toast.
				if (statusCode == 500) {
					super.onFailure(statusCode);
				} else {
					ToastUtils.show(CreateTLRcordActivity.this, "发布失败，请重试");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Sends every transport failure to onFailure(int) with code 0, so the button is
				// unlocked in that case too.
				onFailure(0);
			};
		};
	}

	private void initTitle() {
		CompactUtils.getTitleText(this).setText("编辑留言");
		CompactUtils.getRightButtonText(this).setText(R.string.release);
	}

	private void initViews() {
		View firstLayout = findViewById(R.id.diary_sync_layout);
		if (mIsForbid == 0) {// 0显示同步到帖子
			firstLayout.setVisibility(View.VISIBLE);
		} else {
			firstLayout.setVisibility(View.GONE);
		}

		mPhotoManager = new PhotoManager(new File(Constants.Path.MT_IMAGES_DIR));
		mSelectDialogFragment.setOnPhotoListener(mPhotoListener);

		mContentEdit = (EditText) findViewById(R.id.timeline_add_content);
		mSyncButton = (ToggleButton) findViewById(R.id.timeline_sync_to_topic_button);
		mSyncButton.setOnCheckedChangeListener(mSyncListener);
		LinearLayout linesLayout = (LinearLayout) findViewById(R.id.timeline_add_image_container);
		int parentWidth = linesLayout.getLayoutParams().width;
		// Three square slots share the container width minus 6dp of spacing. For example, a 300px
		// width at density 2 gives (300 - 12) / 3 = 96px. The width comes from the layout params,
		// not from a measured size.
		int buttonSize = (parentWidth - DisplayUtils.dpToPxInt(this, 3 * 2)) / 3;
		android.widget.LinearLayout.LayoutParams buttonParams = new android.widget.LinearLayout.LayoutParams(buttonSize,
				buttonSize);

		LinearLayout lineLayout = null;
		// A new hidden row is inflated when i is 0, 3 or 6. Each slot's tag is its index, which
		// mDeleteImageListener reads.
		for (int i = 0; i < 9; i++) {
			if (i % 3 == 0) {
				lineLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_timeline_add_image_line, null);
				linesLayout.addView(lineLayout);
				lineLayout.setVisibility(View.GONE);
				mLines.add(lineLayout);
			}
			LinearLayout iconLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.layout_timeline_add_image_button, null);
			lineLayout.addView(iconLayout, buttonParams);
			iconLayout.setTag(i);
			iconLayout.setOnClickListener(mDeleteImageListener);
			mImageLayouts.add(iconLayout);
		}
	}

	private void updateImageLayout() {
		int imageCounter = ListUtils.getSize(mPaths);
		// A row must show once it holds a photo or the add slot at index count. With 3 photos the
		// add slot is index 3, on the second row, hence count > 2; likewise count > 5 shows the
		// third row.
		mLines.get(0).setVisibility(View.VISIBLE);
		if (imageCounter > 2) {
			mLines.get(1).setVisibility(View.VISIBLE);
		} else {
			mLines.get(1).setVisibility(View.GONE);
		}

		if (imageCounter > 5) {
			mLines.get(2).setVisibility(View.VISIBLE);
		} else {
			mLines.get(2).setVisibility(View.GONE);
		}

		for (int i = 0; i < 9; i++) {
			LinearLayout iconLayout = mImageLayouts.get(i);
			ImageView imageButton = (ImageView) iconLayout.findViewById(R.id.timeline_image_item);
			ImageView deleteButton = (ImageView) iconLayout.findViewById(R.id.timeline_delete_image_item);
			if (i < imageCounter) {
				iconLayout.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				String path = mPaths.get(i);
				String uri = String.format("file://%1$s", path);
				displayImage(imageButton, uri);
				deleteButton.setImageResource(R.drawable.timeline_add_image_delete_icon);
			} else {
				iconLayout.setVisibility(View.GONE);
			}
			// The add icon is centred without scaling, while photos are cropped to fill the
			// square.
			imageButton.setScaleType(i == imageCounter ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
			View addImageHint = iconLayout.findViewById(R.id.add_image_hint_text);
			// The hint shows only while no photo is attached.
			addImageHint.setVisibility(imageCounter == 0 ? View.VISIBLE : View.GONE);
		}

		// With nine photos there is no add slot. Otherwise slot count becomes the add button: its
		// icon replaces any photo drawn there before, and its delete icon is hidden.
		if (imageCounter < 9) {
			LinearLayout iconLayout = mImageLayouts.get(imageCounter);
			iconLayout.setVisibility(View.VISIBLE);
			iconLayout.setOnClickListener(mDeleteImageListener);
			ImageView imageButton = (ImageView) iconLayout.findViewById(R.id.timeline_image_item);
			ImageView deleteButton = (ImageView) iconLayout.findViewById(R.id.timeline_delete_image_item);
			imageButton.setImageResource(R.drawable.timeline_add_image_icon);
			deleteButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Empty paths are skipped, so the result may be shorter than mPaths. An empty result means a
	 * text-only record.
	 */
	private List<File> createFilesByImageTag() {
		ArrayList<File> files = new ArrayList<File>();
		int imageCount = ListUtils.getSize(mPaths);
		for (int i = 0; i < imageCount; i++) {
			String path = mPaths.get(i);
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			File file = new File(path);
			files.add(file);
		}
		return files;
	}

	private final SelectDialogFragment.OnPhotoListener mPhotoListener = new SelectDialogFragment.OnPhotoListener() {

		@Override
		public void onPhotoSelected(String tag) {
			mSelectDialogFragment.dismiss();
			// If preparing the photo file throws an IOException, it is only logged and the camera
			// is still started.
			if (tag.equals("photo")) {
				try {
					mPhotoManager.setUpPhotoFile();
				} catch (IOException e) {
					LogUtils.logE(TAG, "photo selected", e);
				}
				mPhotoManager.startTakePicture(CreateTLRcordActivity.this, 10001);
			} else if (tag.equals("gallery")) {
				mPhotoManager.startGetImage(CreateTLRcordActivity.this, 10011);
			}

		}
	};

	private final View.OnClickListener mDeleteImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the slot whose index equals the photo count opens the source picker. Tapping
			// any lower slot deletes that photo. The cast to int makes remove work by position, so
			// later photos shift down one slot.
			Object index = v.getTag();
			int itemIndex = (Integer) index;
			int count = ListUtils.getSize(mPaths);
			if (count == itemIndex) {
				FragmentManager fm = getSupportFragmentManager();
				mSelectDialogFragment.show(fm, "select");
			} else {
				mPaths.remove(itemIndex);
				updateImageLayout();
			}
		}
	};

	private final CompoundButton.OnCheckedChangeListener mSyncListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
			// Only switching off asks for confirmation. Setting true calls this listener again
			// with isChecked true, so no second dialog opens, and setting false while already off
			// fires no callback.
			if (isChecked == false) {
				// 是否关闭留言同步到帖子。若选是，切换到关闭状态，若选否，切换到同步状态。
				mDialog = TLDialogUtil.showTimeLineDialog(CreateTLRcordActivity.this, "取消", "确定", "提示",
						"关闭留言同步到帖子发布？", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								mSyncButton.setChecked(false);
								mDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mSyncButton.setChecked(true);
								mDialog.dismiss();
							}
						});
			}
		}
	};
	/**
	 * Set in addRecord and cleared only in onFailure; a successful submit finishes the activity
	 * instead.
	 */
	private boolean isClicked = false;
}
