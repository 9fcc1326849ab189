/*
 * Drives a side menu that lists the user's maitians and tracks which one is selected. update()
 * requests user info, and the response handler rebuilds mDataList as a header row followed by one
 * row per renrodex. It then fires a synthetic item click so that the current or first renrodex
 * becomes selected. A real or synthetic click on a different renrodex clears the old highlight and
 * writes the new id and name to the host activity and MTApplication. It also posts a CountEvent.
 * When the user has no maitians, or taps add or a footer row, the fragment opens RenroDexActivity,
 * and a RESULT_OK from it triggers a reload. Sign-in responses arriving through setPress update
 * the streak count on the selected row.
 */
package cn.renrodex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.RenroDexActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.renrodex.model.RenroDex;
import cn.renrodex.api.renrodex.response.RenroDexSignResponse;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.api.user.model.Member;
import cn.renrodex.api.user.model.MemberList;
import cn.renrodex.api.user.response.UserInfoResponse;
import cn.renrodex.app.MTApplication;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zcw.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu listing the user's maitians. Row 0 of mDataList is a header (type 0), then one type-1
 * row per renrodex. Type 2 is handled in the item-click and view code.
 */
public class MenuFragment extends ModelFragment
{
    /**
     * Links the launch in updateMaiTians to the reload in onActivityResult.
     */
    private static final int REQUESTCODE_RENRODEX = 1000;

    private SampleAdapter<DataHolder> mAdapter;

    private AsyncHttpResponseHandler mUserInfoResponseHandler;

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // 被选中的迈田选项再次点击则返回
            DataHolder dataHolder = mAdapter.getItem(position - 1);
            if (dataHolder.mType == 1)
            {
                // A new, never-selected holder has no renrodex, so its id is taken as 0. The first
                // real selection therefore always counts as a change.
                long selectedID = mSelectedItem.mRenroDex == null ? 0 : mSelectedItem.mRenroDex.renrodexId;
                if (dataHolder.mRenroDex.renrodexId != selectedID)
                {
                    // The old mSelectedItem is cleared on its own as well, because after a reload
                    // it may belong to the previous list and no longer be in mDataList.
                    for (DataHolder item : mDataList)
                    {
                        item.mSelected = false;
                    }
                    mSelectedItem.mSelected = false;
                    dataHolder.mSelected = true;
                    mSelectedItem = dataHolder;
                    // 更新UI
                    mAdapter.notifyDataSetChanged();
                    // 更改ModelActivity相应的值
                    mModelActivity.mRenrodexId = mSelectedItem.mRenroDex.renrodexId;
                    mModelActivity.mRenrodexName = mSelectedItem.mRenroDex.renrodexName;
                    // 更改MTApplication相应的值
                    MTApplication.getInstance().setRenrodexId(mModelActivity.mRenrodexId);
                    MTApplication.getInstance().setRenrodexName(mModelActivity.mRenrodexName);
                    // 发送选中迈田变更事件
                    CountEvent ce = new CountEvent();
                    ce.updateCheckedStar = true;
                    EventBus.getDefault().post(ce);
                }
                else
                {
                    // Same renrodex, usually a freshly rebuilt holder after a reload. It becomes
                    // the selected item without writing the id back or posting an event again.
                    dataHolder.mSelected = true;
                    mSelectedItem = dataHolder;
                }
            }
            else if (dataHolder.mType == 2)
            {
                updateMaiTians();
            }
        }
    };

    private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
    {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            // Records the pull direction. update() reloads the whole list either way and does not
            // read this flag. While the mode set in initMenuListView is DISABLED, neither gesture
            // fires.
            mPullDownUp = true;
            update();
        }

        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            mPullDownUp = false;
            update();
        }
    };

    private final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener()
    {
        @Override
        public void onLastItemVisible()
        {
        }
    };

    private final View.OnClickListener mAddButtonClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Records the click, then opens RenroDexActivity through updateMaiTians.
            mModelActivity.umStatistics(mModelActivity, "clickaddstar");
            updateMaiTians();
        }
    };

    private final UserRequest mUserRequest = new UserRequest();

    /**
     * The rows behind the adapter, in display order: index 0 is the header, then the renrodex
     * rows. Each reload clears and refills it.
     */
    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();

    private boolean mPullDownUp = true;

    /**
     * A placeholder with no renrodex, so mSelectedItem is never null before the first selection.
     */
    private DataHolder mSelectedItem = new DataHolder(1);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initMenuListView must run before update(), because it creates the response handler that
        // update() passes to the request.
        View view = inflater.inflate(R.layout.layout_menu, null);
        // 初始化列表
        initMenuListView(view);
        // 初始化标题
        initTitle();

        update();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled RenroDexActivity leaves the list as it is, and only a RESULT_OK reloads it.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUESTCODE_RENRODEX:
                    update();
                    break;
            }
        }
    }

    @Override
    public void setPress(CountEvent ce)
    {
        super.setPress(ce);
        // The sign-in count is updated only when the event carries a response.
        if(ce.response != null)
            update(ce.response);
    }

    // 更新签到天数
    public void update(RenroDexSignResponse response) {
        // The count goes onto whichever renrodex is currently selected.
        mSelectedItem.mRenroDex.countinueDays = response.data.countinueDays;
        // Requires a renrodex to have been selected already, because the placeholder holder has no
        // renrodex.
        mAdapter.notifyDataSetChanged();
    }

    /** 初始化列表 */
    private void initMenuListView(View view)
    {
        mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList)
        {
            @Override
            public int getItemViewType(int position)
            {
                // Row types are 0, 1 and 2, which keeps them below getViewTypeCount. A recycled
                // convertView therefore always matches its row's type.
                return getItem(position).mType;
            }

            @Override
            public int getViewTypeCount()
            {
                // 选项目前分为3种
                return 3;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                DataHolder dataHolder = mDataList.get(position);
                int type = dataHolder.mType;
                ViewHolder holder;

                if (convertView == null)
                {
                    LayoutInflater inflater = mModelActivity.getLayoutInflater();
                    holder = new ViewHolder();

                    switch (type)
                    {
                        case 0:
                        {
                            // The header row is forced to a height of one pixel.
                            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
                            convertView = inflater.inflate(R.layout.layout_menu_header, null);
                            convertView.setLayoutParams(params);
                            break;
                        }

                        case 1:
                        {
                            convertView = inflater.inflate(R.layout.layout_menu_item, null);
                            holder.mConvertView = convertView;
                            holder.mHeaderIcon = (CircleImageView)convertView.findViewById(R.id.header_icon);
                            holder.mInfoText = (TextView)convertView.findViewById(R.id.info_text);
                            holder.mNameText = (TextView)convertView.findViewById(R.id.name_text);
                            break;
                        }

                        case 2:
                        {
                            convertView = inflater.inflate(R.layout.layout_menu_footer, null);
                            break;
                        }
                    }

                    // The tag is set for every type, but only type-1 holders have their view
                    // fields filled. Only type-1 rows are bound below.
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolder)convertView.getTag();
                }

                switch (type)
                {
                    case 0:
                        break;

                    case 1:
                    {
                        holder.handleView(position, convertView, parent);
                        break;
                    }

                    case 2:
                        break;
                }
                return convertView;
            }
        };
        // 初始化请求回调
        mUserInfoResponseHandler = new BaseResponseHandler(mModelActivity)
        {
            @Override
            public void onSuccess(String content)
            {
                // Parses the body with Gson and rebuilds the list from it. The response's data
                // must not be null.
                UserInfoResponse response = GsonUtils.fromJson(content, UserInfoResponse.class);
                update(response);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                // Runs after success or failure, so the list's refresh state always ends.
                onRefreshComplete();
            }
        };
        View addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(mAddButtonClickListener);
        // 列表视图
        initPullRefreshListView(view, mRefreshListener, mLastItemVisibleListener);
        // 禁止上拉、下拉加载
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 监听器
        mPullRefreshListView.setOnItemClickListener(mItemClickListener);
        // 应用适配器
        mActualListView.setAdapter(mAdapter);
    }

    private void update()
    {
        // Loads the user info for the activity's login key. The result arrives in
        // mUserInfoResponseHandler.
        mUserRequest.userInfo(mModelActivity, mModelActivity.mLoginKey, mUserInfoResponseHandler);
    }

    private void updateMaiTians()
    {
        // Records the event and opens RenroDexActivity for a result. A RESULT_OK from it calls
        // update() again.
        mModelActivity.statistics(mModelActivity, "clickaddstar");
        Intent intent = new Intent(mModelActivity, RenroDexActivity.class);
        startActivityForResult(intent, REQUESTCODE_RENRODEX);
    }

    public void update(UserInfoResponse response)
    {
        // The header row goes back at index 0 before the renrodex rows are appended.
        mDataList.clear();
        mDataList.add(new DataHolder(0));

        MemberList memberList = response.data;
        update(memberList.maitians);
        update(memberList.member);
    }

    private void update(Member member)
    {
        // Stores the member app-wide, after the rows have been rebuilt.
        MTApplication.getInstance().setMember(member);
    }

    private void update(List<RenroDex> maitians)
    {
        // The size comes from ListUtils.getSize, and zero sends the user to add maitians.
        int size = ListUtils.getSize(maitians);
        if (size != 0)
        {
            // The default is the first renrodex. Adapter index i + 1 is that row after the header,
            // and the click handler subtracts one more, so the synthetic position is i + 2. With 3
            // maitians where the second matches the current id, selectedClickPosition becomes 3,
            // which selects adapter row 2.
            int selectedClickPosition = 2;
            for (int i = 0; i < size; i++)
            {
                DataHolder itemData = new DataHolder(1);
                RenroDex renrodex = maitians.get(i);
                itemData.mRenroDex = renrodex;
                // A row starts highlighted when its id matches the activity's current id. The
                // synthetic click below then makes it, or the first row, the selected item.
                itemData.mSelected = (renrodex.renrodexId == mModelActivity.mRenrodexId);
                if (itemData.mSelected)
                {
                    selectedClickPosition = i + 2;
                }
                mDataList.add(itemData);
            }
            // 模拟点击选中当前迈田，默认第一个
            mItemClickListener.onItemClick(null, null, selectedClickPosition, 0);
        }
        else
        {
            // 没有迈田时让用户去添加
            updateMaiTians();
        }
        // 更新UI
        mAdapter.notifyDataSetChanged();
    }

    class DataHolder
    {
        /**
         * 0 is the header, 1 a renrodex row and 2 a row whose click opens RenroDexActivity.
         */
        int mType;

        /**
         * Set only on type-1 rows.
         */
        RenroDex mRenroDex;

        /**
         * Drives the background and border highlight in ViewHolder.handleView.
         */
        boolean mSelected;

        public DataHolder(int type)
        {
            mType = type;
        }
    }

    class ViewHolder
    {
        View mConvertView;

        CircleImageView mHeaderIcon;

        TextView mInfoText;

        TextView mNameText;

        /**
         * Wraps the text in an HTML font tag and renders it light grey through Html.fromHtml.
         */
        private Spanned grey(String
                                     text) {
            return Html.fromHtml("<font color=\"#C7C7C7\">" + text + "</font>");
        }

        /**
         * Fills a type-1 row. With days 12 and countinueDays 3, the info line reads the
         * follow-days text "关注12天 " followed by the grey text "连续签到3天". A countinueDays of 0 shows
         * the grey "未签到" instead.
         */
        public void handleView(int position, View convertView, ViewGroup parent)
        {
            DataHolder dataHolder = mAdapter.getItem(position);
            // 设置头像
            mModelActivity.displayImageEmpty(mHeaderIcon, dataHolder.mRenroDex.appLogo);
            // 设置名字
            mNameText.setText(dataHolder.mRenroDex.renrodexName);
            // 设置关注天数
            String followDaysText = String.format("关注%1$d天 ", dataHolder.mRenroDex.days);
            mInfoText.setText(followDaysText);
            // 设置签到天数
            CharSequence signInfo;
            if (dataHolder.mRenroDex.countinueDays == 0) {
                signInfo = grey("未签到");
            } else {
                signInfo = grey(String.format("连续签到%1$d天", dataHolder.mRenroDex.countinueDays));
            }
            mInfoText.append(signInfo);
            // 设置背景颜色
            int bgColor = Color.parseColor(dataHolder.mSelected ? "#11FFFFFF" : "#00FFFFFF");
            mConvertView.setBackgroundColor(bgColor);
            // 设置边框颜色
            int borderColor = Color.parseColor(dataHolder.mSelected ? "#FFFFFF" : "#25FFFFFF");
            mHeaderIcon.setBorderColor(borderColor);
        }
    }
}
