/*
 * Handles the server reply to a bind request: it builds a JSON result for the callback from the
 * reply, and on success it triggers further calls on e.
 */
package com.baidu.android.pushservice.e;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class f implements o {
	final e f_3;
	final a a;
	final String b;
	final int c;
	final String d;
	final boolean e_3;

	f(e manager, a callback, String apiKey, int bindType, String token, boolean notify) {

		this.f_3 = manager;
		this.a = callback;
		this.b = apiKey;
		this.c = bindType;
		this.d = token;
		this.e_3 = notify;
	}

	@Override
	public void a(int code, HashMap<String, String> params) {
		// A null reply is dropped without notifying anyone.
		if (params == null) {
			return;
		}
		String channelId = params.get("channel_id");
		String userId = params.get("user_id");
		String pushToken = null;
		if (a != null) {
			// pushToken is only computed when a callback exists, so g below receives null
			// otherwise.
			pushToken = com.baidu.android.pushservice.util.f.d(this.f_3.b, channelId, userId);
			JSONObject json = new JSONObject();
			// Success JSON needs both code 0 and a non-empty token; otherwise an error JSON with
			// the reply's error_msg is sent, still carrying the same code.
			if ((code == 0) && (!TextUtils.isEmpty(pushToken))) {
				try {
					json.put("type", "bind_light");
					json.put("error", code);
					json.put("pushToken", pushToken);
					json.put("api_key", b);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				String str = json.toString();
				a.a(code, str);
			} else {
				try {
					json.put("error", code);
					json.put("api_key", b);
					json.put("error_msg", params.get("error_msg"));
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				String str = json.toString();
				a.a(code, str);
			}
		}
		if (code == 0) {
			if (c != 5) {
				this.f_3.a(b, null, true);
			}
			this.f_3.e(b, null, null, new g(this, pushToken));
		}
	}
}
