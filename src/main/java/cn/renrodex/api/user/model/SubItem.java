/*
 * Plain record with two ids, a title, a list of cover image links, a place, a start time and an
 * int status.
 */
package cn.renrodex.api.user.model;

import java.util.List;

/**
 * A subscribed concert.
 */
public class SubItem {

    public long concertId;
    public long renrodexId;
    public String title;
    public List<String> coverImg;
    public String place;
    public String startTime;
    public int status;
}
