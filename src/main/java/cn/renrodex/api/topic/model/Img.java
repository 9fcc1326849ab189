/*
 * Serializable holder of one image URL with two long ids; the URL-only constructor leaves both ids
 * at zero, and the no-argument one leaves all fields at defaults.
 */
package cn.renrodex.api.topic.model;

import java.io.Serializable;

public class Img implements Serializable{


	private static final long serialVersionUID = -5448542087150289881L;
	public long imgId;
    public long topicId;
    public String imgUrl;
    
    
    public Img(String imgUrl){
    	this.imgUrl = imgUrl;
    }
    
    public Img(){
    	
    }
    
    
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
