/*
 * Mutable holder for a camera's SD-card recording settings and capacity, filled field by field
 * through setters with no checks. Every int starts at 0 and did starts at null. did has only a
 * setter. Nothing ties sdfree to sdtotal; the class stores whatever the caller reports.
 */
package obvarex.p2pipcam.bean;

// The SD-card recording settings of a camera.
public class SdcardBean {

	private String did;
	private int record_conver_enable;
	private int record_timer;
	private int record_time_enable;
	private int record_sd_status;
	/**
	 * Stored in whatever unit the caller uses; this class never converts or compares sdtotal and
	 * sdfree.
	 */
	private int sdtotal;
	private int sdfree;
	/**
	 * Stored as given; nothing here limits nCurChannel to the channel total.
	 */
	private int nTotalChnRecordWhenGetting;
	private int nCurChannel;

	public void setDid(String did) {
		this.did = did;
	}

	public int getRecord_conver_enable() {
		return record_conver_enable;
	}

	public void setRecord_conver_enable(int record_conver_enable) {
		this.record_conver_enable = record_conver_enable;
	}

	public int getRecord_timer() {
		return record_timer;
	}

	public void setRecord_timer(int record_timer) {
		this.record_timer = record_timer;
	}

	public int getRecord_time_enable() {
		return record_time_enable;
	}

	public void setRecord_time_enable(int record_time_enable) {
		this.record_time_enable = record_time_enable;
	}

	public int getRecord_sd_status() {
		return record_sd_status;
	}

	public void setRecord_sd_status(int record_sd_status) {
		this.record_sd_status = record_sd_status;
	}

	public int getSdtotal() {
		return sdtotal;
	}

	public void setSdtotal(int sdtotal) {
		this.sdtotal = sdtotal;
	}

	public int getSdfree() {
		return sdfree;
	}

	public void setSdfree(int sdfree) {
		this.sdfree = sdfree;
	}

	public int getnTotalChnRecordWhenGetting() {
		return nTotalChnRecordWhenGetting;
	}

	public void setnTotalChnRecordWhenGetting(int nTotalChnRecordWhenGetting) {
		this.nTotalChnRecordWhenGetting = nTotalChnRecordWhenGetting;
	}

	public int getnCurChannel() {
		return nCurChannel;
	}

	public void setnCurChannel(int nCurChannel) {
		this.nCurChannel = nCurChannel;
	}
}
