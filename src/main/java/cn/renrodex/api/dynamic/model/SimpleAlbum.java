package cn.renrodex.api.dynamic.model;

/**
 * An image shown in a list: its url and its index among the item's images, or an album.
 */
public class SimpleAlbum {

    /**
     * The image's position among the item's images.
     */
    public int index;
    public String url;
    public long albumId;
    public String photoName;
    public int imageNum;
}
