/*
 * Data holder with three int flags, a name string, one Topic and a list of album Photos.
 */
package cn.renrodex.api.user.model;

import cn.renrodex.api.album.model.Photo;
import cn.renrodex.api.topic.model.Topic;

import java.util.List;

public class Discover {

    public int ynSocial;
    public int isNewSocial;
    public int ynOpenRa;
    public String renrodexVname;
    public Topic topic;
    public List<Photo> photoList;
}
