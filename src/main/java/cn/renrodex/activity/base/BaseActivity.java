package cn.renrodex.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.util.DialogUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Root of the app's activities: the shared title bar, the loading dialog that requests show, the
 * click guard and the Umeng event statistics.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * At most one at a time: showLoadingDialog does nothing while one is showing.
     */
    private Dialog mLoadingDialog;
    /**
     * False while a request runs; screens check it before they send another one.
     */
    private boolean mEnableClick = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume has a matching onPause so Umeng can time the session of this activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so no dialog stays attached to a destroyed activity.
        dismissLoadingDialog();
        super.onDestroy();
    }

    // 标题栏
    public TextView getTitleText() {
        return (TextView) findViewById(R.id.title_text);
    }

    public View getLeftButton() {
        return findViewById(R.id.left_button);
    }

    public TextView getLeftButtonText() {
        return (TextView) findViewById(R.id.left_button_text);
    }

    public ImageView getLeftButtonImage() {
        return (ImageView) findViewById(R.id.left_image);
    }

    public View getRightButton() {
        return findViewById(R.id.right_layout);
    }

    public TextView getRightButtonText() {
        return (TextView) findViewById(R.id.right_text);
    }

    public ImageView getRightButtonImage() {
        return (ImageView) findViewById(R.id.right_image);
    }

    /**
     * The right button counts as enabled while it is shown.
     */
    public boolean getRightButtonEnable() {
        return getRightButton().getVisibility() == View.VISIBLE;
    }

    // 加载框
    public void showLoadingDialog() {
        // A finishing activity gets no dialog. A second call while one shows keeps the first.
        if (isFinishing() || (mLoadingDialog != null && mLoadingDialog.isShowing())) {
            return;
        }
        mLoadingDialog = DialogUtils.showAnimationProgress(this);
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared even when not showing, so the next showLoadingDialog creates a fresh one.
        mLoadingDialog = null;
    }

    public void setEnableClick(boolean enableClick) {
        mEnableClick = enableClick;
    }

    public boolean isEnableClick() {
        return mEnableClick;
    }

    /**
     * Called by fragments when their data changed; the type and the sender's tag tell what.
     */
    public void onUpdateActivity(int type, String clazz, Intent intent) {
    }

    // 统计
    public void statistics(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public void statistics(Context context, String event, String key, String value) {
        // One key/value pair per event, sent to Umeng as the event's attributes.
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, event, map);
    }

    /**
     * Same as statistics(context, event).
     */
    public void umStatistics(Context context, String event) {
        statistics(context, event);
    }

    public void umStatistics(Context context, String event, String key, String value) {
        statistics(context, event, key, value);
    }
}
