/*
 * Builds a profile screen with a header image that collapses under the title bar, a two-tab pager
 * below it, and a title background that fades in as the header moves away. Each pager page reports
 * its list scrolling through a ParentScrollListener. The fragment then caps the offset, moves the
 * header and tab strip, fades the title background, and pushes the same offset to the other pages
 * and to the adapter for pages not yet created. Pages also call addHeadData to fill the header
 * texts. onCreateView runs initData before initView because the header is sized from mImageHeight.
 */
package cn.renrodex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.EditActivity;
import cn.renrodex.activity.FollowActivity;
import cn.renrodex.activity.LoginActivity;
import cn.renrodex.activity.MemberActivity;
import cn.renrodex.activity.MessageCentreActivity;
import cn.renrodex.activity.SettingsActivity;
import cn.renrodex.activity.base.ModelPagerFragment;
import cn.renrodex.api.user.model.Member;
import cn.renrodex.app.MTApplication;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.view.MTObservableListView;
import cn.renrodex.view.SlidingTabLayout;
import cn.renrodex.view.observable.ScrollUtils;
import cn.renrodex.view.observable.Scrollable;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class MyFragment extends ModelFragment {
    /**
     * When settings returns with this code and RESULT_OK, onActivityResult logs the user out.
     */
    private static final int REQUESTCODE_SETTINGS = 1001;
    private ViewPager mPager;
    private NavigationAdapter mPagerAdapter;
    private SlidingTabLayout mSlidingTabLayout;
    private LinearLayout mFollowButton;
    private LinearLayout mFansButton;
    /**
     * Header height in pixels, derived from the screen width at a 640x400 ratio; for example, a
     * width of 1080 gives 1080*400/640 = 675.
     */
    protected int mImageHeight;
    private ImageView mPointImage;
    /**
     * Title bar height; translateTab never pushes the header higher than what leaves this much of
     * it showing.
     */
    protected int headerHeight;
    /**
     * Tab strip height; added to mImageHeight when pushing an offset to pages in propagateScroll.
     */
    protected int sliderHeight;
    private View mTtileBg;

    /**
     * The bundle is empty, so initTitle's getBoolean("isTa") yields the Bundle default of false.
     */
    public static Fragment newInstance() {
        MyFragment fragment = new MyFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With isTa true, initTitle hides the right title area and the header icon opens
     * MemberActivity instead of EditActivity.
     */
    public static Fragment newInstance(boolean isTa) {
        MyFragment fragment = new MyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTa",isTa);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initData();
        initView(view);
        initTitle();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The adapter's pages are only destroyed when the view goes away while the host activity
        // stays alive; when the activity is finishing, this step is skipped.
        if (!getActivity().isFinishing()) {
            if (mPagerAdapter != null) {
                mPagerAdapter.destroyItem();
            }
        }
        super.onDestroyView();
    }

    /**
     * Shared by the two title bar controls, which are told apart by id; only the settings screen
     * is started for a result.
     */
    private final View.OnClickListener mRightButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_layout:
                    startActivity(new Intent(mModelActivity,MessageCentreActivity.class));
                    break;
                case R.id.right_image:
                    mModelActivity.statistics(mModelActivity,"clicksetting");
                    startActivityForResult(new Intent(mModelActivity,SettingsActivity.class),REQUESTCODE_SETTINGS);
                    break;
            }

        }
    };

    /**
     * Both header buttons open FollowActivity for the current user's code; the boolean extra is
     * true for follow_button and false for favorite_button.
     */
    private View.OnClickListener mButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.follow_button:
                    startActivity(new Intent(mModelActivity,FollowActivity.class).putExtra("followOrFavorite",true)
                            .putExtra("memberId",MTApplication.getInstance().mUserCode));
                    break;
                case R.id.favorite_button:
                    startActivity(new Intent(mModelActivity,FollowActivity.class).putExtra("followOrFavorite",false)
                            .putExtra("memberId",MTApplication.getInstance().mUserCode));
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from settings logs the current user out, finishes the host activity and
        // starts the login screen; any other result or request code leaves the screen unchanged.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case REQUESTCODE_SETTINGS:
                    MTApplication.getInstance().logout();
                    mModelActivity.finish();
                    startActivity(new Intent(getActivity() , LoginActivity.class));
                    break;
            }
        }
    }
    /**
     * Keeps the unread flag for later addHeadData calls and toggles the dot; mPointImage is found
     * in initTitle, so this expects the view to exist already.
     */
    @Override
    public void setPress(CountEvent event) {
        super.setPress(event);
        mHasNoReadMsg = event.hasNoReadMsg;
        mPointImage.setVisibility(mHasNoReadMsg ?  View.VISIBLE :View.GONE);
    }
    private void initData() {
        // header image keeps a 640x400 aspect ratio across the screen width
        mImageHeight = DisplayUtils.getDisplayMetrics(mModelActivity).widthPixels
                * 400 / 640;
        // Both sizes come from dimension resources and feed translateTab and propagateScroll.
        sliderHeight = getResources().getDimensionPixelSize(R.dimen.size_45dp);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.mt_titlebar_size);
    }
    private View headerView;

    /**
     * Sets up the header: the title background starts at alpha 0, the header is resized to
     * mImageHeight, and the views that addHeadData fills later are looked up here.
     */
    private void initHeadView(View view) {

        mTtileBg = view.findViewById(R.id.titlebg);
        mTtileBg.setBackgroundColor(ScrollUtils.getColorWithAlpha(0,mModelActivity.getResources().getColor(R.color.c1)));
        headerView = view.findViewById(R.id.image);

        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
        layoutParams.height = mImageHeight;
        headerView.setLayoutParams(layoutParams);

        mHeaderIcon = (ImageView) headerView.findViewById(R.id.header_icon);
        mNameText = (TextView) headerView.findViewById(R.id.name_text);
        mContentText = (TextView) headerView.findViewById(R.id.content_text);

        mFollowButton = (LinearLayout) headerView.findViewById(R.id.follow_button);
        mFansButton = (LinearLayout) headerView.findViewById(R.id.favorite_button);

        mFollowText = (TextView) headerView.findViewById(R.id.follow_text);
        mFansText = (TextView) headerView.findViewById(R.id.favorite_text);

        mFollowButton.setOnClickListener(mButtonsClickListener);
        mFansButton.setOnClickListener(mButtonsClickListener);
    }

    public void initView(View view) {
        initHeadView(view);
        // The adapter survives view recreation and is bound to the activity's fragment manager, so
        // it is only built on the first call.
        if (mPagerAdapter == null) {
            mPagerAdapter = new NavigationAdapter(mModelActivity.getSupportFragmentManager() , onScrollChangerListener);
        }
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator,android.R.id.text1);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.c1));
        mSlidingTabLayout.setDistributeEvenly(true);

        mSlidingTabLayout.setViewPager(mPager);
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            // Selecting the first or second tab sets mPullDownUp and calls update on that page so
            // it reloads; other positions do nothing.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        ModelPagerFragment topicPage = ((ModelPagerFragment) mPagerAdapter
                                .getItemAt(position));
                        topicPage.mPullDownUp = true;
                        topicPage.update();
                        break;
                    case 1:
                        ModelPagerFragment collectPage = ((ModelPagerFragment) mPagerAdapter
                                .getItemAt(position));
                        collectPage.mPullDownUp = true;
                        collectPage.update();
                        break;
                    default:
                        break;
                }
            }
        });

        // The first translateTab call waits until layout is done, because translateTab reads
        // headerView.getHeight(), which is 0 before layout.
        ScrollUtils.addOnGlobalLayoutListener(mSlidingTabLayout, new Runnable() {
            @Override
            public void run() {
                // An offset of 0 leaves the header in place and puts the tab strip at
                // mImageHeight, just below it.
                translateTab(0, false);
            }
        });
    }

    private boolean mIsTa;
    private ImageView mHeaderIcon;
    private TextView mNameText;
    private TextView mContentText;
    private TextView mFollowText;
    private TextView mFansText;
    /**
     * Reads isTa from the arguments, then makes the title bar fully transparent so the header
     * image shows through and mTtileBg alone supplies the fading color.
     */
    @Override
    public void initTitle() {
        super.initTitle();
        mIsTa = getArguments().getBoolean("isTa");
        RelativeLayout titleBar = (RelativeLayout) mModelActivity.findViewById(R.id.title_bar_layout);
        titleBar.setBackgroundColor(Color.parseColor("#00000000"));

        FrameLayout moreLayout = (FrameLayout) mModelActivity.findViewById(R.id.more_layout);
        mPointImage = (ImageView) mModelActivity.findViewById(R.id.point_image);

        mRightLayout.setVisibility(mIsTa?View.GONE:View.VISIBLE);

        mMoreLayout.setVisibility(View.VISIBLE);
        mRightImage.setVisibility(View.VISIBLE);
        mRightText.setVisibility(View.GONE);
        mRightImage.setImageResource(R.drawable.mt_icon_settings_new);

        moreLayout.setOnClickListener(mRightButtonClickListener);
        mRightImage.setOnClickListener(mRightButtonClickListener);

        mTitleText.setText(R.string.mt_my);
    }

    /**
     * Example with mImageHeight 675, headerHeight 144 and a header 675 tall: minOverlayTransitionY
     * is -531, so the header may move up to 531px. At scrollY 300 the header moves to -300, alpha
     * is 300/531 ≈ 0.56, and the tabs sit at -300+675 = 375. Callers cap scrollY at 531, so the
     * tabs stop at 144, just under the title bar.
     */
    private void translateTab(int scrollY, boolean animated) {

        float adjustedScrollY = scrollY;

        int minOverlayTransitionY = headerHeight - headerView.getHeight();
        ViewHelper.setTranslationY(headerView, ScrollUtils.getFloat(-adjustedScrollY, minOverlayTransitionY, 0));

        float alpha = Math.min(1.0f, scrollY / (float) (mImageHeight - headerHeight));
        mTtileBg.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha,getResources().getColor(R.color.c1)));

        // Any running tab animation is cancelled first so it cannot overwrite the position set
        // below.
        ViewPropertyAnimator.animate(mSlidingTabLayout).cancel();
        float translationY = ScrollUtils.getFloat( -adjustedScrollY + mImageHeight, 0, mImageHeight);
        if (animated) {
            ViewPropertyAnimator.animate(mSlidingTabLayout)
                    .translationY(translationY)
                    .setDuration(200)
                    .start();
        } else {
            ViewHelper.setTranslationY(mSlidingTabLayout, translationY);

        }
    }

    /**
     * Records the offset in the adapter, so pages created later start from it. Then it moves every
     * other created page that has a view, so switching tabs shows the header where it was left.
     * The current page is skipped because its own scroll produced this offset.
     */
    private void propagateScroll(int scrollY , Scrollable view) {
        mPagerAdapter.setScrollY(scrollY);

        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (i == mPager.getCurrentItem()) {
                continue;
            }

            ModelPagerFragment f = (ModelPagerFragment) mPagerAdapter.getItemAt(i);
            if (f == null) {
                continue;
            }
            View v = f.getView();
            if (v == null) {
                continue;
            }
            // Pages get the combined header and tab strip height along with the offset.
            f.setScrollY(scrollY, mImageHeight+ sliderHeight);
            f.updateViews(scrollY, v);
        }
    }

    /**
     * Reacts only when the reporting scrollable is the refreshable view of the current page's
     * list; events from any other page's list are ignored, so only the visible tab drives the
     * header.
     */
    ModelPagerFragment.ParentScrollListener onScrollChangerListener = new ModelPagerFragment.ParentScrollListener() {
        @Override
        public void onScrollChanged(int scrollY, Scrollable scrollable) {
            final ModelPagerFragment currentFragment = (ModelPagerFragment) mPagerAdapter
                    .getItemAt(mPager.getCurrentItem());
            if (currentFragment != null) {
                View view = currentFragment.getView();
                if (view == null) {
                    return;
                }
                MTObservableListView listView = (MTObservableListView) view.findViewById(R.id.pull_refresh_list);
                if (listView == null) {
                    return;
                }
                final Scrollable currentScrollable = listView.getRefreshableView();
                if (currentScrollable == null) {
                    return;
                }
                if (scrollable == currentScrollable) {
                    // Caps the offset at the header's travel; for example, with 675 and 144, a
                    // scroll of 800 becomes 531, so the header stops fully collapsed.
                    final int moveY = Math.min(scrollY ,mImageHeight- headerHeight);
                    translateTab(moveY, false);
                    propagateScroll(moveY, currentScrollable);

                }

            }
        }

        @Override
        public void addHeadData(Member member,int fansCount,int favorCount) {
            mModelActivity.displayImageEmpty(mHeaderIcon, member.memberHeadImg);
            mNameText.setText(member.memberNickname);
            mContentText.setText("简介：");
            mContentText.append(TextUtils.isEmpty(member.intruduce)?getString(R.string.mt_empty_intruduce):member.intruduce);
            mHeaderIcon.setOnClickListener(mHeaderIconClickListener);
            mFollowText.setText(String.format("%1$s", favorCount));
            mFansText.setText(String.format("%1$s", fansCount));
            // Changes the passed member: its message count becomes 0 unless the unread flag is
            // set, so the dot shows only when both hold.
            member.messageCount = mHasNoReadMsg? member.messageCount:0;
            mPointImage.setVisibility(member.messageCount > 0 ?  View.VISIBLE :View.GONE);
        }
    };
    /**
     * The header icon opens MemberActivity with the application's stored member when isTa is true,
     * otherwise EditActivity.
     */
    private final View.OnClickListener mHeaderIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mIsTa){
                startActivity(new Intent(mModelActivity,MemberActivity.class).putExtra("member", MTApplication.getInstance().mMember));
            }else{
                startActivity(new Intent(mModelActivity,EditActivity.class));
            }
        }
    };
    /**
     * Starts true, so until a CountEvent arrives, addHeadData decides the dot from messageCount
     * alone.
     */
    private boolean mHasNoReadMsg = true;

    /**
     * Serves the two pager pages, giving each new page the parent scroll listener and the last
     * offset stored by setScrollY.
     */
    private static class NavigationAdapter extends CacheFragmentStatePagerAdapter {

        private static final String[] TITLES = new String[] { "帖子", "收藏"};
        private int mScrollY;
        private ModelPagerFragment.ParentScrollListener onScrollChangerListener;

        public NavigationAdapter(FragmentManager fm , ModelPagerFragment.ParentScrollListener onScrollChangerListener) {
            super(fm);
            this.onScrollChangerListener = onScrollChangerListener;
        }

        public void setScrollY(int scrollY) {
            mScrollY = scrollY;
        }



        @Override
        protected Fragment createItem(int position) {
            ModelPagerFragment f = null;
            switch (position) {
                case 0:
                    f = new MyTopicFragment();
                    break;
                case 1:
                    f =  (ModelPagerFragment) MyCollectFragment.newInstance();
                    break;
                // getCount is 2, so only positions 0 and 1 normally reach this switch; any other
                // position falls back to a topic page.
                default:
                    f = new MyTopicFragment();
                    break;
            }
            f.setParentScrollListener(onScrollChangerListener);
            f.setArguments(mScrollY);
            return f;
        }

        @Override
        public int getCount() {
            // The page count follows the TITLES array, so adding a title also needs a matching
            // case in createItem.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
