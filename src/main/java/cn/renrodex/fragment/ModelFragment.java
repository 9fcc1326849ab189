package cn.renrodex.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.view.MTObservableListView;
import cn.renrodex.view.MTParallaxListView;
import cn.renrodex.view.ParallaxListView;
import cn.renrodex.view.observable.ObservableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Base for fragments with the shared title bar and one of three pull-to-refresh lists. Each
 * *RefreshComplete method needs its matching init call first, or it dereferences a null field.
 */
public class ModelFragment extends BaseFragment {

    protected static final String TAG = ModelFragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public ViewGroup mMoreLayout;
    public TextView mTitleText;
    public ViewGroup mRightLayout;
    public TextView mRightText;
    public ImageView mRightImage;

    public void initTitle() {
        // These views are looked up in the activity, not the fragment's layout, so the activity's
        // content must already hold the title bar.
        mMoreLayout = (ViewGroup) mModelActivity.findViewById(R.id.more_layout);
        mTitleText = (TextView) mModelActivity.findViewById(R.id.title_text);
        mRightLayout = (ViewGroup) mModelActivity.findViewById(R.id.right_layout);
        mRightText = (TextView) mModelActivity.findViewById(R.id.right_text);
        mRightImage = (ImageView) mModelActivity.findViewById(R.id.right_image);
    }

    public PullToRefreshListView mPullRefreshListView;
    public ObservableListView mActualObsListView;

    public MTObservableListView mMtObsRefreshListView;
    public MTParallaxListView mMtParaxRefreshListView;

    public ParallaxListView mParallaxListView;
    public ListView mActualListView;

    public void onRefreshComplete() {
        mPullRefreshListView.onRefreshComplete();
    }

    public void onObsRefreshComplete() {
        mMtObsRefreshListView.onRefreshComplete();
    }

    public void onParaxRefreshComplete() {
        mMtParaxRefreshListView.onRefreshComplete();
    }

    /**
     * All three init methods look up R.id.pull_refresh_list, so the layout must give that id to a
     * view of the matching class.
     */
    public PullToRefreshListView initPullRefreshListView(View layout, PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener,
            PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener) {
        mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
        // This list allows pulls in both directions. The other two lists only load more from the
        // end.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshListView.setOnRefreshListener(onRefreshListener);
        mPullRefreshListView.setOnLastItemVisibleListener(onLastItemVisibleListener);
        mActualListView = mPullRefreshListView.getRefreshableView();
        return mPullRefreshListView;
    }

    public MTObservableListView initObserRefreshListView(View layout, PullToRefreshBase.OnRefreshListener2<ObservableListView> onRefreshListener,
            PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener) {
        mMtObsRefreshListView = (MTObservableListView) layout.findViewById(R.id.pull_refresh_list);
        mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mMtObsRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mMtObsRefreshListView.setOnRefreshListener(onRefreshListener);
        mMtObsRefreshListView.setOnLastItemVisibleListener(onLastItemVisibleListener);
        mActualObsListView = mMtObsRefreshListView.getRefreshableView();
        return mMtObsRefreshListView;
    }

    public MTParallaxListView initParallaxRefreshListView(View layout, PullToRefreshBase.OnRefreshListener2<ParallaxListView> onRefreshListener,
            PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener) {
        mMtParaxRefreshListView = (MTParallaxListView) layout.findViewById(R.id.pull_refresh_list);
        mMtParaxRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mMtParaxRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mMtParaxRefreshListView.setOnRefreshListener(onRefreshListener);
        mMtParaxRefreshListView.setOnLastItemVisibleListener(onLastItemVisibleListener);
        mParallaxListView = mMtParaxRefreshListView.getRefreshableView();
        return mMtParaxRefreshListView;
    }
}
