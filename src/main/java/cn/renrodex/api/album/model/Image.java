/*
 * Holds one album image for Java serialization, built either empty or from a topic Img. The Img
 * constructor copies the source URL into both imageUrl and imageUrlOld and then calls changeUrl
 * without saving, so imageUrlOld keeps the URL as received while imageUrl may be shortened. The
 * like, collect and naming fields are plain data with getters and setters.
 */
package cn.renrodex.api.album.model;

import android.text.TextUtils;

import cn.renrodex.api.topic.model.Img;
import cn.renrodex.util.LogUtils;

import java.io.Serializable;

public class Image implements Serializable {

    private static final String TAG = Image.class.getSimpleName();

    /**
     * Fixed version id checked when a serialized Image is read back.
     */
    private static final long serialVersionUID = 8146217444874923125L;

    public long imageId;

    public String imageUrl;
    
	/**
	 * URL before changeUrl last rewrote imageUrl; the Img constructor sets it to the source URL.
	 */
	public String imageUrlOld;

    public int isCollected;

    public int isLiked;

    public int likes;

    public long collectId;

    public String photoName;

    public int imageNum;
    
    public long photoID;


    
    public long getPhotoID() {
		return photoID;
	}

	public void setPhotoID(long photoID) {
		this.photoID = photoID;
	}
	
	public String getImageUrlOld() {
		return imageUrlOld;
	}

	public void setImageUrlOld(String imageUrlOld) {
		this.imageUrlOld = imageUrlOld;
	}
	
	public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
	
	public Image(Img photo) {
		imageUrl = photo.imgUrl;
		imageUrlOld = photo.imgUrl;
   		changeUrl(false);
	}
	
    /**
     * Rewrites imageUrl by dropping everything from the first underscore up to the last dot while
     * keeping the extension, e.g. .../abc_200x200.jpg becomes .../abc.jpg. URLs that are empty,
     * have no underscore or no dot, or contain amazonaws or renrodex/photo stay as they are. With
     * hasSave true, the current imageUrl is copied into imageUrlOld first.
     */
    public void changeUrl(boolean hasSave) {
    	if(hasSave){
    		imageUrlOld = imageUrl;
    	}
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.contains("amazonaws")
                && imageUrl.contains("_") && imageUrl.contains(".") && !imageUrl.contains("renrodex/photo")) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(imageUrl.substring(0, imageUrl.indexOf("_")));
            urlBuilder.append(imageUrl.substring(imageUrl.lastIndexOf(".")));
            imageUrl = urlBuilder.toString();
        }
        // Logged whether or not the URL changed.
        LogUtils.logI(TAG, imageUrl);
    }
    
	/**
	 * Leaves every field at its default, with no URL rewrite.
	 */
	public Image() {
		super();
	}

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public int getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public long getCollectId() {
        return collectId;
    }

    public void setCollectId(long collectId) {
        this.collectId = collectId;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    
}
