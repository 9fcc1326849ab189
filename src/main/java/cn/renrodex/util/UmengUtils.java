/*
 * Opens the Umeng feedback screen after syncing feedback. It also runs the Umeng update check
 * after calling setDefault on the update agent.
 */
package cn.renrodex.util;

import android.content.Context;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * 友盟工具
 * 
 */
public class UmengUtils {

	/**
	 * 友盟意见反馈
	 */
	public static void startFeedbackAgent(Context context) {
		FeedbackAgent fb = new FeedbackAgent(context);
		fb.sync();
		fb.startFeedbackActivity();
	}

	/**
	 * 友盟检测更新
	 */
	public static void startUpdate(Context context) {
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.update(context);

	}
}
