/*
 * Shows a camera's SD card capacity and status, lets the user edit its recording settings, and can
 * format the card. On start it registers for camera callbacks and asks the camera for SD card
 * info. onMsg copies the reply into sdcardBean and posts PARAMS to the handler, which fills the
 * screen and builds the record-channel popup. Checkbox and text edits write into the same bean,
 * and the OK button sends the bean's values back to the camera. Formatting sends the command,
 * waits sixty seconds in GetDataTask, asks for the info again and closes the screen.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CallbackService.IMsg;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_SDCARD_REC_PARAM_RESP;

import obvarex.p2pipcam.bean.SdcardBean;

import wansview.p2pwificam.client.R;

public class SettingSDCardActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener, IMsg, OnTouchListener {
	private TextView tvSdTotal = null;
	private TextView tvSdRemain = null;
	private TextView tvSdStatus = null;
	private CheckBox cbxConverage = null;
	private EditText editRecordLength = null;
	private CheckBox cbxRecordTime = null;
	private ImageButton btnBack = null, btnOk = null;
	private ProgressDialog progressDialog = null;
	private boolean successFlag = false;
	
	/**
	 * What codes the handler switches on: onMsg posts FAILED or SUCCESS for a set-reply and PARAMS
	 * once the parameters have been stored in sdcardBean.
	 */
	private final int FAILED = 0;
	private final int SUCCESS = 1;
	private final int PARAMS = 2;

	private  int record_sd_status; // SD卡是否存在
	private  int sdtotal;   // SD卡总容量
	private  int sdfree; // SD卡剩余容量
	private  int record_time_enable;  // 定时录像是否使能
	private  int record_timer;      // 定时录像长度
	private  int record_cover_enable; //sd卡录像是否覆盖：
	private  int nTotalChnRecordWhenGetting; //获取录像参数时总通道数
	private  int nCurChnRecording = 0; //当前录像通道
	
	
	private Button btnFormatSdCard = null;
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	private ProgressDialog dialog = null;
	private SdcardBean sdcardBean= null;
	private RelativeLayout relay_record_channel = null;
	private ImageButton sdcard_record_channel_imagebtn = null;
	/**
	 * Indexed by the resolution byte the camera reports per channel, so a byte of 2 labels its
	 * channel "480P".
	 */
	private static String[]	gs_strResName = new String[] { "120P", "240P", "480P", "360P", "720P", "960P", "1080P", "1296P"	} ;
	public byte[] VideoReso = new byte[7];
	private EditText edit_record_channel = null;
	/**
	 * Default popup labels in "number,resolution" form; they are replaced when the camera reports
	 * two or three record channels, and setSDCardSchedule matches the edit text against them.
	 */
	public  String []  items = {"1,1080P", "2,480P","3,240P"};
	/**
	 * One-based here; setSDCardSchedule subtracts one before sending, matching the zero-based
	 * current channel that the PARAMS case reads back.
	 */
	public int curChannel = 1; // 1,2,3
	public boolean isChannelTotalNum = false;
	public ScrollView sdcard_total_line = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED:
				showToast(R.string.sdcard_set_failed);
				break;
			case SUCCESS:
				showToast(R.string.sdcard_set_success);
				finish();
				break;
			case PARAMS:
				successFlag = true;
				progressDialog.dismiss();
				// Runs after onMsg has filled sdcardBean, so every value shown here comes from the
				// latest reply.
				tvSdTotal.setText(sdcardBean.getSdtotal() + "MB");
				tvSdRemain.setText(sdcardBean.getSdfree() + "MB");
				// 总容量为1时显示格式化提示
				if (sdcardBean.getSdtotal() == 1) {
					tvSdTotal.setText(getResources().getString(R.string.sdcard_format));
					tvSdRemain.setText("");
				}
				if (sdcardBean.getRecord_sd_status() == 1) {
					tvSdStatus.setText(getResources().getString(R.string.sdcard_inserted));
				} else {
					tvSdStatus.setText(getResources().getString(R.string.sdcard_no_inserted));
				}
				if (sdcardBean.getRecord_conver_enable() == 1) {
					cbxConverage.setChecked(true);
				} else {
					cbxConverage.setChecked(false);
				}
				if (sdcardBean.getRecord_time_enable() == 1) {
					cbxRecordTime.setChecked(true);
					relay_record_channel.setVisibility(View.VISIBLE);
				} else {
					cbxRecordTime.setChecked(false);
					relay_record_channel.setVisibility(View.GONE);
				}
				// Only totals of 3, 2 or 0 change the channel row; any other total leaves items
				// and the row's visibility as they were.
				if (sdcardBean.getnTotalChnRecordWhenGetting() == 3) {
					isChannelTotalNum = true;
					items = getRecordChnNameByAVParam(3);
					if (items != null) {
						popMenuTxt.addItems(items);
					}
				}
				if (sdcardBean.getnTotalChnRecordWhenGetting() == 2) {
					isChannelTotalNum = true;
					items = getRecordChnNameByAVParam(2);
					if (items != null) {
						popMenuTxt.addItems(items);
					}
				}
				if (sdcardBean.getnTotalChnRecordWhenGetting() == 0) {
					isChannelTotalNum = false;
					relay_record_channel.setVisibility(View.GONE);
				}
				editRecordLength.setText("" + sdcardBean.getRecord_timer());
				// The camera's zero-based current channel picks the matching label, so 1 shows
				// items[1], the second entry.
				if (sdcardBean.getnCurChannel() == 0) {
					edit_record_channel.setText(items[0]);
				} else if (sdcardBean.getnCurChannel() == 1) {
					edit_record_channel.setText(items[1]);
				} else if (sdcardBean.getnCurChannel() == 2) {
					edit_record_channel.setText(items[2]);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first so m_curCamObj is set before the info request below.
		getDataFromOther();
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 显示界面
		setContentView(R.layout.settingsdcard);
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.sdcard_getparams));
		progressDialog.show();
		// Created before setLister, because the text watcher and the checkbox listeners write into
		// it.
		sdcardBean = new SdcardBean();
		findView();
		sdcard_total_line= (ScrollView) findViewById(R.id.scrollView_sdcard);
		sdcard_total_line.setOnTouchListener(this);
		setLister();
		// Registered before getSDCardInfo so that the camera's reply reaches onMsg.
		CallbackService.regIMsg(this);
		if (m_curCamObj != null) {
			m_curCamObj.getSDCardInfo();
		}
		popMenuTxt=new PopMenuTxt(this);
		popMenuTxt.setTxt1OnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each popup entry copies its label into the channel field; nothing is sent until
				// OK is pressed.
				edit_record_channel.setText(""+items[1-1]);
				popMenuTxt.dismiss();
			}
		});
		popMenuTxt.setTxt2OnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edit_record_channel.setText(""+items[2-1]);
				popMenuTxt.dismiss();
			}
		});
		popMenuTxt.setTxt3OnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edit_record_channel.setText(""+items[3-1]);
				popMenuTxt.dismiss();
			}
		});
	}

	/**
	 * Builds one "number,resolution" label per record channel from the camera's AV parameter
	 * bytes. The bytes are read in reverse, so for three channels label "1,..." comes from byte 2
	 * and label "3,..." from byte 0. With no camera it returns null and the caller leaves the
	 * popup unchanged; with no byte array it returns the first nRecordChn default labels, for
	 * example {"1,1080P","2,480P"} for two.
	 */
	private String[] getRecordChnNameByAVParam(int nRecordChn)
	{
		if(m_curCamObj == null)
		{
			return null ;
		}
		byte[] VideoRsos = m_curCamObj.getAVcharmeter();
		if(VideoRsos == null)
		{
			return java.util.Arrays.copyOf(items, nRecordChn);
		}
		if(nRecordChn < 0)
		{
			return null;
		}
		String[] pItems = new String[nRecordChn]	;
		for(int i = 0; i < nRecordChn; i ++ )
		{

			int ntlPos = nRecordChn - i - 1;
			{
				int nResType = VideoRsos[ntlPos] ;
			
				pItems[i] = String.format("%d,%s", i + 1, gs_strResName[nResType]);
			}
		}
		
		
		return pItems;
	}
	
	/**
	 * Shows a format progress dialog, sleeps sixty seconds on a background thread, then on the UI
	 * thread dismisses the dialog, asks the camera for fresh SD card info and closes the screen.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(SettingSDCardActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.format_sdcard));
			dialog.setButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!(dialog == null)) {
				// The dialog is dismissed only while the activity is still running; if it is
				// finishing, this step is skipped.
				if (!SettingSDCardActivity.this.isFinishing()) {
					dialog.dismiss();
				}
			}
			showToast(getResources().getString(R.string.format_completed));
			if (m_curCamObj != null) {
				m_curCamObj.getSDCardInfo();
			}
			finish();
			super.onPostExecute(result);
		}
	}

	
	
	/**
	 * 获取从其他界面传过来的Intent数据
	 */
	private void getDataFromOther() {
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0 && m_curIndex < 100) {
			if (IpcamClientActivity.ms_arrCamObjs.size() > 0) {
				m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
			}
		}
		if (m_curIndex >= 100) {
			if (IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
				m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
			}
		}
	}

	private void setLister() {
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		cbxConverage.setOnCheckedChangeListener(this);
		cbxRecordTime.setOnCheckedChangeListener(this);
		editRecordLength.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				try {
					// Empty or non-numeric text makes parseInt throw; the catch leaves the bean's
					// earlier length in place.
					int length = Integer.parseInt(text.toString() == null ? "0" : text.toString());
					// A value outside 2 to 15 only shows a warning and is still stored;
					// setSDCardSchedule checks the range again before sending.
					if (length < 2 || length > 15) {
						showToast(R.string.sdcard_range);
					}
					sdcardBean.setRecord_timer(length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 获取页面中控件
	 */
	private void findView() {
		tvSdTotal = (TextView) findViewById(R.id.tv_sd_total);//sd卡总容量
		tvSdRemain = (TextView) findViewById(R.id.tv_sd_remain);//sd卡剩余容量
		tvSdStatus = (TextView) findViewById(R.id.tv_state);//sd卡状态
		cbxConverage = (CheckBox) findViewById(R.id.cbx_coverage);//是否覆盖
		editRecordLength = (EditText) findViewById(R.id.edit_record_length);
		cbxRecordTime = (CheckBox) findViewById(R.id.cbx_record_time);// 定时录像
		btnBack = (ImageButton) findViewById(R.id.back);
		btnOk = (ImageButton) findViewById(R.id.ok);
		btnOk.setBackgroundColor(Color.TRANSPARENT);
		btnBack.setBackgroundColor(Color.TRANSPARENT);
		btnFormatSdCard = (Button) findViewById(R.id.btnFormatSDCard);
		btnFormatSdCard.setOnClickListener(this);
		relay_record_channel = (RelativeLayout) findViewById(R.id.relay_record_channel);
		sdcard_record_channel_imagebtn = (ImageButton) findViewById(R.id.sdcard_record_channel_imagebtn);
		// Opens the channel popup under the channel row; the row is shown only when the camera
		// reported two or three channels and timed recording is checked.
		sdcard_record_channel_imagebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popMenuTxt.showAsDropDown(relay_record_channel);
			}
		});
		
		
		edit_record_channel = (EditText) findViewById(R.id.edit_record_channel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Dismissing first sets popMenuTxt to null; the later popup calls in onTouch and
			// dismissPopupMenu check it for null.
			dismissPopupMenu();
			finish();
			break;
		case R.id.ok:

			setSDCardSchedule();// 设置定时器
			break;
		case R.id.btnFormatSDCard:
			// Formatting needs a second confirmation; only the right button calls FormatSdCard.
			NewOrderDialog.show(this
					, getResources().getString(R.string.user_dialog_title)
					, getResources().getString(R.string.stringformat_sd_card_alert)
					, getResources().getString(R.string.str_cancel)
					, getResources().getString(R.string.str_ok)
					, new OnDialogBtnClickListener()
					{
					@Override
					public void onLeftClick() {
						NewOrderDialog.dismiss();
						return ;
					}
					/**
					 * 确定
					 */
					@Override
					public void onRightClick() {
						FormatSdCard();
						NewOrderDialog.dismiss();
						return ;
					}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses the popup and drops the reference, so it can be called more than once.
	 */
	public void dismissPopupMenu()
	{
		if (popMenuTxt != null)
		{
			popMenuTxt.dismiss();
			popMenuTxt = null;
		}
	}
	private void FormatSdCard(){
		if (m_curCamObj != null) {
			m_curCamObj.formatSDcard();
		}
		showToast(R.string.stringformat_sd_card_tip);
		// The format command is sent first; the task then waits before asking the camera for the
		// card info again.
		new GetDataTask().execute();
	}
	
	public PopMenuTxt popMenuTxt = null;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (popMenuTxt != null)
		{
			popMenuTxt.dismiss();
		}
		// Returning false lets the ScrollView still scroll; the touch is only used to close an
		// open popup.
		return false;
	}
	/**
	 * Sends the current cover flag, record length, timed-record flag and zero-based channel to the
	 * camera, but only when the length is between 2 and 15.
	 */
	private void setSDCardSchedule() {
		int length = sdcardBean.getRecord_timer();
		// Starts from the label's position in items; text that matches no label gives indexOf -1,
		// so the max turns it into channel 1.
		curChannel = Math.max(1, java.util.Arrays.asList(items).indexOf(edit_record_channel.getText().toString()) + 1);
		// For three or two channels, known label texts then set the channel directly, overriding
		// the position found above.
		if(sdcardBean.getnTotalChnRecordWhenGetting()==3)
		{
			if(edit_record_channel.getText().toString().equals("1,1080P")||edit_record_channel.getText().toString().equals("1,1296P")||edit_record_channel.getText().toString().equals("1,720P"))
			{
				curChannel = 1;
			}
			else if(edit_record_channel.getText().toString().equals("2,480P"))
			{
				curChannel = 2;
			}
			else if(edit_record_channel.getText().toString().equals("3,240P"))
			{
				curChannel = 3;
			}
		}
		else if(sdcardBean.getnTotalChnRecordWhenGetting()==2)
		{
			if(edit_record_channel.getText().toString().equals("1,720P"))
			{
				curChannel = 1;
			}
			else if(edit_record_channel.getText().toString().equals("2,480P"))
			{
				curChannel = 2;
			}
		}
		
		if (length <= 15 && length >= 2) {
			System.out.println("SettingSDCardActivity record_time_enalbe:"+sdcardBean.getRecord_time_enable()+":conver_enable:"+sdcardBean.getRecord_conver_enable());
			// Both branches send the same values, so the stored channel is sent whether timed
			// recording is on or off.
			if (sdcardBean.getRecord_time_enable() == 1) {
				if (m_curCamObj != null) {
					m_curCamObj.setSDcardInfo(sdcardBean.getRecord_conver_enable(), sdcardBean.getRecord_timer(), sdcardBean.getRecord_time_enable(),curChannel-1);
				}
			} else {
				if (m_curCamObj != null) {
					m_curCamObj.setSDcardInfo(sdcardBean.getRecord_conver_enable(), sdcardBean.getRecord_timer(), sdcardBean.getRecord_time_enable(),curChannel-1);
				}
			}
		} else {
			showToast(R.string.sdcard_range);
		}

	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
    		dismissPopupMenu();
            // The back key follows the same path as the on-screen back button.
            btnBack.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onDestroy() {
		dismissPopupMenu();
		// Unregistered here so no camera callback reaches this activity after it is destroyed.
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbx_coverage:
			if (isChecked) {
				sdcardBean.setRecord_conver_enable(1);
			} else {
				sdcardBean.setRecord_conver_enable(0);
			}

			break;
		case R.id.cbx_record_time:
			// The channel row is shown only when the last reply reported two or three record
			// channels.
			if (isChecked) {
				sdcardBean.setRecord_time_enable(1);
				if(isChannelTotalNum)
				{
					relay_record_channel.setVisibility(View.VISIBLE);
				}else
				{
					relay_record_channel.setVisibility(View.GONE);
				}
			} else {
				sdcardBean.setRecord_time_enable(0);
				relay_record_channel.setVisibility(View.GONE);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onMsg(String did, int msgId, byte[] data, int len, int extra) {
		// Callbacks for other cameras are ignored by comparing the device id.
		if (did == null || m_curCamObj == null || !did.equals(m_curCamObj.getDid())) {
			return;
		}
		// Message 0x191 carries the SD card record parameters. They are parsed, copied into the
		// fields and the bean, and then drawn on screen through the PARAMS message.
		if (msgId == 0x191) {
			MSG_GET_SDCARD_REC_PARAM_RESP param_resp = new MSG_GET_SDCARD_REC_PARAM_RESP(data);
			record_cover_enable = param_resp.getbRecordCoverInSDCard();
			record_timer = param_resp.getnRecordTimeLen();
			record_time_enable = param_resp.getbRecordTime();
			record_sd_status = param_resp.getnSDCardStatus();
			sdtotal = param_resp.getnSDTotalSpace();
			sdfree = param_resp.getnSDFreeSpace();
			nTotalChnRecordWhenGetting = param_resp.getTotalChannel(); 
			nCurChnRecording = param_resp.getnCurChannel();
			
			
			System.out.println("SettingSDCardActivity record_cover_enable="+record_cover_enable+",record_time_enable="+record_time_enable);
			
			sdcardBean.setDid(did);
			sdcardBean.setRecord_conver_enable(record_cover_enable);
			sdcardBean.setRecord_timer(record_timer);
			sdcardBean.setRecord_time_enable(record_time_enable);
			sdcardBean.setRecord_sd_status(record_sd_status);
			sdcardBean.setSdtotal(sdtotal);
			sdcardBean.setSdfree(sdfree);
			sdcardBean.setnTotalChnRecordWhenGetting(nTotalChnRecordWhenGetting);
			sdcardBean.setnCurChannel(nCurChnRecording);

			handler.sendEmptyMessage(PARAMS);
		}
		// For message 0x193 the first data byte decides the result: 0 posts SUCCESS, which closes
		// the screen, and any other value posts FAILED.
		if (msgId == 0x193) {
			if (data != null) {
				if (data[0] == 0) {
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FAILED);
				}
			}

		}
	}

}
