/*
 * Splash screen that waits two seconds after first reaching onResume and then routes once. On the
 * first run it opens GuideActivity. Otherwise it starts MTService and opens LoginActivity or
 * MainActivity, plus AdvActivity when an ad is present.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.app.MTApplication;
import cn.renrodex.app.MTService;
import cn.renrodex.util.PreferencesUtils;

public class LogoActivity extends ModelActivity {
	private boolean mInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		
		initViews();
	}
	
	@Override
	protected void onResume(){
		
		super.onResume();
		
		init();
	}
	
	/**
	 * Left empty so the back key cannot leave the splash before routing.
	 */
	@Override
	public void onBackPressed(){
		//无响应
	}
	
	private void initViews() {}
	
	/**
	 * 2秒后跳转
	 */
	private void init(){

		// onResume runs each time the screen returns to the foreground; mInit keeps the delayed
		// jump from being scheduled more than once.
		if(!mInit){
			mInit = true;
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					next();
				}
			}, 2000L);
		}
	}
	
	/**
	 * 		如果第一次安装，进入引导页面，否则启动服务并进入登录页或首页，存在广告时再进入广告页
	 */
	private void next(){
		if(!PreferencesUtils.getBoolean(this, "has_guide")){
			//第一次安装
			PreferencesUtils.putBoolean(this, "has_guide", true);
			//进入引导页面
			startActivity(new Intent(this,GuideActivity.class));
		}else {
			//非首次安装
			Intent service = new Intent(this,MTService.class);
			service.putExtra("loginkey", this.mLoginKey);
			service.putExtra("maitianid", this.mRenrodexId);
			startService(service);
			// An empty or null login key leads to the login screen instead of the main one.
			if(TextUtils.isEmpty(mLoginKey)){
				startActivity(new Intent(LogoActivity.this, LoginActivity.class));
			}else{
				startActivity(new Intent(LogoActivity.this,MainActivity.class));
			}
			if(MTApplication.getInstance().mAdv!=null ){
				// Started after the login or main screen so it opens above it.
				startActivity(new Intent(LogoActivity.this, AdvActivity.class));
			}
			
		}
		
		// Runs on both branches so the splash does not stay in the back stack.
		finish();
	}

}
