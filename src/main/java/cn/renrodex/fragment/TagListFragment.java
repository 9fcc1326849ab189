/*
 * Shows a pull-to-refresh list of tags loaded page by page through TagRequest, and hands the
 * tapped tag back to the hosting activity as its result. The first display and a pull-down set
 * mPullDownUp and ask from id 0, and the reply replaces mDataList. A pull-up sends the tagId of
 * the last loaded row, and the reply is appended. The adapter, the view holders and the click
 * listener all read the same mDataList. The response handler built in onAttach must exist before
 * onCreateView triggers the first update.
 */
package cn.renrodex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.tag.TagRequest;
import cn.renrodex.api.tag.model.Tag;
import cn.renrodex.api.tag.response.TagListResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题
 * 
 */
public class TagListFragment extends BaseFragment {

	// Constant
	protected static final String TAG = TagListFragment.class.getSimpleName();
	
	/**
	 * Number of tags asked for per request, used for the first page and for every pull-up page.
	 */
	private static final int PAGE_SIZE = 10;

	// View
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Backed directly by mDataList, so changes to that list appear only after notifyDataSetChanged
	 * in update(TagListResponse).
	 */
	private SampleAdapter<DataHolder> mAdapter;

	// Callback
	private AsyncHttpResponseHandler mQueryListHandler;
	
	// Request
	private final TagRequest mTagRequest = new TagRequest();
	
	// Data
	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();

	// Option
	public DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	// Listener
	private final OnLastItemVisibleListener mLastItemVisibleListener = new OnLastItemVisibleListener() {
		
		@Override
		public void onLastItemVisible() {
		}
	};
	private final OnRefreshListener2<ListView> mRefreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Marks this as a reload, so update asks from id 0 and the reply replaces the current
			// rows.
			mPullDownUp = true;
			update();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Marks this as a next-page load, so update sends the last row's tagId and the reply
			// is appended.
			mPullDownUp = false;
			update();
		}
	};
	private final OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mModelActivity.statistics(mModelActivity, "clickonetopic");
			// Click positions are one higher than mDataList indexes, while getView uses positions
			// directly; the first tag arrives as position 1 and maps to index 0.
			Tag tag = mDataList.get(position - 1).mTag;
			
			// tagId and content go back to the caller in the result intent, and the activity
			// finishes straight after so the caller receives RESULT_OK with them.
			Intent data = new Intent();
			data.putExtra("tagId", tag.tagId);
			data.putExtra("content", tag.content);
			mModelActivity.setResult(Activity.RESULT_OK, data);
			
			mModelActivity.finish();
		}
	};

	// Flag
	private boolean mPullDownUp = true;

	/**
	 * @return A new instance of fragment TagListFragment.
	 */
	public static Fragment newInstance() {
		TagListFragment fragment = new TagListFragment();

		// The arguments Bundle is empty, so no state is passed in through it.
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	/** Constructor. */
	public TagListFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Builds the shared response handler, which must exist before onCreateView calls update
		// and passes it to the request.
		this.initRequest();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_list, container,
				false);

		this.initView(view);
		// mPullDownUp starts true, so this first call requests the first page with id 0.
		this.update();

		return view;
	}

	// Init Method
	private void initRequest() {
		this.mQueryListHandler = new BaseResponseHandler(mModelActivity) {

			@Override
			public void onSuccess(String response) {
				// Parses the JSON body into a TagListResponse and merges it into the list
				// according to mPullDownUp.
				TagListFragment.this.update(GsonUtils.fromJson(response, TagListResponse.class));
			}

			@Override
			public void onFinish() {
				super.onFinish();

				// Placed in onFinish rather than onSuccess so the pull indicator is reset when the
				// request ends, not only when it succeeds.
				TagListFragment.this.onRefreshComplete();
			}
		};
	}

	private void initView(View view) {
		this.mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList) {

			// Every DataHolder is built with type 0, which stays inside the single view type that
			// getViewTypeCount reports.
			@Override
			public int getItemViewType(int position) {
				return getItem(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				final int type = getItemViewType(position);

				// A new row inflates its layout through ViewHolder, which tags the view with
				// itself; a recycled row gets its holder back from that tag and is rebound to the
				// new position.
				if (convertView == null) {
					holder = new ViewHolder(type);

					convertView = holder.mConvertView;
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.handleView(position, convertView, parent);

				return convertView;
			}
		};

		// initListView passes mAdapter to the list, so the adapter has to be created before this
		// call.
		this.initListView(view);
		this.mPullRefreshListView.setAdapter(this.mAdapter);
	}

	// Other Method

	private void onRefreshComplete() {
		this.mPullRefreshListView.onRefreshComplete();
	}

	private PullToRefreshListView initListView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		View emptyView = View.inflate(mModelActivity, R.layout.layout_empty,
				null);
		TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
		// Places the empty-topic drawable above the text of the view shown while the list has no
		// rows.
		textView.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.mt_topic_empty, 0, 0);
		textView.setText("暂无话题");
		mPullRefreshListView.setEmptyView(emptyView);
		// BOTH enables pull-down (reload) and pull-up (next page), the two paths handled by
		// mRefreshListener; scrolling is blocked while a refresh is showing.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullRefreshListView.setOnRefreshListener(this.mRefreshListener);
		mPullRefreshListView
				.setOnLastItemVisibleListener(this.mLastItemVisibleListener);
		mPullRefreshListView.setAdapter(this.mAdapter);
		mPullRefreshListView.setOnItemClickListener(this.mItemClickListener);

		return mPullRefreshListView;
	}

	private void update() {
		long lastTagId = 0;
		int size = ListUtils.getSize(this.mDataList);

		// Example: a pull-up with 25 loaded rows reads row 24 and sends its tagId as the cursor
		// with PAGE_SIZE 10; a pull-up on an empty list, and every pull-down, send 0.
		if (!this.mPullDownUp) {
			if (size > 0) {
				DataHolder dataHolder = this.mDataList.get(size - 1);
				lastTagId = dataHolder.mTag.tagId;
			} else {
				lastTagId = 0;
			}
		}

		this.mTagRequest.getTags(mModelActivity,
				mModelActivity.mLoginKey, mModelActivity.mRenrodexId,
				lastTagId, TagListFragment.PAGE_SIZE,
				this.mQueryListHandler);
	}

	private void update(TagListResponse response) {
		List<Tag> tagList = response.data;

		if (this.mPullDownUp) {
			// Clearing only on pull-down keeps earlier pages when a pull-up page is appended.
			this.mDataList.clear();
		}

		int tagSize = ListUtils.getSize(tagList);
		for (int index = 0; index < tagSize; index++) {
			// Type 0 is the only row kind; ViewHolder and handleView both branch on it.
			DataHolder dataHolder = new DataHolder(0);
			dataHolder.mTag = tagList.get(index);

			this.mDataList.add(dataHolder);
		}

		this.mAdapter.notifyDataSetChanged();
	}

	// Inner Class
	class DataHolder {

		/**
		 * Returned by getItemViewType; 0 is the only value assigned.
		 */
		public int mType;

		Tag mTag;

		public DataHolder(int type) {
			this.mType = type;
		}
	}

	/**
	 * Keeps the inflated row and its child views so a recycled row is rebound without looking the
	 * views up again.
	 */
	@SuppressLint("InflateParams")
	class ViewHolder {

		View mConvertView;

		// Tag
		ImageView mImage;
		TextView mNameText;
		TextView mContentText;

		public ViewHolder(int type) {
			switch (type) {
			case 0:
				this.createTag();
				
				break;
			}

			// Storing the holder as the view's tag lets getView recover it from a recycled
			// convertView.
			this.mConvertView.setTag(this);
		}

		private void createTag() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);

			// Inflated with a null parent, so the list layout params are set explicitly: full
			// width, height wrapping the content.
			this.mConvertView = inflater.inflate(R.layout.layout_tag_item, null);
			this.mConvertView.setLayoutParams(params);

			this.mImage = (ImageView) this.mConvertView
					.findViewById(R.id.image);
			this.mNameText = (TextView) this.mConvertView
					.findViewById(R.id.name_text);
			this.mContentText = (TextView) this.mConvertView
					.findViewById(R.id.content_text);
		}

		private void handleTag(final DataHolder dataHolder) {
			Tag tag = dataHolder.mTag;

			// mOptions caches the logo in memory and on disk, follows EXIF orientation and decodes
			// as RGB_565, which takes half the bytes per pixel of ARGB_8888.
			mModelActivity.displayImage(this.mImage, tag.logoUrl, mOptions);
			this.mNameText.setText(tag.content);
			this.mContentText.setText(tag.describe);
		}

		public void handleView(int position, View view, ViewGroup parent) {
			// Reads mDataList by the adapter position, without the offset used in the click
			// listener.
			DataHolder dataHolder = mDataList.get(position);

			switch (dataHolder.mType) {
			case 0:
				this.handleTag(dataHolder);

				break;
			}
		}
	}
}
