/*
 * Base for list fragments inside a pager, with pull-to-refresh in both directions and scroll
 * reporting to a parent. Subclasses build their requests in initRequest when the fragment is
 * attached and reload in update. They read mPullDownUp to tell a pull-down refresh (true) from a
 * pull-up load (false). Scroll callbacks from the observable list pass through onScrollChanged and
 * updateViews to the ParentScrollListener once mReady is set.
 */
package cn.renrodex.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.api.user.model.Member;
import cn.renrodex.fragment.ModelFragment;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.view.MTObservableListView;
import cn.renrodex.view.observable.ObservableListView;
import cn.renrodex.view.observable.ObservableScrollViewCallbacks;
import cn.renrodex.view.observable.ScrollState;
import cn.renrodex.view.observable.Scrollable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Fragment 通用
 */
public abstract class ModelPagerFragment extends ModelFragment implements ObservableScrollViewCallbacks{
	public ParentScrollListener mParentScrollListener;
	public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";
	protected int mSpaceImageHeight;
	protected int headerHeight;
	protected int mScrollImageHeight;
	protected boolean mReady;
	public boolean mPullDownUp = true;

	protected void initData() {
		// Header image height at a 640:400 ratio of screen width. Multiplying before dividing
		// keeps integer precision: a screen 1080 px wide gives 1080*400/640 = 675.
		mSpaceImageHeight = DisplayUtils.getDisplayMetrics(mModelActivity).widthPixels * 400 / 640;
		headerHeight = getResources().getDimensionPixelSize(R.dimen.size_45dp);
		mScrollImageHeight = DisplayUtils.getDisplayMetrics(mModelActivity).heightPixels;
		mPullDownUp = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		initRequest();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	protected final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
		}
	};

	protected final PullToRefreshBase.OnRefreshListener2<ObservableListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ObservableListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ObservableListView> refreshView) {
			mPullDownUp = true;
			ModelPagerFragment.this.update();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ObservableListView> refreshView) {
			mPullDownUp = false;
			ModelPagerFragment.this.update();
		}

	};

	/**
	 * A negative scrollY leaves the arguments untouched, so no ARG_SCROLL_Y is stored.
	 */
	public void setArguments(int scrollY) {
		if (scrollY >= 0) {
			Bundle b = new Bundle();
			b.putInt(ARG_SCROLL_Y, scrollY);
			setArguments(b);
		}

	}

	/**
	 * Scrolls the inner list to scrollY. Does nothing before the view exists or when the layout
	 * has no pull_refresh_list.
	 */
	public void setScrollY(int scrollY, int mHeaderHeight) {
		View view = getView();
		if (view != null) {
			MTObservableListView mtoListview = ((MTObservableListView) view.findViewById(R.id.pull_refresh_list));
			if (mtoListview != null) {
				Scrollable scrollable = mtoListview.getRefreshableView();
				if (scrollable != null) {
					scrollable.scrollVerticallyTo(scrollY);
				}
			}
		}
	}

	public abstract void initRequest();

	public abstract void update();

	public void setParentScrollListener(ParentScrollListener mListener) {
		this.mParentScrollListener = mListener;

	};

	/**
	 * Must run after mActualObsListView is set, so that its scroll events reach onScrollChanged.
	 */
	protected void setObsViewListener() {
		mActualObsListView.setScrollViewCallbacks(this);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		if (getView() != null) {
			updateViews(scrollY, getView());
		}
	}

	/**
	 * Drops events until mReady is true and a parent listener is registered. It forwards the inner
	 * scrollable along with the position.
	 */
	public void updateViews(int scrollY, View view) {
		if (!mReady || mParentScrollListener == null) {
			return;
		}
		Scrollable scrollable = null;
		MTObservableListView mPullToRefresh = ((MTObservableListView) view.findViewById(R.id.pull_refresh_list));
		if (mPullToRefresh != null) {
			scrollable = mPullToRefresh.getRefreshableView();
			if (scrollable != null) {
				mParentScrollListener.onScrollChanged(scrollY, scrollable);
			}
		}

	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	/**
	 * Implemented by the hosting screen. It receives each forwarded scroll position with the list
	 * that produced it, and header data through addHeadData.
	 */
	public interface ParentScrollListener {
		public void onScrollChanged(int scrollY, Scrollable view);

		public void addHeadData(Member member, int mThumbSize, int heightPixels);
	}
}
