/*
 * Album fields, counts, the isBuy and isCollect flags as ints, and the album's tracks in
 * musicList.
 */
package cn.renrodex.api.music.model;

import java.util.List;

/**
 * A music album.
 */
public class MusicList {

    public String title;
    public String logoUrl;
    public int musicCount;
    public int buyCount;
    public int isBuy;
    public int isCollect;
    public List<Music> musicList;
}
