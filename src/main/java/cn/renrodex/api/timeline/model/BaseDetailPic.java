/*
 * One image of a detail, given only by its url; Concert and BaseDetail hold lists of these.
 */
package cn.renrodex.api.timeline.model;

public class BaseDetailPic {

    public String imgUrl;
}
