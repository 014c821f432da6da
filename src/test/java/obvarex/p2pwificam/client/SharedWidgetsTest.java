/*
 * Tests widgets and dialogs that several screens share, building the activities directly with
 * Robolectric instead of launching the app. The @Before method starts the P2P API afresh and puts
 * one CamObj into the static IpcamClientActivity lists, so screens opened with camobj_index 0 find
 * it. The @After method shuts the API down again. settle alternates P2PAPI.waitIdle with idling
 * the main looper, so camera answers posted to the main thread get handled.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.samplesep2p_appsdk.CamObj;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.p2p.P2PAPI;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import wansview.p2pwificam.client.R;

@RunWith(RobolectricTestRunner.class)
public class SharedWidgetsTest {
	CamObj m_cam;

	@Before
	public void cameraInTheList() throws Exception {
		CamObj.deinitAPI();
		CamObj.initAPI("wansview.p2pwificam.client");
		m_cam = new CamObj(RuntimeEnvironment.getApplication());
		m_cam.setDid("WVCA-001001-AAAAA");
		m_cam.setUser("admin");
		m_cam.setPwd("123456");
		IpcamClientActivity.ms_arrCamObjs = new ArrayList<CamObj>();
		IpcamClientActivity.ms_arrCamObjs.add(m_cam);
		// The battery-camera list is set to empty rather than left null for screens that read it.
		IpcamClientActivity.ms_batteryCamObjs = new ArrayList<CamObj>();
	}

	@After
	public void done() {
		CamObj.deinitAPI();
	}

	void settle() throws Exception {
		// Repeating the pair drains work that one round's handling starts on the other side.
		for (int i = 0; i < 3; i++) {
			P2PAPI.waitIdle();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	Intent forCamera(Class<?> cls) {
		// Index 0 is the only camera in ms_arrCamObjs, the one set up in cameraInTheList.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("camobj_index", 0);
	}

	@Test
	public void newOrderDialogLeftCancels() throws Exception { // the right one reboots: DeviceAndAlarmSettingsTest
		m_cam.connectDev();
		settle();
		MaintenanceActivity activity = Robolectric.buildActivity(MaintenanceActivity.class,
				forCamera(MaintenanceActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.other_listview);
		// Item 0 opens a confirm dialog; its negative button must close the dialog and leave the
		// screen open.
		list.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(activity.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void qrCodeDecodesBackToTheText() throws Exception {
		GeneratorCodeActivity activity = Robolectric.setupActivity(GeneratorCodeActivity.class);
		activity.findViewById(R.id.generatorBtn).performClick();

		Bitmap bmp = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.code_img)).getDrawable()).getBitmap();
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		// ZXing reads the generated bitmap back from its ARGB pixels, so the exact encoded text is
		// compared, newlines included.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
		assertEquals("did=VIEW-000286-RJFDL\nwifiCfg=5\naudioHZ=2\ndevType=x", text);
	}

	/** A button that shows by its art draws its word on it, and its art changes when pressed. */
	@Test
	public void buttonShownByItsArtCarriesItsWord() throws Exception {
		GeneratorCodeActivity activity = Robolectric.setupActivity(GeneratorCodeActivity.class);
		ImageView back = (ImageView) activity.findViewById(R.id.back);
		assertEquals(activity.getString(R.string.s1_back), LiveViewTest.field(back, "m_strText"));
		// The current drawable of the back view's state list is a GradientDrawable. Pressing must
		// switch it to one with a different colour.
		int up = ((GradientDrawable) back.getDrawable().getCurrent()).getColor().getDefaultColor();
		back.setPressed(true);
		assertNotEquals(up, ((GradientDrawable) back.getDrawable().getCurrent()).getColor().getDefaultColor());
	}
}
