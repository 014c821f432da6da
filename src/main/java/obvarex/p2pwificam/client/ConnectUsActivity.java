/*
 * Shows the static contact layout without a title bar; the title is removed before setContentView,
 * since Android rejects that request once content is set.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.view.Window;

import wansview.p2pwificam.client.R;

/**
 * 联系我们(MainActivity的第四个标签): 厂家的联系方式
 */
public class ConnectUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connect_us);
	}
}
