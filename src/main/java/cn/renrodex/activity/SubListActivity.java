/*
 * Shows the user's subscription list, built and filled by SubManager, and refreshes it whenever a
 * CountEvent is posted on the default EventBus.
 */
package cn.renrodex.activity;

import android.os.Bundle;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.user.SubManager;
import cn.renrodex.entity.CountEvent;

import de.greenrobot.event.EventBus;

/**
 * 我的订阅
 */
public class SubListActivity extends ModelActivity {

    private SubManager mSubManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.activity_sublist, null);
        setContentView(rootView);

        initTitle();
        initContent(rootView);
        initEventBus();
    }

    private void initTitle() {
        CompactUtils.getTitleText(this).setText("我的订阅");
    }

    private void initContent(View parentView) {
        // The manager's request setup, list inflation into parentView and first update run in this
        // order.
        mSubManager = new SubManager(this);
        mSubManager.initRequest();
        mSubManager.initList(getLayoutInflater(), parentView);
        mSubManager.updateSubList();
    }

    private void initEventBus() {
        // Registers setPress by name as the CountEvent handler; onDestroy unregisters it so events
        // stop after the activity ends.
        EventBus.getDefault().register(this, "setPress", CountEvent.class);
    }

    /**
     * 刷新订阅列表
     */
    public void setPress(CountEvent countEvent) {
        mSubManager.pull(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
