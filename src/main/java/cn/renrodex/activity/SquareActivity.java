/*
 * Turns TopicListActivity into the square's topic list. It puts type 2 into the intent before the
 * parent's onCreate runs, and uses the right title button to open AddTopicActivity. The fragment
 * is refreshed when that activity returns RESULT_OK, or when a TopicListFragment reports an
 * update.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.fragment.TopicListFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * @Description 广场
 */
public class SquareActivity extends TopicListActivity {

    /**
     * This request code is checked in onActivityResult, and only a result with this code and
     * RESULT_OK triggers a refresh.
     */
    private static final int REQUESTCODE_ADDTOPIC = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Topic list type for the square
        getIntent().putExtra("type", 2);
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this,"starPlaza");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (REQUESTCODE_ADDTOPIC == requestCode) {
                updateFragment();
            }
        }
    }

    @Override
    public void onRightButtonClick(View view) {
        super.onRightButtonClick(view);
        HashMap<String,String> maps=new HashMap<String, String>();
        // The click event carries mRenrodexId as a string under the "maitianid" key.
        maps.put("maitianid",String.valueOf(mRenrodexId));
        MobclickAgent.onEvent(this,"clickpost",maps);
        startActivityForResult(new Intent(SquareActivity.this, AddTopicActivity.class), REQUESTCODE_ADDTOPIC);

    }

    @Override
    public void initTitle() {
        TextView titleText = getTitleText();
        titleText.setText(getString(R.string.square_title));
        getLeftButtonText().setVisibility(View.GONE);
        getLeftButtonImage().setBackgroundResource(R.drawable.mt_back_bg);
        getRightButtonText().setVisibility(View.GONE);
        getRightButtonImage().setBackgroundResource(R.drawable.mt_add_bg);
    }

    @Override
    public void onUpdateActivity(int type, String clazz, Intent intent) {
        // This override does not call super, so an update whose clazz is anything other than
        // TopicListFragment does nothing here.
        if (clazz.equals(TopicListFragment.class.getSimpleName())) {
            updateFragment();
        }
    }
}
