/*
 * Immutable record of one SD-card file, set once in the constructor. AllVideoCheckAdapter reads
 * it, and uses getChFilePath as the key when deleting a file.
 */
package obvarex.p2pipcam.bean;

/** One recording on a camera's SD card. */
public class RecFileInfo {
	private String chFilePath;
	private String chStartTime;
	private String chEndTime;
	/**
	 * Length in seconds; AllVideoCheckAdapter shows it as mm:ss.
	 */
	private int nTimeLen_sec;
	private int nFileSize;

	public RecFileInfo(String chFilePath, String chStartTime, String chEndTime, int nTimeLen_sec, int nFileSize) {
		this.chFilePath = chFilePath;
		this.chStartTime = chStartTime;
		this.chEndTime = chEndTime;
		this.nTimeLen_sec = nTimeLen_sec;
		this.nFileSize = nFileSize;
	}

	public String getChFilePath() {
		return chFilePath;
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public String getChStartTime() {
		return chStartTime;
	}

	public String getChEndTime() {
		return chEndTime;
	}

	public int getnTimeLen_sec() {
		return nTimeLen_sec;
	}

	/** KB */
	public int getnFileSize() {
		return nFileSize;
	}
}
