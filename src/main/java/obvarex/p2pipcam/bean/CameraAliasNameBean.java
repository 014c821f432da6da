package obvarex.p2pipcam.bean;

// EventBus message: a battery camera (channel) got a new alias.
public class CameraAliasNameBean {

	private int nChannelNum;
	private String aliasName;

	public CameraAliasNameBean(int nChannelNum, String aliasName) {
		this.nChannelNum = nChannelNum;
		this.aliasName = aliasName;
	}

	public int getnChannelNum() {
		return nChannelNum;
	}

	public String getAliasName() {
		return aliasName;
	}
}
