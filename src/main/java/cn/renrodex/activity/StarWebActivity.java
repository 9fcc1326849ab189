package cn.renrodex.activity;

import android.os.Bundle;

import cn.renrodex.R;

import com.umeng.analytics.MobclickAgent;

/**
 * @Description 星际大战
 */
public class StarWebActivity extends MTWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this,"starwar");
    }

    // Always uses this activity's own layout, whatever the parent asks for
    @Override
    public void setContentView(int layoutResID) {
        // Any layout id passed in is ignored, so the parent's setup always inflates this
        // activity's own layout.
        super.setContentView(R.layout.activity_startweb);
    }
}
