/*
 * Looks up bitmaps for image Uris by a key made from each Uri string, checking b first and then c.
 * The asynchronous form starts an a task only for Uris found in neither; its f callback stores
 * what arrives and then answers with a fresh lookup over all Uris.
 */
package com.baidu.android.pushservice.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class e {

	public static final String a = Environment.getExternalStorageDirectory().getPath()+"/baidu/pushservice/imagecache/";
	private static e e;
	private int d = 1920*1080;
	c c;
	h b;

	private e() {
		b = new h(20);
		c = new c(a, 1, d, b);
	}

	/**
	 * Lazily creates one shared instance on the first call.
	 */
	public static e a() {
		if (e == null) {
			e = new e();
		}
		return e;
	}

	/**
	 * 在缓存中根据url找对应图片，立即返回当前所有结果。不触发下载任务。
	 */
	Bitmap[] a(Uri... uris) {
		// The result keeps the order and length of uris; a Uri rejected by g.a gives null.
		Bitmap[] bitmaps = new Bitmap[uris.length];
        for (int i=0;i<bitmaps.length;i++)
        {
        	if (!g.a(uris[i])) {
        		bitmaps[i] = null;
        		continue;
        	}
        	String key = g.a(uris[i].toString());
        	bitmaps[i] = b.a(key);
        	if (bitmaps[i] == null) {
        		bitmaps[i] = c.a(key);
        	}
        }
		return bitmaps;
	}

	/**
	 * 在缓存中根据url找对应图片，并返回当前所有结果。没有缓存，本次启动下载任务。
	 */
	public void a(Context context, a.a_2 callback, Uri... uris) {
		if (uris == null || uris.length < 1) {
			callback.a();
			return;
		}
		List<Uri> missing = new ArrayList<Uri>();
		for (int i = 0; i < uris.length; i++) {
			if (!g.a(uris[i])) {
				continue;
			}
			String key = g.a(uris[i].toString());
			if (b.a(key) == null && c.a(key) == null) {
				missing.add(uris[i]);
			}
		}
		// When every Uri is found or rejected, the callback is answered at once and no task
		// starts.
		if (!missing.isEmpty()) {
			new a(d, new f(this, missing, callback, uris), missing.toArray(new Uri[missing.size()])).start();
		} else {
			callback.a(a(uris));
		}
	}
}
