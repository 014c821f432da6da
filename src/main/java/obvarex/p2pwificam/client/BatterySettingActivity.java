/*
 * Shows a settings screen for one base station, chosen by an index passed in the launching intent,
 * with six entries that each open another settings screen carrying the same index. onCreate first
 * registers for SDK callbacks and resolves the camera object, then builds the list and binds the
 * header views. While resolving the camera it also asks the device for its current Wi-Fi. The
 * reply comes back through onMsg, which passes the SSID to mHandler so the label is set on the UI
 * thread. A receiver registered in onStart returns to the main screen on a "myback" broadcast, and
 * onDestroy undoes both registrations.
 */
package obvarex.p2pwificam.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CURRENT_WIFI_RESP;

import obvarex.p2pipcam.adapter.BatterySettingListAdapter;

import java.util.ArrayList;
import java.util.List;

import wansview.p2pwificam.client.R;

public class BatterySettingActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, com.example.samplesep2p_appsdk.CallbackService.IMsg {

    private ListView mListView = null;
	private List<String> listItems;
	/**
	 * List positions; they must match the order in which initData adds the labels and the order of
	 * the icons array, or a tap opens the wrong screen.
	 */
	private final int USER = 0;
	private final int SDCard = 1;
	private final int DATETIME = 2;
	private final int DEVICEPROCTED = 3;
	private final int PUSHSETTING = 4;
	private final int ABOUTBS = 5;
	private ImageButton btnBack=null;
	private ImageView more_information_img=null;

	/**
	 * -1 means no camera; values 0 to 99 index ms_arrCamObjs, and 100 and up index
	 * ms_batteryCamObjs after subtracting 100.
	 */
	private int m_curIndex=-1; 
	private CamObj m_curCamObj=null;
    private String baseStationName="";
    private TextView bs_name_txt=null;
    /**
     * Stays 0 unless the index is 100 or more, so plain cameras show a count of 0.
     */
    private int batteryCameraTotalNum=0;
    private TextView alread_connected_camera_num_txt=null;
    public String ssid="";// 获取当前Wifi的名称  
    public TextView bs_wifi_txt=null,bs_status_txt=null;

    
    /**
     * Null until the first onStart; being non-null afterwards prevents a second registration when
     * onStart runs again.
     */
    public MyBackBroad myBackBroad=null;



	@Override
	public void 
	onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered before getDataFromOther, because that method sends the Wi-Fi request whose
        // reply must find this listener in onMsg.
        CallbackService.regIMsg(BatterySettingActivity.this);
		// Must run before initData and findView, since both read m_curCamObj and findView shows
		// the name and pair count set here.
		getDataFromOther();
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.base_station_setting);
		// initData fills listItems and findView sets mListView; the adapter below needs both.
		BatterySettingActivity.this.initData();
		BatterySettingActivity.this.findView();

		BatterySettingListAdapter adapter = new BatterySettingListAdapter(this,
				listItems, icons);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		
	}

    @Override
    protected void onStart() {
        // Only senders holding FmallApplication.BROADCAST_PERMISSION can reach this receiver.
        if ( myBackBroad == null ) {
            myBackBroad=new MyBackBroad ();
            IntentFilter filter=new IntentFilter();
            filter.addAction("myback");
            registerReceiver(myBackBroad, filter, FmallApplication.BROADCAST_PERMISSION, null);
        }
        super.onStart();
    }

    private void getDataFromOther() {
        Intent intent=getIntent();
        m_curIndex= intent.getIntExtra("camobj_index", -1);
        // An index outside 0 to 99, or past the end of the list, leaves m_curCamObj null.
        if ((m_curIndex>=0)&&(m_curIndex<100)&&IpcamClientActivity.ms_arrCamObjs.size() > m_curIndex) {
            m_curCamObj=IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
        }
        // indices from 100 up refer to battery cameras / base stations
        if ((m_curIndex>=100) && (IpcamClientActivity.ms_batteryCamObjs.size() > m_curIndex-100) ) {
            // For example, index 103 selects battery entry 3, which needs at least four entries in
            // the list.
            m_curCamObj=IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex-100);
            baseStationName= m_curCamObj.getName();
            batteryCameraTotalNum=m_curCamObj.getnBatteryCameraPairNum();

            // request the current Wi-Fi; the answer arrives in onMsg
            m_curCamObj.getCurrentwifi();
        }

    }

	private void initData() {

		listItems = new ArrayList<String>();

		Resources resources = this.getResources();
		listItems.add(resources.getString(R.string.setting_user));
		listItems.add(resources.getString(R.string.bs_tf_record_setting));
		listItems.add(resources.getString(R.string.setting_time));
		listItems.add(resources.getString(R.string.device_maintenance));
        listItems.add(getResources().getString(R.string.push_setting));
		listItems.add(resources.getString(R.string.bs_about_information));
        if (  m_curCamObj!=null) {
            m_curCamObj.getProductSeriesStr();
        }
	}

	private void findView() {

        mListView = (ListView) findViewById(R.id.settinglist);
        more_information_img = (ImageView) findViewById(R.id.more_information_img);

		btnBack = (ImageButton) this.findViewById(R.id.back);
		btnBack.setBackgroundColor(Color.TRANSPARENT);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                BatterySettingActivity.this.finish();
                BatterySettingActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
        // Opens the device info screen with the same raw index, including the offset of 100 for
        // base stations.
        more_information_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent nIntent = new Intent(BatterySettingActivity.this,
                        DeviceInfoActivity.class);
                nIntent.putExtra("camobj_index", m_curIndex);
                startActivity(nIntent);
                BatterySettingActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);

            }
        });
        bs_name_txt = (TextView) this.findViewById(R.id.bs_name_txt);
        bs_name_txt.setText(baseStationName);

        alread_connected_camera_num_txt= (TextView) this.findViewById(R.id.alread_connected_camera_num_txt);
        // Concatenating with an empty string makes a String; passing the int directly would call
        // setText(int), which treats the number as a resource id.
        alread_connected_camera_num_txt.setText(""+batteryCameraTotalNum);
        bs_wifi_txt=(TextView) this.findViewById(R.id.bs_wifi_txt);
        bs_status_txt=(TextView) this.findViewById(R.id.bs_status_txt);
        // -1 matches no case, so a missing camera shows the default connecting text.
        int status = m_curCamObj != null ? m_curCamObj.getStatus() : -1;
        String statusTxt = this.getResources().getString(
                R.string.pppp_status_connecting);
        // Codes 0 to 2 all map to connecting; 9 and any unlisted code keep the default, also
        // connecting.
        switch (status) {
            case 0:
                statusTxt = this.getResources().getString(
                        R.string.pppp_status_connecting);
                break;
            case 1:
                statusTxt = this.getResources().getString(
                        R.string.pppp_status_connecting);
                break;
            case 2:
                statusTxt = this.getResources().getString(
                        R.string.pppp_status_connecting);
                break;
            case 3:
                statusTxt = this.getResources().getString(
                        R.string.pppp_status_connect_failed);
                break;
            case 4:
                statusTxt = this.getResources().getString(
                        R.string.pppp_status_disconnect);
                break;
            case 5:
                statusTxt = this.getResources().getString(
                        R.string.pppp_status_invalid_id);
                break;
            case 6:
                statusTxt = this.getResources().getString(
                        R.string.device_not_on_line);
                break;
            case 7:
                statusTxt = this.getResources().getString(
                        R.string.pppp_status_connect_timeout);
                break;
            case 8:
                statusTxt = this.getResources().getString(
                        R.string.pppp_status_connect_log_errer);
                break;

            case 10:
                statusTxt = this.getResources().getString(
                        R.string.pppp_status_exceedmaxuser);
                break;
            case 11:
                statusTxt = this.getResources().getString(
                        R.string.pppp_status_online);
                break;


        }
        bs_status_txt.setText(statusTxt);

    }

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there. Only
	 * WHAT_WIFI_PARAMS is handled, and obj must be a String.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( msg.what == WHAT_WIFI_PARAMS ) {
				String ws=(String) msg.obj;
					bs_wifi_txt.setText(ws);
			}
			super.handleMessage(msg);
		}

	};

	public static final int WHAT_WIFI_PARAMS = 1;


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = null;

        // position is the tapped row index; each case starts its target screen with the raw index
        // so it can resolve the same camera.
        switch (position) {
            case USER:
                intent = new Intent(this, UserListActivity.class);
                intent.putExtra("camobj_index", m_curIndex);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,

                        R.anim.out_to_left);

                break;
            case SDCard:
                intent = new Intent(this, BaseStationTFRecordActivity.class);
                intent.putExtra("camobj_index", m_curIndex);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,

                        R.anim.out_to_left);

                break;
            case DATETIME:
                intent = new Intent(this, SettingDateActivity.class);
                intent.putExtra("camobj_index", m_curIndex);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,

                        R.anim.out_to_left);
                break;
            case DEVICEPROCTED:
                intent = new Intent(this, MaintenanceActivity.class);
                intent.putExtra("camobj_index", m_curIndex);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,

                        R.anim.out_to_left);
                break;
            case PUSHSETTING:// 消息推送
                // Asks the device for its push settings before opening that screen; the return
                // value is only printed.
                if(m_curCamObj!=null){
                    int results=m_curCamObj.get_push_info();
                    System.out.println("get_push_info="+results);
                }
                intent = new Intent(this, PushSettingActivity.class);
                intent.putExtra("camobj_index", m_curIndex);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                break;
            case ABOUTBS:
                intent = new Intent(this, BaseStationAboutActivity.class);
                intent.putExtra("camobj_index", m_curIndex);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,

                        R.anim.out_to_left);

                break;


            default:
                break;
        }

    }


	/**
	 * One icon per list entry, in the same order as listItems; the adapter receives both lists
	 * side by side.
	 */
	int[] icons = new int[] {
			 R.drawable.user_setting,//设备用户管理
			 R.drawable.tf_setting,//TF卡管理
			 R.drawable.time_setting,//设置时间
			 R.drawable.music_setting,//电池设备维护
			 R.drawable.device_protected_setting,//消息推送
			 R.drawable.more_setting, //关于
			 };

	@Override
	public void onClick(View v) {

		this.finish();
		this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);

	}

	/**
	 * Routes the back key through the back button, so the same finish and slide animation apply;
	 * returning true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btnBack.performClick();
			return true; 
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes this listener, so later SDK callbacks no longer reach a destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
        CallbackService.unregIMsg(BatterySettingActivity.this);
		listItems.clear();
		listItems = null;
		// Unregisters only if onStart registered the receiver; unregistering one that was never
		// registered throws.
		if ( myBackBroad != null ) {
			this.unregisterReceiver(myBackBroad);
		}
	}

@Override
public void onMsg(String did, int type, byte[] data, int len, int extra) {

                    // Only type 305 from the device shown here is handled; other types and other
                    // device ids are ignored.
                    if ( type == 305 && m_curCamObj != null && m_curCamObj.getDid().equals(did)) {
                // Parses the raw reply bytes; getChSSID then gives the network name.
                MSG_GET_CURRENT_WIFI_RESP msg_get_current_wifi_resp = new  MSG_GET_CURRENT_WIFI_RESP(data);
        ssid = msg_get_current_wifi_resp.getChSSID();// 获取当前Wifi的名称
				Message msg=new Message();
                msg.what=BatterySettingActivity.WHAT_WIFI_PARAMS;
                msg.obj=ssid;
                // The label is not set here; the SSID goes through the handler so the view is
                // changed on the UI thread.
                mHandler.sendMessage(msg);


		}




	}


	/**
	 * An inner class, so it can start activities from, and finish, the enclosing screen.
	 */
	class 
	MyBackBroad extends BroadcastReceiver {

		@Override
		public void 
		onReceive(
				Context context, 
				Intent intent
				) {
			String action = intent.getAction();
			// Opens the main screen first, then closes this one with the same slide animation as
			// the back button.
			if ("myback".equals(action)) {
				Intent nIntent = new Intent (BatterySettingActivity.this, MainActivity.class);
				BatterySettingActivity.this.startActivity(nIntent);
				BatterySettingActivity.this.finish();
				BatterySettingActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		}

	}
	

}
