/*
 * Drives a screen's header area: a sign button, a fan count, a header image and a ViewFlipper of
 * concerts that flips by itself every few seconds or on a horizontal fling. initRequest builds the
 * two network callbacks (sign and subscribe), and initContent looks up and sizes the views they
 * later update, so initContent must run before either request returns. updateRenroDex and
 * updateConcertList fill the views from server data; mDynamicList and mConcertList hold that data
 * for the click and gesture listeners. The auto-flip loop lives on mHandler as message 1 and runs
 * until that message is removed. A successful sign is also broadcast under the action TAG so other
 * screens can refresh.
 */
package cn.renrodex.api.dynamic;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.renrodex.R;
import cn.renrodex.activity.ConcertActivity;
import cn.renrodex.activity.RankActivity;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.event.DynamicEvent;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.concert.ConcertRequest;
import cn.renrodex.api.dynamic.model.Concert;
import cn.renrodex.api.dynamic.model.Dynamic;
import cn.renrodex.api.dynamic.model.DynamicList;
import cn.renrodex.api.renrodex.model.RenroDex;
import cn.renrodex.api.renrodex.response.RenroDexSignResponse;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicManager extends ItemManager {

	public static final String TAG = DynamicManager.class.getSimpleName();

	/**
	 * Milliseconds between automatic flips of the concert ViewFlipper (5000).
	 */
	private static final long NEXT_DELAY = 5 * 1000;

	private final ConcertRequest mConcertRequest = new ConcertRequest();
	private final UserRequest mUserRequest = new UserRequest();

	private final GestureDetector mGestureDetector;

	private AsyncHttpResponseHandler mRenroDexSignHandler;
	private boolean mSignPending;
	private AsyncHttpResponseHandler mSuscriptionHandler;
	private View mStarFrame;
	private ImageView mStarBgImage;
	private View mSignButton;
	private TextView mFansCountText;
	/**
	 * Indexed directly by DynamicList.isSign, so isSign must be 0 or 1.
	 */
	private final String[] mSignArray;
	/**
	 * Indexed directly by Concert.ynSubscription, so that value must be a valid index.
	 */
	private final String[] mSubscriptionArray;
	private TextView mSignStateText;
	private ImageView mSignStateIcon;
	private final View.OnClickListener mSignButtonsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isSign is 1 once the user has signed; a signed user is sent to the rank screen
			// instead of signing again.
			if (mDynamicList.isSign == 1) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("maitianid", String.valueOf(mActivity.mRenroDexId));
				MobclickAgent.onEvent(mActivity, "clickrank", map);
				mActivity.startActivity(new Intent(mActivity,RankActivity.class));
			} else {
				// Set before the request so repeated taps while it is pending do not send another
				// sign request; cleared when the request finishes.
				if (!mSignPending) {
					mSignPending = true;
					renroDexSign();
				}
			}
		}
	};

	private final View.OnClickListener mSignClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The Concert was attached to this text view by handleConcertItem.
			Concert concert = (Concert) v.getTag();
			// Only a concert not yet subscribed sends a request; the item and its text view are
			// remembered so mSuscriptionHandler can update them when the reply arrives.
			if (concert.ynSubscription != 1) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("maintianid",
						String.valueOf(mActivity.mRenroDexId));
				MobclickAgent.onEvent(mActivity,
						"clicksubscribe", map);
				mSignItem = concert;
				mSignText = (TextView) v;
				suscription();
			}
		}
	};

	private ViewFlipper mViewFlipper;

	private DynamicList mDynamicList = new DynamicList();

	private List<Concert> mConcertList = new ArrayList<Concert>();

	private Concert mSignItem;
	private TextView mSignText;

	private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true makes the flipper consume every touch, leaving the gesture detector
			// to tell a fling from a tap.
			mGestureDetector.onTouchEvent(event);
			return true;
		}
	};
	private final GestureDetector.SimpleOnGestureListener mGestureListener = 
			new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1,
				MotionEvent e2, float velocityX,
				float velocityY) {
			// Returns true only when nothing was flipped, i.e. with zero or one concert loaded.
			boolean isScrollerDown = true;
			int concertSize = ListUtils
					.getSize(mConcertList);
			if (concertSize > 1) {
				isScrollerDown = false;
				// Only the horizontal distance counts: a fling from x=300 to x=120 gives -180, so
				// moveNext runs; a rightward fling shows the previous concert.
				int direction = (int) (e2.getX() - e1
						.getX());
				if (direction > 0) {
					movePrevious();
				} else {
					moveNext();
				}
			}

			return isScrollerDown;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			View childView = mViewFlipper
					.getCurrentView();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("maitianid",
					String.valueOf(mActivity.mRenroDexId));
			MobclickAgent.onEvent(mActivity, "clickviewconcert",
					map);

			// Each flipper child carries its Concert as a tag, set in handleConcertItem.
			Concert item = (Concert) childView.getTag();
			Intent intent = new Intent(mActivity,
					ConcertActivity.class);
			intent.putExtra("concertid",
					item.concertId);
			mActivity.startActivity(intent);
			return true;
		}
	};
	/**
	 * The no-argument Handler runs on the looper of the thread that builds this manager, so the
	 * flips it triggers touch views on that thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Dropping any queued copy before rescheduling keeps only one rotation loop alive.
				removeMessages(1);
				moveNext();
				// Re-posting itself makes the rotation repeat every NEXT_DELAY until message 1 is
				// removed.
				sendEmptyMessageDelayed(1, NEXT_DELAY);
			};
		};
	};

	public DynamicManager(ModelActivity activiy) {
		super(activiy);
		mGestureDetector = new GestureDetector(activiy, mGestureListener);
		mSignArray = activiy.getResources().getStringArray(R.array.sign_array);
		mSubscriptionArray = activiy.getResources().getStringArray(
				R.array.subscription_array);
	}

	@Override
	public DynamicRequest initRequest(int index) {
		// These callbacks write to views that are looked up only in initContent.
		mRenroDexSignHandler = new BaseResponseHandler(this.mActivity) {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				// Clears the guard set by the sign button once the request ends, so the user can
				// try again.
				mSignPending = false;
			}

			@Override
			public void onSuccess(String content) {
				// Updates the local flag first so the next tap on the sign button opens the rank
				// screen.
				mDynamicList.isSign = 1;
				mSignButton.setBackgroundResource(R.drawable.signed_bg);
				mSignStateText.setText(mSignArray[1]);
				mSignStateText.setTextColor(mActivity.getResources().getColor(
						R.color.signed));
				mSignStateIcon
						.setImageResource(R.drawable.mt_rank_icon_pressed);
				ToastUtils.show(mActivity, "\u7b7e\u5230\u6210\u529f");

				// 通知普通动态的话题更新签到流程
				RenroDexSignResponse response = GsonUtils.fromJson(content,
						RenroDexSignResponse.class);
				Intent mIntent = new Intent();

				DynamicEvent dynamicEvent = new DynamicEvent();
				// mDynamicList.renrodex must already be set by the data passed to updateRenroDex.
				dynamicEvent.renroDexId = mDynamicList.renrodex.renrodexId;
				dynamicEvent.countinueDays = response.data.countinueDays;

				// Receivers filter on this manager's class name as the broadcast action.
				mIntent.setAction(TAG);
				mIntent.putExtra("dynamicevent", dynamicEvent);
				mActivity.sendBroadcast(mIntent);

			}
		};
		mSuscriptionHandler = new BaseResponseHandler(mActivity) {

			@Override
			public void onSuccess(String content) {
				// The text stops taking taps because a subscribed concert cannot be subscribed
				// again from here.
				mSignText.setClickable(false);
				mSignItem.ynSubscription = 1;
				mSignText
						.setText(mSubscriptionArray[mSignItem.ynSubscription]);
				mSignText.setCompoundDrawablesWithIntrinsicBounds(
						mActivity.getResources().getDrawable(
								R.drawable.mt_buy_pressed), null, null, null);
			}
		};
		return super.initRequest(index);
	}

	@Override
	public void initContent(LayoutInflater inflater, View contentView) {
		super.initContent(inflater, contentView);
		contentView.findViewById(R.id.right_button).setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.right_button_image).setVisibility(
				View.GONE);
		mFansCountText = (TextView) contentView
				.findViewById(R.id.right_button_text);
		mFansCountText.setCompoundDrawablesWithIntrinsicBounds(mActivity
				.getResources().getDrawable(R.drawable.mt_fans_normal), null,
				null, null);
		mFansCountText.setVisibility(View.VISIBLE);
		mStarFrame = contentView.findViewById(R.id.star_frame_layout);
		mStarBgImage = (ImageView) mStarFrame.findViewById(R.id.uer_bg_image);
		ViewGroup.LayoutParams layoutParams = mStarFrame.getLayoutParams();
		DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(mActivity);
		layoutParams.width = metrics.widthPixels;
		// The header keeps a 640:310 ratio to the screen width; a 1080-pixel screen gives 1080 *
		// 310 / 640 = 523 pixels. Multiplying before dividing keeps the integer result accurate.
		layoutParams.height = (metrics.widthPixels * 310) / 640;
		mStarFrame.setLayoutParams(layoutParams);

		layoutParams = mStarBgImage.getLayoutParams();
		layoutParams.width = metrics.widthPixels;
		layoutParams.height = (metrics.widthPixels * 310) / 640;
		mStarBgImage.setLayoutParams(layoutParams);

		mSignButton = mStarFrame.findViewById(R.id.sign_button);
		mSignButton.setOnClickListener(mSignButtonsClickListener);
		mViewFlipper = (ViewFlipper) contentView.findViewById(R.id.viewpager);
		// Stays hidden until updateConcertList has concerts to show.
		mViewFlipper.setVisibility(View.GONE);
		mViewFlipper.setOnTouchListener(mTouchListener);

		mSignStateText = (TextView) mSignButton.findViewById(R.id.text);
		mSignStateIcon = (ImageView) mSignButton.findViewById(R.id.round_icon);

	}

	@Override
	public void updateRenroDex(DynamicList response, RenroDex renrodex) {
		// Kept so the sign click listener and the sign callback see the current isSign and
		// renrodex.
		mDynamicList = response;
		mFansCountText.setText(String.format("%1$d", renrodex.renrodexUserCount));
		mSignButton.setBackgroundResource(response.isSign == 1 ? R.drawable.signed_bg
				: R.drawable.unsigned_bg);
		mSignStateText.setText(mSignArray[response.isSign]);
		mSignStateText.setTextColor(mActivity.getResources().getColor(
				response.isSign == 1 ? R.color.signed : R.color.unsigned));
		mSignStateIcon
				.setImageResource(response.isSign == 1 ? R.drawable.mt_rank_icon_pressed
						: R.drawable.mt_rank_icon_normal);
		// The renrodex app logo is used as the header background image.
		mActivity.displayImage(mStarBgImage, renrodex.appLogoUrl);
	}

	@Override
	public void updateConcertList(List<Concert> concerts) {
		int itemSize = ListUtils.getSize(concerts);
		// Every update rebuilds all flipper pages from scratch.
		mViewFlipper.removeAllViews();
		mConcertList.clear();
		if (itemSize > 0) {
			// mConcertList is a copy used only to count concerts when deciding whether a fling may
			// flip.
			mConcertList.addAll(concerts);
			LayoutInflater inflater = mActivity.getLayoutInflater();
			for (int i = 0; i < itemSize; i++) {
				View view = inflater.inflate(R.layout.layout_list_concert_item, null);
				Concert item = concerts.get(i);
				handleConcertItem(view, item);
				mViewFlipper.addView(view);
			}
			mViewFlipper.setVisibility(View.VISIBLE);
			// Restarting the timer schedules the first automatic flip NEXT_DELAY after the new
			// list appears, with no second loop.
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, NEXT_DELAY);
		} else {
			// With no concerts the flipper is hidden and any queued rotation message is dropped.
			mViewFlipper.setVisibility(View.GONE);
			mHandler.removeMessages(1);
		}
	}

	/** Stops the concert rotation; the screen calls it when its view is destroyed. */
	public void stopConcertRotation() {
		mHandler.removeMessages(1);
	}

	public void addReplyCount(Object data) {
		// data must be a non-null Long, since the cast and unboxing would fail otherwise.
		long sourceId = ((Long) data).longValue();
		List<Dynamic> dynamics = mDynamicAdapter.getData();
		int dynamicSize = ListUtils.getSize(dynamics);

		for (int i = 0; i < dynamicSize; i++) {
			Dynamic dynamic = dynamics.get(i);
			// Only the first dynamic with a matching sourceId is incremented, then the adapter
			// redraws.
			if (dynamic.sourceId == sourceId) {
				dynamic.replyCount = dynamic.replyCount + 1;
				mDynamicAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	public void updateSubscription(long concertId, int ynSubscription) {
		// Looks up the concert by the Concert tag on each flipper page rather than through
		// mConcertList.
		int childSize = mViewFlipper.getChildCount();
		for (int i = 0; i < childSize; i++) {
			View view = mViewFlipper.getChildAt(i);
			Concert item = (Concert) view.getTag();
			if (item.concertId == concertId) {
				// Updates the shared Concert object, so later taps on its sign text see the new
				// state.
				item.ynSubscription = ynSubscription;
				TextView signText = (TextView) view
						.findViewById(R.id.sign_button);
				// ynSubscription must be a valid index into mSubscriptionArray.
				signText.setText(mSubscriptionArray[ynSubscription]);
				break;
			}
		}
	}
	private void renroDexSign() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("maitianid", String.valueOf(mActivity.mRenroDexId));
		MobclickAgent.onEvent(mActivity, "clickregister", map);
		// The result arrives in mRenroDexSignHandler, which is built in initRequest.
		mUserRequest.memSign(mActivity, mActivity.mLoginKey,
				mActivity.mRenroDexId, mRenroDexSignHandler);
	}

	private void suscription() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("maintianid", String.valueOf(mActivity.mRenroDexId));
		// The event name follows the current state; from mSignClickListener the state is never 1,
		// so it is always the subscribe event there.
		if (mSignItem.ynSubscription == 1) {
			MobclickAgent.onEvent(mActivity, "clickunsubscribe", map);
		} else {
			MobclickAgent.onEvent(mActivity, "clicksubscribe", map);
		}
		// Sends the requested state as current plus one: a concert at 0 asks for 1.
		mConcertRequest.suscription(mActivity, mActivity.mLoginKey,
				mSignItem.concertId, mSignItem.ynSubscription + 1,
				mSuscriptionHandler);
	}

	private void handleConcertItem(View view, Concert item) {
		ImageView roundIcon = (ImageView) view.findViewById(R.id.round_icon);
		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		TextView timeText = (TextView) view.findViewById(R.id.time_text);
		TextView placeText = (TextView) view.findViewById(R.id.place_text);
		TextView signText = (TextView) view.findViewById(R.id.sign_button);

		// The Concert is tagged on both the page and its sign text so the tap listener and the
		// subscription listener can each recover it.
		view.setTag(item);
		mActivity.displayImage(roundIcon, item.logoUrl);
		titleText.setText(item.title);
		timeText.setText(TimeUtils.getDate(item.startTime));
		placeText.setText(item.place);
		signText.setText(mSubscriptionArray[item.ynSubscription]);
		signText.setCompoundDrawablesWithIntrinsicBounds(mActivity
				.getResources().getDrawable(
						item.ynSubscription == 1 ? R.drawable.mt_buy_pressed
								: R.drawable.mt_buy_normal), null, null, null);
		signText.setTag(item);
		signText.setOnClickListener(mSignClickListener);
	}

	private void movePrevious() {
		// Animations are set before every flip because both directions share one flipper; this
		// pair slides for a backward move.
		mViewFlipper.setInAnimation(mActivity, R.anim.in_leftright);
		mViewFlipper.setOutAnimation(mActivity, R.anim.out_leftright);
		mViewFlipper.showPrevious();
	}

	private void moveNext() {
		// The right-to-left pair is used for forward moves from both flings and the timer.
		mViewFlipper.setInAnimation(mActivity, R.anim.in_rightleft);
		mViewFlipper.setOutAnimation(mActivity, R.anim.out_rightleft);
		mViewFlipper.showNext();
	}
}
