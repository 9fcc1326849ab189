/*
 * Loads a paged list of tags into a pull-to-refresh list and returns the tapped tag to the calling
 * activity as its result. initRequest sets the list type and builds the reply handler, initList
 * wires the list, adapter and empty view, and pull sets the direction before updateTagList sends a
 * request keyed by the last loaded tagId. Both init methods must run before a request is sent,
 * since the handler uses the list and empty view and the request reads the adapter.
 */
package cn.renrodex.api.tag;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.tag.model.Tag;
import cn.renrodex.api.tag.response.TagListResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

public class TagManager extends BaseManager{

	private static final int PAGE_SIZE = 10;

	private final TagRequest mTagRequest = new TagRequest();

	private AsyncHttpResponseHandler mGetTagListHandler;

	private SimpleArrayAdapter<Tag> mTagAdapter;

	private PullToRefreshListView mPullToRefreshListView;
	private View mEmptyView;
	/**
	 * True for a pull-down (reload from the start), false for a pull-up (append the next page).
	 */
	private boolean mPullDownOrUp = true;
	/**
	 * Only type 0 sends a request and parses a reply as a TagListResponse.
	 */
	private int mTagListType = 0;

	public TagManager(ModelActivity activity) {
		super(activity);

	}

	public TagRequest initRequest(int type) {
		mTagListType = type;
		// Parses the tag page, merges it by direction, then reveals the empty text, which the list
		// shows only when the adapter is empty.
		mGetTagListHandler = new BaseResponseHandler(mActivity) {
			@Override
			public void onSuccess(String content) {

				List<Tag> tags = null;

				if (mTagListType == 0) {

					TagListResponse response = GsonUtils
							.fromJson(content, TagListResponse.class);

					tags = response.data;

				}
				updateContent(tags);
				onNullData();
			}
			@Override
			public void onNullData() {
				super.onNullData();
				mEmptyView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
			}

			// Runs after success or failure alike, so the refresh spinner always stops.
			@Override
			public void onFinish() {
				super.onFinish();
				mPullToRefreshListView.onRefreshComplete();
			}

		};
		return mTagRequest;
	}

	public PullToRefreshListView initList(LayoutInflater inflater, View view) {
		mTagAdapter = new SimpleArrayAdapter<Tag>(mActivity,
				R.layout.layout_list_tag_item) {
			@Override
			public void handleItem(int position, View view, ViewGroup parent,
					Tag tag) {
				handleTagItem(position, view, parent, tag);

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
		mEmptyView = inflater.inflate(R.layout.layout_empty, null, false);
		mPullToRefreshListView.setEmptyView(mEmptyView);
		mPullToRefreshListView.setAdapter(mTagAdapter);
		mPullToRefreshListView.setOnItemClickListener(mTagItemClickListener);
		return mPullToRefreshListView;
	}

	public void updateAdapter() {
		mTagAdapter.notifyDataSetChanged();
	}

	public void updateTagList() {
		int index = 0;

		if (!mPullDownOrUp) {
			index = mTagAdapter.getCount();
		} else {
			index = 0;

		}

		// The cursor is 0 for a pull-down or an empty list, else the tagId of the last loaded tag;
		// for example, ten loaded tags send the tenth tag's id.
		long lastTagId = index == 0 ? 0 : mTagAdapter.getItem(index - 1).tagId;

		if (mTagListType == 0) {
			mTagRequest.getTags(mActivity, mActivity.mLoginKey,
					mActivity.mRenrodexId, lastTagId,  PAGE_SIZE, mGetTagListHandler);
		}
	}

	/**
	 * A pull-down reply replaces the list; a pull-up reply is appended.
	 */
	public void updateContent(List<Tag> list) {
		if (mPullDownOrUp)
			mTagAdapter.clear();
		mTagAdapter.addAll(list);
	}

	private final AdapterView.OnItemClickListener mTagItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// One is subtracted because the list counts a leading header row. The tag's id and
			// text are returned with RESULT_OK and the activity closes.
			Tag tag = mTagAdapter.getItem(position - 1);
			Intent intent = new Intent();
			intent.putExtra("tagId", tag.tagId);
			intent.putExtra("content", tag.content);
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
		}
	};

	public void handleTagItem(int position, View view, ViewGroup parent,
			Tag tag) {
		ImageView roundIcon = (ImageView) view.findViewById(R.id.round_icon);
		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		TextView contentText = (TextView) view.findViewById(R.id.content_text);
		mActivity.displayImage(roundIcon, tag.logoUrl);

		titleText.setText(tag.content);
		contentText.setText(tag.describe);
	}

	/**
	 * Sets the direction before the request, since both the cursor and the later merge read it.
	 */
	public void pull(boolean downOrUp) {
		mPullDownOrUp = downOrUp;
		updateTagList();
	}

}
