/*
 * Opens the back camera while resumed, feeds preview frames to the ZXing QR reader, and acts on
 * the first code decoded. The camera opens in onResume and the surface arrives through
 * surfaceCreated, in either order; startPreview runs from both and starts only once both exist.
 * handleResult parses the text into a DID and setup values. It returns the DID to the caller when
 * camera_option is 7; otherwise it starts one of three add-camera screens, chosen by
 * add_camera_type, and passes the values on. onPause stops and releases the camera.
 */
package obvarex.p2pipcam.zxingtwodimensioncode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.BatteryGuideAddCameraActivity;
import obvarex.p2pwificam.client.GuideAddCameraActivity;
import obvarex.p2pwificam.client.GuideConnectCameraActivity;

import java.io.IOException;

import wansview.p2pwificam.client.R;

// Reads a camera's QR label from the phone camera's preview. A label holds lines did=, wifiCfg=, audioHZ=,
// devType= (as GeneratorCodeActivity draws it); a bare text is the DID.
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera m_camera = null;
	private SurfaceHolder m_holder = null;
	private int m_nPreviewWidth = 0, m_nPreviewHeight = 0;
	/**
	 * Set once a code is read and never cleared, so later frames are ignored and each screen scans
	 * only once.
	 */
	private boolean m_bDone = false;
	/**
	 * 0xffff when the intent has no camera_option; only 7 changes what handleResult does.
	 */
	private int m_nOption = 0xffff;
	private String m_strTurnActivity = null;
	private String m_strAddCameraType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		m_nOption = intent.getIntExtra("camera_option", 0xffff);
		m_strTurnActivity = intent.getStringExtra("turn_activity");
		m_strAddCameraType = intent.getStringExtra("add_camera_type");
		setContentView(R.layout.capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		preview.getHolder().addCallback(this);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open returns null when there is no back camera and throws when the camera
			// cannot be opened; both cases end in the toast below.
			m_camera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (m_camera == null) {
			showToast(R.string.capture_open_camera_failed);
			return;
		}
		// Rotates only the displayed preview for portrait; frames passed to onPreviewFrame stay in
		// the sensor's orientation.
		m_camera.setDisplayOrientation(90);
		// Read once and used to wrap every frame; nothing in this class changes the preview size
		// afterwards.
		Camera.Size size = m_camera.getParameters().getPreviewSize();
		m_nPreviewWidth = size.width;
		m_nPreviewHeight = size.height;
		m_camera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		if (m_camera != null) {
			// The callback is cleared before the preview stops, so no frame reaches onPreviewFrame
			// from a released camera.
			m_camera.setPreviewCallback(null);
			m_camera.stopPreview();
			m_camera.release();
			m_camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		// Returns quietly until both the camera and the surface exist, so whichever of onResume
		// and surfaceCreated comes second starts the preview.
		if (m_camera == null || m_holder == null)
			return;
		try {
			m_camera.setPreviewDisplay(m_holder);
			m_camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		m_holder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder only keeps a later startPreview from using a destroyed surface.
		m_holder = null;
	}

	// each preview frame (NV21: the luminance plane comes first) is decoded until a QR code is found
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (m_bDone || data == null || m_nPreviewWidth == 0)
			return;
		String text;
		try {
			// Scans the whole frame, reading the luminance bytes from the start of data; e.g. a
			// 640x480 preview gives 307200 of them.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, m_nPreviewWidth, m_nPreviewHeight,
					0, 0, m_nPreviewWidth, m_nPreviewHeight, false);
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			return; // no code in this frame
		}
		// Set before handling, so a frame already queued cannot start a second screen.
		m_bDone = true;
		System.out.println("CaptureActivity scanned: " + text);
		handleResult(text);
	}

	private void handleResult(String text) {
		// A bare label with no did= line keeps the whole trimmed text as the DID; the other three
		// values default to "0".
		String did = text.trim();
		String wifiCfg = "0", audioHZ = "0", devType = "0";
		// For "did=ABC\nwifiCfg=1" the loop sets did to ABC and wifiCfg to 1, while audioHZ and
		// devType stay "0". Prefixes are case-sensitive, and a key given twice keeps its last
		// value.
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.startsWith("did=")) {
				did = line.substring(4).trim();
			} else if (line.startsWith("wifiCfg=")) {
				wifiCfg = line.substring(8).trim();
			} else if (line.startsWith("audioHZ=")) {
				audioHZ = line.substring(8).trim();
			} else if (line.startsWith("devType=")) {
				devType = line.substring(8).trim();
			}
		}
		// Option 7 sends only the DID back through setResult and drops the other values.
		if (m_nOption == 7) {
			Intent data = new Intent();
			data.putExtra("cameraid", did);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		// A missing or unknown add_camera_type falls back to GuideAddCameraActivity.
		Class<?> next = GuideAddCameraActivity.class;
		if ("turn_wireless_camera_activity".equals(m_strAddCameraType)) {
			next = GuideConnectCameraActivity.class;
		} else if ("turn_battery_camera_activity".equals(m_strAddCameraType)) {
			next = BatteryGuideAddCameraActivity.class;
		}
		Intent intent = new Intent(this, next);
		intent.putExtra("turn_activity", m_strTurnActivity);
		intent.putExtra("add_camera_type", m_strAddCameraType);
		intent.putExtra("cameraid", did);
		intent.putExtra("obtain_audiohz", audioHZ);
		intent.putExtra("obtain_wificonfig", wifiCfg);
		intent.putExtra("obtain_devtype", devType);
		// devType is sent under both obtain_devtype and device_version_type.
		intent.putExtra("device_version_type", devType);
		startActivity(intent);
		// Closing the scanner means Back on the next screen does not return to it.
		finish();
	}
}
