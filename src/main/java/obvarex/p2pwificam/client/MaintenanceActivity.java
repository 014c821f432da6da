/*
 * Shows a two-row maintenance list for one camera, with reboot in the first row and factory
 * restore in the second. getDataFromOther picks the camera out of a static list on
 * IpcamClientActivity using the index passed in the intent, and it must run before the list is
 * built because the row labels read that camera. Choosing a row opens a confirm dialog. On OK, the
 * camera command runs; a return of 0 shows a success toast, sends the "myback" broadcast and
 * closes the page, while any other value shows a failure toast.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.SettingListAdapter;

import java.util.ArrayList;
import java.util.List;

import wansview.p2pwificam.client.R;

/**
 * 其他属性
 *
 */
public class MaintenanceActivity extends BaseActivity {
    public ListView other_listview = null;
    public SettingListAdapter settingListAdapter = null;
    public List<String> setting_listviews = null;
    /**
     * These two values are the list positions that onItemClick switches on, so they must match the
     * order in which rows are added in onCreate.
     */
    public final int REBOOT_DEVICE = 0;  //重启摄像机
    public final int RESTORE_TO_DEFAULT = 1;  //恢复出厂设置

    public CamObj m_curCamObj = null; //当前的摄像机信息
    public ImageButton back_btn = null;
    /**
     * Values from 0 to 99 index ms_arrCamObjs, and values of 100 and up index ms_batteryCamObjs.
     */
    public int m_curIndex;  //摄像机所在IpcamClientActivity.ms_arrCamObjs的位置 ，

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDataFromOther();
        setContentView(R.layout.other_page);
        other_listview = (ListView) findViewById(R.id.other_listview);

        setting_listviews = new ArrayList<String>();
        // Device type 3 only changes the wording of the reboot row; the row stays at position 0,
        // so the click handling is the same.
        if (m_curCamObj.getM_nDeviceType() == 3) {
            setting_listviews.add(getResources().getString(R.string.reboot_bs));
        } else {
            setting_listviews.add(getResources().getString(R.string.reboot_device));
        }
        // Added second so that it sits at position 1, which is RESTORE_TO_DEFAULT.
        setting_listviews.add(getResources().getString(R.string.restore_to_default));

        settingListAdapter = new SettingListAdapter(this, setting_listviews);

        other_listview.setAdapter(settingListAdapter);
        back_btn = (ImageButton) findViewById(R.id.other_back_btn);
        back_btn.setBackgroundColor(Color.TRANSPARENT);

        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Closing slides out to the right; the back key and both successful commands use
                // this same animation.
                overridePendingTransition(R.anim.out_to_right,
                        R.anim.in_from_left);
            }
        });

        other_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than 0 or 1 is ignored, though only two rows are ever added.
                switch (position) {
                    case REBOOT_DEVICE:  //重启摄像机
                        rebootDevice();
                        break;
                    case RESTORE_TO_DEFAULT:  //恢复出厂设置
                        restoreToDefault();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * #####################从其它页面获得传送过来的数据##############
     */
    private void getDataFromOther() {
        Intent intent = getIntent();
        // When the extra is missing, the default of -1 fails both range checks below, so
        // m_curCamObj stays null.
        m_curIndex = intent.getIntExtra("camobj_index", -1);

        // For example, 7 reads ms_arrCamObjs.get(7). The size check only guards against an empty
        // list; it does not check that 7 is below the size.
        if (m_curIndex >= 0 && m_curIndex < 100) {
            if (IpcamClientActivity.ms_arrCamObjs.size() > 0) {
                m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
            }
        }
        if (m_curIndex >= 100) {
            if (IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
                // The offset of 100 is removed before reading, so an index of 103 reads battery
                // entry 3.
                m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
            }
        }
    }

    /**
     * 重启摄像机
     */
    public void rebootDevice() {
        NewOrderDialog.show(this, getResources().getString(
                        R.string.user_dialog_title),
                getResources().getString(R.string.is_reboot_device),
                getResources().getString(R.string.str_cancel),
                getResources().getString(R.string.str_ok),
                new OnDialogBtnClickListener() {

                    @Override
                    public void onLeftClick() {
                        NewOrderDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        // A return of 0 from setRebootDevice is treated as success; every other
                        // value is treated as failure.
                        if (m_curCamObj.setRebootDevice() == 0) {
                            showToast(R.string.reboot_device_success);
                            //是摄像机列表重启
                            Intent  intent = new Intent("myback");
                            // The "myback" action broadcast goes out before finish, so listeners
                            // registered for it hear about the change while this page is closing.
                            sendBroadcast(intent);

                            finish();
                            overridePendingTransition(R.anim.out_to_right,
                                    R.anim.in_from_left);
                        } else {
                            showToast(R.string.reboot_device_fail);
                        }
                        // The dialog is dismissed on both the success and failure paths, after the
                        // page may already be finishing.
                        NewOrderDialog.dismiss();
                    }
                });
    }

    /**
     * 恢复出厂设置
     */
    public void restoreToDefault() {
        String message = "";
        // As with the reboot row, device type 3 only selects a different warning text; the command
        // sent is the same.
        if (m_curCamObj.getM_nDeviceType() == 3) {
            message = getResources().getString(R.string.bs_restore_tip);
        } else {
            message = getResources().getString(R.string.camera_restore_tip);
        }
        NewOrderDialog.show(this, getResources().getString(
                        R.string.user_dialog_title),
                message,
                getResources().getString(R.string.str_cancel),
                getResources().getString(R.string.str_ok),
                new OnDialogBtnClickListener() {

                    @Override
                    public void onLeftClick() {
                        NewOrderDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        // As with reboot, only a return of 0 from setRestoreFactory counts as
                        // success.
                        if (m_curCamObj.setRestoreFactory() == 0) {
                            showToast(R.string.restore_default_success);
                            Intent  intent = new Intent("myback");
                            sendBroadcast(intent);

                            finish();
                            overridePendingTransition(R.anim.out_to_right,
                                    R.anim.in_from_left);
                        } else {
                            showToast(R.string.restore_default_fail);
                        }
                        NewOrderDialog.dismiss();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key is routed through the back button's click handler, so both
            // close the page with the same animation. Returning true stops the default back
            // handling.
            back_btn.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
