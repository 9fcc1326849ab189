/*
 * Converts objects to and from JSON with fastjson. toJson ignores typeOfSrc and returns null for
 * null input, and fromJson returns null when the string is empty or parsing throws.
 */
package cn.renrodex.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;

public class GsonUtils {

	private final static String TAG = GsonUtils.class.getSimpleName();
	
	public static String toJson(Object src, Type typeOfSrc){
       return ( src == null ) ? null : JSON.toJSONString(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        T t = null;
        if ( !TextUtils.isEmpty(json) ) {
            try {
                t = JSON.parseObject(json, classOfT);
            }catch ( Exception e) {
                LogUtils.logE(TAG, "fromJson", e);
            }
        }
        return t;
    }
	
}
