/*
 * Handles a reply for app id b and user c. Which success action runs and which callback method
 * gets the result both depend on a_4.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

class k implements o {
	final e e_3;
	final boolean a_4;
	final String b;
	final String c;
	final a d;

	k(e manager, boolean add, String appId, String userId, a callback) {

		this.e_3 = manager;
		this.a_4 = add;
		this.b = appId;
		this.c = userId;
		this.d = callback;
	}

	@Override
	public void a(int code, HashMap<String, String> params) {
		String str = null;
		if (code == 0) {
			// When a_4 is true, success calls e.e and the database's b, and the result goes to
			// d.d; otherwise e.a is called and the result goes to d.b.
			if (a_4) {
				this.e_3.e(b, c);
				com.baidu.android.pushservice.db.a.a().b(b, c);
			} else {
				this.e_3.a(null, c, false);
			}
		} else {
			str = params.get("error_msg");
		}
		if (d != null) {
			String _str = this.e_3.a(code, null, c, b, null, str, -1);
			if (this.a_4) {
				d.d(code, _str);
			} else {
				d.b(code, _str);
			}
		}
	}
}
