/*
 * Holds the root Area of a parsed area tree.
 */
package cn.renrodex.api.area.response;

import cn.renrodex.api.area.model.Area;

public class AreaResponse {

    public Area mChinaArea;

    public Area getmChinaArea() {
        return mChinaArea;
    }

    /**
     * Creates an empty root up front so AreaParser can add provinces to it directly.
     */
    public AreaResponse() {
        mChinaArea = new Area();
    }

    public void setmChinaArea(Area mChinaArea) {
        this.mChinaArea = mChinaArea;
    }
}
