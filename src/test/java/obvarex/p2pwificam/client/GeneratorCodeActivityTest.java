package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wansview.p2pwificam.client.R;

@RunWith(RobolectricTestRunner.class)
public class GeneratorCodeActivityTest {

	@Test
	public void qrCodeDecodesBackToTheText() throws Exception {
		GeneratorCodeActivity activity = Robolectric.setupActivity(GeneratorCodeActivity.class);
		activity.findViewById(R.id.generatorBtn).performClick();

		Bitmap bmp = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.code_img)).getDrawable()).getBitmap();
		assertEquals(350, bmp.getWidth());
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
		assertEquals("did=VIEW-000286-RJFDL\nwifiCfg=5\naudioHZ=2\ndevType=x", text);
	}
}
