/*
 * Builds the settings screen as one list of DataHolder rows of three kinds: blank spacers (type
 * 0), tappable text rows (type 1) and thin line rows (type 2). onCreate creates the adapter and
 * list, then fills mDataList, then prepares the logout response handler. Taps are routed by the
 * row's text to other screens or, for the exit row, to a confirmation dialog whose confirm button
 * sends the logout request. A successful logout, or a RESULT_OK from the account-security screen,
 * closes this screen with RESULT_OK.
 */
package cn.renrodex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.app.MTApplication;
import cn.renrodex.library.activity.FeedBackActivity;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class SettingsActivity extends ModelPaneActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    private final int REQUESTCODE_MODIFYPASSWORD = 10002;

    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    private SampleAdapter<DataHolder> mAdapter;
    /**
     * Backing list shared by the adapter, ViewHolder.handleView and the click listener, so all
     * three index it the same way.
     */
    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
    private final DataHolder dividerDataHolder = new DataHolder(0);
    private final DataHolder dividerDataHolder2 = new DataHolder(2);

    private DataHolder mVerifyDataHolder;
    private AsyncHttpResponseHandler mUserLogoutHandler;
    private Dialog mDialog;

    private final UserRequest mUserRequest = new UserRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initTitle();
        // initView must run before initModel, because initModel ends with
        // mAdapter.notifyDataSetChanged and mAdapter is created in initView.
        initView();
        initModel();
        initRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When a verify row exists and the application's mIsInvited flag is 1, that row is dropped
        // before the list redraws.
        if (mVerifyDataHolder != null) {
            if (MTApplication.getInstance().mIsInvited == 1) {
                mDataList.remove(mVerifyDataHolder);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK for the account-security request closes settings, passing RESULT_OK on
        // to the screen that opened this one; other results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_MODIFYPASSWORD) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    public void initTitle() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.mt_settings_title);
        View btn_right = findViewById(R.id.right_layout);
        btn_right.setVisibility(View.GONE);
    }

    private void initView() {
        mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {

            // The holder's mType is returned directly, so every mType must be 0, 1 or 2 to stay
            // below the count of three declared below; ListView hands back a recycled view only
            // for the same type.
            @Override
            public int getItemViewType(int position) {
                return getItem(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final int type = getItemViewType(position);
                ViewHolder viewHolder;
                // A new ViewHolder inflates the layout for this type and stores itself as the
                // view's tag, which is how a recycled view yields its holder.
                if (convertView == null) {
                    viewHolder = new ViewHolder(type);
                    convertView = viewHolder.mConvertView;
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.handleView(position, convertView, parent);
                return convertView;
            }

        };

        // initPullRefreshListView also assigns mActualListView, which the lines below use; with
        // pulling disabled the list behaves as a plain scroll list.
        mPullRefreshListView = initPullRefreshListView();
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setOnItemClickListener(mItemClickListener);

        mActualListView.setDivider(null);
        mActualListView.setAdapter(mAdapter);
    }

    /**
     * When mThreeType is -1 the resulting order is spacer, line, profile, account security, about,
     * feedback, line, spacer, line, exit, line, eleven rows; otherwise the account-security row is
     * left out and there are ten.
     */
    private void initModel() {
        mDataList.add(dividerDataHolder);
        mDataList.add(dividerDataHolder2);

        DataHolder editDataHolder = new DataHolder(1);
        editDataHolder.mText = "个人资料";
        mDataList.add(editDataHolder);

        if (MTApplication.getInstance().mThreeType == -1) {
            DataHolder modifyDataHolder = new DataHolder(1);
            modifyDataHolder.mText = "账号安全";
            mDataList.add(modifyDataHolder);
        }

        DataHolder copyrightDataHolder = new DataHolder(1);
        copyrightDataHolder.mText = "关于我们";
        mDataList.add(copyrightDataHolder);

        DataHolder fbDataHolder = new DataHolder(1);
        fbDataHolder.mText = "意见反馈";
        // The last text row of a group turns off its own bottom divider because a separate line
        // row follows it.
        fbDataHolder.mDivider = false;
        mDataList.add(fbDataHolder);

        mDataList.add(dividerDataHolder2);
        mDataList.add(dividerDataHolder);
        mDataList.add(dividerDataHolder2);

        DataHolder exitDataHolder = new DataHolder(1);
        exitDataHolder.mText = "退出账号";
        // The exit row shows no arrow and no divider; handleListItem also colours it by matching
        // its text.
        exitDataHolder.mArrow = false;
        exitDataHolder.mDivider = false;
        mDataList.add(exitDataHolder);

        mDataList.add(dividerDataHolder2);

        mAdapter.notifyDataSetChanged();
    }

    private void initRequest() {
        // Built once and reused for every logout request from the dialog; on success
        // MTApplication.logout runs before the screen closes with RESULT_OK.
        mUserLogoutHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String content) {
                MTApplication.getInstance().logout();
                SettingsActivity.this.setResult(RESULT_OK);
                SettingsActivity.this.finish();
            }
        };
    }

    public PullToRefreshListView initPullRefreshListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mActualListView = mPullRefreshListView.getRefreshableView();
        return mPullRefreshListView;
    }

    @SuppressLint("InflateParams")
    class ViewHolder {
        View mConvertView;
        ImageView mArrow;
        TextView mTitle;
        View mDivider;

        public ViewHolder(int itemViewType) {
            // Any other type leaves mConvertView null and setTag below would throw, so mType must
            // stay within 0 to 2.
            switch (itemViewType) {
            case 0:
                createListDivider();
                break;
            case 1:
                createListItem();
                break;
            case 2:
                createListDivider2();
                break;
            }

            mConvertView.setTag(this);
        }

        private void createListDivider() {
            LayoutInflater mInflater = getLayoutInflater();
            // Spacer rows are fixed at 10dp converted to pixels, with a transparent background and
            // inner line so only the gap shows.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPxInt(SettingsActivity.this, 10.0F));
            mConvertView = mInflater.inflate(R.layout.layout_settings_divider, null);
            mConvertView.setLayoutParams(lp);

            mTitle = (TextView) mConvertView.findViewById(R.id.title_text);

            mConvertView.setBackgroundColor(0x00000000);
            mConvertView.findViewById(R.id.divider).setBackgroundColor(0x00000000);
        }

        private void createListDivider2() {
            LayoutInflater mInflater = getLayoutInflater();
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView = mInflater.inflate(R.layout.layout_list_divider_one, null);
            mConvertView.setLayoutParams(lp);

            mConvertView.setTag(this);
        }

        private void createListItem() {
            LayoutInflater mInflater = getLayoutInflater();
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView = mInflater.inflate(R.layout.layout_settings_item, null);
            mConvertView.setLayoutParams(lp);

            mArrow = (ImageView) mConvertView.findViewById(R.id.arrow_text);
            mTitle = (TextView) mConvertView.findViewById(R.id.title_text);
            mDivider = mConvertView.findViewById(R.id.divider);
        }

        private void handleListItem(DataHolder holder) {
            mTitle.setText(holder.mText);
            // The colour is chosen by comparing the label with the exit row's text, so changing
            // that label in initModel also changes its colour; all other rows use dark grey.
            mTitle.setTextColor(holder.mText.equals("退出账号") ? Color.parseColor("#ed6876") : Color.parseColor("#333333"));
            // A hidden arrow uses INVISIBLE and keeps its space so labels stay aligned, while a
            // hidden divider uses GONE and takes none.
            mArrow.setVisibility(holder.mArrow ? View.VISIBLE : View.INVISIBLE);
            mDivider.setVisibility(holder.mDivider ? View.VISIBLE : View.GONE);
        }

        private void handleListDivider(DataHolder holder) {
            mTitle.setText(holder.mText);
        }

        public void handleView(int position, View convertView, ViewGroup parent) {
            DataHolder holder = mDataList.get(position);
            // Type 2 rows have no case because their line layout carries no per-row data.
            switch (holder.mType) {
            case 0:
                handleListDivider(holder);
                break;
            case 1:
                handleListItem(holder);
                break;
            }
        }
    }

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the pull-to-refresh header
            DataHolder holder = mDataList.get(position - 1);
            String title = holder.mText;

            // Text rows dispatch on their label string, so the labels here must match those set in
            // initModel exactly.
            switch (holder.mType) {
            case 0:
                break;
            case 1:
                if (title.equals("个人资料")) {
                    statistics(SettingsActivity.this, "clickeditdetail");
                    startActivity(new Intent(SettingsActivity.this, EditActivity.class));
                } else if (title.equals("账号安全")) {
                    startActivityForResult(new Intent(SettingsActivity.this, AccountSecurityActivity.class), REQUESTCODE_MODIFYPASSWORD);
                } else if (title.equals("关于我们")) {
                    startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
                } else if (title.equals("意见反馈")) {
                    statistics(SettingsActivity.this, "clickfeedback");
                    startActivity(new Intent(SettingsActivity.this, FeedBackActivity.class));
                } else if (title.equals("邀请好友")) {
                    startActivity(new Intent(SettingsActivity.this, ShareWebActivity.class).putExtra("url",
                            String.format("http://invite.example/invite/inviteaction.do?version=%1$d&type=1", getVersionCode())));
                } else if (title.equals("退出账号")) {
                    statistics(SettingsActivity.this, "clicklogout");
                    // The dialog is kept in mDialog so the confirm listener can dismiss it; the
                    // request uses the inherited mLoginKey and the handler from initRequest.
                    mDialog = DialogUtils.show(SettingsActivity.this, getString(R.string.logout), new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            mDialog.dismiss();
                            mUserRequest.userLogout(SettingsActivity.this, mLoginKey, mUserLogoutHandler);
                        }
                    });
                }
                break;
            }
        }
    };

    /**
     * Get Version Code
     */
    private int getVersionCode() {
        // Stays 0 when the package lookup throws; the error is logged and 0 is returned.
        int versionCode = 0;

        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            LogUtils.logE(TAG, "getVersion", e);
        }

        return versionCode;
    }

    /**
     * One list row: mType picks the layout, mText is both the shown label and the click key, and
     * mArrow and mDivider, both true by default, control the arrow and bottom line.
     */
    class DataHolder {

        int mType;
        String mText;
        boolean mDivider;
        int mFlag;
        boolean mArrow = true;

        public DataHolder(int type) {
            mType = type;
            mDivider = true;
        }
    }
}
