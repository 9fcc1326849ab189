/*
 * Builds a discovery screen from a single query. It has a header with a topic title that opens the
 * forum, a column of shortcut rows built from a string array, and up to four photo tiles. onCreate
 * builds the response handler, and onCreateView sets up the title bar and views before calling
 * updateFragment, which sends the query and tells the host activity which screen is showing. A
 * successful response replaces the stored Discover data and updates the topic text, photo grid and
 * shortcut visibility. Every finished request stops the pull-to-refresh indicator.
 */
package cn.renrodex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.DyncActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.PhotoGridActivity;
import cn.renrodex.activity.SquareActivity;
import cn.renrodex.activity.StarWebActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.model.Photo;
import cn.renrodex.api.topic.model.Topic;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.api.user.model.Discover;
import cn.renrodex.api.user.response.DiscoverResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DiscoveryFragment extends ModelFragment {
	// view
	public static final String TAG = DiscoveryFragment.class.getSimpleName();
	private PullToRefreshScrollView mPullRefreshScrollView;
	private View mArrowLayout;
	private TextView mStarText;
	private TextView mTopicText;
	private LinearLayout mPhotosLayout;
	// handler
	private final UserRequest mUserRequest = new UserRequest();
	private AsyncHttpResponseHandler mDiscoverHandler;
	// data
	private Discover mDiscover;
	/**
	 * Shortcut rows keyed by the tag part of each "tag:hint" entry. initContent fills it and
	 * updateViewItems reads it.
	 */
	private final HashMap<String, View> mViewItems = new HashMap<String, View>();
	/**
	 * Shared by the header arrow layout and every shortcut row.
	 */
	private final View.OnClickListener mButtonsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The header is checked first and returns early, because only shortcut rows carry the
			// String tag and title_text child read below.
			if (v.getId() == R.id.arrow_layout) {
				MobclickAgent.onEvent(getActivity(), "clickforum");
				startActivity(new Intent(getActivity(), SquareActivity.class));
				return;
			}
			
			// The tag is set in initContent. A tag that matches none of the three branches does
			// nothing after the title is read.
			final String tag = (String) v.getTag();
			final String title = ((TextView) v.findViewById(R.id.title_text)).getText().toString();
			
			if ("discover_dyn".equals(tag)) {
				MobclickAgent.onEvent(getActivity(), "clickidolsns");
				Intent intent = new Intent(getActivity(), DyncActivity.class);
				intent.putExtra("title", title);
				startActivity(intent);
			} else if ("discover_news".equals(tag)) {
				MobclickAgent.onEvent(getActivity(), "clicknewsbattle");
				Intent intent = new Intent(getActivity(), StarWebActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("url", String.format("http://qa.example/m/fancybox/qa/%1$d/", getModelActivity().mRenroDexId));
				startActivity(intent);
			} else if ("discover_galley".equals(tag)) {
				MobclickAgent.onEvent(getActivity(), "clickalbum");
				Intent intent = new Intent(getActivity(), PhotoGridActivity.class);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		}
		
	};
	private final View.OnClickListener mImageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// updatePhotoList stored the Photo as the tag; its id goes to the viewer with buttons
			// enabled.
			Photo photo = (Photo) v.getTag();
			Intent intent = new Intent(getActivity(), PhotoActivity.class);
			intent.putExtra("photoid", photo.photoID);
			intent.putExtra("has_buttons", true);
			startActivity(intent);
		}
		
	};
	
	public static DiscoveryFragment newInstance() {
		DiscoveryFragment fragment = new DiscoveryFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	public DiscoveryFragment() {
		// Starts with an empty Discover, so mDiscover is non-null before the first response
		// arrives.
		mDiscover = new Discover();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is built here, before onCreateView calls updateFragment, so the first query
		// already has it.
		initRequest();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_discovery, container, false);
		initTitle(contentView);
		initContent(inflater, contentView);
		// The first query is sent only after initContent has set the scroll view that the
		// handler's onFinish uses.
		updateFragment();
		
		MobclickAgent.onEvent(getActivity(), "findmore");
		
		return contentView;
	}
	
	@Override
	public void updateFragment() {
		super.updateFragment();
		// Sends the query and then reports this screen to the host activity.
		updateCover();
		updateMenu();
	}
	
	private void initRequest() {
		mDiscoverHandler = new BaseResponseHandler(getModelActivity()) {
			
			@Override
			public void onSuccess(String content) {
				DiscoverResponse response = GsonUtils.fromJson(content, DiscoverResponse.class);
				mDiscover = response.data;
				updateTopic(mDiscover.topic);
				updatePhotoList(mDiscover.photoList);
				updateViewItems(mDiscover);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mPullRefreshScrollView.onRefreshComplete();
			}
			
		};
	}
	
	private void initTitle(View contentView) {
		getTitleText(contentView).setText(getString(R.string.discover_title));
		getLeftButtonText(contentView).setVisibility(View.GONE);
		getLeftButtonImage(contentView).setBackgroundResource(R.drawable.mt_menu_bg);
		getRightButton(contentView).setVisibility(View.INVISIBLE);
	}
	
	private void initContent(LayoutInflater li, View contentView) {
		mPullRefreshScrollView = (PullToRefreshScrollView) contentView.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull only re-sends the query; the host activity is not notified again.
				updateCover();
			}
			
		});
		mArrowLayout = contentView.findViewById(R.id.arrow_layout);
		mArrowLayout.setOnClickListener(mButtonsClickListener);
		mStarText = (TextView) contentView.findViewById(R.id.sub_layout).findViewById(R.id.title_text);
		mTopicText = (TextView) contentView.findViewById(R.id.sub_layout).findViewById(R.id.content_text);
		mPhotosLayout = (LinearLayout) contentView.findViewById(R.id.images_layout);
		
		int size;
		
		LinearLayout editsLayout = (LinearLayout) contentView.findViewById(R.id.edit_layout);
		// add one entry per "tag:hint" item
		String[] sa = getResources().getStringArray(R.array.discover_arrow);
		size = sa.length;
		int height = (int) getResources().getDimension(R.dimen.edit_layout_height);
		String defPackage = getActivity().getPackageName();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		for (int i = 0; i < size; i++) {
			// Each entry must contain a colon, or tn[1] throws. For example, "discover_news:News"
			// gives the tag discover_news and the hint News, and any text after a second colon is
			// dropped.
			String[] tn = sa[i].split(":");
			String tag = tn[0];
			String hint = tn[1];
			View editLayout = li.inflate(R.layout.layout_icon_arrow, null);
			ImageView icon = (ImageView) editLayout.findViewById(R.id.round_icon);
			// The icon is looked up by name as mt_<tag>, for example mt_discover_news.
			// getIdentifier returns 0 when no such drawable exists.
			icon.setBackgroundResource(getResources().getIdentifier(
					String.format("mt_%1$s", tag), "drawable", defPackage));
			TextView edit = (TextView) editLayout.findViewById(R.id.title_text);
			View line = editLayout.findViewById(R.id.line_layout);
			// The divider is hidden only under the last row.
			line.setVisibility(i == size - 1? View.INVISIBLE : View.VISIBLE);
			edit.setText(hint);
			// Every row shares one LayoutParams object, giving each row the edit_layout_height
			// height.
			editsLayout.addView(editLayout, lp);
			editLayout.setTag(tag);
			editLayout.setOnClickListener(mButtonsClickListener);
			// updateViewItems later assumes the array includes the tags discover_news and
			// discover_dyn.
			mViewItems.put(tag, editLayout);
		}
		// Hour
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Hours 6 through 18 inclusive use the day style, so 18:59 is still day and 19:00 switches
		// to night. This is checked once, when the view is built, not on refresh.
		if (hour >= 6 && hour <= 18) {
			mTopicText.setTextColor(Color.parseColor("#575757"));
			mArrowLayout.setBackgroundResource(R.drawable.mt_discover_day);
		} else {
			mTopicText.setTextColor(Color.parseColor("#ffffff"));
			mArrowLayout.setBackgroundResource(R.drawable.mt_discover_night);
		}
	}
	
	private void updateMenu() {
		// Passes 2 and this fragment's TAG to the host activity.
		getModelActivity().onUpdateActivity(2, TAG, null);
	}
	
	private void updateCover() {
		mUserRequest.queryMtcFind(getActivity(), getModelActivity().mLoginKey, getModelActivity().mRenroDexId, mDiscoverHandler);
	}
	
	private void updateTopic(Topic topic) {
		mTopicText.setText(topic.title);
	}
	
	private void updatePhotoList(List<Photo> photoList) {
		// The count is clamped to the four tiles in the layout; an empty or missing list gives 0
		// and hides the grid below.
		int photoSize = ListUtils.getSize(photoList);
		if (photoSize > 4) {
			photoSize = 4;
		}
		
		mPhotosLayout.setVisibility(photoSize > 0? View.VISIBLE : View.GONE);
		
		// The loop always visits all four tiles, so tiles left over from an earlier, larger
		// response are hidden.
		for (int i = 0; i < 4; i++) {
			// The grid is two rows of two tiles: i/2 picks the row and i%2 picks the tile, so i=3
			// gives row 1, tile 1.
			ViewGroup layout = (ViewGroup) ((ViewGroup) mPhotosLayout.getChildAt(i / 2)).getChildAt(i % 2);
			ImageView image = (ImageView) layout.findViewById(R.id.image);
			TextView text = (TextView) layout.findViewById(R.id.text);
			TextView num = (TextView) layout.findViewById(R.id.num);
			if (i < photoSize) { // 有图片
				image.setVisibility(View.VISIBLE);
				num.setVisibility(View.VISIBLE);
				final Photo imageItem = photoList.get(i);
				image.setTag(imageItem);
				image.setOnClickListener(mImageClickListener);
				displayImage(image, imageItem.image.imageUrl);
				text.setText(imageItem.photoName);
				num.setText(String.valueOf(imageItem.imageNum));
			} else {
				// Only the image and count are hidden; the caption text keeps whatever it held
				// before.
				num.setVisibility(View.INVISIBLE);
				image.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void updateViewItems(Discover data) {
		// The name is read from mDiscover, which onSuccess has just set to the same object as
		// data.
		mStarText.setText(mDiscover.renrodexVname);
		// Each shortcut shows only when its flag equals 1; any other value hides it.
		mViewItems.get("discover_news").setVisibility(data.ynOpenRa == 1? View.VISIBLE : View.GONE);
		mViewItems.get("discover_dyn")
				.setVisibility(data.ynSocial == 1? View.VISIBLE : View.GONE);
	}

}
