/*
 * Shows and changes the PIR motion sensitivity of one battery-camera channel, and can delete that
 * channel and its cached snapshot. On start it resolves the camera object and channel from the
 * intent, registers for callbacks and asks the camera for its parameters. onMsg receives replies
 * and reports on the callback path, keeps only those for this camera's device ID, decodes them and
 * posts them to the handler, and the handler updates views, shows toasts or closes the screen.
 * pirProgress is shared by the popup choices, the camera's reported level and the done button,
 * which sends it.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.CAM_PAIR_INFO;
import com.p2p.MSG_BATTERY_CAM_DEL_CHANNEL_RESP;
import com.p2p.MSG_BATTERY_CAM_GET_PARAM_RESP;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;
import com.p2p.MSG_BATTERY_CAM_SET_PARAM_RESP;

import java.io.File;

import wansview.p2pwificam.client.R;

/**
 * IMsg lets CallbackService deliver camera messages to onMsg, and OnTouchListener lets touches on
 * the surrounding area close the sensitivity popup.
 */
public class BatteryCameraPirSettingActivity extends BaseActivity implements
CallbackService.IMsg ,OnTouchListener
{
	private ImageButton back;
	private ImageButton done = null;
	/**
	 * Index values 0 to 99 select from ms_arrCamObjs, and values of 100 and above select from
	 * ms_batteryCamObjs offset by 100. A missing extra gives -1, which leaves camObj null.
	 */
	public int m_curIndex = 0;
	public CamObj  camObj = null;
	/**
	 * Used for parameter requests, for ignoring replies about other channels, for indexing the
	 * pair info and for naming the channel's snapshot file.
	 */
	public int  nChannel = 0;
	/**
	 * This is the value sent when done is pressed, on a 0 to 100 scale. It starts at 50 and is
	 * replaced by the camera's reported level or by a popup choice.
	 */
	public int pirProgress = 50;
	public TextView pir_alerm_tv_triggerlevel = null;
	public ImageView pir_alerm_img_leveldrop = null;
	/**
	 * Kept in a field so that onTouch and the item handlers can dismiss it. Each tap on the drop
	 * arrow builds a new popup.
	 */
	public PopupWindow triggerLevelPopWindow = null;
	public LinearLayout pir_alarm_sensitive_line = null;
	public Button delpaircamera = null;
	public LinearLayout touchedotherline = null;
	
	/**
	 * Holds the latest pair report, which the handler indexes by channel.
	 */
	private CAM_PAIR_INFO[] cam_pair_infos = null;
	private int batteryCameraIndex = 0;
	private String batteryCameraIP = "";
	private String  batteryCameraMac = "";
	private int batteryCameraStatus = 0;
	private int nBatteryCameraPairNum = 0;
	public int nBatteryCameraPower = 0;
	
	/**
	 * These handler codes are local. The same handler also receives the protocol codes 481 and
	 * 487, which do not overlap with them.
	 */
	public static final int SETTING_PIR_SUCCESS_WHAT = 0;
	public static final int SETTING_PIR_FAIL_WHAT = 1;
	public static final int GETTING_PIR_WHAT = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the camObj checks below, because they depend on it.
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.battery_camera_pir_setting);
		// Registering before the parameter request below means its 483 reply can reach onMsg.
		// onDestroy undoes the registration.
		CallbackService.regIMsg(this);
		
		back = (ImageButton)this.findViewById(R.id.back);
		back.setBackgroundColor(Color.TRANSPARENT);
		done = (ImageButton)this.findViewById(R.id.done);
		done.setBackgroundColor(Color.TRANSPARENT);
		pir_alarm_sensitive_line = (LinearLayout)this.findViewById(R.id.pir_alarm_sensitive_line);
		pir_alerm_tv_triggerlevel = (TextView)this.findViewById(R.id.pir_alerm_tv_triggerlevel);
		pir_alerm_img_leveldrop = (ImageView)this.findViewById(R.id.pir_alerm_img_leveldrop);
		delpaircamera = (Button)this.findViewById(R.id.delpaircamera);
		touchedotherline = (LinearLayout)this.findViewById(R.id.touchedotherline);
		touchedotherline.setOnTouchListener(this);
		// A stored status of 0 hides the sensitivity row. A null camObj leaves the row visible.
		if (camObj != null && camObj.m_batteryCameraObj[nChannel].getBatteryCameraStatus() == 0)
		{
			pir_alarm_sensitive_line.setVisibility(View.GONE);
		}
		else 
		{
			pir_alarm_sensitive_line.setVisibility(View.VISIBLE);
		}
		if (camObj != null)
		{
			// The reply comes back as type 483, and GETTING_PIR_WHAT then sets both the label and
			// pirProgress.
			camObj.getBatteryParam((byte)nChannel);
		}
		
		
		delpaircamera.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				showDelSureDialog();
			}
		});
		
		pir_alerm_img_leveldrop.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LayoutInflater mLayoutInflater = LayoutInflater.from(BatteryCameraPirSettingActivity.this);
				LinearLayout triggerPopwindow = (LinearLayout)mLayoutInflater.inflate(R.layout.piralermtriggerpopwindow,null);
				// The popup is 200 pixels wide and is shifted 110 pixels left of the arrow.
				triggerLevelPopWindow = new PopupWindow(triggerPopwindow,200,LayoutParams.WRAP_CONTENT);
				triggerLevelPopWindow.showAsDropDown(pir_alerm_img_leveldrop, -110, 0);
				TextView trigger_hight = (TextView)triggerPopwindow.findViewById(R.id.trigger_hight);
				TextView trigger_middel = (TextView)triggerPopwindow.findViewById(R.id.trigger_middel);
				TextView trigger_low = (TextView)triggerPopwindow.findViewById(R.id.trigger_low);
				TextView trigger_close = (TextView)triggerPopwindow.findViewById(R.id.trigger_close);
				trigger_hight.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pir_alerm_tv_triggerlevel.setText(getResources().getString(R.string.sensitivity_value_high));
						// The four choices store 90, 50, 20 and 0. Each value falls in the range
						// that GETTING_PIR_WHAT maps back to the same label; for example, 20 lies
						// in 1 to 34, which reads as low.
						pirProgress = 90;
						triggerLevelPopWindow.dismiss();
					}
				});
				trigger_low.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pir_alerm_tv_triggerlevel.setText(getResources().getString(R.string.sensitivity_value_low));
						pirProgress = 20;
						triggerLevelPopWindow.dismiss();
					}
				});
				trigger_middel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pir_alerm_tv_triggerlevel.setText(getResources().getString(R.string.sensitivity_value_middel));
						pirProgress = 50;
						triggerLevelPopWindow.dismiss();
					}
				});
				trigger_close.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pir_alerm_tv_triggerlevel.setText(getResources().getString(R.string.sensitivity_value_close));
						pirProgress = 0;
						triggerLevelPopWindow.dismiss();
					}
				});
			}
		});

		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		done.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{

				if (camObj != null)
				{
					// Only pirProgress varies here, and every other argument is a fixed constant.
					// The answer arrives as type 485: success closes the screen, while failure
					// shows a toast and keeps the screen open for another try.
					camObj.setBatteryParam(nChannel, 0, 0, pirProgress, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 1);
				}
			}
		});
	} 
	/**
	 * For example, a camobj_index of 103 selects ms_batteryCamObjs.get(3), and a battery_channel
	 * that is absent defaults to 0.
	 */
	public void getDataFromOther()
	{
		Intent getDataIntent = this.getIntent();
		m_curIndex = getDataIntent.getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0 && m_curIndex < 100)
		{
			if (IpcamClientActivity.ms_arrCamObjs.size() > 0)
			{
				camObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
			}
		}
		if (m_curIndex >= 100)
		{
			if (IpcamClientActivity.ms_batteryCamObjs.size() > 0)
			{
				camObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
			}
		}
		nChannel = getDataIntent.getIntExtra("battery_channel", 0);
	}
	/**
	 * Confirming deletes the channel on the camera and removes its cached last-frame image, then
	 * always closes the screen. Cancel only dismisses the dialog.
	 */
	public void showDelSureDialog()
	{
		AlertDialog.Builder builder;
		// The two-argument constructor with a theme exists only from Honeycomb (API 11), so older
		// devices use the plain one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			builder = new AlertDialog.Builder(BatteryCameraPirSettingActivity.this);
		}
		else
		{
			builder = new AlertDialog.Builder(BatteryCameraPirSettingActivity.this,AlertDialog.THEME_TRADITIONAL);
		}
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String delPath;
				if(camObj != null)
				{
					// nRet is only logged. The camera's answer arrives separately as message 487.
					int nRet = camObj.delBatteryCamera((byte)nChannel);
					int length = camObj.getnBatteryCameraPairNum();
					String [] Imgpaths = new String[length];
					// Cached frames live in one folder per device ID, with each channel's frame
					// named after its channel number.
					File f = new File(Environment.getExternalStorageDirectory(), "IPcamer/lastFramePic/" + camObj.getDid());
			        if(f.exists()) {
			            Imgpaths= f.list();
			        }
			         delPath = Environment.getExternalStorageDirectory()+"/IPcamer/lastFramePic/"+camObj.getDid()+"/"+  nChannel+".jpg";
			         // A file is deleted only when a listed entry's full path equals delPath; for
			         // example, channel 2 matches the entry "2.jpg".
			         for(int i = 0;i < Imgpaths.length;i++) {
			        	 String curImgFoderPath =  Environment.getExternalStorageDirectory()+"/IPcamer/lastFramePic/"+camObj.getDid()+"/"+Imgpaths[i];
			        	 if(curImgFoderPath.equals(delPath)) {
				        	boolean isdelete =  deleteSnapFile(delPath);
					        System.out.println("delcamera nRet="+nRet +  ",nChannel="+ nChannel+",isdelete="+isdelete);
			        	}
			        }
				}
				finish();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
	/**
	 * Returns true only when the path names an existing regular file and the delete succeeds. A
	 * directory or a missing path returns false without touching anything.
	 */
	public boolean deleteSnapFile(String delPath_) {

	    File file = new File(delPath_);
	    // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
	    if (file.exists() && file.isFile()) {
	        if (file.delete()) {
	        	System.out.println("删除单个文件" + delPath_ + "成功！");
	            return true;
	        } else {
	        	System.out.println("删除单个文件" + delPath_ + "失败！");
	            return false;
	        }
	    } else {
	    	System.out.println("删除单个文件失败：" + delPath_ + "不存在！");
	        return false;
	    }

	}
	
	 /**
	  * The no-argument Handler binds to the looper of the thread that creates the activity, so
	  * view updates happen there rather than on the callback path in onMsg.
	  */
	 Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				int what = msg.what;
				switch (what)
				{
					case 481: // battery camera pair info report
					{					
						cam_pair_infos = (CAM_PAIR_INFO [])msg.obj;
						nBatteryCameraPairNum = msg.arg1;
						IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
						// An offline flag of 0 hides the sensitivity row, using the same rule as
						// the status check in onCreate.
						if (cam_pair_infos[nChannel].getCamOnline() == 0)
						{
							pir_alarm_sensitive_line.setVisibility(View.GONE);
						}
						else 
						{
							pir_alarm_sensitive_line.setVisibility(View.VISIBLE);
						}
					}
					break;
					case 487: // battery camera channel deleted
					{
						int nResult = msg.arg1;
						int nChannelIndex = msg.arg2;
						IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
						// A result of 0 means success. Both toasts begin with the channel number
						// taken from the reply.
						if (nResult == 0)
						{
							Toast toast = Toast.makeText(BatteryCameraPirSettingActivity.this.getApplicationContext(),
									nChannelIndex + BatteryCameraPirSettingActivity.this
											.getResources().getString(R.string.channel)
											+ BatteryCameraPirSettingActivity.this
													.getResources().getString(R.string.delect_sucss),
									Toast.LENGTH_LONG);
							toast.show();
						}
						else 
						{
							Toast toast = Toast.makeText(BatteryCameraPirSettingActivity.this.getApplicationContext(),
									nChannelIndex + BatteryCameraPirSettingActivity.this
											.getResources().getString(R.string.channel)
											+ BatteryCameraPirSettingActivity.this
													.getResources().getString(R.string.batter_other_setting_fail),
									Toast.LENGTH_LONG);
							toast.show();
						}		
					}
					break;
					case SETTING_PIR_SUCCESS_WHAT:
					{
						Toast toast = Toast.makeText(BatteryCameraPirSettingActivity.this.getApplicationContext(), BatteryCameraPirSettingActivity.this.getResources().getString(R.string.batter_other_setting_success), Toast.LENGTH_LONG);
						toast.show();
						// Only a successful save closes the screen.
						finish();
					}
					break;
					case SETTING_PIR_FAIL_WHAT:
					{
						Toast toast = Toast.makeText(BatteryCameraPirSettingActivity.this.getApplicationContext(), BatteryCameraPirSettingActivity.this.getResources().getString(R.string.batter_other_setting_fail), Toast.LENGTH_LONG);
						toast.show();
					}
					break;
					
					case GETTING_PIR_WHAT:
					{
						int progress = msg.arg1;
						System.out.println("progress="+progress);
						// Replies about other channels are dropped, so their level never
						// overwrites this screen's label or pirProgress.
						if (msg.arg2 != nChannel)
						{
							break;
						}
						pirProgress = progress; // done keeps the camera's level unless another is picked
						// The ranges are 0 for closed, 1 to 34 for low, 35 to 69 for middle and 70
						// to 100 for high. For example, 40 shows middle. Values outside 0 to 100
						// leave the label unchanged.
						if (progress == 0)
						{
							pir_alerm_tv_triggerlevel.setText(getResources().getString(R.string.sensitivity_value_close));
						}
						else if (progress > 0 && progress < 35)
						{
							pir_alerm_tv_triggerlevel.setText(getResources().getString(R.string.sensitivity_value_low));
						}
						else if (progress >= 35 && progress < 70)
						{
							pir_alerm_tv_triggerlevel.setText(getResources().getString(R.string.sensitivity_value_middel));
						}
						else if (progress >= 70 && progress <=100)
						{
							pir_alerm_tv_triggerlevel.setText(getResources().getString(R.string.sensitivity_value_high));
						}
					}
				}
				
				super.handleMessage(msg);
			}
		};
	
	@Override
	public void onMsg(String did, int msgType, byte[] param, int len, int extra) {
		if (did != null)
		{
			if (camObj == null || camObj.getDid().equals(did) == false)
			{
				return;
			}
		}
		else
		{
			return;
		}
		// set param response
		if (msgType == 485)
		{
			
			MSG_BATTERY_CAM_SET_PARAM_RESP msg_BATTERY_CAM_SET_PARAM_RESP = new MSG_BATTERY_CAM_SET_PARAM_RESP(param);
			if (msg_BATTERY_CAM_SET_PARAM_RESP.getByt_nResult() == 0)
			{
				handler.sendEmptyMessage(SETTING_PIR_SUCCESS_WHAT);
			}
			else
			{
				handler.sendEmptyMessage(SETTING_PIR_FAIL_WHAT);
			}
		}
		// get param response
		if (msgType == 483)
		{
			MSG_BATTERY_CAM_GET_PARAM_RESP msg_BATTERY_CAM_GET_PARAM_RESP = new MSG_BATTERY_CAM_GET_PARAM_RESP(param);
			int nSensitity = msg_BATTERY_CAM_GET_PARAM_RESP.getByt_Cam_Pir_nPirSensitivity();
			int nChannelIndex = msg_BATTERY_CAM_GET_PARAM_RESP.getByt_nChannelCam();
			Message message = new Message();
			message.arg1 = nSensitity;
			message.arg2 = nChannelIndex;
			message.what = GETTING_PIR_WHAT; 
			handler.sendMessage(message);
		}
		// delete channel response
		if (msgType == 487)
		{
			MSG_BATTERY_CAM_DEL_CHANNEL_RESP msg_BATTERY_CAM_DEL_CHANNEL_RESP = new MSG_BATTERY_CAM_DEL_CHANNEL_RESP(param);
			int nChannelIndex = msg_BATTERY_CAM_DEL_CHANNEL_RESP.getByt_nChannelCam();
			int nResult = msg_BATTERY_CAM_DEL_CHANNEL_RESP.getByt_nResult();
			Message msg = new Message();
			msg.what = msgType;
			msg.arg1 = nResult;
			msg.arg2 = nChannelIndex;
			handler.sendMessage(msg);
		}
		// pair info report
		if (msgType == 481)
		{			
			// The fields are also assigned here, before the handler assigns them again from the
			// message.
			MSG_BATTERY_CAM_PAIR_INFO_REPORT msg_BATTERY_CAM_PAIR_INFO_REPORT = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(param);
			nBatteryCameraPairNum = msg_BATTERY_CAM_PAIR_INFO_REPORT.getnPairNum();
			cam_pair_infos = msg_BATTERY_CAM_PAIR_INFO_REPORT.getStCameraPairInfo();
			Message msg = new Message();
			msg.what = msgType;
			msg.arg1 = nBatteryCameraPairNum;
			msg.obj = cam_pair_infos;
			handler.sendMessage(msg);
		}
	}
	@Override
	protected void onDestroy()
	{	
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The hardware back key goes through the on-screen back button, so both ways out
			// behave the same.
			back.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if ( triggerLevelPopWindow!= null)
		{
			if (triggerLevelPopWindow.isShowing())
			{
				triggerLevelPopWindow.dismiss();
			}
		}
		// Returning false leaves the touch unconsumed, so it is still handled normally after the
		// popup closes.
		return false;
	}
}
