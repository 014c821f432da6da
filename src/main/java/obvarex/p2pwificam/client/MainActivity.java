/*
 * Hosts the app's bottom tab bar and embeds one of four child screens at a time into a shared
 * container, using the activity group's local activity manager. A tap on a tab highlights its icon
 * and text, uses tabPosition to reset the tab that was selected before, and then calls ShowScreen
 * for the matching screen. Push payloads that arrive through onTextMessage are parsed as JSON,
 * turned into alarm-type text, logged to the database and raised as a notification that opens the
 * alarm log. onCreate starts the callback service and registers a receiver for "back" broadcasts,
 * and onDestroy undoes both, disconnects the shared camera lists and releases the camera library.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.imn.IMNmsg;
import com.imn.MSG_QUERYTOKEN_ACK;
import com.utility.BadgeUtil;

import obvarex.p2pipcam.db.DataBaseHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kr.co.namee.permissiongen.PermissionGen;

import org.json.JSONException;
import org.json.JSONObject;

import wansview.p2pwificam.client.R;

/**
 * The touch listener drives the tab bar, onTextMessage receives push text, and onIMNMsgCallback
 * receives native messages such as the token query reply.
 */
public class MainActivity extends ActivityGroup implements View.OnTouchListener, IMsgTravel, IMNmsg{

	/**
	 * Assigned to this activity in onCreate, so other classes can reach a context through it.
	 */
	public static Context ms_contextMainAct = null;
	private LinearLayout layoutConnectUs = null;
	private ImageView imageView_connect_us = null;
	private TextView textView_connect_us = null;
	private LinearLayout layoutVidicon, layoutMessage, layoutMore;
	private ImageView imageView_vidicon, imageView_message, imageView_more;
	private TextView textView_vidicon, textView_message, textView_more;
	/**
	 * Static and filled by findView; ShowScreen replaces its children each time a tab is shown.
	 */
	public static LinearLayout container;

	public static final int REQEUST_ALL_PERMISSION_CODE = 100;

	/**
	 * 1 is the camera list, 2 alarms, 3 more, 4 contact. It starts at 1 because findView and
	 * onCreate show the camera tab first.
	 */
	private int tabPosition = 1;

	/**
	 * Reset in onStart and increased once per pushed message; the increased value is used as the
	 * launcher badge count.
	 */
	public static int showMsgCount = 0;

	private MyBroadCast m_backTaskReceiver = null;

	private DataBaseHelper baseHelper = null;
	Message m_objPushMsg = null;
	/**
	 * Set from Build.MANUFACTURER in onCreate and compared case-insensitively in onTextMessage to
	 * decide whether to set a badge.
	 */
	String m_strPhoneSeries = "";

	private static final int WHAT_RECV_TOKEN_PUBLISHED = 0;
	/**
	 * These hold the fields of the last parsed push. getNotification reads receive_did for its
	 * titles, so onTextMessage assigns them before calling it.
	 */
	public long receive_posttime;
	public String receive_did = "";
	public String receive_atType = "";

	/**
	 * Created while the activity is constructed, so it runs on the main thread; onIMNMsgCallback
	 * posts the token reply here as a bundle.
	 */
	private Handler iMN_Handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            case WHAT_RECV_TOKEN_PUBLISHED:
                break;
            default:
                break;
            }
        };
    };
    
    
    /**
     * Scales the given icon to the system app icon size and, when count is not zero, draws a red
     * circle with the count in white near the top right corner. Example: at density 3.0 the factor
     * is 2.0, so the text size is 40, the red circle has radius 30 centred at (iconSize - 30, 30),
     * and the text baseline is at y 44.
     */
    public Bitmap generatorContactCountIcon(Bitmap iconBitmap, int count) {
        int iconSize = (int) getResources().getDimension(android.R.dimen.app_icon_size);

        Bitmap bmpCanvas = Bitmap.createBitmap(iconSize,    iconSize,    Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpCanvas);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(iconBitmap, new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()),
        new Rect(0, 0, iconSize, iconSize), paint);

        if (count != 0) {
            // Dividing by 1.5 makes density 1.5 the base, where every size below keeps its literal
            // pixel value.
            float radio = this.getResources().getDisplayMetrics().density/1.5f;
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(20.0f * radio);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            String cnt = String.valueOf(count);
            int textWidth = (int) textPaint.measureText(cnt, 0, cnt.length());
            // white border circle behind the count badge
            Paint signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            signPaint.setColor(Color.WHITE);
            canvas.drawCircle(iconSize - 15, 15.0f, 15.0f, signPaint);
            Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            countPaint.setColor(Color.RED);
            canvas.drawCircle(iconSize - 15  * radio, 15.0f * radio, 15.0f * radio, countPaint);
            // Subtracting half the measured text width from the circle's centre x puts the digits
            // in the middle of the red circle; textWidth / 2 is integer division.
            canvas.drawText(String.valueOf(count), iconSize - textWidth / 2 - 15  * radio, 22.0f * radio, textPaint);
        }

        return bmpCanvas;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
		// findView must run before setListener and ShowScreen, because both use the views and the
		// static container it looks up.
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		Intent intentServiceXmpp = new Intent();
		intentServiceXmpp.setClass(this, CallbackService.class);
		// The callback service is started here and stopped in onDestroy.
		startService(intentServiceXmpp);

		checkPermission();

		//判断手机品牌型号。
		m_strPhoneSeries = Build.MANUFACTURER;

		ms_contextMainAct = this;

		this.baseHelper = DataBaseHelper.getInstance(this);
		findView();
		setListener();

		// Showing the camera list first matches the initial tabPosition of 1 and the highlight set
		// in findView.
		ShowScreen(IpcamClientActivity.class);

		m_backTaskReceiver = new MyBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("back");
		// Registered with the application's broadcast permission and removed in onDestroy, so its
		// lifetime matches the activity.
		registerReceiver(m_backTaskReceiver, intentFilter, FmallApplication.BROADCAST_PERMISSION, null);

	}

    
	/**
	 * 检查修改系统设置权限（如：亮度调节等）
	 */
	private void showBrightnessPermissionDialog() {

		// 检查修改系统权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From API 23 on, writing system settings needs a separate grant. If it is missing,
			// the settings page for this package opens and the method returns.
			if (!Settings.System.canWrite(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
				return;
			}
		}

	}



    @Override
    public void onStart() {
        // Clears the pending message count each time the activity becomes visible.
        showMsgCount = 0;
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

	private void setListener()
	{
		// All four tabs share onTouch, which tells them apart by view id.
		layoutVidicon.setOnTouchListener(this);
		layoutMessage.setOnTouchListener(this);
		layoutMore.setOnTouchListener(this);
		layoutConnectUs.setOnTouchListener(this);
	}

	/**
	 * Builds and posts the alarm notification, stores the alarm in the log table and broadcasts
	 * "alarm_log_action" so listeners can refresh. It uses notification id 1, so a newer alarm
	 * replaces the older one.
	 */
	public void getNotification(String contentinformation, String cameraidinformation, String typeinformation, long timeinformation)
    {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        String cameraname = "";
        SimpleDateFormat formatter  = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        // Formats the value as milliseconds since the epoch, the unit SimpleDateFormat expects for
        // a Long.
        String time = formatter.format(timeinformation) ;
        Cursor cur = null;
        boolean isfind = false;
        cur = baseHelper.fetchAllCameras();
        // Column 1 is the camera name and column 2 its id. The scan stops at the first matching
        // id; if no camera matches, the name stays empty.
        while (cur != null && cur.moveToNext() && isfind == false) {
            String strCamName = cur.getString(1);
            String strCamId = cur.getString(2);
            String strCamUser = cur.getString(3);
            String strCamPwd = cur.getString(4);
            if (cameraidinformation.equals(strCamId)) {
                isfind = true;
                cameraname = strCamName;
            }
     }
        if (cur != null) {
            // Closes the cursor whether or not a match was found.
            cur.close();
        }
        // The log row is written before the notification, so the log screen it opens already holds
        // the entry.
        baseHelper.insertAlarmLogToDB(cameraidinformation,contentinformation,time);
        String contenttolist = cameraname + " "+ contentinformation;
        Intent intent = new Intent(MainActivity.this, AlarmLogActivity.class);
        intent.putExtra("cameraid",cameraidinformation);
        intent.putExtra("camera_name",cameraname);
        intent.putExtra("log_content", contentinformation);
        Intent intentalamtlog = new Intent("alarm_log_action");
        sendBroadcast(intentalamtlog);



        // The title uses the receive_did field, which onTextMessage sets to the same value it
        // passes as cameraidinformation.
        Notification mNotification = new Notification.Builder(this)
               .setContentTitle("Alarm ("+ contentinformation + ") occured from Device (" + receive_did +")")
               .setSmallIcon(R.drawable.app)
                      .build();
        // With a fixed request code and FLAG_UPDATE_CURRENT, every alarm reuses one pending intent
        // and the newest alarm's extras replace the earlier ones.
        PendingIntent pi = PendingIntent.getActivity(MainActivity.this,
                R.drawable.app, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_layout);
        mNotification.contentIntent = pi;
        mNotification.contentView = rv;
        mNotification.contentView.setTextViewText(R.id.no_title, "Alarm ("+ contentinformation + ") occured from Device (Cam_"+ AddCameraActivity.getNumbers(receive_did) + ")");
        mNotification.contentView.setTextViewText(R.id.no_time,time);
        mNotification.contentView.setImageViewResource(R.id.no_img, R.drawable.app);
        // An ongoing notification cannot be swiped away; onDestroy cancels it by id 1.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
          mNotification.defaults = Notification.DEFAULT_SOUND;
        notificationManager.notify(1, mNotification);
    }

    /**
     * An intent whose touch_main_more_tab extra is 1 switches to the More tab. Any other value,
     * including a missing extra that defaults to 0, shows a toast and sends the task to the
     * background.
     */
    private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int nTouchIpCamOrBellTab = intent.getIntExtra("touch_main_more_tab", 0);
			if (nTouchIpCamOrBellTab ==1)
			{
				touchTabMore();
			}
			else
			{
				Toast.makeText(MainActivity.this, R.string.main_show_back, Toast.LENGTH_SHORT).show();
				moveTaskToBack(true);
			}
		}
	}

    /**
     * Decodes a decimal bit mask into comma-terminated labels in the order 2, 1, 8, 4, 16, 32.
     * Example: "3" sets bits 2 and 1 and gives the motion text, a comma, the GPIO text and a
     * comma. Text that is not a number makes parseInt throw NumberFormatException.
     */
    public String getReceiveType(String Atype)
    {
        String content = "";
        int type = Integer.parseInt(Atype);

        if((type &(2)) == 2)
        {
            content = getResources().getString(R.string.alerm_motion_alarm)+ ",";
        }
        if((type &(1)) == 1)
        {
            content = content + getResources().getString(R.string.alerm_gpio_alarm)+ ",";
        }
        if((type &(8)) == 8)
        {
            content = content + "click" + ",";
        }
        if((type &(4)) == 4)
        {
            content = content + "audio" + ",";
        }
        if((type &(16)) == 16)
        {
            content = content + "temperature" + ",";
        }
        if((type &(32)) == 32)
        {
            content = content + "humidity" + ",";
        }
        System.out.println("content" + content);
        return content;
    }
    
	/**
	 * Finds all tab views and marks the camera tab as selected, matching the initial tabPosition.
	 */
	private void findView()
	{
		layoutVidicon = (LinearLayout) findViewById(R.id.main_layout_vidicon);
		layoutMessage = (LinearLayout) findViewById(R.id.main_layout_msg);
		layoutMore = (LinearLayout) findViewById(R.id.main_layout_more);
		layoutConnectUs = (LinearLayout) findViewById(R.id.main_layout_connect_us);
		container = (LinearLayout) findViewById(R.id.container);

		imageView_more = (ImageView) findViewById(R.id.main_img_more);
		imageView_message = (ImageView) findViewById(R.id.main_img_msg);
		imageView_vidicon = (ImageView) findViewById(R.id.main_img_vidicon);
		imageView_connect_us = (ImageView) findViewById(R.id.main_img_connect_us);

		textView_more = (TextView) findViewById(R.id.main_tv_more);
		textView_message = (TextView) findViewById(R.id.main_tv_msg);
		textView_vidicon = (TextView) findViewById(R.id.main_tv_vidicon);
		textView_connect_us = (TextView) findViewById(R.id.main_tv_connect_us);

		imageView_vidicon.setImageResource(R.drawable.tab_cam_sel);
		textView_vidicon.setTextColor(getResources().getColor(R.color.color_tab_sel));
	}

	@Override
	public boolean onTouch(android.view.View v, android.view.MotionEvent event)
	{
		// Acts only on ACTION_DOWN. The method returns false, so the touch is not consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			switch (v.getId())
			{
			case R.id.main_layout_vidicon:
				imageView_vidicon.setImageResource(R.drawable.tab_cam_sel);
				textView_vidicon.setTextColor(getResources().getColor(R.color.color_tab_sel));

				// Only the tab selected before is reset to normal colours. There is no case 1,
				// because this is tab 1 itself.
				switch (tabPosition)
				{
					case 2:
						imageView_message.setImageResource(R.drawable.tab_msg);
						textView_message.setTextColor(getResources().getColor(R.color.color_tab_normal));
						break;

					case 3:
						imageView_more.setImageResource(R.drawable.tab_more);
						textView_more.setTextColor(getResources().getColor(R.color.color_tab_normal));
						break;

					case 4:
						imageView_connect_us.setImageResource(R.drawable.tab_contact_us);
						textView_connect_us.setTextColor(getResources().getColor(R.color.color_tab_normal));
						break;

					default:
						break;
				}

				tabPosition = 1;
				ShowScreen(IpcamClientActivity.class);

				// The static adapters are null until the camera list screen has built them, so
				// each is checked before refresh.
				if (IpcamClientActivity.listAdapter != null)
				{
					IpcamClientActivity.listAdapter.notifyDataSetChanged();
				}

				if (IpcamClientActivity.batteryCameraListAdapter != null)
				{
					IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
				}
				break;

			case R.id.main_layout_msg:
				imageView_message.setImageResource(R.drawable.tab_msg_sel);
				textView_message.setTextColor(getResources().getColor(R.color.color_tab_sel));

				switch (tabPosition)
				{
					case 1:
						imageView_vidicon.setImageResource(R.drawable.tab_cam);
						textView_vidicon.setTextColor(getResources().getColor(R.color.color_tab_normal));
						break;

					case 3:
						imageView_more.setImageResource(R.drawable.tab_more);
						textView_more.setTextColor(getResources().getColor(R.color.color_tab_normal));
						break;

					case 4:
						imageView_connect_us.setImageResource(R.drawable.tab_contact_us);
						textView_connect_us.setTextColor(getResources().getColor(R.color.color_tab_normal));
						break;

					default:
						break;
				}

				tabPosition = 2;
				ShowScreen(AlarmActivity.class);
				// Opening the alarm tab also starts a device search on the camera screen.
				IpcamClientActivity.searchAllDevice();

				if (AlarmActivity.listAdapter != null)
				{
					// The list height is recomputed from its children before the adapter is set
					// again, so the list shows every row in full height.
					AlarmActivity.setListViewHeightBasedOnChildren(AlarmActivity.listAdapter, AlarmActivity.listView);
					AlarmActivity.listView.setAdapter(AlarmActivity.listAdapter);
					AlarmActivity.listAdapter.notifyDataSetChanged();
				}
				
				if (AlarmActivity.batterycameralistAdapter != null)
				{
					AlarmActivity.setListViewHeightBasedOnChildren(AlarmActivity.batterycameralistAdapter, AlarmActivity.battery_camera_list);
					AlarmActivity.battery_camera_list.setAdapter(AlarmActivity.batterycameralistAdapter);
					AlarmActivity.batterycameralistAdapter.notifyDataSetChanged();
				}
				
				break;

			case R.id.main_layout_more:
				// touchTabMore is shared with the broadcast receiver, so both paths switch the tab
				// the same way.
				touchTabMore();
				break;

			case R.id.main_layout_connect_us:
				imageView_connect_us.setImageResource(R.drawable.tab_contact_us_sel);
				textView_connect_us.setTextColor(getResources().getColor(R.color.color_tab_sel));

				switch (tabPosition)
				{
					case 1:
						imageView_vidicon.setImageResource(R.drawable.tab_cam);
						textView_vidicon.setTextColor(getResources().getColor(R.color.color_tab_normal));
						break;

					case 2:
						imageView_message.setImageResource(R.drawable.tab_msg);
						textView_message.setTextColor(getResources().getColor(R.color.color_tab_normal));
						break;

					case 3:
						imageView_more.setImageResource(R.drawable.tab_more);
						textView_more.setTextColor(getResources().getColor(R.color.color_tab_normal));
						break;

					default:
						break;
				}

				tabPosition = 4;
				ShowScreen(ConnectUsActivity.class);
				break;

			default:
				break;
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	void touchTabMore()
	{
		imageView_more.setImageResource(R.drawable.tab_more_sel);
		textView_more.setTextColor(getResources().getColor(R.color.color_tab_sel));

		switch (tabPosition)
		{
			case 1:
				imageView_vidicon.setImageResource(R.drawable.tab_cam);
				textView_vidicon.setTextColor(getResources().getColor(R.color.color_tab_normal));
				break;

			case 2:
				imageView_message.setImageResource(R.drawable.tab_msg);
				textView_message.setTextColor(getResources().getColor(R.color.color_tab_normal));
				break;

			case 4:
				imageView_connect_us.setImageResource(R.drawable.tab_contact_us);
				textView_connect_us.setTextColor(getResources().getColor(R.color.color_tab_normal));
				break;

			default:
				break;
		}

		tabPosition = 3;
		ShowScreen(NineGridActivity.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key is consumed and asks to exit. The back key shows a toast and moves the task
		// to the background, then is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			showSureDialog();
			return true;
		}
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Toast.makeText(MainActivity.this, R.string.main_show_back, Toast.LENGTH_SHORT).show();
			moveTaskToBack(true);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	private void showSureDialog()
	{
		AlertDialog.Builder builder;

		// Before Honeycomb the builder has no constructor that takes a theme.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			builder = new AlertDialog.Builder(MainActivity.this);
		}
		else
		{
			builder = new AlertDialog.Builder(MainActivity.this,AlertDialog.THEME_TRADITIONAL);
		}

		builder.setIcon(R.drawable.app);
		builder.setTitle(getResources().getString(R.string.app_name) + getResources().getString(R.string.exit));
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Confirming finishes the activity, which runs the cleanup in onDestroy; the
				// cancel button has no listener, so it only closes the dialog.
				MainActivity.this.finish();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	private void ShowScreen(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		// The child activity is started in the group under its simple class name. Its decor view
		// then replaces the container's previous contents and fills it.
		Window window = getLocalActivityManager().startActivity(cls.getSimpleName(), intent);
		View view = window.getDecorView();
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		System.out.println("juju,MainActivity] onDestroy");

		NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		// Removes the ongoing alarm notification posted with id 1.
		notificationManager.cancel(1);

		// Both shared camera lists are disconnected and cleared before the library is released
		// below; null entries are skipped.
		for (CamObj cameraobj: IpcamClientActivity.ms_arrCamObjs)
		{
			if (cameraobj != null)
			{
				cameraobj.disconnectDev();
			}
		}
		IpcamClientActivity.ms_arrCamObjs.clear();

		for (CamObj cameraobj: IpcamClientActivity.ms_batteryCamObjs)
		{
			if (cameraobj != null)
			{
				cameraobj.disconnectDev();
			}
		}
		IpcamClientActivity.ms_batteryCamObjs.clear();

		// Pairs with the registration in onCreate.
		unregisterReceiver(m_backTaskReceiver);

        //destroy library
        CamObj.deinitAPI();

		Intent intentServiceXmpp = new Intent();
		intentServiceXmpp.setClass(this, CallbackService.class);
		stopService(intentServiceXmpp);

		// Resets the static SD status field on CamObj to 0.
		CamObj.checkSDStatu  = 0;
	}

	@Override
	public void onTextMessage(String customContent) {
		// Each message raises the count, which is shown in a toast and, for three listed
		// manufacturers, set as the launcher badge.
		showMsgCount++;
		Toast.makeText(MainActivity.this, "onTextMessage="+showMsgCount, Toast.LENGTH_LONG).show();

		//小米手机华丽丽的定制，桌面没法显示信息数，所以这里只能根据不同手机做兼容处理。
		if (m_strPhoneSeries.equalsIgnoreCase("Xiaomi")	//小米手机
		|| m_strPhoneSeries.equalsIgnoreCase("sony")	//索尼手机
		|| m_strPhoneSeries.equalsIgnoreCase("samsung")	//三星手机	
		)
		{
			BadgeUtil.setBadgeCount(MainActivity.this, showMsgCount);
		}


		System.out.println("MainActivity customContent="+customContent);
		// Null or empty content is ignored. A payload without "did" is skipped. With "did"
		// present, a missing "atype" or "post_time" throws JSONException, which is caught and
		// printed.
		if(customContent !=null && customContent.length() !=0)
		{
			try {
				JSONObject notificationJason = new JSONObject(customContent);
				if (!notificationJason.isNull("did"))
				{
					receive_did = notificationJason.getString("did");
					receive_atType = notificationJason.getString("atype");
					receive_posttime = notificationJason.getLong("post_time");
					getNotification(getReceiveType(receive_atType), receive_did, receive_atType, receive_posttime);
				}
			}catch (JSONException e)
			{
				System.out.println("exception" + e);
				e.printStackTrace();
			}

		}
	}

	@Override
	public int onIMNMsgCallback(int msgType, byte[] data, int nDataSize, int nMsgIDEx)
	{
		// Only type 5, the token query reply, is handled, and the method returns 0 for every type.
		switch(msgType)
		{
			// query token acknowledgement
			case 5:
				System.out.println("IMN_MSG_QUERYTOKEN_ACK, nDataSize=" + nDataSize);
				MSG_QUERYTOKEN_ACK queryTokenAck = new MSG_QUERYTOKEN_ACK(data);
				int nResult = queryTokenAck.get_nResult();
				// A result of 0 means success. The device id and publish token are sent to
				// iMN_Handler as a bundle, and any other result is only printed.
				if (nResult == 0)
				{
					String chDID = queryTokenAck.get_chDID();
					String chPublishToken = queryTokenAck.get_chPublishToken();

                    android.os.Message message=iMN_Handler.obtainMessage();
                    message.what = WHAT_RECV_TOKEN_PUBLISHED;
			        Bundle bundle = new Bundle();
			        bundle.putString("DID", chDID);
			        bundle.putString("TOKEN_PUBLISHED", chPublishToken);
			        message.setData(bundle);
			        iMN_Handler.sendMessage(message);

			        System.out.println("imn chDID=" + chDID + ",chPublishToken received");
				}
				else
				{
					int chnResult = queryTokenAck.get_nResult();
					 System.out.println("imn chnResult=" + chnResult);
				}
				break;

			default:
				break;
		}
		return 0;
	}

	/**
	 * Requests five permissions under code 100; the answers come back through
	 * onRequestPermissionsResult.
	 */
	private void checkPermission()
	{
		PermissionGen.needPermission(MainActivity.this, REQEUST_ALL_PERMISSION_CODE, new String[]{
				Manifest.permission.CAMERA,
				Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.RECORD_AUDIO
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		if (requestCode == REQEUST_ALL_PERMISSION_CODE)
		{
			// Only results for code 100 are passed to the permission library.
			PermissionGen.onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
		}
	}

	/**
	 * Removes duplicates in place, keeps first occurrences in order and returns the same list.
	 * Equality follows CamObj's equals and hashCode. Example: [a, b, a] becomes [a, b].
	 */
	public static List<CamObj> removeDuplicate(List<CamObj> list)
	{
		Set<CamObj> hashSet = new LinkedHashSet<CamObj>();
		hashSet.addAll(list);
		list.clear();
		list.addAll(hashSet);

		return list;
	}


	/**
	 * Holds the activity through a weak reference, so a pending message does not keep a destroyed
	 * activity in memory.
	 */
	private static class HandlerExtension extends Handler{
		WeakReference<MainActivity> mActivity;

		HandlerExtension(MainActivity activity){
			mActivity=new WeakReference<MainActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			MainActivity theActivity=mActivity.get();
			if(theActivity==null){
				theActivity=new MainActivity();
			}
		}

	}

}
