/*
 * A list of feed entries together with the sTime and eTime strings sent with it.
 */
package cn.renrodex.api.dynamic.model;

import java.util.List;

public class TDynamicList {

    public List<Dynamic> dynamic;
    public String sTime;
    public String eTime;
}
