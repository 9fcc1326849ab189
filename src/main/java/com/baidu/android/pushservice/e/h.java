/*
 * Handles the reply for app id a_4. On code 0 it updates e and, when b is set, the database. The
 * callback then receives the JSON built by e, which carries error_msg only on failure.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

class h implements o {
	final e d;
	final String a_4;
	final boolean b;
	final a c;

	h(e manager, String appId, boolean flag, a callback) {

		this.d = manager;
		this.a_4 = appId;
		this.b = flag;
		this.c = callback;
	}

	@Override
	public void a(int code, HashMap<String, String> params) {
		String str = null;
		if (code == 0) {
			this.d.a(a_4, null, false);
			if (b) {
				com.baidu.android.pushservice.db.a.a().a(a_4);
			}
		} else if (params != null) {
			str = params.get("error_msg");
		}
		if (c != null) {
			c.b(code, this.d.a(code, null, null, a_4, null, str, -1));
		}
	}
}
