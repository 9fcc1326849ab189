/*
 * Holds the activity given at construction so subclasses can reach it.
 */
package cn.renrodex.api;

import cn.renrodex.activity.base.BaseActivity;

public class BaseHandler
{
    public BaseActivity mActivity;

    public BaseHandler(BaseActivity activity)
    {
        mActivity = activity;
    }

}
