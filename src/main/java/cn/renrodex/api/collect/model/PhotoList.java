/*
 * Each entry pairs an image's id and url with the id of its collect record.
 */
package cn.renrodex.api.collect.model;

/**
 * One collected image.
 */
public class PhotoList {

    public long imageId;
    public String imageUrl;
    public long collectId;
}
