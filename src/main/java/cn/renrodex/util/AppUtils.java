/*
 * Reads a numeric meta-data entry from the app's own manifest, trying it as an int, then as a
 * long, then as a string parsed to a long.
 */
package cn.renrodex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

/**
 * 应用相关工具类
 */
public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * 从应用AndroidManifest.xml中获取指定标签的值
     *
     * @param context  上下文
     * @param metaName 指定标签
     * @return 标签的值
     */
    public static long getMetaDataValue(Context context, String metaName) {
        // The value stays 0 if the package info or meta-data is missing, or if no type finds the
        // entry.
        long val = 0L;
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            LogUtils.logE(TAG, "getMetaData", e);
        }
        if (appInfo != null && appInfo.metaData != null) {
            // 获取整数型值
            val = appInfo.metaData.getInt(metaName);

            // 获取长整型值
            if (val == 0) {
                // getInt yields 0 for a missing key or for one stored as another type, so a 0
                // moves on to the next try. An entry really set to 0 passes all three tries and
                // still returns 0.
                val = appInfo.metaData.getLong(metaName);
            }

            // 获取字符串类型值
            if (val == 0) {
                String stringValue = appInfo.metaData.getString(metaName);
                if (!TextUtils.isEmpty(stringValue)) {
                    // A non-numeric string makes parseLong throw NumberFormatException, which is
                    // not caught.
                    val = Long.parseLong(stringValue);
                }
            }
        }
        LogUtils.logI(TAG, String.valueOf(val));
        return val;
    }
}
