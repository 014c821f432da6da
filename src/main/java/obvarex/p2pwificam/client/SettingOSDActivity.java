/*
 * Lets the user view and change a camera's on-screen display: whether the name, the time and the
 * temperature/humidity overlay are shown, plus the name text. onCreate finds the camera from the
 * launching intent's index. findView then registers this activity with CallbackService and asks
 * the camera for its current parameters. Replies reach onMsg, which copies them into the OSD
 * fields and posts to mHandler so the widgets are updated on the UI thread. The OK button checks
 * the name and sends every field through setOSDCameraParam, and the camera's reply closes the
 * screen with a success or failure toast.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

import wansview.p2pwificam.client.R;

/**
 * *设置摄像头OSD属性
 * 相关名词解释
 * 摄像头属性：指摄像头设置的时钟或名称等属性
 * osd属性：指显示在视频画面上得相关属性，如摄像头名称或本地时钟，该属性都显示在视频实况或视频回放的视频画面上
 *
 */
public class SettingOSDActivity extends BaseActivity implements CallbackService.IMsg {
    public ImageButton setting_osd_ok = null;
    public LinearLayout osd_name_relativeline = null;
    public CheckBox is_show_osd_name_check = null;
    public CheckBox is_osd_temp_humi_check = null;
    public CheckBox is_overlaytime_check = null;
    public EditText osd_name_edit = null;
    /**
     * These three flags are filled by the checkbox listeners or by the camera's reply, with 1
     * meaning shown and 0 hidden, and are sent to the camera unchanged.
     */
    public int OSDTime = 0;
    public int OSDName = 1;
    public int OSDTempHumi = 2;
    /**
     * Holds the last name read from the camera or typed by the user; the temperature/humidity
     * listener restores it when that overlay is switched off.
     */
    public String strOSDName = "";
    /**
     * Stays -1 when the intent carries no index, which leaves m_curCamObj null, so no request is
     * sent and OK does nothing.
     */
    private int m_curIndex = -1;
    private CamObj m_curCamObj = null;
    public ImageButton setting_osd_cancel;
    /**
     * Values for Message.what, posted by onMsg and handled by mHandler.
     */
    public final static int SUCCESS = 0;
    public final static int FAIL = 1;
    public final static int GET_OSD_MSG = 3;
    /**
     * Shown, read-only, in the name field while the temperature/humidity overlay is on.
     */
    public static String DEFAULT_OSD_NAME = "TEMP_HUM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromOther();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingosd);
        findView();
    }

    /**
     * 取得启动此Activity时，前一Activity传递的数据
     */
    private void getDataFromOther() {
        Intent intent = getIntent();
        m_curIndex = intent.getIntExtra("camobj_index", -1);
        // Indices 0 to 99 select from ms_arrCamObjs, and 100 and above select from
        // ms_batteryCamObjs after subtracting 100; for example, 103 picks battery camera 3.
        if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
            m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
        }
        if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
            m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
        }
    }

    /**
     * 根据view的ID，取得各个view对象实例，并注册监听事件
     */
    public void findView() {
        // Registering before getCameraParam lets the asynchronous reply reach onMsg. onDestroy and
        // the back key undo the registration.
        CallbackService.regIMsg(this);
        if (m_curCamObj != null) {
            m_curCamObj.getCameraParam();
        }
        setting_osd_cancel = (ImageButton) findViewById(R.id.osd_cancel);
        setting_osd_ok = (ImageButton) findViewById(R.id.osd_ok);
        setting_osd_ok.setBackgroundColor(Color.TRANSPARENT);
        setting_osd_cancel.setBackgroundColor(Color.TRANSPARENT);
        osd_name_relativeline = (LinearLayout) findViewById(R.id.osd_name_relativeline);
        osd_name_edit = (EditText) findViewById(R.id.osd_name_edit);

        is_show_osd_name_check = (CheckBox) findViewById(R.id.osdname_checkbox);
        is_osd_temp_humi_check = (CheckBox) findViewById(R.id.osd_temp_humi_check);
        is_overlaytime_check = (CheckBox) findViewById(R.id.overlaytime_check);

        setting_osd_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 设置“显示OSD名称”监听事件
        is_show_osd_name_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The name row is shown only while the name overlay is on.
                if (isChecked) {
                    osd_name_relativeline.setVisibility(View.VISIBLE);
                    OSDName = 1;
                } else {
                    osd_name_relativeline.setVisibility(View.GONE);
                    OSDName = 0;
                }
            }
        });
        is_osd_temp_humi_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While this overlay is on, the field is locked and shows DEFAULT_OSD_NAME, but
                // strOSDName keeps the real name. When it is switched off, the real name comes
                // back, unless it equals DEFAULT_OSD_NAME, in which case "IPCamera" is used
                // instead.
                if (isChecked) {
                    OSDTempHumi = 1;
                    osd_name_edit.setEnabled(false);
                    osd_name_edit.setText(DEFAULT_OSD_NAME);
                    osd_name_edit.setBackgroundResource(R.drawable.edit_shape_onlyread);

                } else {
                    OSDTempHumi = 0;
                    osd_name_edit.setEnabled(true);
                    if (strOSDName.equals(DEFAULT_OSD_NAME)) {
                        strOSDName = "IPCamera";
                    }
                    osd_name_edit.setText(strOSDName);
                    osd_name_edit.setBackgroundResource(R.drawable.edit_shape_normal);
                }

            }
        });
        // 设置“显示OSD时间”监听事件
        is_overlaytime_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    OSDTime = 1;

                } else {

                    OSDTime = 0;
                }
            }
        });

        // 设置OSD属性完成
        setting_osd_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int length;
                // The field text is copied into strOSDName here, so while the overlay is on, the
                // locked DEFAULT_OSD_NAME text is what gets sent.
                strOSDName = osd_name_edit.getText().toString();
                try {
                    // The limit counts UTF-8 bytes, not characters: 27 ASCII characters pass,
                    // while 10 three-byte CJK characters (30 bytes) are rejected.
                    length = strOSDName.getBytes("UTF-8").length;
                    if (length > 27) {
                        Toast.makeText(SettingOSDActivity.this, getResources().getString(R.string.input_toolong), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Names containing an ampersand, an apostrophe or a space are refused before
                    // anything is sent.
                    if (ConfigureWifiActivity.containsString(strOSDName, "&")
                            || ConfigureWifiActivity.containsString(strOSDName, "'")
                            || ConfigureWifiActivity.containsString(strOSDName, " ")
                            ) {
                        Toast.makeText(SettingOSDActivity.this, getResources().getString(R.string.input_limit) + ": '   & ", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (m_curCamObj != null) {
                    if (m_curCamObj != null) {
                        /***********      GPIO (外接灯槽)**************/
                        int GPIO0Mode = 0;//外接灯槽  默认为0，不使用这个外接灯槽功能，如需支持此功能，将其设置为其它值。app中不设置此参数
                        int bGPIO0Status = 0;//外接灯槽  
                        /***********     OSD **************/

                        int bOSDTime = OSDTime;//  显示时间
                        int bOSDName = OSDName;//  显示OSD名字
                        int bOSDTempHu = OSDTempHumi;//    显示温湿度

                        int bOSDExternAlarm = 0;
                        String strOSDName = SettingOSDActivity.this.strOSDName;//	osd名称设置
                        /********(云台)**************/
                        int bHPatrolStart = 0;//,//水平巡航开始， 0为关闭，1为开启  默认为关闭
                        int bVPatrolStart = 0;//,//垂直巡航开始， 0为关闭，1为开启  默认为关闭
                        // Only the three display flags and the name come from this screen; GPIO,
                        // extern alarm and patrol values are always sent as 0. The camera's answer
                        // arrives in onMsg as message type 291.
                        m_curCamObj.setOSDCameraParam(GPIO0Mode, bGPIO0Status, 0, 0, bOSDExternAlarm, bHPatrolStart, bVPatrolStart, 1, 1, 32, bOSDName, bOSDTime, bOSDTempHu, strOSDName);
                    }
                }
            }
        });
    }

    @Override
    public void onMsg(String did, int msgType, byte[] param, int len, int extra) {
        // Callbacks are shared by all cameras, so replies from any other device id are ignored.
        if (did == null || m_curCamObj == null || !did.equals(m_curCamObj.getDid())) return;
        if (msgType == 291) {
            // A first byte of 0 in a type 291 reply counts as success; any other value counts as
            // failure.
            if (param[0] == 0) {
                Message msg = new Message();
                msg.what = SUCCESS;
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = FAIL;
                mHandler.sendMessage(msg);
            }
        }
        if (msgType == 289) {
            // A type 289 reply overwrites all four OSD fields. It is handled on the callback's
            // thread, so the widgets are changed only later in mHandler.
            MSG_GET_CAMERA_PARAM_RESP resp = new MSG_GET_CAMERA_PARAM_RESP(param);
            OSDName = resp.getbOSDName();
            OSDTempHumi = resp.getbOSDTempHumi();
            OSDTime = resp.getbOSDTime();
            strOSDName = resp.getChOSDName();
            Message msg = new Message();
            msg.what = GET_OSD_MSG;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the UI thread, which created the activity. Either SUCCESS or FAIL closes the screen
     * once the toast has been shown.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    // 设置OSD参数成功
                    showToast(R.string.osd_setting_success);
                    finish();
                    break;
                case FAIL:
                    // 设置OSD参数失败
                    showToast(R.string.osd_setting_fail);
                    finish();
                    break;
                case GET_OSD_MSG:
                    // Setting the name text first matters, because setChecked below fires the
                    // checkbox listeners when the state changes. Checking the temperature/humidity
                    // box then replaces the text with DEFAULT_OSD_NAME, and unchecking the name
                    // box hides the name row.
                    osd_name_edit.setText(strOSDName);
                    if (OSDTime == 1) {
                        is_overlaytime_check.setChecked(true);
                    } else {
                        is_overlaytime_check.setChecked(false);
                    }
                    if (OSDTempHumi == 1) {
                        is_osd_temp_humi_check.setChecked(true);
                        osd_name_edit.setEnabled(false);
                    } else {
                        is_osd_temp_humi_check.setChecked(false);
                        osd_name_edit.setEnabled(true);
                    }
                    if (OSDName == 1) {
                        is_show_osd_name_check.setChecked(true);
                    } else {
                        is_show_osd_name_check.setChecked(false);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the regIMsg call in findView, so replies no longer reach this finished activity.
        CallbackService.unregIMsg(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CallbackService.unregIMsg(this);
            // Back behaves like the cancel button, closing the screen without sending anything.
            setting_osd_cancel.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
