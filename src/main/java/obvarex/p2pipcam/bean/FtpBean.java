/*
 * Holds a camera's FTP upload settings as plain fields, with getters and setters and no checks.
 * The four text fields start as empty strings, so readers get "" rather than null until a setter
 * runs; the numbers start at 0. testwhensetting has a setter but no getter, so this class cannot
 * read it back.
 */
package obvarex.p2pipcam.bean;

// The FTP settings of a camera; the texts start empty.
public class FtpBean {

	private String svr_ftp = "";
	private String user = "";
	private String pwd = "";
	private String dir = "";
	/**
	 * No default port is set; it stays 0 until setPort.
	 */
	private int port;
	private int upload_interval;
	private int mode;
	private int testwhensetting;
	private int hastestfunction;

	public String getSvr_ftp() {
		return svr_ftp;
	}

	public void setSvr_ftp(String svr_ftp) {
		this.svr_ftp = svr_ftp;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getUpload_interval() {
		return upload_interval;
	}

	public void setUpload_interval(int upload_interval) {
		this.upload_interval = upload_interval;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTestwhensetting(int testwhensetting) {
		this.testwhensetting = testwhensetting;
	}

	public int getHastestfunction() {
		return hastestfunction;
	}

	public void setHastestfunction(int hastestfunction) {
		this.hastestfunction = hastestfunction;
	}
}
