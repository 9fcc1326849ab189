/*
 * Works as a launch screen: one second after creation it sends the app's version name to the
 * server and routes on the reply. A reply data value of 2 starts a forced update, and the update
 * dialog closes this screen. Any other reply, and any failure, goes to handleFinish. handleFinish
 * shows the guide on the first launch; on later launches it opens the login screen when no login
 * key is held, and the main screen otherwise.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.renrodex.RenroDexRequest;
import cn.renrodex.api.renrodex.response.VersionResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.PreferencesUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import org.apache.http.Header;

/**
 * 应用引导界面
 */
public class CoverActivity extends ModelActivity {
    private static final String TAG = CoverActivity.class.getSimpleName();
    private final RenroDexRequest mRenroDexRequest = new RenroDexRequest();
    private AsyncHttpResponseHandler mVersionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        // Both failure overloads end in onFailure(int), so a network error still leads on to
        // handleFinish.
        mVersionHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String content) {
                final VersionResponse response = GsonUtils.fromJson(content, VersionResponse.class);
                // 2 表示需要强制更新
                if (response.data == 2) {
                    // Every button in the update dialog finishes this activity, because the status
                    // value is never checked.
                    UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
                        @Override
                        public void onClick(int status) {
                            finish();
                        }
                    });
                    UmengUpdateAgent.forceUpdate(getApplicationContext());
                } else {
                    handleFinish();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handleFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onFailure(0);
            }
        };
        final Handler handler = new Handler();
        // The version request starts only after 1000 ms, so the cover layout stays visible at
        // least that long.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String version = getVersion();
                mRenroDexRequest.getAppVersion(CoverActivity.this, version, mVersionHandler);
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
    }

    private void handleFinish() {
        // The flag is saved before the guide opens, so the guide appears on the first launch only,
        // and on that launch the login state is not checked.
        if (!PreferencesUtils.getBoolean(this, "has_guide")) {
            PreferencesUtils.putBoolean(this, "has_guide", true);
            final Intent i = new Intent(this, GuideActivity.class);
            startActivity(i);
            finish();
        } else {
            final Intent intent;
            if (TextUtils.isEmpty(mLoginKey)) {
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("has_main", false);//外部启动登录界面
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns null if the package lookup throws, and that null goes unchanged into the version
     * request.
     */
    private String getVersion() {
        String version = null;
        try {
            final PackageManager manager = getPackageManager();
            final PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            LogUtils.logE(TAG, "getVersion", e);
        }
        return version;
    }
}
