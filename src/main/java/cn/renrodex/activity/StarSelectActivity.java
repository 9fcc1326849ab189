/*
 * Lets the user choose which stars to join. The list request returns categories and stars, which
 * fill a row of labels and a grid. Tapping a label filters the grid, tapping an item toggles its
 * isJoin flag, and the right button sends the joined ids. mAllRenroDexList holds every star and
 * mRenroDexList holds the subset now shown, built from the same objects, so a toggle made under
 * any filter is counted by checkRenroDexJoinList. mOriginalIds keeps the ids that were joined at
 * load time, so an unchanged selection simply closes the screen.
 */
package cn.renrodex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.renrodex.RenroDexRequest;
import cn.renrodex.api.renrodex.model.Category;
import cn.renrodex.api.renrodex.model.RenroDex;
import cn.renrodex.api.renrodex.response.MainTianListResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 选择麦田
 */
public class StarSelectActivity extends ModelActivity {

    private final RenroDexRequest mRenroDexRequest = new RenroDexRequest();
    private AsyncHttpResponseHandler mRenroDexListHandler;
    private AsyncHttpResponseHandler mRenroDexJoinListHandler;

    /**
     * Comma-joined ids of the stars that were joined when the list last loaded. renroDexJoinList
     * compares the current selection with this string.
     */
    private String mOriginalIds;
    private List<RenroDex> mAllRenroDexList;
    /**
     * The list that grid positions refer to. It is either the same list as mAllRenroDexList or a
     * filtered copy of it that holds the same RenroDex objects.
     */
    private List<RenroDex> mRenroDexList;
    private TextView mLabelText;
    private LinearLayout mContentLayout;

    private PullToRefreshGridView mPullRefreshGridView;
    private View mEmptyView;
    private SimpleArrayAdapter<RenroDex> mRenroDexAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starselect);
        initRequest();
        initTitle();
        initContent();
        MobclickAgent.onEvent(this, "selectstar");
    }

    /**
     * Before the list loads, mOriginalIds is null, which TextUtils.isEmpty treats as empty, so
     * back does nothing. After loading, back works only if some star was joined at load time and
     * the right button is still enabled.
     */
    @Override
    public void onBackPressed() {
        // Leaving is only allowed once at least one star has been joined
        if (!TextUtils.isEmpty(mOriginalIds) && getRightButtonEnable()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRightButtonClick(View view) {
        super.onRightButtonClick(view);
        renroDexJoinList();
        MobclickAgent.onEvent(this,"clickstart");
    }

    private void initRequest() {
        mRenroDexListHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String json) {
                MainTianListResponse response = GsonUtils.fromJson(json, MainTianListResponse.class);
                updateMainTianList(response);
                // The empty text is made visible after every successful load as well, so the empty
                // view set on the grid carries it whenever the adapter ends up with no items.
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
                // This runs for both success and failure, so the pull-to-refresh state is always
                // completed.
                mPullRefreshGridView.onRefreshComplete();
            }
        };

        mRenroDexJoinListHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String json) {
                setResult(RESULT_OK);
                finish();
            }
        };
    }

    private void initTitle() {
        getTitleText().setText(R.string.startselect_title);
        getLeftButtonText().setVisibility(View.GONE);
        getLeftButtonImage().setBackgroundResource(R.drawable.mt_back_bg);
        getRightButtonText().setText(R.string.star_start);
        getRightButtonImage().setVisibility(View.GONE);
        // Both title buttons stay invisible until checkRenroDexJoinList finds a joined star, and
        // that check first runs after the list loads.
        setButtonsEnable(false);
    }

    private void initContent() {
        mEmptyView = getLayoutInflater().inflate(R.layout.layout_empty, null, false);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);

        mRenroDexAdapter = new SimpleArrayAdapter<RenroDex>(getApplicationContext(), R.layout.layout_grid_star_item) {
            @Override
            public void handleItem(int position, View view, ViewGroup parent, RenroDex renrodex) {
                ImageView image = (ImageView) view.findViewById(R.id.round_icon);
                TextView title = (TextView) view.findViewById(R.id.title_text);
                TextView content = (TextView) view.findViewById(R.id.content_text);

                displayImage(image, renrodex.appLogo);
                title.setText(renrodex.renrodexName);
                // The content view shows only its background, which is the add or added drawable
                // picked from isJoin.
                content.setText("");
                content.setBackgroundResource(renrodex.isJoin == 0 ? R.drawable.mt_add_big_bg
                        : R.drawable.mt_added_bg);

                // The tag holds the position within the list currently shown, which the item click
                // listener resolves against mRenroDexList.
                image.setTag(position);
                content.setTag(position);
                content.setOnClickListener(mRenroDexItemClickListener);
                image.setOnClickListener(mRenroDexItemClickListener);
            }
        };

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // Only pull-down is enabled, so onPullUpToRefresh is left empty; a pull-down requests the
        // whole list again.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshGridView.setEmptyView(mEmptyView);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                updateMainTianList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });
        mPullRefreshGridView.getRefreshableView().setSelector(android.R.color.transparent);
        mPullRefreshGridView.setAdapter(mRenroDexAdapter);
        updateMainTianList();
    }

    private void updateMainTianList() {
        mRenroDexRequest.renroDexList(this, mLoginKey, mRenroDexListHandler);
    }

    /**
     * Each joined id gets a leading comma, and then the first character is dropped. For example,
     * ids 3 and 7 give ",3,7" and then "3,7". As a side effect it shows or hides both title
     * buttons, and it shows a toast whenever no star is joined, which includes right after a load
     * in which none is joined.
     */
    private String checkRenroDexJoinList() {
        StringBuffer buffer = new StringBuffer();
        int size = ListUtils.getSize(mAllRenroDexList);
        for (int i = 0; i < size; i++) {
            RenroDex renrodex = mAllRenroDexList.get(i);
            if (renrodex.isJoin != 0) {
                buffer.append(",").append(renrodex.renrodexId);
            }
        }
        String ids = buffer.length() > 0 ? buffer.substring(1).toString() : "";
        if (TextUtils.isEmpty(ids)) {
            setButtonsEnable(false);
            ToastUtils.show(this, R.string.min_star_error);
        } else {
            setButtonsEnable(true);
        }
        return ids;
    }

    private void setButtonsEnable(boolean enable) {
        if (enable) {
            // These calls change visibility, not the enabled state, so "enabled" in this class
            // means the buttons are shown.
            getRightButton().setVisibility(View.VISIBLE);
            getLeftButton().setVisibility(View.VISIBLE);
        } else {
            getRightButton().setVisibility(View.INVISIBLE);
            getLeftButton().setVisibility(View.INVISIBLE);
        }
    }

    private void renroDexJoinList() {
        String ids = checkRenroDexJoinList();
        // If the id string matches the one from load time, nothing has changed, so the screen
        // finishes without a request and without setting RESULT_OK. Otherwise the full list of
        // joined ids is sent, and success sets RESULT_OK.
        if (mOriginalIds.equals(ids)) {
            finish();
        } else {
            mRenroDexRequest.renroDexJoinList(this, mLoginKey, ids, mRenroDexJoinListHandler);
        }
    }

    private void updateMainTianList(MainTianListResponse response) {
        // Old labels are removed first, so a pull-down refresh rebuilds the label row instead of
        // adding to it.
        mContentLayout.removeAllViews();

        List<Category> categoryList = response.data.types;
        List<RenroDex> renroDexList = response.data.maitians;
        Category category;

        int size = ListUtils.getSize(categoryList);
        LayoutInflater inflater = getLayoutInflater();
        // All labels share this one params object, so each gets weight 1 and the same vertical
        // margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        int selectMagin = (int) getResources().getDimension(R.dimen.select_magin);
        params.setMargins(0, selectMagin, 0, selectMagin);
        // The first label is the "all" category, followed by the server categories
        for (int i = 0; i < size + 1; i++) {
            TextView textView = (TextView) inflater.inflate(R.layout.layout_label_text, null);
            if (i == 0) {
                category = new Category();
                category.categoryId = 0;
                category.categoryName = getString(R.string.types_all);

                // Each reload selects the "all" label again, which matches the grid being reset to
                // the full list below.
                mLabelText = textView;
                textView.setTextColor(Color.parseColor("#d6264e"));
            } else {
                category = categoryList.get(i - 1);
                textView.setTextColor(Color.parseColor("#0a0a0a"));
            }
            textView.setText(category.categoryName);
            textView.setTag(category);
            textView.setOnClickListener(mLabelClickListener);

            mContentLayout.addView(textView, params);
        }
        mAllRenroDexList = renroDexList;
        // Both fields point to the same list after a load, so the grid positions and the click
        // lookups agree until a filter is chosen.
        mRenroDexList = renroDexList;
        // This is taken before the user toggles anything. It also sets the buttons, and it may
        // show the toast.
        mOriginalIds = checkRenroDexJoinList();
        updateRenroDexGrid(mRenroDexList);
    }

    private void updateRenroDexGrid(List<RenroDex> tiansList) {
        mRenroDexAdapter.clear();
        // Item clicks resolve positions against mRenroDexList, so the grid must always be filled
        // from the list most recently assigned to that field.
        mRenroDexAdapter.addAll(tiansList);
    }

    private final View.OnClickListener mLabelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the label that is already selected does nothing. The analytics event carries
            // the text of the label selected before this tap, because mLabelText is read before it
            // is replaced.
            if (v != mLabelText) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("label", mLabelText.getText().toString());
                MobclickAgent.onEvent(StarSelectActivity.this, "clickclassify", map);

                TextView newLabelText = (TextView) v;

                mLabelText.setTextColor(Color.parseColor("#0a0a0a"));
                mLabelText = newLabelText;
                mLabelText.setTextColor(Color.parseColor("#d6264e"));

                Category category = (Category) v.getTag();
                List<RenroDex> categorys = getRenroDexListByCategory(category);
                updateRenroDexGrid(categorys);
            }
        }

    };

    private List<RenroDex> getRenroDexListByCategory(Category category) {
        int categoryId = category.categoryId;
        // Category id 0 is the "all" label and reuses the full list; others get a new filtered
        // list. Either way, mRenroDexList becomes the list that the grid positions refer to.
        if (categoryId == 0) {
            mRenroDexList = mAllRenroDexList;
        } else {
            mRenroDexList = new ArrayList<RenroDex>();
            // For example, if the stars have categoryIds 1, 2, 1, 3 and 1, then category 1 gives a
            // new list of the 1st, 3rd and 5th stars, at grid positions 0 to 2.
            int size = mAllRenroDexList.size();
            for (int i = 0; i < size; i++) {
                RenroDex renrodex = mAllRenroDexList.get(i);
                if (renrodex.categoryId == category.categoryId) {
                    mRenroDexList.add(renrodex);
                }
            }
        }
        return mRenroDexList;
    }

    private View.OnClickListener mRenroDexItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer position stored in handleItem, and it refers to the list that
            // was shown when the item was drawn.
            int position = (Integer) view.getTag();
            // Toggling changes the shared RenroDex object, so the change stays in mAllRenroDexList
            // across filters and is picked up by checkRenroDexJoinList.
            RenroDex renrodex = mRenroDexList.get(position);
            renrodex.isJoin = renrodex.isJoin == 0 ? 1 : 0;
            // The check runs again so the title buttons follow the new selection. Turning off the
            // last joined star hides both buttons and shows the toast.
            checkRenroDexJoinList();
            // Redrawing picks up the new isJoin value, which switches the item's add or added
            // background.
            mRenroDexAdapter.notifyDataSetChanged();
        }
    };
}
