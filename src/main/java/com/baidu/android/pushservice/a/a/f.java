/*
 * Completion for the task started by e: each non-null bitmap is stored in c and b under the key of
 * the missing Uri at the same index, and then the original callback gets e's lookup over all
 * requested Uris, in request order.
 */
package com.baidu.android.pushservice.a.a;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

class f implements a.a_2 {
	final e d;
	final List a;
	final a.a_2 b;
	final Uri[] c;

	f(e cache, List missing, a.a_2 callback, Uri[] uris) {
		this.d = cache;
		this.a = missing;
		this.b = callback;
		this.c = uris;
	}

	@Override
	public void a(Bitmap... bitmaps) {
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] == null) {
					continue;
				}
				String key = g.a(((Uri) a.get(i)).toString());
				d.c.a(key, bitmaps[i]);
				d.b.a(key, bitmaps[i]);
			}
		}
		b.a(d.a(c));
	}
}
