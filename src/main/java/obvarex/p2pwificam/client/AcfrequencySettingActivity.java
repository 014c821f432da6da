/*
 * Lets the user view and change a camera's AC frequency setting between 50HZ and 60HZ. On creation
 * it looks up the camera from a static list using the intent's index, registers for callbacks and
 * asks the camera for its parameters. onMsg parses the mode from a parameter response or reads the
 * result of a set, then hands each to mHandler, which fills the text field or shows a toast. The
 * drop-down menu writes the chosen item into the text field, and the OK button turns that text
 * back into a mode number, sends it and closes the page.
 */
package obvarex.p2pwificam.client;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

import wansview.p2pwificam.client.R;

public class AcfrequencySettingActivity extends BaseActivity implements CallbackService.IMsg,View.OnTouchListener{

    public CamObj m_curCamObj = null;
    public int m_curIndex;
    public RelativeLayout relay_ac_frequency = null;
    /**
     * Array order matches the mode number: index 0 is mode 0 and index 1 is mode 1. Both the OK
     * handler and the GET_PARAM case rely on this order.
     */
    public String[] items = {"50HZ","60HZ"};
    public EditText ac_frequency_edit = null;
    public ImageButton ac_frequency_imgbtn = null;
    public String str_ac_frequency = "";
    public PopMenuTxt popMenuTxt = null;

    public ImageButton cancel_btn;
    public ImageButton ok_btn;
    /**
     * Distinct msg.what codes that onMsg posts to mHandler.
     */
    public static final int SUCCESS = 7;
    public static final int FAIL = 8;

    public static final int GET_PARAM = 9;
    /**
     * Written by onMsg just before it posts GET_PARAM, and read by mHandler when that message is
     * handled.
     */
    public int nMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findView, because findView only requests parameters once m_curCamObj has
        // been set.
        getDataFromOther();
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_frequency_setting);
        findView();
    }

    public void findView() {
        relay_ac_frequency = (RelativeLayout) findViewById(R.id.relay_ac_frequency);
        ac_frequency_edit = (EditText) findViewById(R.id.ac_frequency_edit);
        cancel_btn = (ImageButton) findViewById(R.id.ac_frequency_setting_cancel);
        ok_btn = (ImageButton) findViewById(R.id.ac_frequency_setting_ok);
        cancel_btn.setBackgroundColor(Color.TRANSPARENT);
        ok_btn.setBackgroundColor(Color.TRANSPARENT);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
      			//先获取当前下拉列表框中的选项的值
                str_ac_frequency = ac_frequency_edit.getText().toString();
                // Text matching neither item keeps the default of 0, so an empty field sends the
                // 50HZ mode.
                int Mode = 0;
                //50HZ
                if(str_ac_frequency.trim().equals(items[0])){
                    Mode = 0;
                }
                //60HZ
                else if(str_ac_frequency.trim().equals(items[1])){
                    Mode = 1;
                }
                // 0x40: 工频参数
                m_curCamObj.setCameraParam(0,0, 0, 0, 0, Mode, 0, 0, 0, 0,64);
                //关闭当前页面
                finish();
                // Runs after finish so the closing slide animation replaces the default
                // transition.
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              //关闭当前页面
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            }
        });

        ac_frequency_imgbtn = (ImageButton) findViewById(R.id.ac_frequency_imgbtn);

        // Registering before getCameraParam lets the parameter response reach onMsg.
        CallbackService.regIMsg(this);
        if (m_curCamObj != null){
            m_curCamObj.getCameraParam();
        }

        //声明下拉列表框对象popMenuTxt
        popMenuTxt = new PopMenuTxt(this);
        //初始化数据
        popMenuTxt.addItems(items);
        //选项的值
        popMenuTxt.setTxt1OnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac_frequency_edit.setText(items[0] + "");
                popMenuTxt.dismiss();
            }
        });

        popMenuTxt.setTxt2OnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac_frequency_edit.setText(items[1] + "");
                popMenuTxt.dismiss();

            }
        });

        //为按钮绑定事件监听器
        ac_frequency_imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMenuTxt.showAsDropDown(relay_ac_frequency);
            }
        });

    }

    //获取传过来的数据
    public void getDataFromOther() {
        // The default of -1 leaves m_curCamObj null. Indexes 0 to 99 select from ms_arrCamObjs,
        // and 100 or more select from the battery list after subtracting 100, so 103 gives battery
        // element 3.
        m_curIndex = getIntent().getIntExtra("camobj_index", -1);
        if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > 0)
            m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
        if(m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > 0)
            m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //注销消息监听
            CallbackService.unregIMsg(this);
            // Reuses the cancel button's finish and animation, and returning true stops the
            // default back handling.
            cancel_btn.performClick();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMsg(String did, int msgType, byte[] param, int len, int extra) {
        // Callbacks for other cameras are ignored by comparing the DID.
        if (did != null && m_curCamObj.getDid().equals(did)) {
            //服务端反馈设置成功还是失败
            if(msgType==291){
                // A first byte of 0 means success, and any other value means failure.
                if(param[0] == 0){
                    Message msg = new Message();
                    msg.what = SUCCESS;
                    mHandler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = FAIL;
                    mHandler.sendMessage(msg);
                }
            }
            //反馈摄像机参数
            else if(msgType==289){
                MSG_GET_CAMERA_PARAM_RESP getparamresp = new MSG_GET_CAMERA_PARAM_RESP(param);
                nMode = getparamresp.getnMode();
                Message msg = new Message();
                msg.what = GET_PARAM;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Created on the main thread, so handleMessage runs on the main looper, where the text field
     * and toasts can be updated.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    showToast(getResources().getString(R.string.ac_frequency_setting_success));
                    break;
                case FAIL:
                    showToast(getResources().getString(R.string.ac_frequency_setting_fail));
                    break;
                case GET_PARAM:
                    // Any non-zero mode is shown as 60HZ.
                    if(nMode == 0){
                        ac_frequency_edit.setText(items[0]);
                    }else{
                        ac_frequency_edit.setText(items[1]);
                    }
                    break;
            }
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the callback service from delivering messages to this activity once it is
        // destroyed.
        CallbackService.unregIMsg(this);

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(null != popMenuTxt){
            popMenuTxt.dismiss();}
        // Returns false so the touch is not consumed after the menu is dismissed.
        return false;
    }


}
