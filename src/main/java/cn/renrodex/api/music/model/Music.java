/*
 * Plain data holder for one music entry: a name, a source id and an integer source type, each
 * reachable both as a public field and through a getter and setter.
 */
package cn.renrodex.api.music.model;

public class Music {

	public String musicName;
	public String sourceId;
	public int sourceType;
	
	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	
}
