/*
 * Shows the topics for one tag. The tag id, name and source come from the launching Intent, and
 * the work is handed to TagTopicsFragment. onCreate reads the extras first and then builds the
 * fragment, because the fragment is built from those fields. The title bar gets fixed text, and
 * its right button is laid out but left invisible.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.fragment.TagTopicsFragment;

public class TagTopicsActivity extends ModelPaneActivity {

    private long mTagId;

    /**
     * May be null when the launcher sent no "tagName" extra.
     */
    private String mTagName;

    private int mTagFrom;

    /** 替换Fragment */
    private void replaceFragment(final Fragment fragment) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        // Commits at once, which is safe here because it only runs from onCreate.
        ft.commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_topics);

        initIntent();
        initTitle();

        replaceFragment(TagTopicsFragment.newInstance(mTagId, mTagName, mTagFrom));
    }

    /** 初始化Intent */
    private void initIntent() {
        final Intent intent = getIntent();
        // A missing "tagId" or "from" extra becomes 0.
        mTagId = intent.getLongExtra("tagId", 0);
        mTagName = intent.getStringExtra("tagName");
        mTagFrom = intent.getIntExtra("from", 0);
    }

    /** 初始化横栏 */
    private void initTitle() {
        final TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("话题列表");
        final ViewGroup rightLayout = (ViewGroup) findViewById(R.id.right_layout);
        rightLayout.setVisibility(View.VISIBLE);
        final TextView rightButton = (TextView) findViewById(R.id.right_text);
        rightButton.setText("参与");
        // INVISIBLE rather than GONE, so the right area keeps its space while hidden.
        rightButton.setVisibility(View.INVISIBLE);
    }
}
