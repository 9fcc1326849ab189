package cn.renrodex.activity;

import android.graphics.Color;
import android.os.Bundle;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.fragment.TaFragment;

/**
 * Another member's home page (extra memberId); TaFragment sets up this screen's title bar.
 */
public class TaActivity extends ModelPaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This goes through ModelPaneActivity, so swiping right closes the page.
        setContentView(R.layout.activity_ta);
        // The title bar lies over the member's header image; TaFragment fades its own background in
        // behind it as the list scrolls.
        findViewById(R.id.titlebar_layout).setBackgroundColor(Color.TRANSPARENT);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, TaFragment.newInstance(getIntent().getLongExtra("memberId", 0))).commit();
    }
}
