/*
 * Handles a reply for owner i and data a. On code 0 it records a through the owner's i. It reports
 * to the owner's callback with t set to 0 when active and 1 otherwise.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

class j implements o {
	final i b;
	final d a;

	j(i owner, d data) {

		this.b = owner;
		this.a = data;
	}

	@Override
	public void a(int code, HashMap<String, String> params) {

		if (params == null) {
			return;
		}
		String channelId = params.get("channel_id");
		String userId = params.get("user_id");
		String str = null;
		if (code == 0) {
			b.i.a(b.a_4, this.a);
		} else {
			str = params.get("error_msg");
		}
		boolean active;
		// active needs both a.g() and the owner's b flag; it is computed even on failure because t
		// depends on it.
		if ((a.g()) && (b.b)) {
			active = true;
		} else {
			active = false;
		}
		if (b.c != null) {
			int t = 0;
			if (!active) {
				t = 1;
			}
			b.c.c(code, this.b.i.a(code, channelId, b.d, b.e_3, userId, str, t));
		}
		if (code == 0) {
			this.b.i.a(active, this.b.a_4, this.a);
		}
	}
}
