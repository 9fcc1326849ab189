/*
 * One response page that bundles the star, the date, two counts and lists of adverts, concerts and
 * feed entries.
 */
package cn.renrodex.api.dynamic.model;

import cn.renrodex.api.renrodex.model.RenroDex;

import java.util.List;

public class DynamicList {

    public RenroDex renrodex;
    public int isSign;
    public int unreadCount;
    public String date;
    public List<Advert> advert;
    public List<Concert> concert;
    public List<Dynamic> dynamic;
}
