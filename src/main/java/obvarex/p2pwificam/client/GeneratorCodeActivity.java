/*
 * Shows an editable text field pre-filled with sample key=value lines and, when the generate
 * button is tapped, encodes the field's current text as a QR code and shows it in the image view.
 * The back button closes the screen.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.WriterException;

import obvarex.p2pipcam.zxingtwodimensioncode.EncodingHandler;

import wansview.p2pwificam.client.R;

public class GeneratorCodeActivity extends Activity{

	public EditText generatorEdit = null;
	public Button generatorBtn = null;
	public ImageView generatorImg = null;
	public ImageButton backBtn = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.generatorcode);

		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setBackgroundColor(Color.TRANSPARENT);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GeneratorCodeActivity.this.finish();
			}
		});
		
		generatorEdit = (EditText) findViewById(R.id.generatorcodetext);
		generatorBtn = (Button) findViewById(R.id.generatorBtn);
		generatorImg = (ImageView) findViewById(R.id.code_img);
		// Default content, one key=value pair per line, so a code can be generated without typing
		// anything first.
		generatorEdit.setText("did=VIEW-000286-RJFDL\nwifiCfg=5\naudioHZ=2\ndevType=x");
		generatorBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bitmap qrcodeBitmap = null;
				try {
					String text = generatorEdit.getText().toString();
					// Only a completely empty field is rejected; text made only of spaces or
					// newlines is still encoded.
					if(!text.equals(""))
					{
						qrcodeBitmap = EncodingHandler.createQRCode(text, 350);
						generatorImg.setImageBitmap(qrcodeBitmap);
					}
					else
					{
						Toast.makeText(GeneratorCodeActivity.this, "Text can not be empty", Toast.LENGTH_SHORT).show();				
					}
				} catch (WriterException e) {
					Log.e("generate QRCode Error", e.toString());
				}
				
			
			}
		});
		
	}
	
}
