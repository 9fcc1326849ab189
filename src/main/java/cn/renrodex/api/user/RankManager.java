/*
 * Drives a paged sign-in ranking list shown in a pull-to-refresh list view, plus a header showing
 * the current member's own rank. Callers first call initRequest to build the shared response
 * handler and initList to wire up the list, adapter and empty view. Each pull then records its
 * direction and requests a page through updateSubList. On success the handler fills the member
 * header and then either replaces or appends list rows depending on that direction; when the
 * request finishes it stops the refresh indicator.
 */
package cn.renrodex.api.user;

import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.model.RankItem;
import cn.renrodex.api.user.response.RankResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

public class RankManager extends BaseManager {
	private PullToRefreshListView mPullToRefreshListView;
	private SimpleArrayAdapter<RankItem> mRankItemAdapter;
	private View mEmptyView;
	
	private final UserRequest mUserRequest = new UserRequest();
	private AsyncHttpResponseHandler mQueryRankItemListHandler;
	/**
	 * True when the last pull was downward. It decides both the page number requested and whether
	 * updateContent clears the adapter before adding rows. It starts true, so the first load
	 * counts as a refresh.
	 */
	private boolean mPullDownOrUp = true;
	private final String mPackage;
	
	public RankManager(ModelActivity activity) {
		super(activity);
		mPackage = activity.getPackageName();
	}
	
	/**
	 * Must run before any pull, because updateSubList passes the handler built here. The returned
	 * request object is the same one used for every page.
	 */
	public UserRequest initRequest() {
		mQueryRankItemListHandler = new BaseResponseHandler(mActivity) {
			
			@Override
			public void onSuccess(String content) {
				RankResponse response = GsonUtils.fromJson(content, RankResponse.class);
				List<RankItem> rankList = response.data.ListRank;
				updateMember(response.data.memberRank);
				updateContent(rankList);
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
				// Runs after success or failure, so the pull indicator stops either way. This
				// needs initList to have set the list view first.
				mPullToRefreshListView.onRefreshComplete();
			}
			
		};
		return mUserRequest;
	}
	
	public PullToRefreshListView initList(LayoutInflater li, View contentView) {
		mEmptyView = li.inflate(R.layout.layout_empty, null, false);
		mRankItemAdapter = new SimpleArrayAdapter<RankItem>(mActivity, R.layout.layout_list_rank_item) {
			
			@Override
			public void handleItem(int position, View view, ViewGroup parent, RankItem data) {
				handleRankItem(position, view, parent, data);
			}
			
		};
		mPullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_view);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pull(true);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pull(false);
			}
			
		});
		// BOTH turns on the two callbacks above: pulling down reloads page 1, and pulling up loads
		// the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setEmptyView(mEmptyView);
		mPullToRefreshListView.setAdapter(mRankItemAdapter);
		return mPullToRefreshListView;
	}
	
	public void updateSubList() {
		// Pages hold 10 rows. A downward pull asks for page 1. An upward pull asks for
		// ceil(count/10)+1, so 20 loaded rows give (20+9)/10+1 = 3, and 25 rows give (25+9)/10+1 =
		// 4.
		mUserRequest.signRank(mActivity, mActivity.mLoginKey, mActivity.mRenrodexId
				, mPullDownOrUp ? 1 : (mRankItemAdapter.getCount() + 9) / 10 + 1
				, 10, mQueryRankItemListHandler);
	}
	
	public void updateContent(List<RankItem> rankItemList) {
		// A downward pull replaces every row; an upward pull appends the new page after the rows
		// already loaded.
		if (mPullDownOrUp) 
			mRankItemAdapter.clear();
		mRankItemAdapter.addAll(rankItemList);
	}
	
	public void handleRankItem(int position, View contentView, ViewGroup parent, RankItem item) {
		ImageView roundImg = (ImageView) contentView.findViewById(R.id.round_icon);
		TextView countText = (TextView) contentView.findViewById(R.id.count_text);
		TextView rankText = (TextView) contentView.findViewById(R.id.text);
		TextView daysText = (TextView) contentView.findViewById(R.id.content_text);
		
		// The day count is wrapped in red font markup, inserted into the continuous_format string
		// and then parsed with Html.fromHtml below.
		String continuousSignDay = String.format("<font color=\"red\">%1$d</font>", item.continuousSignDay);
		
		rankText.setText(item.nickName);
		// The first three positions get a red name and a medal drawable found by name, mt_no1 to
		// mt_no3 (position 0 maps to mt_no1), with the count text blanked. Later rows show
		// position+1 in black, so position 3 displays 4.
		if (position < 3) {
			rankText.setTextColor(Color.RED);
			countText.setText("");
			countText.setBackgroundResource(mActivity.getResources().getIdentifier(String.format("mt_no%1$d", position + 1), "drawable", mPackage));
		} else {
			rankText.setTextColor(Color.BLACK);
			countText.setText(String.valueOf(position + 1));
			countText.setBackgroundResource(android.R.color.transparent);
		}
		daysText.setText(Html.fromHtml(String.format(
				mActivity.getString(R.string.continuous_format), continuousSignDay)));
		mActivity.displayImage(roundImg, item.headImg);
	}
	
	/**
	 * Fills header views looked up in the activity layout, not a list row. The rank number and the
	 * consecutive days are each wrapped in red markup before being put into their format strings.
	 */
	public void updateMember(RankItem member) {
		ImageView roundImg = (ImageView) mActivity.findViewById(R.id.round_icon);
		TextView rankText = (TextView) mActivity.findViewById(R.id.text);
		TextView daysText = (TextView) mActivity.findViewById(R.id.content_text);
		
		String num = String.format("<font color=\"red\">%1$d</font>", member.num);
		String continuousSignDay = String.format("<font color=\"red\">%1$d</font>", member.continuousSignDay);
		
		rankText.setText(Html.fromHtml(String.format(
				mActivity.getString(R.string.num_format), num)));
		daysText.setText(Html.fromHtml(String.format(
				mActivity.getString(R.string.continuous_format), continuousSignDay)));
		mActivity.displayImage(roundImg, member.headImg);
	}
	
	private void pull(boolean downOrUp) {
		// The direction is stored before the request so that both the page number and the later
		// clear-or-append choice in updateContent use it.
		mPullDownOrUp = downOrUp;
		updateSubList();
	}
	
}
