/*
 * Drives the favourite, share and write-comment buttons on a detail screen for one item.
 * initCollect must run first: it stores the item id, the item kind (mTORCType) and the current
 * favourite state (mType), and it builds the response handler. handleCollectView must run before
 * any setType call, because setType repaints the button that handleCollectView finds. A favourite
 * click sends the toggled state to the server. On success the handler flips mType, repaints the
 * button and broadcasts a CollectEvent under the action TAG. Subclasses supply the share title,
 * text and images.
 */
package cn.renrodex.api.collect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.activity.AddCommentActivity;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.event.CollectEvent;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.ShareUtils;
import cn.renrodex.util.ToastUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public abstract class CollectManager extends BaseManager {
	
	public final static String TAG = CollectManager.class.getSimpleName();
	
	/**
	 * One request object is reused for every favourite call.
	 */
	private final CollectRequest mCollectRequest = new CollectRequest();
	
	public CollectManager(ModelActivity activity) {
		super(activity);
	}
	
	private long mSourceId;
	/**
	 * Item kind: 2 hides the favourite button, and convert2Type maps 2, 3 and 4 for the comment
	 * screen.
	 */
	private int mTORCType;
	/**
	 * Favourite state: 1 draws the pressed icon and asks for confirmation before removal, 0 draws
	 * the normal icon.
	 */
	private int mType;
	private AsyncHttpResponseHandler mCollectHandler;
	
	public void initCollect(long sourceId, int torcType, int type) {
		mSourceId = sourceId;
		mTORCType = torcType;
		mType = type;
		
		// A new handler is built on each initCollect; it reads mSourceId and mType when the
		// response arrives.
		mCollectHandler = new BaseResponseHandler(mActivity) {
			@Override
			public void onSuccess(String response) {
				// The local state flips only after the server confirms, so the toast reads the new
				// value: 1 after adding, 0 after removing.
				setType(mType == 0 ? 1 : 0);
				ToastUtils.show(mActivity, mType == 1 ? "收藏成功" : "取消收藏成功");
				
				Intent intent = new Intent();
				CollectEvent event = new CollectEvent();
				event.sourceId = mSourceId;
				event.type = mType;
				// The action is TAG, so receivers register for that string and read the
				// "collectevent" extra.
				intent.setAction(TAG);
				intent.putExtra("collectevent", event);
				mActivity.sendBroadcast(intent);
			}
		};
	}
	
	private View mFavButton;
	
	/**
	 * This needs mFavButton, which handleCollectView sets; calling it earlier dereferences null.
	 */
	public void setType(final int type) {
		mType = type;
		mFavButton.setBackgroundResource(type == 1 ? R.drawable.mt_fav_pressed : R.drawable.mt_fav_normal);
	}
	
	public void handleCollectView(final View view) {
		mFavButton = view.findViewById(R.id.fav_button);
		setType(mType);
		// Type 2 hides the favourite button; otherwise it is shown with the background that
		// matches mType.
		if(mTORCType == 2) {
			mFavButton.setVisibility(View.GONE);
		} else {
			mFavButton.setVisibility(View.VISIBLE);
			mFavButton.setOnClickListener(mButtonsClickListener);
		}
		// Share and comment buttons are wired for every item kind, including kind 2, whose
		// favourite button is hidden.
		view.findViewById(R.id.share_button).setOnClickListener(mButtonsClickListener);
		view.findViewById(R.id.edit_button).setOnClickListener(mButtonsClickListener);
	}
	
	
	public void handleCommentClick() {
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("maitianid", String.valueOf(mActivity.mRenrodexId));
		MobclickAgent.onEvent(mActivity, "clickwritecomment", value);
		
		Intent intent = new Intent(mActivity, AddCommentActivity.class);
		intent.putExtra("sourceid", mSourceId);
		// The comment screen gets the converted type, not mTORCType itself.
		intent.putExtra("type", convert2Type());
		mActivity.startActivity(intent);
	}
	
	/**
	 * One listener dispatches on the clicked view's id; ids not listed do nothing.
	 */
	private final View.OnClickListener mButtonsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch(id) {
			case R.id.fav_button:
				collect();
				break;
			case R.id.edit_button:
				handleCommentClick();
				break;
			case R.id.share_button:
				MobclickAgent.onEvent(mActivity, "clickshare");
				ShareUtils.showShare(mActivity, mActionListener, R.drawable.ic_launcher, getShareTitle(), getShareText(), getImagePath(), getImageUrl());
				break;
			}
		}
	};
	
	private void collect() {
		// Removing an existing favourite asks for confirmation first; adding is sent at once.
		if(mType == 1) {//已收藏
			MobclickAgent.onEvent(mActivity, "clickgiveupcollect");
			new AlertDialog.Builder(mActivity).setMessage("确定取消该条收藏？ ").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					collectAll();
				}
			}).setNegativeButton("取消", null).show();
		} else {
			collectAll();
		}
	}
	
	private void collectAll() {
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("type", String.valueOf(mTORCType));
		MobclickAgent.onEvent(mActivity, "clickcollect", value);
		// The target state is sent: mType 0 sends 1, and mType 1 sends 0. mType itself changes
		// only in mCollectHandler.onSuccess.
		mCollectRequest.collectForAll(mActivity, mActivity.mLoginKey, mActivity.mRenrodexId, mSourceId, mTORCType, mType == 0 ? 1 : 0, mCollectHandler);
	}
	
	/**
	 * Maps the item kind to the comment-screen type: 2 gives 0 and 3 gives 1; 4 and any other
	 * value give -1.
	 */
	private int convert2Type() {
		int type = -1;
		if(mTORCType == 2) {//演出
			type = 0;
		} else if(mTORCType == 3) {//帖子
			type = 1;
		} else if(mTORCType == 4) {//资讯
			type = -1;
		}
		return type;
	}
	
	public abstract String getImageUrl();
	public abstract String getImagePath();
	
	public abstract String getShareTitle();
	public abstract String getShareText();
	
	private final PlatformActionListener mActionListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int arg1, Throwable t) {
			LogUtils.logE(TAG,  "onError", t);
			
			// Each share callback posts its toast through runOnUiThread, so the toast shows on the
			// UI thread whatever thread delivered the callback.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.show(mActivity, "分享失败");
				}
			});
		}
		
		@Override
		public void onComplete(Platform platform, int arg1,
				HashMap<String, Object> arg2) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.show(mActivity, "分享成功");
				}
			});
		}
		
		@Override
		public void onCancel(Platform platform, int arg1) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.show(mActivity, "取消分享");
				}
			});
		}
	};
}
