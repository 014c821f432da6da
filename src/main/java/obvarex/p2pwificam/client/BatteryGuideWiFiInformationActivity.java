/*
 * An Android setup screen that reads the phone's current Wi-Fi connection and fills the network
 * name field from it. It labels the network 2.4 GHz or 5 GHz from the scan-result frequency, then
 * passes the typed name and password, a cipher code found by scanning, and the camera details to
 * BatteryGuideBeginConfigActivity. onCreate reads the camera extras, inflates the layout, then
 * findView wires the listeners and runs the first connection check. A shared Handler and Runnable
 * re-check the connection; setValue, setValue1 and showSetWifiBtn start or cancel those posts, and
 * back navigation and onDestroy remove any that are pending. onRestart repeats the check when the
 * user returns, for example from the system Wi-Fi settings.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gifview.GifView;

import java.util.List;

import wansview.p2pwificam.client.R;

public class BatteryGuideWiFiInformationActivity extends BaseActivity {
	public ImageButton guide_wifi_back=null;
	public String audioHZ,wifiConfig,devType;
	public String wifissid,capabilities;	
	public EditText wifi_pwd_edit=null, ssid_edit;
	/**
	 * configureSSID holds the connected network name with its quotes stripped, as written into the
	 * name field, or "" when no name is known.
	 */
	public String configureSSID="",str_ssid,str_pwd=null;
	/**
	 * True while the password field shows plain text; flipped by taps on the field's right-hand
	 * icon.
	 */
	public boolean isShowOrHidePwd=false;
	public ImageView cbx_audioconfig=null;
	/**
	 * Toggled by the checkbox image; starts true to match the pressed image set in findView.
	 */
	public boolean isAudioConfig=true;
	public WifiManager  wifiManager = null;
	public Button config_btn=null;
	public String strName=null, strDID, strUser, strPwd, strType;
	public int mode;
	public String strWifiSSID="";
	/**
	 * Frequency in MHz of the last scan result matching the connected name, or 0 when none
	 * matched.
	 */
	public int ConnectWiFiValue=0;
	public WifiInfo wifiInfo=null;
	public TextView connect_wifi_signal=null;
	public Button next_btn=null;
	public GifView bs_near_router_gif=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDataFromOther();
		setContentView(R.layout.battery_guide_wifi_information);
		// findView must come after setContentView because it looks up views; it also runs the
		// first connection check.
		findView();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so the runnable runs there and
	 * may update views directly.
	 */
	Handler checkWiFiHandler=new Handler();
	// Re-reads the connected network; keeps polling every 2 s while no 2.4/5 GHz network is found
	Runnable  runnable = new Runnable() { 
    
	        @Override
	        public void run() {
	            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	            wifiInfo = wifiManager.getConnectionInfo();
	            wifissid=wifiInfo.getSSID();
	            int frequency=getConnectWiFiValue();
	            // setValue1 can post this runnable again through showSetWifiBtn; the
	            // removeCallbacks in each branch below drops that post, so only the 2 s delayed
	            // repost in the last branch keeps the polling going.
	            setValue1();
	            // Example: 5180 gives the 5 GHz label, 2437 gives the 2.4 GHz label, and 0 (no
	            // match) gives the no-Wi-Fi label and a retry in 2 s.
	            if(frequency>5000){
	    			connect_wifi_signal.setText(getResources().getString(R.string.connect_wifi5));
	    			checkWiFiHandler.removeCallbacks(runnable); 
	    		}else if(frequency>2000){
	    			connect_wifi_signal.setText(getResources().getString(R.string.connect_wifi2));
	    			next_btn.setEnabled(true);
	    			Drawable drawable=getResources().getDrawable(R.drawable.round_rect);
	    			next_btn.setBackground(drawable);
	    			
	    			checkWiFiHandler.removeCallbacks(runnable); 
	    		}else{
	    			next_btn.setEnabled(true);
	    			Drawable drawable=getResources().getDrawable(R.drawable.round_rect);
	    			next_btn.setBackground(drawable);

	    			connect_wifi_signal.setText(getResources().getString(R.string.connect_no_wifi));
	    			checkWiFiHandler.removeCallbacks(runnable); 
	    			long delay=2000;
	    			checkWiFiHandler.postDelayed(runnable , delay);  
	    		}
	        }
	    }; 

	// Frequency (MHz) of the connected network from the scan results, or 0 if not found
	public int getConnectWiFiValue() {
		// Reset first so a name with no matching scan result returns 0, not a stale value.
		ConnectWiFiValue = 0;
		String wifiName = wifiInfo.getSSID();
		if (wifiName != null && wifiName.length() > 2) {
			// getSSID wraps a readable name in double quotes, so the first and last characters are
			// cut; "\"Home\"" becomes Home. The length check leaves at least one character between
			// the quotes.
			strWifiSSID = wifiName.substring(1, wifiName.length() - 1);
			// startScan only requests a scan; getScanResults returns the last finished scan, so
			// the frequency can come from an earlier scan.
			wifiManager.startScan();  
			  
	        List<ScanResult> scanResults = wifiManager.getScanResults();
	        for (ScanResult scanResult : scanResults) {
	        	// The first matching entry wins, so a name broadcast on both bands reports
	        	// whichever band is listed first.
	        	if (scanResult.SSID.equals(strWifiSSID)) {
	        		ConnectWiFiValue =scanResult.frequency;
	        		break;
				}
	        }
		}
		return  ConnectWiFiValue;
		
	}
	/**
	 * Missing extras come back as null; the camera fields are forwarded on Next, while the audio,
	 * config and device-type values are only stored here.
	 */
	public void getDataFromOther(){
		Intent intent=getIntent();
		strDID = intent.getStringExtra("cameraid");
		strName=intent.getStringExtra("camera_name");
		strUser = intent.getStringExtra("camera_user");
		strPwd=intent.getStringExtra("camera_pwd");
		strType=intent.getStringExtra("camera_type");
		audioHZ=intent.getStringExtra("obtain_audiohz");
		wifiConfig=intent.getStringExtra("obtain_wificonfig");
		devType=intent.getStringExtra("obtain_devtype");
	}
	public void findView(){
		guide_wifi_back=(ImageButton)findViewById(R.id.guide_wifi_back);
		guide_wifi_back.setBackgroundColor(Color.TRANSPARENT);
		ssid_edit=(EditText)findViewById(R.id.wifi_name);
		wifi_pwd_edit=(EditText)findViewById(R.id.wifi_pwd);
		
		connect_wifi_signal=(TextView)findViewById(R.id.connect_wifi_signal);
		guide_wifi_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(checkWiFiHandler!=null){
                    checkWiFiHandler.removeCallbacks(runnable);
				}
	        	finish();
			}
		});
		bs_near_router_gif=(GifView)findViewById(R.id.bs_near_router_gif);
	    bs_near_router_gif.setMovieResource(R.raw.bs_near_router);
	    next_btn=(Button)findViewById(R.id.next_btn);
	    next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				str_ssid=ssid_edit.getText().toString();
				str_pwd=wifi_pwd_edit.getText().toString();
				int ssidLen=str_ssid.length();
				if(str_ssid.equals("")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ssid_is_null), Toast.LENGTH_LONG).show();
				}
				else if(ssidLen<(str_ssid.getBytes().length))
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_ascii), Toast.LENGTH_LONG).show();
				else{
					// Cipher code taken from a fresh scan for the typed name; 15 if that name is
					// not among the results.
					mode=getCipherType(BatteryGuideWiFiInformationActivity.this);
					Intent intent=new Intent(BatteryGuideWiFiInformationActivity.this, BatteryGuideBeginConfigActivity.class);
					intent.putExtra("wifi_ssid", str_ssid);
					intent.putExtra("wifi_pwd", str_pwd);
					intent.putExtra("wifi_mode", mode);
					intent.putExtra("camera_name", strName);
					intent.putExtra("cameraid", strDID);
					intent.putExtra("camera_user", strUser);
					intent.putExtra("camera_pwd", strPwd);
					intent.putExtra("camera_type", strType);
					startActivity(intent);
				}
			}
		});
		cbx_audioconfig=(ImageView)findViewById(R.id.cbx_guide_config_wifi);
		cbx_audioconfig.setBackgroundResource(R.drawable.checkbox_pressed);
		cbx_audioconfig.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isAudioConfig){
					isAudioConfig=false;
					cbx_audioconfig.setBackgroundResource(R.drawable.checkbox_normal);
				}
				else{
					isAudioConfig=true;
					cbx_audioconfig.setBackgroundResource(R.drawable.checkbox_pressed);
				}
			}
		});
		ssid_edit.setOnTouchListener(new View.OnTouchListener() { 
	        
	        @Override 
	        public boolean onTouch(View v, MotionEvent event) { 
	            ssid_edit.getCompoundDrawables(); 
	            // Index 2 of the compound drawables is the right-hand one, the order being left,
	            // top, right, bottom.
	            Drawable icon = ssid_edit.getCompoundDrawables()[2]; 
	            if (icon == null) { 
	                return false; 
	            } 
	            if (event.getAction() != MotionEvent.ACTION_UP) { 
	                return false; 
	            } 
	            // Tap on the right-hand icon opens the system Wi-Fi settings
	            if (event.getX() > ssid_edit.getWidth() 
	                    - ssid_edit.getPaddingRight() 
	                    - icon.getIntrinsicWidth()) { 
	            	Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
	            } 
	            // Returning false lets the EditText still handle the touch for focus and cursor
	            // placement.
	            return false;
	        } 
	    });
		// The same check the runnable makes, run once here; setValue may start the polling through
		// showSetWifiBtn.
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		wifissid=wifiInfo.getSSID();
		setValue();
		int frequency=getConnectWiFiValue();
        if(frequency>5000){
			connect_wifi_signal.setText(getResources().getString(R.string.connect_wifi5));
		}else if(frequency>2000){
			connect_wifi_signal.setText(getResources().getString(R.string.connect_wifi2));
			next_btn.setEnabled(true);
			Drawable drawable=getResources().getDrawable(R.drawable.round_rect);
			next_btn.setBackground(drawable);
		}else{
			connect_wifi_signal.setText(getResources().getString(R.string.connect_no_wifi));
			next_btn.setEnabled(true);
			Drawable drawable=getResources().getDrawable(R.drawable.round_rect);
			next_btn.setBackground(drawable);
		}
		wifi_pwd_edit.setOnTouchListener(new View.OnTouchListener() { 
	        
	        @Override 
	        public boolean onTouch(View v, MotionEvent event) { 
	            wifi_pwd_edit.getCompoundDrawables(); 
	            Drawable icon = wifi_pwd_edit.getCompoundDrawables()[2]; 
	            if (icon == null) { 
	                return false; 
	            } 
	            if (event.getAction() != MotionEvent.ACTION_UP) { 
	                return false; 
	            } 
	            // Tap on the right-hand icon toggles password visibility
	            if (event.getX() > wifi_pwd_edit.getWidth() 
	                    - wifi_pwd_edit.getPaddingRight() 
	                    - icon.getIntrinsicWidth()) { 
	                Drawable img_off = getResources().getDrawable(R.drawable.null_placeholder); 
					// setCompoundDrawables draws nothing without bounds, so every drawable passed
					// to it gets bounds set first.
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
	                if (isShowOrHidePwd) { 
	                    icon = getResources().getDrawable(R.drawable.passwd_off); 
	    				// Bounds are 20 px wider than the icon's minimum width.
	    				icon.setBounds(0, 0, icon.getMinimumWidth()+20, icon.getMinimumHeight()); 
	    				wifi_pwd_edit.setCompoundDrawables(img_off, null, icon, null); 
	    				// PasswordTransformationMethod masks the text;
	    				// HideReturnsTransformationMethod in the other branch shows it plainly.
	    				wifi_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
	                    isShowOrHidePwd=false; 
	                } else {
	                	icon = getResources().getDrawable(R.drawable.passwd_on); 
	    				icon.setBounds(0, 0, icon.getMinimumWidth()+20, icon.getMinimumHeight()); 
	    				wifi_pwd_edit.setCompoundDrawables(img_off, null, icon, null);
	    				wifi_pwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	    				isShowOrHidePwd=true; 
	                } 
	            } 
	            return false; 
	        } 
	    });
	}
	
	/**
	 * True only when an active network exists and its type is Wi-Fi; no active network gives
	 * false.
	 */
	public static boolean isWifi( Context mContext) { 
		   ConnectivityManager   connectivityManager   = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE) ; 
		   NetworkInfo   activeNetInfo   = connectivityManager.getActiveNetworkInfo() ; 
		   if   (activeNetInfo   !=   null   
		     &&   activeNetInfo.getType()   ==   ConnectivityManager.TYPE_WIFI)   { 
		       return   true ; 
		   } 
		   return   false ; 
		} 
	/**
	 * Called from the runnable on every poll. A usable name fills the field; "0x", "<unknown
	 * ssid>" or null clears it. Both paths end in showSetWifiBtn.
	 */
	public void setValue1(){
		if(wifissid!=null&&!wifissid.equals("0x")&&!wifissid.equals("<unknown ssid>")){
			if(wifissid!=null&&!wifissid.equals("0x")&&!wifissid.equals("<unknown ssid>")){
				configureSSID=wifissid.replace("\"", "");
				ssid_edit.setText(configureSSID);
				// Removing before posting leaves a single queued run, not a growing number of
				// copies.
				checkWiFiHandler.removeCallbacks(runnable);
				showSetWifiBtn();
			}
		}else {
			configureSSID="";
			ssid_edit.setText(configureSSID);
			showSetWifiBtn();
		}
	}
	
	/**
	 * Used by findView and onRestart. On Wi-Fi with a usable name it fills the field and cancels
	 * polling without reposting. On Wi-Fi with no usable name it clears the field and starts
	 * polling. Off Wi-Fi, a null name clears the field and returns without polling. Otherwise the
	 * typed text is kept, unless the name is "<unknown ssid>", and polling starts.
	 */
	public void setValue(){
		if(isWifi(this)){
			if(wifissid!=null&&!wifissid.equals("0x")&&!wifissid.equals("<unknown ssid>")){
				configureSSID=wifissid.replace("\"", "");
				ssid_edit.setText(configureSSID);
				checkWiFiHandler.removeCallbacks(runnable); 
			}else {
				configureSSID="";
				ssid_edit.setText(configureSSID);
				showSetWifiBtn();
			}
		}else {
			if(wifissid==null){
				configureSSID="";
				ssid_edit.setText(configureSSID);
				return;
			}else {
				if(!wifissid.equals("<unknown ssid>")){
					// Rewrites the field with its own current text, so anything the user typed
					// stays.
					configureSSID=ssid_edit.getText().toString();;
					ssid_edit.setText(configureSSID);
				}else{
					configureSSID="";
					ssid_edit.setText(configureSSID);
				}
				
			}
			showSetWifiBtn();
		}
	}
	public void showSetWifiBtn(){
			// post queues one run on the main thread's next loop pass, not immediately.
			checkWiFiHandler.post(runnable);
	}
	/**
	 * Matches scan results against the typed name str_ssid, not the connected name. Returns 15 for
	 * a null list or no match.
	 */
	public int getCipherType(Context context) {
		wifiManager.startScan();
		List<ScanResult> list = wifiManager.getScanResults();
		if (list == null)
			return 15;
		for (ScanResult scResult : list) {
			if (!TextUtils.isEmpty(scResult.SSID)
					&& scResult.SSID.equals(str_ssid)) {
				capabilities = scResult.capabilities;
				return getSecurityType(capabilities);
			}
		}
		return 15;
	}

	/**
	 * WPA2 tests come before WPA because "WPA2" also contains "WPA". Example:
	 * "[WPA2-PSK-CCMP][ESS]" gives 9, "[WPA2-PSK-TKIP]" gives 8, "[WPA-PSK-TKIP]" gives 6, and
	 * "[ESS]" gives 0.
	 */
	public int getSecurityType(String capabilities) {
		if (capabilities.contains("WPA2") && capabilities.contains("PSK") && capabilities.contains("TKIP")) {
			return 8;
		} else if (capabilities.contains("WPA2") && capabilities.contains("PSK")) {
			return 9;
		} else if (capabilities.contains("WPA") && capabilities.contains("PSK") && capabilities.contains("TKIP")) {
			return 6;
		} else if (capabilities.contains("WPA") && capabilities.contains("PSK")) {
			return 7;
		} else if (capabilities.contains("WEP")) {
			return 5;
		} else {
			return 0;
		}
	}
	
	/**
	 * Null-safe contains: a null string gives false.
	 */
	public static boolean containsString(String string, String ch){
		if(string != null)
			return string.contains(ch);
		else
			return false;
	}
	@Override
	protected void onDestroy() {
	    // Pending posts are removed so the runnable cannot run and touch views after the activity
	    // is gone.
	    if(checkWiFiHandler!=null){
            checkWiFiHandler.removeCallbacks(runnable);
		}
	    
		if(bs_near_router_gif!=null){
			bs_near_router_gif.setPaused(true);
		}
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		// Only a Wi-Fi connection repeats the name and frequency check. Unlike findView, a
		// frequency of 2000 or less leaves the label as it was. Off Wi-Fi, the name field is
		// cleared and the no-Wi-Fi label shown.
		if(isWifi(this)){
			wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			wifissid=wifiInfo.getSSID();
			setValue();
			int frequency=getConnectWiFiValue();
	        if(frequency>5000){
				connect_wifi_signal.setText(getResources().getString(R.string.connect_wifi5));
			}else if(frequency>2000){
				connect_wifi_signal.setText(getResources().getString(R.string.connect_wifi2));
				next_btn.setEnabled(true);
				Drawable drawable=getResources().getDrawable(R.drawable.round_rect);
				next_btn.setBackground(drawable);
			}
		}
		else{
			connect_wifi_signal.setText(getResources().getString(R.string.connect_no_wifi));
			ssid_edit.setText("");
		}
		super.onRestart();
	}
	@Override
	protected void onStop() {
		
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(checkWiFiHandler!=null){
                checkWiFiHandler.removeCallbacks(runnable);
			}
			finish();
			
		}
		// Back is consumed by returning true after finishing; other keys go to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
