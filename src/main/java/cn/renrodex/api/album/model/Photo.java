package cn.renrodex.api.album.model;

/**
 * An album with its cover image.
 */
public class Photo {

    public long photoID;
    public String photoName;
    public int imageNum;
    /**
     * Only the album's cover. imageNum is the number of images.
     */
    public Image image;
}
