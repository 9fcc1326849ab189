/*
 * Shows the idol activity feed, which SocialManager builds and loads into the inflated layout. A
 * settings icon on the right opens DyncSettingActivity, and a bgview overlay is shown only while
 * the stored issecond2 flag is still false.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.social.SocialManager;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.PreferencesUtils;

public class DyncActivity extends ModelPaneActivity{
	private SocialManager mSocialManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.activity_dync, null);
		setContentView(view);
		initTitle();
		
		initContent(view);
		
		initshowHideView();
	}

	@Override
	public void onRightButtonClick(View view) {
		super.onRightButtonClick(view);
		startActivity(new Intent(this, DyncSettingActivity.class));
	}

	public void initTitle() {
		CompactUtils.getTitleText(this).setText("偶像动态");
		CompactUtils.getRightButtonText(this).setVisibility(View.GONE);
		CompactUtils.getRightImageView(this).setImageResource(R.drawable.dync_set);
	}

	private void initContent(View view) {
		// The manager gets the same root view that was passed to setContentView, so it can find
		// the feed list inside it.
		mSocialManager = new SocialManager(this);
		mSocialManager.initRequest();
		mSocialManager.initList(getLayoutInflater(), view);
		mSocialManager.updateSocialList();
	}
	
	private void initshowHideView() {
		// The stored flag is copied into slot 2 of the application-wide secondIntoMark array. When
		// it is false, it is saved as true at once, so the overlay shows on this visit only and a
		// tap hides it.
		MTApplication.getInstance().secondIntoMark[2]=PreferencesUtils.getBoolean(this, "issecond2");
		if (MTApplication.getInstance().secondIntoMark[2]==false) {
			PreferencesUtils.putBoolean(this, "issecond2", true);
			findViewById(R.id.bgview).setVisibility(View.VISIBLE);
			
			findViewById(R.id.bgview).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					arg0.setVisibility(View.GONE);
				}
			});
		}else {
			findViewById(R.id.bgview).setVisibility(View.GONE);
		}
	}
}
