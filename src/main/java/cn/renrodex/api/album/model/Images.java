package cn.renrodex.api.album.model;

import java.io.Serializable;
import java.util.List;

/**
 * Image list handed to the image viewer.
 */
public class Images implements Serializable {

    /**
     * Needed to pass the list in an Intent. Every Image in it must be serializable as well.
     */
    private static final long serialVersionUID = 1L;

    public List<Image> images;

    public Images(List<Image> images) {
        this.images = images;
    }
}
