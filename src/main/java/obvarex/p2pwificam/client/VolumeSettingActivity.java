/*
 * Shows a camera's microphone and speaker volume and lets the user change them. onCreate resolves
 * the camera from the intent index and then inflates the layout; findView wires each seek bar to
 * mirror its progress into an edit field, registers for CallbackService messages and requests the
 * current camera parameters. onMsg turns replies for this camera into Message codes on mHandler,
 * which updates the fields and bars or shows a toast. The OK button range-checks both values and
 * sends them in two separate setCameraParam calls; back and onDestroy unregister the callback.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

import wansview.p2pwificam.client.R;

public class VolumeSettingActivity extends BaseActivity implements CallbackService.IMsg
{
	/**
	 * Message.what codes that carry results from onMsg to mHandler.
	 */
	public static final int SUCCESS = 7;
	public static final int FAIL = 8;
	public static final int GET_PARAM = 9;
	
	/**
	 * Filled by onMsg from a parameter response just before GET_PARAM is posted; the handler reads
	 * the two volume values.
	 */
	public int bHasMICVolume;
	public int nMICVolume;
	public int nSpeakerVolume;
	
	public ImageButton ok_btn ;
	public ImageButton cancel_btn = null ;
	public EditText speaker_volume_edit;
	public EditText mic_volume_edit = null ;
	public SeekBar mic_volume_bar;
	public SeekBar speaker_volume_bar;
	public String str_speaker_volume;
	public String str_mic_volume = "";
	/**
	 * Stays -1 when the intent carries no "camobj_index", and then no camera is resolved.
	 */
	public int m_curIndex;
	public CamObj m_curCamObj = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which it precedes; getDataFromOther also runs before
		// findView so m_curCamObj is set when findView requests parameters.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getDataFromOther();
		setContentView(R.layout.volume_setting);
		findView();
	}
	
	
	
	
	public void findView()
	{
		ok_btn = (ImageButton)findViewById(R.id.volume_setting_ok);
		ok_btn.setBackgroundColor(Color.TRANSPARENT);
		cancel_btn = (ImageButton)findViewById(R.id.volume_setting_cancel);
		cancel_btn.setBackgroundColor(Color.TRANSPARENT);
		
		
		
		speaker_volume_edit = (EditText) this.findViewById(R.id.speaker_volume_edit);           // 扬声器音量
		mic_volume_edit = (EditText) findViewById(R.id.mic_volume_edit);                        // 麦克风音量
		mic_volume_bar = (SeekBar)this.findViewById(R.id.mic_volume_bar);                // 麦克风音量进度条
	    speaker_volume_bar = (SeekBar)this.findViewById(R.id.speaker_volume_bar);        // 扬声器音量进度条
		
		
		
		
		// Progress is copied into the edit field whether or not the user moved the bar, so
		// setProgress calls from mHandler also refresh the text.
		mic_volume_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				mic_volume_edit.setText(""+progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

		});
		speaker_volume_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	     
		{
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				speaker_volume_edit.setText(""+progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

		});
		
		
		
		// Registered before getCameraParam so the reply can reach onMsg.
		CallbackService.regIMsg(this);
		
		// With no resolved camera no request is sent, and the fields keep their layout defaults.
		if(m_curCamObj!=null)
		{
			m_curCamObj.getCameraParam();
		}
	
		

		ok_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				str_speaker_volume = speaker_volume_edit.getText().toString().trim();
				str_mic_volume = mic_volume_edit.getText().toString().trim();
				
				// An empty field leaves 0, which fails the range check below, so blank input is
				// rejected with a toast.
				int mic_volume = 0;
				int speaker_volume = 0;
				if (!"".equals(str_mic_volume) && str_mic_volume != null)
				{
					mic_volume = Integer.parseInt(str_mic_volume);
				}
				if (!"".equals(str_speaker_volume) && str_speaker_volume != null)
				{
					speaker_volume = Integer.parseInt(str_speaker_volume);
				}
				// Both values must lie in 1..100 inclusive; for example 0 or 101 shows the toast
				// and keeps the activity open.
				if ((mic_volume<1)||(mic_volume>100))
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.range_other_settin), Toast.LENGTH_LONG).show();
					return;
				}
				if ((speaker_volume<1)||(speaker_volume>100))
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.range_other_settin), Toast.LENGTH_LONG).show();
					return;
				}
				
				// Each call carries one value in its own argument slot with its own last argument:
				// 0x0400 with the mic volume in the ninth slot, 0x0800 with the speaker volume in
				// the tenth, and all other arguments zero.
				m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, 0, 0, mic_volume, 0, 0x0400);
				m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, 0, 0, 0, speaker_volume, 0x0800);
				
				// Finishes right after sending, without waiting for the set response.
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}

		});

		cancel_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
	}
	public void getDataFromOther()
	{
		Intent intent = this.getIntent();
		// Example: 5 selects ms_arrCamObjs.get(5), and 102 selects ms_batteryCamObjs.get(2).
		m_curIndex=intent.getIntExtra("camobj_index", -1);
		if (m_curIndex >=0 && m_curIndex<100 && IpcamClientActivity.ms_arrCamObjs.size() >0 )
		{
			m_curCamObj=IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		// indices from 100 up refer to the battery camera list
		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() >0)
		{
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex-100);
		}
	}
	@Override
	public void onMsg(String did,int msgType, byte[] param, int len, int arg0)
	{
		// Messages for other cameras, matched by did, are ignored.
		if (did != null && m_curCamObj.getDid().equals(did))
		{
			if(msgType == 291)
			{
				System.out.println("OtherActivity setcameraresp pMsg:"+param[0]);
				
				// A zero first byte means success; any other value posts FAIL.
				if(param[0] == 0)
				{
					Message msg = new Message();
					msg.what = SUCCESS;
					mHandler.sendMessage(msg);
				}
				else
				{
					Message msg = new Message();
					msg.what = FAIL;
					mHandler.sendMessage(msg);
				}
			}else if(msgType == 289)
			{
				//从设备获得声音参数
				MSG_GET_CAMERA_PARAM_RESP resp = new MSG_GET_CAMERA_PARAM_RESP(param);
				
				// Stored in fields because mHandler reads them later, after the message is
				// delivered.
				bHasMICVolume = resp.getByt_HasMIC_SPKVolume();	
				nMICVolume = resp.getByt_nMICVolume();
				nSpeakerVolume = resp.getByt_nSPKVolume();
				System.out.println("OtherActivity bHasMICVolume:"+bHasMICVolume+"-nMICVolume:"+nMICVolume+"-nSpeakerVolume:"+nSpeakerVolume);
				Message msg = new Message();
				msg.what = GET_PARAM;
				mHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Created during construction on the activity's thread, so the UI updates below run on that
	 * thread's looper.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case FAIL:
				showToast(getResources().getString(R.string.volume_setting_fail) );
				break;
			case SUCCESS:
				showToast(getResources().getString(R.string.volume_setting_success) );
				break;
			case GET_PARAM:
				speaker_volume_edit.setText(""+nSpeakerVolume);
				mic_volume_edit.setText(""+nMICVolume);
				// setProgress also fires the bar listeners, which rewrite the edit fields with the
				// same number.
				mic_volume_bar.setProgress(nMICVolume);
				speaker_volume_bar.setProgress(nSpeakerVolume);
				break;
			}
		}

	};
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Unregisters before performClick finishes the activity, so no further callbacks
			// arrive while it closes.
			CallbackService.unregIMsg(this);
			cancel_btn.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	protected void onDestroy()
	{
		super.onDestroy();
		// Also unregisters when the activity ends by any path other than the back key.
		CallbackService.unregIMsg(this);
		
	}

}
