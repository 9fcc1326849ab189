/*
 * Parses a user response and stores its data as the application's current user.
 */
package cn.renrodex.api.user;

import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.user.response.UserResponse;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.GsonUtils;

public class UserManager extends BaseManager {
	
	public UserManager(ModelActivity activity) {
		super(activity);
	}
	
	public void handleSuccess(String content) {
		// The whole response body is parsed, and only its data field is kept.
		UserResponse response = GsonUtils.fromJson(content, UserResponse.class);
		MTApplication.getInstance().setUser(response.data);
	}
}
