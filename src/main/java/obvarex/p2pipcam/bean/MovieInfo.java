/*
 * Describes one local recording so it can be passed between screens; Serializable lets it go into
 * an Intent with putExtra. date, videoName and size have only setters, so they are carried but not
 * read through this class. recordChannel defaults to 0.
 */
package obvarex.p2pipcam.bean;

import java.io.Serializable;
import java.util.Date;

// A local recording "<DID>!<name>.mp4"; travels in Intents.
public class MovieInfo implements Serializable {

	/**
	 * Fixed at 1L, so adding or removing fields keeps serialized forms compatible; changing it
	 * makes older forms unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String displayName;
	private String path;
	private Date date;
	private String camerName;
	private String videoName;
	private String size;
	private int recordChannel;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getCamerName() {
		return camerName;
	}

	public void setCamerName(String camerName) {
		this.camerName = camerName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getRecordChannel() {
		return recordChannel;
	}

	public void setRecordChannel(int recordChannel) {
		this.recordChannel = recordChannel;
	}
}
