/*
 * Shows the settings menu for one camera, chosen by the "camobj_index" extra, and opens a
 * sub-screen for each entry with that same index passed on. onCreate resolves the camera first,
 * then builds the item lists, then finds the views, and only then attaches adapters. Four lists
 * are shown: the main settings, device info, maintenance, and push settings. Back-button presses
 * and a "myback" broadcast both close the screen, and the broadcast also opens MainActivity.
 */
package obvarex.p2pwificam.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.DeviceInfoAdapter;
import obvarex.p2pipcam.adapter.SettingListAdapter;

import java.util.ArrayList;
import java.util.List;

import wansview.p2pwificam.client.R;

/**
 * 设置相关
 */
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static String sFWDProductType = "";
    public static final String SHARE_TYPE = "share_type";
	private ListView mListView = null;
	
	private List<String> listItems = null;
	private ListView info_list_view;			//设备信息列表
    private List<String> infolistItems;			//设备信息列表数据

	/**
	 * Values match positions in listItems as initData fills it (0 WiFi, 1 users, 2 time, 3 SD
	 * card, 4 other), so onItemClick can switch on the tapped position; OSD and OTHER share 4.
	 */
	private final int WIFI = 0;
	private final int USER = 1;
	private final int DATETIME = 2;
	public final int DEVICE_INFO = 7;
	public final int REBOOT_DEVICE = 6;
	private final int SDCard = 3;
	private final int OSD = 4;
	private final int OTHER = 4;
	private final int MAINTENANCE = 6;

	private TextView tvCameraName = null;
	private ImageButton btnBack = null;
    private MyBackBrod myBackBrod = null;
    public String infoListView = "";
    /**
     * Encoded camera index, -1 when the extra is absent; values of 100 and up select a battery
     * camera.
     */
    private int m_curIndex = -1;
	/**
	 * Stays null when the index matches no list, and every reader checks for that.
	 */
	private CamObj m_curCamObj = null;
	private String m_strFilePlayback = null;
	private ListView rebootlistview;
	private List<String> rebootlistitem;
	
	private ListView pushlistview;
	private LinearLayout pushLinearlayout;
	private List<String> pushItems;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before initData, which reads m_curCamObj to decide whether the device info
		// entry is shown.
		getDataFromOther();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		initData();
		// findView also looks up rebootlistview, so it must run before the reboot adapter is set
		// below.
		findView();

		SettingListAdapter listAdapter = new SettingListAdapter(
				SettingActivity.this, listItems);
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(this);
		
		tvCameraName.setText(getResources().getString(R.string.setting));
		
		DeviceInfoAdapter infoadapter = new DeviceInfoAdapter(SettingActivity.this, infolistItems);
		info_list_view.setAdapter(infoadapter);
		
		DeviceInfoAdapter rebootadapter = new DeviceInfoAdapter(SettingActivity.this, rebootlistitem);
		rebootlistview.setAdapter(rebootadapter);
		
	}
	
    @Override
    protected void onStart()
    {
        super.onStart();
        // Registers at most once for the activity's lifetime; onDestroy unregisters it.
        if (myBackBrod == null) {
            myBackBrod = new MyBackBrod();
            IntentFilter filter = new IntentFilter();
            filter.addAction("myback");
            // Only senders holding the app's broadcast permission can trigger MyBackBrod.
            registerReceiver(myBackBrod, filter, FmallApplication.BROADCAST_PERMISSION, null);
        }
    }
	
	
	private void getDataFromOther() 
	{
		Intent intent = getIntent();
		// Missing extra yields -1, which matches neither branch below, leaving m_curCamObj null.
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		// Indices from 100 up address the battery list with the offset removed, e.g. 103 reads
		// ms_batteryCamObjs.get(3).
		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
		}
	}
	

	private void initData() {
		listItems = new ArrayList<String>();
		Resources res = getResources();
		listItems.add(res.getString(R.string.setting_wifi));
		listItems.add(res.getString(R.string.user_manager));
		listItems.add(res.getString(R.string.setting_time));
		listItems.add(res.getString(R.string.setting_sdcard));
		listItems.add(res.getString(R.string.other_setting));

		infolistItems = new ArrayList<String>();
		rebootlistitem = new ArrayList<String>();
		// Empty when no camera was resolved, which is not "L", so the device info entry is still
		// added.
		String strProductSeries = "";
		if (m_curCamObj != null) {
			strProductSeries = m_curCamObj.getProductSeriesStr();
		}
		rebootlistitem.add(res.getString(R.string.device_maintenance));
		// Cameras whose product series is "L" get an empty device info list, so that section shows
		// no rows.
		if(!strProductSeries.equals("L")){ 
		    infolistItems.add(res.getString(R.string.device_info));
		}
	}

	private void findView() {
		mListView = (ListView) findViewById(R.id.settinglist);
		info_list_view = (ListView) findViewById(R.id.infolistview);
		tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);
		
		btnBack = (ImageButton) findViewById(R.id.back);
		btnBack.setBackgroundColor(Color.TRANSPARENT);
		// Finishes with the slide-out animation; onKeyDown reuses this listener for the hardware
		// back key.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
				SettingActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		
		
		info_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(SettingActivity.this, DeviceInfoActivity.class);
					// Passes the raw encoded index, so the child screen applies the same
					// battery-camera offset rule.
					intent.putExtra("camobj_index", m_curIndex);
					startActivity(intent);
					SettingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		rebootlistview = (ListView) findViewById(R.id.rebootlistview);
		rebootlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
    			Intent intent = new Intent(SettingActivity.this, MaintenanceActivity.class);
    			intent.putExtra("camobj_index", m_curIndex);
    			startActivity(intent);
    			SettingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			
			}
			
		});
		
		
		pushLinearlayout = (LinearLayout) findViewById(R.id.pushlinearlayout);
		pushlistview = (ListView)  findViewById(R.id.pushlistview);
		pushItems = new ArrayList<String>();
		pushItems.add(getResources().getString(R.string.push_setting));
		DeviceInfoAdapter adapter = new DeviceInfoAdapter(SettingActivity.this, pushItems);
		pushlistview.setAdapter(adapter);
		// Built here rather than in initData because its list and adapter depend only on
		// resources, not on the camera.
		pushlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Reads the camera's current push setting and prints it before the push screen
				// opens.
				if(m_curCamObj != null){
					int push_info = m_curCamObj.get_push_info();
					System.out.println("get_push_info="+push_info);
				}
					// Opens without the slide transition used by the other entries.
					Intent intent = new Intent(SettingActivity.this, PushSettingActivity.class);
					intent.putExtra("camobj_index", m_curIndex);
					startActivity(intent);
			}

		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = null;
		// Position comes straight from the adapter, so this switch relies on listItems keeping the
		// order set in initData.
		switch (position) {
		case WIFI:
			intent = new Intent(SettingActivity.this, SettingWifiActivity.class);
			intent.putExtra("camobj_index", m_curIndex);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case USER:
			intent = new Intent(SettingActivity.this, UserListActivity.class);
			intent.putExtra("camobj_index", m_curIndex);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case DATETIME:
			intent = new Intent(SettingActivity.this,
					SettingDateActivity.class);
			intent.putExtra("camobj_index", m_curIndex);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case SDCard:
			intent = new Intent(SettingActivity.this,
					SettingSDCardActivity.class);
			intent.putExtra("camobj_index", m_curIndex);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		// Position 4 is the "other settings" row and opens OtherSettingActivity.
		case OSD:
			intent = new Intent(SettingActivity.this,
					OtherSettingActivity.class);
			intent.putExtra("camobj_index", m_curIndex);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// Any position beyond the five items does nothing.
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		this.finish();
		this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key follows the same path as the on-screen back button, so both close the screen
		// the same way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btnBack.performClick();
			// Returning true consumes the key so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
		// listItems is cleared and dropped after super.onDestroy; the other lists are left as they
		// are.
		listItems.clear();
		listItems = null;
        // Unregisters only if onStart registered, since unregistering an unknown receiver throws.
        if (myBackBrod != null)
            unregisterReceiver(myBackBrod);
	}
	
    /**
     * 广播处理
     */
    class MyBackBrod extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Any other action reaching this receiver is ignored.
            if ("myback".equals(action)) {
            	// Opens MainActivity, then finishes this screen with the reverse slide animation.
            	Intent in = new Intent(SettingActivity.this,MainActivity.class);
    			startActivity(in);
    			SettingActivity.this.finish();
                SettingActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
    		}
        }
    }
}
