package obvarex.p2pwificam.client;

/**
 * "更多"页的录像项: 摄像机列表(本机录像数), 点击打开其录像, 即录像模式的PictureActivity
 */
public class VideoActivity extends PictureActivity {
	/**
	 * The only difference from PictureActivity: it switches that screen to recordings.
	 */
	@Override
	protected boolean isVideo() {
		return true;
	}
}
