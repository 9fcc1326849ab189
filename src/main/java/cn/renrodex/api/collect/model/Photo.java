package cn.renrodex.api.collect.model;

import java.util.List;

/**
 * The collected images, shown as one row.
 */
public class Photo {

    /**
     * Each entry is one collected image with its own collectId.
     */
    public List<PhotoList> photoList;
    public int width;
    public int height;
    public long collectTime;
}
