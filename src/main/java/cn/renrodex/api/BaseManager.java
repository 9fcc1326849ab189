/*
 * Stores only the activity type it was built with. The other field stays null, so subclasses must
 * use the matching one.
 */
package cn.renrodex.api;

import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.base.ModelPaneActivity;

public class BaseManager
{
    public ModelActivity mActivity;
    public ModelPaneActivity mPaneActivity;

    public BaseManager(ModelActivity activity)
    {
        this.mActivity = activity;
    }

    public BaseManager(ModelPaneActivity activity)
    {
        this.mPaneActivity = activity;
    }

}
