package cn.renrodex.api.album.model;

import java.util.List;

/**
 * One page of an album's images; imageCount is the album's total.
 */
public class ImageList {

    public List<Image> imageList;
    /**
     * Can exceed imageList.size(), since a page holds only part of the album.
     */
    public int imageCount;
    public String photoName;
}
