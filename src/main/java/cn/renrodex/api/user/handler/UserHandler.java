package cn.renrodex.api.user.handler;

import cn.renrodex.activity.base.BaseActivity;
import cn.renrodex.api.BaseHandler;
import cn.renrodex.api.user.response.UserResponse;
import cn.renrodex.app.MTApplication;

/**
 * Stores the session that login and register return. The calling screen goes on to the main
 * screen itself.
 */
public class UserHandler extends BaseHandler {

    public UserHandler(BaseActivity activity) {
        super(activity);
    }

    /**
     * Hands response.data straight to the application as the current user; nothing here checks it
     * first.
     */
    public void handleResponse(UserResponse response) {
        MTApplication.getInstance().setUser(response.data);
    }
}
