/*
 * Lets the user compose a post with a title, body, optional tag and up to nine attached images,
 * then submits it through TopicRequest. The tag is picked in TagListActivity and comes back
 * through onActivityResult. Images come from the camera or gallery via PhotoManager and are
 * appended to mPaths, and updateImageLayout redraws the nine preinflated thumbnail slots from that
 * list. Publishing checks the text, turns mPaths into Files and sends them with mTagId. isClicked
 * blocks repeat submissions until a failure, and success finishes with RESULT_OK.
 */
package cn.renrodex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.Constants;
import cn.renrodex.R;
import cn.renrodex.activity.base.HideEditActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.topic.TopicRequest;
import cn.renrodex.fragment.SelectDialogFragment;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.InputMethodUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.PatternUtils;
import cn.renrodex.util.PictureUtil;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.PhotoManager;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AddTopicActivity extends HideEditActivity {

	protected static final String TAG = AddTopicActivity.class.getSimpleName();

	/**
	 * Request code for launching TagListActivity; onActivityResult matches it to read the chosen
	 * tag's id and name.
	 */
	protected static final int REQUESTCODE_ADDTAG = 10000;

	private final TopicRequest mTopicRequest = new TopicRequest();
	
	private final SelectDialogFragment mSelectDialogFragment = new SelectDialogFragment();

	/**
	 * Local paths of attached images in display order; slot i of mImageLayouts shows
	 * mPaths.get(i), so the index stored in each slot's tag is also its removal index.
	 */
	private final ArrayList<String> mPaths = new ArrayList<String>();
	/**
	 * The nine thumbnail slots, inflated once in initContent and only shown or hidden afterwards.
	 */
	private final ArrayList<FrameLayout> mImageLayouts = new ArrayList<FrameLayout>();
	/**
	 * Row containers holding the slots, five per row, so nine slots need two rows.
	 */
	private final ArrayList<LinearLayout> mLines = new ArrayList<LinearLayout>();

	private EditText mTitleEdit;
	private EditText mContentEdit;

	private ImageView mAddTopicButton;
	private ImageView mAddImageButton;
	private View mTopicTextLayout;
	private TextView mTopicText;

	private AsyncHttpResponseHandler mAddTopicHandler;

	/**
	 * Tag id sent with the post; 0 stands for no tag, both when none was passed in and after the
	 * close icon is tapped.
	 */
	private long mTagId;
	private PhotoManager mPhotoManager;

	private Dialog mDialog;

	/**
	 * Set when a submission starts and cleared only on failure, so further publish taps are
	 * ignored while a request is pending or after success.
	 */
	private boolean isClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_topic);
		initTitle();
		initRequest();
		initContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; any other result code leaves the draft unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_ADDTAG:
				String content = data.getStringExtra("content");
				mTopicTextLayout.setVisibility(View.VISIBLE);
				mTagId = data.getLongExtra("tagId", 0);
				mTopicText.setText("# " + content);
				break;
			// Request code passed to startTakePicture; the camera photo is downscaled through
			// generateSamllPicture before its path is stored.
			case 10001:
				mPaths.add(PictureUtil.generateSamllPicture(
						mPhotoManager.handleBigCameraPhoto(this, data), 50));
				updateImageLayout();
				break;
			// Request code passed to startGetImage; the gallery image is downscaled the same way.
			case 10011:
				mPaths.add(PictureUtil.generateSamllPicture(mPhotoManager.handleGetImage(this, data), 50));
				updateImageLayout();
				break;
			// The path returned by handleZoom is stored as is, without downscaling.
			case 10021:
				mPaths.add(mPhotoManager.handleZoom(this, data));
				updateImageLayout();
				break;
			}
		}
	}

	@Override
	public void onRightButtonClick(View v) {
		statistics(this, "clcikpublish");
		if(!isClicked){
			addTopic();
		}
	}

	@Override
	public void onBackPressed() {
		// Leaves at once only when both fields are blank after trimming and no image is attached;
		// otherwise a dialog asks first, and the activity finishes only if its button is clicked.
		if (mTitleEdit.getText().toString().trim().length() == 0 && mContentEdit.getText().toString().trim().length() == 0
				&& mPaths.size() == 0) {
			super.onBackPressed();
		} else {
			mDialog = DialogUtils.show(this, "放弃编辑该条帖子？", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					finish();
				}
			});
		}
	}
	
	private void initRequest() {
		// Response handler for addTopic: success records a statistic, shows a toast, returns
		// RESULT_OK to the caller and finishes. Both failure overloads go through onFailure(int),
		// so isClicked is reset and the user can publish again.
		mAddTopicHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String responseBody) {
				umStatistics(AddTopicActivity.this, "post");
				ToastUtils.show(AddTopicActivity.this, "发布成功");
                setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void onFailure(int statusCode) {
				super.onFailure(statusCode);
				isClicked = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Delegates with status 0 so the single-argument failure handling and the
				// isClicked reset also run for this failure path.
				onFailure(0);
			}
		};
	}

	private void initTitle() {
		CompactUtils.getTitleText(this).setText(R.string.add_topic_title);
		CompactUtils.getRightButtonText(this).setText(R.string.release);
	}

	@SuppressLint("InflateParams")
	private void initContent() {
		mPhotoManager = new PhotoManager(new File(Constants.Path.MT_IMAGES_DIR));
		mSelectDialogFragment.setOnPhotoListener(mPhotoListener);
		mAddImageButton = (ImageView) findViewById(R.id.add_image);
		mAddTopicButton = (ImageView) findViewById(R.id.add_topic);
		mTopicText = (TextView) findViewById(R.id.topic_text);
		mTopicTextLayout = findViewById(R.id.topic_text_layout);
		mTopicTextLayout.findViewById(R.id.close_icon).setOnClickListener(mCloseButtonClickListener
				);
		mTopicTextLayout.setOnClickListener(mAddButtonsClickListener);
		mAddImageButton.setOnClickListener(mAddButtonsClickListener);
		mAddTopicButton.setOnClickListener(mAddButtonsClickListener);

		mTitleEdit = (EditText) findViewById(R.id.title_eidt);
		mContentEdit = (EditText) findViewById(R.id.content_eidt);

		// A positive tagId in the launching Intent preselects that tag and shows its tagName
		// extra.
		long tagId = getIntent().getLongExtra("tagId", 0);
		if (tagId > 0) {
			mTagId = tagId;
			mTopicTextLayout.setVisibility(View.VISIBLE);
			mTopicText.setText(getIntent().getStringExtra("tagName"));
		}

		// Rows get a 15dp left margin and 10dp top, bottom and right margins.
		int margin = DisplayUtils.dpToPxInt(this, 15);
		int margin_top = DisplayUtils.dpToPxInt(this, 10);
		LinearLayout linesLayout = (LinearLayout) findViewById(R.id.lines_layout);
		int imageSize = (int) getResources().getDimension(R.dimen.add_image_layout_size);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
		params.topMargin = margin_top;
		params.bottomMargin = margin_top;
		params.leftMargin = margin;
		params.rightMargin = margin_top;
		// Nine image slots, five per line
		LinearLayout lineLayout = null;
		for (int i = 0; i < 9; i++) {
			// i % 5 == 0 starts a new row at i = 0 and i = 5, so row 0 holds slots 0–4 and row 1
			// holds slots 5–8; rows start hidden until updateImageLayout reveals them.
			if (i % 5 == 0) {
				lineLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_add_images_item, null);
				linesLayout.addView(lineLayout, params);
				lineLayout.setVisibility(View.GONE);
				mLines.add(lineLayout);
			}

			FrameLayout imageViewLayout = (FrameLayout) getLayoutInflater().inflate(
					R.layout.merg_add_image_button, null);
			lineLayout.addView(imageViewLayout, imageParams);
			// The slot index is stored as the tag so mButtonsClickListener knows which path to
			// remove.
			imageViewLayout.setTag(i);
			imageViewLayout.setOnClickListener(mButtonsClickListener);
			mImageLayouts.add(imageViewLayout);
		}
	}

	private void updateImageLayout() {
		// Row 0 appears once any image exists and row 1 once there are more than four; for
		// example, with 6 images slots 0–4 fill row 0 and slot 5 sits in row 1.
		int size = ListUtils.getSize(mPaths);
		if (size > 0) {
			mLines.get(0).setVisibility(View.VISIBLE);
		} else {
			mLines.get(0).setVisibility(View.GONE);
		}
		if (size > 4) {
			mLines.get(1).setVisibility(View.VISIBLE);
		} else {
			mLines.get(1).setVisibility(View.GONE);
		}
		// At nine images the add button stops taking clicks, which caps attachments at the number
		// of slots.
		if (size >= 9) {
			mAddImageButton.setClickable(false);
			mAddImageButton.setImageResource(R.drawable.mt_add_image_normal_new);
		} else {
			mAddImageButton.setClickable(true);
			mAddImageButton.setImageResource(R.drawable.mt_add_image_normal_new);
		}
		for (int i = 0; i < 9; i++) {
			FrameLayout imageLayout = mImageLayouts.get(i);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_bg);
			if (i < size) {
				imageLayout.setVisibility(View.VISIBLE);
				displayImage(imageView,
						String.format("file://%1$s", mPaths.get(i)));
			} else {
				imageLayout.setVisibility(View.GONE);
			}
		}
	}

	private void addTopic() {
		String title = mTitleEdit.getText().toString();
		String content = mContentEdit.getText().toString();
		// Checks run in order: title not empty, title accepted by PatternUtils.isLongTitle,
		// content not empty. The first failing check shows a toast and nothing is sent.
		if (TextUtils.isEmpty(title)) {
			ToastUtils.show(this, "请输入标题");
		}else if (!PatternUtils.isLongTitle(title)) {
			ToastUtils.show(this, "标题最长200字");
		} else if (TextUtils.isEmpty(content)) {
			ToastUtils.show(this, "请输入帖子内容");
		} else {
			// Set before the request so onRightButtonClick skips addTopic until onFailure clears
			// the flag.
			isClicked = true;
			InputMethodUtils.hideSoftInputFromWindow(this);
			List<File> files = createFilesByImageTag();
			mTopicRequest.addTopic(this, mRenrodexId, mLoginKey, mTagId, title, content, files, mAddTopicHandler);
		}
	}

	/**
	 * Builds upload Files from mPaths, skipping null or empty entries; the list is empty when no
	 * images are attached.
	 */
	private List<File> createFilesByImageTag() {
		ArrayList<File> files = new ArrayList<File>();
		int size = ListUtils.getSize(mPaths);
		for (int i = 0; i < size; i++) {
			String path = mPaths.get(i);
			if (!TextUtils.isEmpty(path)) {
				files.add(new File(path));
			}
		}
		return files;
	}

	private final SelectDialogFragment.OnPhotoListener mPhotoListener = new SelectDialogFragment.OnPhotoListener() {

		@Override
		public void onPhotoSelected(String tag) {
			mSelectDialogFragment.dismiss();
			// "photo" prepares the output file and then starts the camera with code 10001, and the
			// camera is still started if setUpPhotoFile throws. "gallery" starts the picker with
			// 10011, and any other tag only dismisses the dialog.
			if (tag.equals("photo")) {
				try {
					mPhotoManager.setUpPhotoFile();
				} catch (IOException e) {
					LogUtils.logE(TAG, "photo selected", e);
				}
				mPhotoManager.startTakePicture(AddTopicActivity.this, 10001);
			} else if (tag.equals("gallery")) {
				mPhotoManager.startGetImage(AddTopicActivity.this, 10011);
			}
		}
	};

	private final View.OnClickListener mButtonsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			// The tag is the slot index set in initContent; remove(int) deletes by position, and
			// updateImageLayout then shifts later images down one slot.
			int index = (Integer) tag;
			mPaths.remove(index);
			updateImageLayout();
		}
	};

	private final View.OnClickListener mAddButtonsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_image:
				umStatistics(AddTopicActivity.this, "addphoto");
				FragmentManager manager = getSupportFragmentManager();
				mSelectDialogFragment.show(manager, "select");
				break;
			case R.id.add_topic:
			// Both the add-topic button and the visible tag chip open TagListActivity, so a tag
			// can be picked or replaced.
			case R.id.topic_text_layout:
				umStatistics(AddTopicActivity.this, "addtopic");
				Intent intent = new Intent(AddTopicActivity.this, TagListActivity.class);
				AddTopicActivity.this.startActivityForResult(intent, REQUESTCODE_ADDTAG);
				break;
				
			}
		}
	};

	private final View.OnClickListener mCloseButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With mTagId back at 0 the post is sent without a tag.
			mTagId = 0;
			mTopicTextLayout.setVisibility(View.GONE);
		}
	};
}
