/*
 * Drives a paged news list and a single news detail screen for a ModelActivity. initRequest builds
 * the response handlers, initList wires the pull-to-refresh list and its adapter, and pull or
 * requestNewsList sends a page request whose JSON reply the handler parses into the adapter. Both
 * init methods must run before any request is sent, because the handlers touch the list and empty
 * view and requestNewsList reads the adapter. mPullDownOrUp, set by pull, decides both the request
 * cursor and whether a reply replaces or extends the list. Clicks open the detail, photo and
 * comment activities.
 */
package cn.renrodex.api.news;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.CommentListActivity;
import cn.renrodex.activity.NewsActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.event.CollectEvent;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.news.response.NewsModelResponse;
import cn.renrodex.api.user.model.News;
import cn.renrodex.api.user.response.NewsResponse;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class NewsManager extends BaseManager {

	/**
	 * Number of items asked for in each page request.
	 */
	private static final int PAGE_SIZE = 10;

	public NewsManager(ModelActivity activity) {
		super(activity);
		mSourceFormat = activity.getString(R.string.source_format);
	}

	private final NewsRequest mNewsRequest = new NewsRequest();

	private AsyncHttpResponseHandler mNewsHandler;
	private AsyncHttpResponseHandler mGetNewsHandler;

	private SimpleArrayAdapter<News> mNewsAdapter;

	private PullToRefreshListView mPullToRefreshListView;
	private View mEmptyView;
	private View mNewsView;
	/**
	 * List kind set in initRequest: 0 pages through collected news by collectId, and any other
	 * value pages through filtered news by sortTime.
	 */
	private int mType;

	public NewsRequest initRequest(int type) {
		mType = type;
		// Handles page replies by parsing the list, merging it by mPullDownOrUp, then revealing
		// the empty text; the list shows the empty view only when the adapter has no items.
		mGetNewsHandler =
				new BaseResponseHandler(mActivity) {
					public void onSuccess(String content) {
						NewsResponse response =
								GsonUtils.fromJson(content,
										NewsResponse.class);
						List<News> newsList = response.data;
						updateNewsList(newsList);
						onNullData();
					}

					@Override
					public void onNullData() {
						super.onNullData();
						mEmptyView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
					}
					@Override
					public void onFinish() {
						super.onFinish();
						mPullToRefreshListView.onRefreshComplete();
					}
				};

		// Handles a single-news reply by filling mNewsView, the view stored by handleNewsDetail
		// when it had no News to show yet.
		mNewsHandler =
				new BaseResponseHandler(mActivity) {
					public void onSuccess(String content) {
						NewsModelResponse response =
								GsonUtils.fromJson(
										content, NewsModelResponse.class);
						News news = response.data;
						updateNews(news);
						handleNewsView(mNewsView, news);
					}
				};

		return mNewsRequest;
	}

	public PullToRefreshListView initList(LayoutInflater inflater, View view) {

		// List View
		mEmptyView = inflater.inflate(R.layout.layout_empty, null, false);
		mNewsAdapter = new SimpleArrayAdapter<News>(mActivity,
				R.layout.layout_list_news_item) {
			@Override
			public void handleItem(int position, View view, ViewGroup parent,
					News news) {
				handleNewsItem(position, view, parent, news);

			}
		};
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_view);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pull(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pull(false);
					}

				});
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setEmptyView(mEmptyView);
		mPullToRefreshListView.setAdapter(mNewsAdapter);
		mPullToRefreshListView.setOnItemClickListener(mNewsItemClikListener);
		return mPullToRefreshListView;
	}

	private final String mSourceFormat;

	/**
	 * True for a pull-down (reload from the start), false for a pull-up (append the next page); it
	 * is read both when building the cursor and when merging the reply.
	 */
	private boolean mPullDownOrUp = true;

	public void requestNewsList() {

		int index = 0;

		// A pull-up starts after the last loaded item; a pull-down starts at index 0, which sends
		// a cursor of 0.
		if (!mPullDownOrUp) {
			index = mNewsAdapter.getCount();
		} else {
			index = 0;
		}
		if(mType==0){
			long lastCollectId = 0;
			if(index == 0){
				lastCollectId = 0;
			} else{
				// Example: with 10 items loaded, the cursor is the collectId of item 9, and the
				// server is asked for the next PAGE_SIZE items after it.
				lastCollectId = mNewsAdapter.getItem(index - 1).collectId;
			}
			mNewsRequest.getCollectNews(mActivity, mActivity.mLoginKey, mActivity.mRenrodexId, lastCollectId,
 PAGE_SIZE, mGetNewsHandler);
		} else {
			long sortTime = 0;
			if (index == 0) {
				sortTime = 0;
			} else {
				// Same cursor rule as above, but keyed by the last item's sortTime.
				sortTime = mNewsAdapter.getItem(index -  1).sortTime;
			}
			mNewsRequest.filterQueryNews(mActivity, mActivity.mLoginKey,
					mActivity.mRenrodexId, sortTime,
 PAGE_SIZE, mGetNewsHandler);
		}

	}
  public void updateNews(long newsId){
  	mNewsRequest.newsDetail(mActivity,mActivity.mLoginKey,newsId,mNewsHandler);
  }
	public void updateNews(News news) {
	}

	/**
	 * A pull-down reply replaces the whole list; a pull-up reply is appended after the current
	 * items.
	 */
	public void updateNewsList(List<News> newsList) {
		if (mPullDownOrUp)
			mNewsAdapter.clear();
		mNewsAdapter.addAll(newsList);
	}

	/**
	 * Without a News object the view is kept and the detail is fetched by id, to be drawn when
	 * mNewsHandler gets the reply; otherwise it is drawn at once.
	 */
	public void handleNewsDetail(View view, News news,long newsId) {
		if(news == null){
			mNewsView = view;
			updateNews(newsId);
		} else {
			handleNewsView(view, news);
		}
	}
	public void handleNewsView(View view, News news) {

		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		TextView sourceText = (TextView) view.findViewById(R.id.source_text);
		TextView timeText = (TextView) view
				.findViewById(R.id.create_time_text);
		TextView contentText = (TextView) view
				.findViewById(R.id.content_text);

		// Only the first content image is shown; a gallery label appears when there are more.
		int count = ListUtils.getSize(news.contentImg);
		View imageLayout = view.findViewById(R.id.image_layout);
		if (count == 0) {
			imageLayout.setVisibility(View.GONE);
		} else {

			// A width or height of 0 falls back to 400, which also keeps the height division below
			// from dividing by zero.
			news.width = news.width== 0 ? 400 : news.width ;
			news.heigth = news.heigth == 0 ? 400 : news.heigth;

			DisplayMetrics dm = DisplayUtils.getDisplayMetrics(mActivity);
			int margin = DisplayUtils.dpToPxInt(mActivity, 10.0F);
			// Image width is the screen width minus a 10dp margin on each side.
			int wideth = dm.widthPixels - (margin << 1);

			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView galleryText = (TextView) view
					.findViewById(R.id.gallery_text);
			String imgUrl = news.contentImg.get(0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageLayout
					.getLayoutParams();
			params.setMargins(margin, margin, margin, margin);
			params.width = wideth;
			// Height keeps the image's aspect ratio: on a 1080px screen at 3x density the margin
			// is 30px and the width 1020px, so a 400x300 image gets 300*1020/400 = 765px.
			params.height = news.heigth * wideth / news.width;
			imageLayout.setLayoutParams(params);
			imageLayout.setVisibility(View.VISIBLE);
			// The News is stored as the tag so the click listener can read its image list.
			imageLayout.setTag(news);
			imageLayout.setOnClickListener(mContentImageClickListener);
			if (count > 1) {
				galleryText.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) galleryText.getLayoutParams();
				 galleryText.setLayoutParams(layoutParams);
			} else {
				galleryText.setVisibility(View.GONE);
			}
			// When real dimensions are known, the part from the first underscore to the last dot
			// is cut out, so "a_200x300.jpg" becomes "a.jpg"; a URL lacking either character is
			// used as is.
			if (news.width != 400 || news.heigth != 400) {
				if (!TextUtils.isEmpty(imgUrl) && imgUrl.contains("_")
						&& imgUrl.contains("."))
					imgUrl = imgUrl.substring(0, imgUrl.indexOf("_"))
							+ imgUrl.substring(imgUrl.lastIndexOf("."));
			}
			mActivity.displayImage(image, imgUrl);
		}
		titleText.setText(news.title);
		sourceText.setText(String.format(mSourceFormat, news.source));
		timeText.setText(TimeUtils.getTime(news.createTime,
				TimeUtils.SIMPLE_TIME_FORMAT));
		contentText.setText(news.content);

	}

	public void handleNewsItem(int position, View view, ViewGroup parent,
			News news) {
		ImageView roundIcon = (ImageView) view.findViewById(R.id.round_icon);
		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		TextView contentText = (TextView) view.findViewById(R.id.content_text);
		mActivity.displayImage(roundIcon, news.imgUrl);
		titleText.setText(news.title);
		contentText.setText(news.summary);
	}

	/**
	 * Opens PhotoActivity with all content images of the News that handleNewsView stored as the
	 * clicked view's tag.
	 */
	private final View.OnClickListener mContentImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			News n = (News) v.getTag();

			Intent intent = new Intent(mActivity, PhotoActivity.class);
			Photos photos = new Photos();
			photos.fillImgs(n.contentImg);

			intent.putExtra("photos", photos);
			mActivity.startActivity(intent);
		}
	};
	private final AdapterView.OnItemClickListener mNewsItemClikListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
     // Logs an analytics event carrying the user id before opening the detail by news id.
     HashMap<String, String> params=new HashMap<String, String>();
     params.put("maitianid", String.valueOf(mActivity.mRenrodexId));
     MobclickAgent.onEvent(mActivity, "clickviewnews",params);
			// The list counts a leading header row, so one is subtracted from the position to
			// reach the adapter index.
			News news = mNewsAdapter.getItem(position - 1);
			Intent intent = new Intent(mActivity, NewsActivity.class);
			intent.putExtra("newsid", news.newsId);
			mActivity.startActivity(intent);
		}

	};

	/**
	 * Stores the direction first, since requestNewsList and the later reply both read it.
	 */
	public void pull(boolean downOrUp) {
		mPullDownOrUp = downOrUp;
		requestNewsList();
	}

  /**
   * Logs an analytics event, then opens the comment list for one news item with type 2.
   */
  public void handleCommentListClick(long newsId){
     HashMap<String, String> params=new HashMap<String, String>();
     params.put("maitianid", String.valueOf(mActivity.mRenrodexId));
     MobclickAgent.onEvent(mActivity, "clickcommentlist",params);
		Intent intent = new Intent(mActivity, CommentListActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("newsid",newsId);
		mActivity.startActivity(intent);
  }
  /**
   * Expects a CollectEvent; for type 0 it removes the first loaded News whose newsId equals the
   * event's sourceId, and does nothing if none matches.
   */
  public void remove(Object obj) {
  	CollectEvent event = (CollectEvent)obj;
  	long sourceId = event.sourceId;
  	if(event.type == 0) {
  		List<News> newsList = mNewsAdapter.getData();
  		int size = ListUtils.getSize(newsList);
  		for(int i = 0; i < size; ++i) {
  			News n = newsList.get(i);
  			if(n.newsId == sourceId) {
  				mNewsAdapter.remove(n);
  				break;
  			}
  		}
  	}
  }
}
