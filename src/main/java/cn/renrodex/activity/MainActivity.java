/*
 * Hosts the app's main screen: a bottom RadioGroup of four tabs swaps a fresh fragment into the
 * content frame, and a sliding side menu holds MenuFragment behind it. Tab changes, whether from
 * the RadioGroup listener, a CountEvent from EventBus or onNewIntent, all go through updateTab,
 * which records mCheckId and then calls replaceFragment; replaceFragment calls showHideView so the
 * first-visit guide mask matches the new tab. onCreate must run initTabLayout and initTitle before
 * showHideView, because that method reads mCheckId and mMaskView. A broadcast receiver registered
 * in onCreate and unregistered in onDestroy stores push ids and uploads them.
 */
package cn.renrodex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.renrodex.R;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.dynamic.DynamicRequest;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.app.MTApplication;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.fragment.DynamicFragment;
import cn.renrodex.fragment.MenuFragment;
import cn.renrodex.fragment.MyFragment;
import cn.renrodex.fragment.SocialFragment;
import cn.renrodex.fragment.TopicFragment;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.DoubleBackUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.PreferencesUtils;
import cn.renrodex.util.ToastUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

public class MainActivity extends SlidingModelActivity {

    private final static String TAG = MainActivity.class.getSimpleName();

    /**
     * Used only by ChannelReceiver to upload the push channel ids.
     */
    private final UserRequest mUserRequest = new UserRequest();
    private final ChannelReceiver mReceiver = new ChannelReceiver();
    private RadioGroup mTabLayout;
    /**
     * Id of the tab whose fragment is shown; updateTab compares against it to ignore a reselect of
     * the same tab.
     */
    private int mCheckId;
    /**
     * Full-screen guide overlay shown on a user's first visit to some tabs; tapping it hides it.
     */
    private View mMaskView;

	/**
	 * Sends "v" plus the installed versionName, such as "v2.1", to the server. If the package
	 * lookup fails, the string stays empty and only "v" is sent. The update is forced only when
	 * the reply parses, its code is 200 and isEnforce is 1. Request failures are ignored.
	 */
	public void checkVersion() {
		String versionString = "";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionString = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		DynamicRequest mVersionRequest = new DynamicRequest();
		mVersionRequest.verCheckVersion(this, "v" + versionString, new BaseResponseHandler(this){
			@Override
			public void onSuccess(String content) {
				Log.i("ver", content);
				VersionResponse v = GsonUtils.fromJson(content, VersionResponse.class);
				if(v != null && v.code == 200 
					&& v.data.isEnforce == 1){
					UmengUpdateAgent.forceUpdate(MainActivity.this);
				}
			}
			@Override
			public void onFailure(int code) {

			}
		});
		
	}
	/**
	 * Gson target for the version-check reply, so the field names must match the JSON keys. Only
	 * code and data.isEnforce are read here.
	 */
	public static class VersionResponse {
		public int code;
		public Version data;
		
		public static class Version{
			public String content;
			public int isAlert;
			public int isEnforce;
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        checkVersion();
        
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps cannot reach it.
        IntentFilter intentFilter = new IntentFilter("cn.renrodex.upchannel");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mReceiver, intentFilter);

        bindPushManager();

        // Order matters: initTabLayout sets mCheckId and initTitle finds mMaskView, and
        // showHideView reads both.
        initTabLayout();
        initTitle();
        initSlidingMemu(savedInstanceState);
        showHideView();
        // Registers by method name, so every posted CountEvent is delivered to
        // updateTab(CountEvent).
        EventBus.getDefault().register(this, "updateTab", CountEvent.class);

    }

    /**
     * Only acts when updateCheckedStar is set. It forces a rebuild of the current tab's fragment,
     * which a plain reselect would skip, and then closes the side menu if it is open.
     */
    public void updateTab(CountEvent countEvent) {
        if (countEvent.updateCheckedStar) {
            updateTab(true, mCheckId);
            SlidingMenu slidingMenu = getSlidingMenu();
            if (slidingMenu.isMenuShowing()) {
                slidingMenu.toggle();
            }
        }
    }

    /**
     * 侧滑菜单栏
     */
    private void initSlidingMemu(Bundle savedInstanceState) {

        // customize the SlidingMenu
        SlidingMenu slidingMenu = getSlidingMenu();

        setBehindContentView(R.layout.layout_menu_frame);

        slidingMenu.setSlidingEnabled(true);
        // Margin touch mode means a swipe starting near the screen edge opens the menu.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        slidingMenu.setFadeEnabled(false);
        slidingMenu.setBehindScrollScale(0.25f);
        slidingMenu.setFadeDegree(0.25f);

        // set the background image
        slidingMenu.setBackgroundImage(R.drawable.mt_bg);

        slidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {

            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // Grows the menu from 0.75 scale when closed to 1.0 when fully open; half open
                // gives 0.5 * 0.25 + 0.75 = 0.875.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, -canvas.getWidth() / 2,
                        canvas.getHeight() / 2);
            }
        });
        final int sCreenHeight = DisplayUtils.getDisplayMetrics(this).heightPixels;

        final float statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        final float titleHeight = getResources().getDimension(
                R.dimen.titlebar_height);
        // Fraction the content shrinks by when the menu is fully open: twice the title bar height
        // over the screen height less the status bar. For example, title 100px, screen 1920px and
        // status bar 72px give 200 / 1848 ≈ 0.108.
        final float percent = 2 * titleHeight / (sCreenHeight - statusBarHeight);
        slidingMenu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // Scale runs from 1 when closed to 1 - percent when open, about 0.892 in the
                // example. The pivot at x 0 keeps the left edge fixed and centres the shrink
                // vertically.
                float scale = (float) (1 - percent * percentOpen);
                canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, new MenuFragment())
                .commit();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A renrodexId of 0, which is also the value when the extra is absent, leaves the current
        // selection unchanged. Otherwise the name is looked up in the application's map, and both
        // values are stored on the activity and the application.
        long maitianid = getIntent().getLongExtra("renrodexId", 0);
        if (maitianid != 0) {
            mRenrodexId = maitianid;
            mRenrodexName = MTApplication.getInstance().mResonpse.maitians.get(mRenrodexId);
            MTApplication.getInstance().setRenrodexId(mRenrodexId);
            MTApplication.getInstance().setRenrodexName(mRenrodexName);
        }
        // Returns to the first tab. Because updateTab ignores a non-forced reselect, the fragment
        // is not rebuilt if that tab is already shown.
        mTabLayout.check(R.id.dynamic_radio);
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate.
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {

        // The first back press closes an open menu. Otherwise super.onBackPressed runs only when
        // checkDoubleClick returns false, and a true result only shows the exit-again toast.
        SlidingMenu slidingMenu = getSlidingMenu();
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else if (!DoubleBackUtils.checkDoubleClick(this)) {
            super.onBackPressed();
        } else {
            ToastUtils.show(this, R.string.exit_again);
        }
    }

    @Override
    public void onLeftButtonClick(View v) {

        // Closing the menu records no statistic. Opening it logs the current tab's label first; an
        // unrecognised mCheckId logs an empty label.
        SlidingMenu slidingMenu = getSlidingMenu();
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else {
            String FrammentId = "";
            if (mCheckId == R.id.dynamic_radio) {
                FrammentId = "明星主页";
            } else if (mCheckId == R.id.topic_radio) {
                FrammentId = "帖子页";
            } else if (mCheckId == R.id.social_radio) {
                FrammentId = "发现页";
            } else if (mCheckId == R.id.my_radio) {
                FrammentId = "我的页";
            }
            statistics(this, "clickremove", "FrammentId", FrammentId);
            slidingMenu.toggle();
        }

    }

    /**
     * 初始化百度推送平台
     */
    private void bindPushManager() {
        // Starts push work using the "api_key" meta-data value read through Utils.
        PushManager.startWork(getApplicationContext(),
                0, Utils
                        .getMetaValue(MainActivity.this, "api_key"));
    }

    /**
     * 初始化title
     */
    private void initTitle() {
        mMaskView = findViewById(R.id.bgview);
        mMaskView.setOnClickListener(onHideViewClick);
        ImageView mLeftImage = (ImageView) findViewById(R.id.left_image);
        mLeftImage.setImageResource(R.drawable.mt_icon_menu);
    }

    /**
     * 初始化tab
     */
    private void initTabLayout() {
        // Sets the starting tab directly instead of calling check(), so the listener does not fire
        // here.
        mTabLayout = (RadioGroup) findViewById(R.id.tab_layout);
        mTabLayout.setOnCheckedChangeListener(mTabCheckedListener);
        mCheckId = R.id.dynamic_radio;
    }

    /**
     * 处理遮罩的显示与隐藏
     */
    private void showHideView() {
        // For the first two tabs, the mask is shown only while the stored "issecond0" or
        // "issecond1" flag is false; the flag is set at the same moment, so the mask appears once
        // per stored preferences. The flag is also cached in the application's secondIntoMark. If
        // the flag is already true, visibility is left as it was. The other two tabs always hide
        // the mask.
        if (mCheckId == R.id.dynamic_radio) {
            MTApplication.getInstance().secondIntoMark[0] = PreferencesUtils.getBoolean(this, "issecond0");
            if (!MTApplication.getInstance().secondIntoMark[0]) {
                PreferencesUtils.putBoolean(this, "issecond0", true);
                mMaskView.setVisibility(View.VISIBLE);
                mMaskView.setBackgroundResource(R.drawable.mt_bg_star);
            }

        } else if (mCheckId == R.id.topic_radio) {
            MTApplication.getInstance().secondIntoMark[1] = PreferencesUtils.getBoolean(this, "issecond1");
            if (!MTApplication.getInstance().secondIntoMark[1]) {
                PreferencesUtils.putBoolean(this, "issecond1", true);
                mMaskView.setVisibility(View.VISIBLE);
                mMaskView.setBackgroundResource(R.drawable.mt_bg_topic);
            }

        } else if (mCheckId == R.id.social_radio) {
            mMaskView.setVisibility(View.GONE);

        } else if (mCheckId == R.id.my_radio) {
            mMaskView.setVisibility(View.GONE);

        }
    }

    /**
     * User tab taps go through the non-forced path, so tapping the active tab does nothing.
     */
    private final RadioGroup.OnCheckedChangeListener mTabCheckedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            updateTab(false, checkedId);
        }

    };

    private final View.OnClickListener onHideViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setVisibility(View.GONE);
        }
    };

    /**
     * Uses commitAllowingStateLoss so a switch after the activity state is saved does not throw.
     * Any exception is only logged, and showHideView is then skipped.
     */
    private void replaceFragment(Fragment frament) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, frament);
            fragmentTransaction.commitAllowingStateLoss();
            showHideView();
        } catch (Exception e) {
            LogUtils.logE(TAG, "replaceFragment", e);
        }
    }

    /**
     * 切换tab
     */
    private void updateTab(boolean force, int checkedId) {
        // mCheckId is updated before replaceFragment so that showHideView inside it sees the new
        // tab. Each branch logs its own statistic and builds a new fragment instance. An unknown
        // id updates mCheckId but replaces nothing.
        if (!force && checkedId == mCheckId) {
            return;
        }
        mCheckId = checkedId;
        if (checkedId == R.id.dynamic_radio) {
            statistics(this, "clickstar");
            replaceFragment(DynamicFragment.newInstance());

        } else if (checkedId == R.id.topic_radio) {
            statistics(this, "clickpsotlist");
            replaceFragment(TopicFragment.newInstance());

        } else if (checkedId == R.id.social_radio) {
            statistics(this, "clickdiscover");
            replaceFragment(SocialFragment.newInstance());

        } else if (checkedId == R.id.my_radio) {
            statistics(this, "clickmine");
            replaceFragment(MyFragment.newInstance());

        }
    }


    /**
     * Reads the userId and channelId extras, stores them on the application, and uploads them with
     * mLoginKey. The server's reply is ignored.
     */
    public class ChannelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            String userId = data.getStringExtra("userId");
            String channelId = data.getStringExtra("channelId");

            AsyncHttpResponseHandler handler = new BaseResponseHandler(
                    MainActivity.this) {

                @Override
                public void onSuccess(String content) {

                }

            };
            MTApplication.getInstance().setUserId(userId);
            MTApplication.getInstance().setChannelId(channelId);
            mUserRequest.upsetChannel(context, mLoginKey, userId, channelId,
                    handler);

        }
    }

}
