/*
 * Shows a hard-coded message saying the post was deleted, under a fixed title with the title bar's
 * right-side area hidden. onCreate sets the layout before initTitle and initView, because both
 * look up views inside it.
 */
package cn.renrodex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.activity.utils.CompactUtils;

public class WarningActivity extends ModelPaneActivity {
    private TextView mWarning;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);
        initTitle();
        initView();
    }

    private void initView() {
        mWarning = (TextView) this.findViewById(R.id.warning);
        mWarning.setText("该帖子已被原作者或管理员删除！");
    }

    private void initTitle() {
        CompactUtils.getTitleText(this).setText("帖子详情");
        View titleRightLayout = findViewById(R.id.right_layout);
        titleRightLayout.setVisibility(View.GONE);
    }
}
