/*
 * A user's collections: a total count, the collected images as one Photo row, and other collected
 * items.
 */
package cn.renrodex.api.collect.model;

import java.util.List;

public class MyCollectList {

    public int collectCount;
    public Photo photo;
    public List<Collect> collect;
}
