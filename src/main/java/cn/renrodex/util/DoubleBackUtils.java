/*
 * Tracks a back press with one static flag that a Timer resets after two seconds.
 */
package cn.renrodex.util;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 双击返回退出应用的一个方法封装
 */
public class DoubleBackUtils {

    private static Boolean mStartTimer = false;

    /**
     * 首次调用返回true并开始2秒计时，计时内再次调用返回false
     */
    public static boolean checkDoubleClick(final Activity activity) {

        // A first call sets the flag and returns true; a call within 2000 ms clears the flag and
        // returns false.
        if (!mStartTimer) {
            Timer timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mStartTimer = false;
                }
            }, 2000);

            mStartTimer = true;
        } else {

            mStartTimer = false;
        }

        return mStartTimer;
    }


}
