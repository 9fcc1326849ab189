package cn.renrodex.util;

import android.content.Context;

/**
 * 异常验证相关帮助类
 */
public class ExceptionUtils {

    /**
     * 验证{@link Context}是否为空
     * @param context 需要验证的{@link Context}
     */
    public static void checkContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
    }

    /**
     * 验证{@link Object}是否为空
     * @param object 需要验证的对象
     */
    public static void checkObject(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("object == null");
        }
    }
}
