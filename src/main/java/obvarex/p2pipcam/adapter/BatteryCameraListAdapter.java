/*
 * Turns the static battery-camera list held by IpcamClientActivity into list rows. It also changes
 * that list and two other static camera lists. getView fills a reused row holder from each CamObj:
 * it picks a thumbnail from the camera's in-memory bitmap, then from a stored first picture found
 * through DataBaseHelper, then from a default drawable, and it turns status codes into status
 * text. The add, update and delete methods find entries by DID inside synchronized(this), the same
 * lock getView takes while reading the list, so they only wait on callers that use this adapter
 * instance. UpdateCameraImage writes each snapshot to external storage and records its path once,
 * and getFirstPic reads that path back later.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.google.firebase.messaging.FirebaseMessaging;

import obvarex.p2pipcam.db.DataBaseHelper;
import obvarex.p2pwificam.client.IpcamClientActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import wansview.p2pwificam.client.R;

public class BatteryCameraListAdapter extends BaseAdapter {
    private LayoutInflater listContainer = null;
    private DataBaseHelper helper = null;
    private Context context = null;
    private IpcamClientActivity ipcamClientActivity = null;
    /**
     * Rewritten on every getView call, so it always points at the holder of the row bound most
     * recently; each row keeps its own holder through its view tag.
     */
    CameraListItem cameraListItem = null;

    /**
     * Set to the position of the latest getView call before the lock is taken, so it only tells
     * which row was asked for last.
     */
    public int i_position;

    ISetBatteryNum iSetBatteryNum = null;

    /**
     * The helper comes from DataBaseHelper.getInstance and serves getFirstPic and saveBmpToSDcard.
     */
    public BatteryCameraListAdapter(Context context, IpcamClientActivity ipcamClientActivity) {
        this.ipcamClientActivity = ipcamClientActivity;
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.helper = DataBaseHelper.getInstance(this.context);
    }

    @Override
    public int getCount() {
        // The count is read from the shared static list on each call, so it follows adds and
        // removes made by any method below or elsewhere on that list.
        return IpcamClientActivity.ms_batteryCamObjs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the camera; getItemCamera or getOnItem give the CamObj.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.i_position = position;
        synchronized (this) {
            // The layout is inflated and its children looked up only when the list has no view to
            // recycle; the lookups are cached in a CameraListItem stored as the view tag and
            // reused later.
            if (convertView == null) {
                cameraListItem = new CameraListItem();
                convertView = listContainer.inflate(R.layout.battery_camera_list_item, null);
                cameraListItem.imgSnapShot = (ImageView) convertView.findViewById(R.id.imgSnapshot);
                cameraListItem.devName = (TextView) convertView.findViewById(R.id.cameraDevName);
                cameraListItem.devID = (TextView) convertView.findViewById(R.id.cameraDevID);
                cameraListItem.devStatus = (TextView) convertView.findViewById(R.id.textPPPPStatus);
                cameraListItem.imgAlarm = (ImageView) convertView.findViewById(R.id.imgalarm);
                cameraListItem.imgBtnSetting = (ImageButton) convertView.findViewById(R.id.imgBtnPPPPSetting);
                cameraListItem.editcamera_linearlayout = (LinearLayout) convertView.findViewById(R.id.editcamera_linearlayout);
                cameraListItem.video_play_pause_img = (ImageView) convertView.findViewById(R.id.video_play_pause_img);
                cameraListItem.battery_camera_num = (TextView) convertView.findViewById(R.id.battery_camera_num);
                convertView.setTag(cameraListItem);
            } else {
                cameraListItem = (CameraListItem) convertView.getTag();
            }
            // click handlers for settings and live video
            MyOnTouchListener myOnTouchListener = new MyOnTouchListener(position);
            cameraListItem.editcamera_linearlayout.setOnClickListener(myOnTouchListener);
            cameraListItem.imgBtnSetting.setOnClickListener(myOnTouchListener);
            MyVideoOnTouchListener myVideoOnTouchListener = new MyVideoOnTouchListener(position);
            cameraListItem.imgSnapShot.setOnClickListener(myVideoOnTouchListener);
            // get(position) has no bounds check here; a null entry leaves the recycled row's old
            // texts and image as they were.
            CamObj camObj = IpcamClientActivity.ms_batteryCamObjs.get(position);
            if (camObj != null) {
                cameraListItem.devName.setText(camObj.getName());
                cameraListItem.devID.setText(camObj.getDid());
                // Thumbnail order is live bitmap, then stored first picture, then the bs_skipimg
                // drawable. Device type 1 gets the NVR icon in every branch, but getFirstPic is
                // still run for it when no live bitmap exists.
                Bitmap mBmp = camObj.getBmp();
                if (mBmp != null) {
                    if (camObj.getM_nDeviceType() == 1) {
                        showNVRBmp(cameraListItem.imgSnapShot, camObj.getNVRMaxChannelNum());
                    } else {
                        BitmapDrawable bd = new BitmapDrawable(mBmp);
                        cameraListItem.imgSnapShot.setBackgroundDrawable(bd);
                    }
                } else {
                    Bitmap firstpicBitmap = getFirstPic(camObj.getDid());
                    if (firstpicBitmap != null) {
                        if (camObj.getM_nDeviceType() == 1) {
                            showNVRBmp(cameraListItem.imgSnapShot, camObj.getNVRMaxChannelNum());
                        } else {
                            BitmapDrawable bd = new BitmapDrawable(firstpicBitmap);
                            cameraListItem.imgSnapShot.setBackgroundDrawable(bd);
                        }

                    } else {
                        if (camObj.getM_nDeviceType() == 1) {
                            showNVRBmp(cameraListItem.imgSnapShot, camObj.getNVRMaxChannelNum());
                        } else {
                            Bitmap bmp = BitmapFactory.decodeResource(context
                                    .getResources(), R.drawable.bs_skipimg);
                            BitmapDrawable bd = new BitmapDrawable(bmp);
                            cameraListItem.imgSnapShot
                                    .setBackgroundDrawable(bd);
                        }
                    }
                }
                // Starts from the connecting text, which the default case also uses. For example,
                // status 7 gives the timeout text and hides the play overlay, while an unlisted
                // code such as 9 falls to connecting.
                String strStat = context.getResources().getString(
                        R.string.pppp_status_connecting);
                int status = camObj.getStatus();
                switch (status) {
                    case 2:
                        strStat = context.getResources().getString(
                                R.string.pppp_status_connecting);
                        cameraListItem.video_play_pause_img.setVisibility(View.GONE);

                        break;
                    case 3:
                        strStat = context.getResources().getString(
                                R.string.pppp_status_connect_failed);
                        cameraListItem.video_play_pause_img.setVisibility(View.GONE);
                        break;
                    case 4:
                        strStat = context.getResources().getString(
                                R.string.pppp_status_disconnect);
                        cameraListItem.video_play_pause_img.setVisibility(View.GONE);
                        break;
                    case 5:
                        strStat = context.getResources().getString(
                                R.string.pppp_status_invalid_id);
                        cameraListItem.video_play_pause_img.setVisibility(View.GONE);
                        break;
                    case 6:
                        strStat = context.getResources().getString(
                                R.string.device_not_on_line);
                        cameraListItem.video_play_pause_img.setVisibility(View.GONE);
                        break;
                    case 7:
                        strStat = context.getResources().getString(
                                R.string.pppp_status_connect_timeout);
                        cameraListItem.video_play_pause_img.setVisibility(View.GONE);
                        break;
                    case 8:
                        strStat = context.getResources().getString(
                                R.string.pppp_status_connect_log_errer);
                        cameraListItem.video_play_pause_img.setVisibility(View.GONE);
                        break;
                    case 10:
                        strStat = context.getResources().getString(
                                R.string.pppp_status_exceedmaxuser);
                        cameraListItem.video_play_pause_img.setVisibility(View.GONE);
                        break;
                    case 11:
                        strStat = context.getResources().getString(
                                R.string.pppp_status_online);
                        // Only status 11 can show the overlay, and only for a pair count of zero
                        // or more; with a negative count the overlay keeps the visibility the row
                        // had from its previous bind.
                        if (camObj.getnBatteryCameraPairNum() >= 0) {
                            cameraListItem.video_play_pause_img.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        strStat = context.getResources().getString(R.string.pppp_status_connecting);
                        cameraListItem.video_play_pause_img.setVisibility(View.GONE);
                        break;
                }
                // firmware update in progress overrides the connection status
                if (camObj.getnModeOfDevice() == 1) {
                    int update_status = camObj.getUpdate_status();
                    if (update_status == 3) {
                        strStat = context.getResources().getString(
                                R.string.download_fail);
                    } else if (update_status == 6) {
                        strStat = context.getResources().getString(
                                R.string.update_success);
                    } else {
                        strStat = context.getResources().getString(
                                R.string.is_updating);
                    }
                }
                convertView.setBackgroundResource(R.drawable.listitem_pressed_selector);
                // The pair count is shown as a plain number, so a negative value such as -1
                // appears as "-1".
                cameraListItem.battery_camera_num.setText("" + camObj.getnBatteryCameraPairNum());
                // This check runs last, so a camera whose isBrand is false shows the
                // cannot-connect text even while updating.
                if (!camObj.isBrand()) {
                    strStat = context.getResources().getString(R.string.pppp_status_cannot_connect);
                }

                cameraListItem.devStatus.setText(strStat);
            }
        }
        return convertView;
    }

    public void setISetBatteryNum(ISetBatteryNum iSetBatteryNum) {
        this.iSetBatteryNum = iSetBatteryNum;
    }

    public interface ISetBatteryNum {
        public Map<String, Integer> getBatteryNum();
    }

    /**
     * Broadcasts the connection status of every battery camera.
     */
    public void sendCameraStatus() {
        // Sends one broadcast per camera with action change_battery_camera_num and extras cameraid
        // and pppp_status. The pair count is only printed, not put in the intent.
        int size = IpcamClientActivity.ms_batteryCamObjs.size();
        for (int i = 0; i < size; i++) {
            CamObj camObj = IpcamClientActivity.ms_batteryCamObjs.get(i);
            int status = camObj.getStatus();
            String did = camObj.getDid();
            int number = camObj.getnBatteryCameraPairNum();
            System.out.println("sendCameraStatus num="+number);
            Intent intent = new Intent("change_battery_camera_num");
            intent.putExtra("cameraid", did);
            intent.putExtra("pppp_status", status);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Shows the NVR icon with its channel count drawn on it.
     */
    public void showNVRBmp(ImageView imageView, int max_channel) {
        // The icon is decoded fresh on each call before the label is drawn; for max_channel 8 the
        // label is "NVR:8".
        Bitmap nvrnewBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.nvr_icon_android);
        nvrnewBmp = drawTextAtBitmap(nvrnewBmp, String.format("NVR:%d", max_channel));
        BitmapDrawable bd = new BitmapDrawable(nvrnewBmp);
        imageView.setBackgroundDrawable(bd);
    }

    private class MyOnTouchListener implements View.OnClickListener {
        private int m_iPosition;

        public MyOnTouchListener(int pos) {
            m_iPosition = pos;
        }

        @Override
        public void onClick(View v) {
            // Opens battery settings for the position fixed when the row was bound.
            ipcamClientActivity.showBatterySetting(m_iPosition);
        }

    }

    public class MyVideoOnTouchListener implements View.OnClickListener {
        public int position;

        public MyVideoOnTouchListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Starts live video for the position fixed when the row was bound.
            ipcamClientActivity.showBatteryVideo(position);
        }
    }

    /**
     * Uses only the first row of the query's filepath column. It returns null when there is no
     * row, the path is null, or BitmapFactory cannot decode the file.
     */
    private Bitmap getFirstPic(String did) {
        Bitmap bmp = null;
        String saveFilePath = null;
        Cursor query = helper.queryFirstpic(did);
        if (query.getCount() > 0) {
            query.moveToNext();
            saveFilePath = query.getString(query.getColumnIndex("filepath"));
        }
        if (query != null) {
            // The cursor is closed before decoding, so the file read does not keep the database
            // query open.
            query.close();
        }
        if (saveFilePath != null) {
            bmp = BitmapFactory.decodeFile(saveFilePath);
        }
        return bmp;
    }

    /**
     * Row holder filled in getView; devType and leftBtn are never assigned there and stay null.
     */
    public class CameraListItem {
        public ImageView imgSnapShot;
        public TextView devName;
        public TextView devID;
        public TextView devStatus;
        public ImageView imgAlarm;
        public ImageButton imgBtnSetting;
        public TextView devType;
        public Button leftBtn;
        public LinearLayout editcamera_linearlayout;
        public ImageView video_play_pause_img;
        public TextView battery_camera_num;
    }

    /**
     * No bounds check; an out-of-range position throws from the list.
     */
    public CamObj getItemCamera(int position) {
        return IpcamClientActivity.ms_batteryCamObjs.get(position);
    }

    /**
     * Returns null and adds nothing when CheckCameraInfo finds the DID already known.
     */
    public CamObj AddCamera(long id, String strName, String strDid, String strUser,
                            String strPwd, int nDeviceType, int nMaxChannel, String push_fuction,
                            int bPushSelected, int brand, int videoReso, int test,
                            String alarmFlag) {
        boolean bs = CheckCameraInfo(strDid);
        System.out.println("checkCameraInfo bs=" + bs);
        if (!bs) {
            return null;
        }
        CamObj bean = new CamObj(context);
        bean.setDBId(id);
        bean.setName(strName);
        bean.setDid(strDid);
        bean.setUser(strUser);
        bean.setPwd(strPwd);
        bean.setM_nDeviceType(nDeviceType);
        bean.setnMaxChannel(nMaxChannel);
        bean.setMode(-1);
        bean.setStatus(16777215);
        // Integer.parseInt throws NumberFormatException for a non-numeric push_fuction or
        // alarmFlag, and that happens before the add, so the list stays unchanged.
        bean.setImnPushFuction(Integer.parseInt(push_fuction));
        // Any non-zero bPushSelected, such as 1 or -1, becomes true.
        bean.setbPushSelected(bPushSelected != 0 ? true : false);
        bean.setBrand(brand);
        bean.setVideoReso_userSet(videoReso);
        bean.setnReceiveAlarm(Integer.parseInt(alarmFlag));

        synchronized (this) {
            // The append is locked on this adapter, the same lock getView and the delete methods
            // take.
            IpcamClientActivity.ms_batteryCamObjs.add(bean);
        }
        return bean;
    }

    /**
     * Copies the icon into a same-size ARGB_8888 bitmap and draws red fake-bold text of size 40.
     * The text starts 130 pixels left of the right edge with its baseline at y 44; a
     * 200-pixel-wide icon puts the text at x 70.
     */
    private Bitmap drawTextAtBitmap(Bitmap bmp, String str) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint mPaint = new Paint();

        canvas.drawBitmap(bmp, 0, 0, mPaint);

        mPaint.setColor(Color.RED);
        mPaint.setFakeBoldText(true);
        mPaint.setTextSize(40); // 设置字体大小
        canvas.drawText(str, w - 130, 44, mPaint);//显示文本

        //save all clip
        canvas.save(Canvas.ALL_SAVE_FLAG);

        canvas.restore();
        return icon;
    }

    /**
     * Matches DIDs after trimming both, so " AB1 " removes "AB1"; a null did throws here.
     */
    public boolean delCamera(String did) {
        synchronized (this) {
            int size = IpcamClientActivity.ms_batteryCamObjs.size();
            for (int i = 0; i < size; i++) {

                CamObj camObj = IpcamClientActivity.ms_batteryCamObjs.get(i);
                String strDid = camObj.getDid();
                System.out.println("del strDid=" + strDid + ",did=" + did
                        + ",strDid.equals(did)=" + strDid.equals(did));
                if (strDid.trim().equals(did.trim())) {
                    // Unsubscribes from the Firebase topic and the IMN service only when this
                    // camera has a published token and the global GCMTOKEN is non-empty; otherwise
                    // the entry is just removed.
                    if (IpcamClientActivity.ms_batteryCamObjs.get(i).getpTokenPublished() != null
                            && strDid != null
                            && CamObj.GCMTOKEN != null
                            && !"".equals(CamObj.GCMTOKEN)) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("iSmartViewPro");
                        CamObj.imn_api.IMN_UnSubscribe(strDid, CamObj.GCMTOKEN,
                                IpcamClientActivity.ms_batteryCamObjs.get(i).getpTokenPublished(),
                                65535);
                        System.out.println("GCM delete bean.did=" + strDid + ",bean.token="
                                + IpcamClientActivity.ms_batteryCamObjs.get(i).getpTokenPublished() + ",disunsubscribe");
                    }
                    // Only the first match is removed; returning at once means the index shift
                    // from remove never affects the loop.
                    IpcamClientActivity.ms_batteryCamObjs.remove(i);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Same flow as delCamera but on ms_ipcarrCamObjs, and DIDs must match exactly without
     * trimming.
     */
    public boolean delipcCamera(String did) {
        synchronized (this) {
            int size = IpcamClientActivity.ms_ipcarrCamObjs.size();
            for (int i = 0; i < size; i++) {

                CamObj camObj = IpcamClientActivity.ms_ipcarrCamObjs.get(i);
                String strDid = camObj.getDid();
                if (strDid.equals(did)) {
                    System.out.println("ThreadSpeak ipc DID=" + strDid + ",i=" + i);
                    if (IpcamClientActivity.ms_ipcarrCamObjs.get(i).getpTokenPublished() != null
                            && strDid != null
                            && CamObj.GCMTOKEN != null
                            && !"".equals(CamObj.GCMTOKEN)) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("iSmartViewPro");
                        CamObj.imn_api.IMN_UnSubscribe(strDid, CamObj.GCMTOKEN,
                                IpcamClientActivity.ms_ipcarrCamObjs.get(i).getpTokenPublished(),
                                65535);
                        System.out.println("GCM delete bean.did=" + strDid + ",bean.token="
                                + IpcamClientActivity.ms_ipcarrCamObjs.get(i).getpTokenPublished() + ",disunsubscribe");
                    }
                    IpcamClientActivity.ms_ipcarrCamObjs.remove(i);
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Same flow on ms_pushCamObjs with its own topic name, using an exact DID match.
     */
    public boolean delpushCamera(String did) {
        synchronized (this) {
            int size = IpcamClientActivity.ms_pushCamObjs.size();
            for (int i = 0; i < size; i++) {

                CamObj camObj = IpcamClientActivity.ms_pushCamObjs.get(i);
                String strDid = camObj.getDid();
                if (strDid.equals(did)) {
                    if (IpcamClientActivity.ms_pushCamObjs.get(i).getpTokenPublished() != null
                            && strDid != null
                            && CamObj.GCMTOKEN != null
                            && !"".equals(CamObj.GCMTOKEN)) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("beewi");
                        CamObj.imn_api.IMN_UnSubscribe(strDid, CamObj.GCMTOKEN,
                                IpcamClientActivity.ms_pushCamObjs.get(i).getpTokenPublished(),
                                65535);
                        System.out.println("GCM delete bean.did=" + strDid + ",bean.token="
                                + IpcamClientActivity.ms_pushCamObjs.get(i).getpTokenPublished() + ",disunsubscribe");
                    }
                    try {
                        // The one-second sleep runs while holding this adapter's lock, so getView
                        // and every other locked method here wait for it before the entry is
                        // removed.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    IpcamClientActivity.ms_pushCamObjs.remove(i);

                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Finds the entry by its old DID with an exact match. It replaces name, DID, user and
     * password, and resets status to the same value AddCamera starts with.
     */
    public boolean UpdateCamera(String did, String strName, String strDid, String strUser,
                                String strPwd) {
        synchronized (this) {
            int size = IpcamClientActivity.ms_batteryCamObjs.size();
            for (int i = 0; i < size; i++) {
                CamObj bean = IpcamClientActivity.ms_batteryCamObjs.get(i);
                if (did.equals(bean.getDid())) {
                    bean.setName(strName);
                    bean.setDid(strDid);
                    bean.setUser(strUser);
                    bean.setPwd(strPwd);
                    bean.setStatus(16777215);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Sets the in-memory bitmap and writes it to storage while still holding the lock, so the file
     * write delays other locked calls.
     */
    public boolean UpdateCameraImage(String did, Bitmap mBmp) {
        synchronized (this) {
            int size = IpcamClientActivity.ms_batteryCamObjs.size();
            for (int i = 0; i < size; i++) {
                CamObj bean = IpcamClientActivity.ms_batteryCamObjs.get(i);
                if (bean.getDid().equals(did)) {
                    bean.setBmp(mBmp);
                    saveBmpToSDcard(did, mBmp);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Changes only the receive-alarm flag of the first matching camera; returns false if the DID
     * is absent.
     */
    public boolean UpdateCameraAlarmFlag(String did, int bFalg) {
        synchronized (this) {
            int size = IpcamClientActivity.ms_batteryCamObjs.size();
            for (int i = 0; i < size; i++) {
                CamObj bean = IpcamClientActivity.ms_batteryCamObjs.get(i);
                if (bean.getDid().equals(did)) {
                    bean.setnReceiveAlarm(bFalg);
                    return true;
                }
            }
            return false;
        }
    }

    // returns false if a device with this DID is already known
    public boolean CheckCameraInfo(String did) {
        synchronized (this) {
            IpcamClientActivity.searchAllDevice();
            int size = IpcamClientActivity.totalArrayList.size();
            System.out.println("checkCameraInfo bs count=" + size);
            for (int i = 0; i < size; i++) {
                if (IpcamClientActivity.totalArrayList.get(i).getDid().trim().equals(did.trim())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns null only for an empty list; otherwise an out-of-range position throws from get.
     */
    public CamObj getOnItem(int position) {
        synchronized (this) {
            int size = IpcamClientActivity.ms_batteryCamObjs.size();
            if (size > 0) {
                CamObj obj = IpcamClientActivity.ms_batteryCamObjs.get(position);
                return obj;
            }
        }
        return null;
    }

    /**
     * Writes <external storage>/ipcamera/picid/<did>.jpg at JPEG quality 80, overwriting any
     * earlier file for that DID.
     */
    private void saveBmpToSDcard(String did, Bitmap bmp) {
        File pictureFileDir = new File(Environment.getExternalStorageDirectory(),
                "ipcamera/picid");
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }
        File picFile = new File(pictureFileDir, did + ".jpg");
        boolean picSaveSuccess = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(picFile);
            picSaveSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            if (picSaveSuccess) {
                fos.flush();
                Cursor firstpic = helper.queryFirstpic(did);
                // A database row is added only when none exists for the DID. Because the file name
                // depends only on the DID, the first recorded path keeps pointing at the newest
                // image.
                if (firstpic.getCount() <= 0) {
                    String saveFilePath = picFile.getAbsolutePath();
                    helper.addFirstpic(did, saveFilePath);
                }
                firstpic.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether compress succeeded, failed or threw.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps type 1 to "NVR" and every other value to the empty string.
     */
    public String TypeConvertToStr(int Type) {
        String strType = "";
        switch (Type) {
            case 1:
                strType = "NVR";
                break;
            default:
                break;
        }
        return strType;
    }
}
