package cn.renrodex.api.advert.model;

/**
 * Splash advert; imgPath is the local file of the downloaded image.
 */
public class Adv {

    public String imgUrl;
    public String advertTitle;
    public String jumpContent;
    public String md5;
    /**
     * Not read from the advert data. Holds the path of the downloaded image.
     */
    public String imgPath;
}
