/*
 * Shows the settings screen for one channel of a camera: a video-settings entry, a PIR entry and a
 * delete button. It resolves the camera object and channel from the intent and registers itself
 * for the camera's AV messages. The two list entries open the mirror-flip and PIR screens with the
 * same index and channel. Delete sends a channel-delete request after confirmation. The 487 reply
 * comes back through updateMsg and is passed to handler, which refreshes the shared battery-camera
 * list and shows a toast.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.MSG_BATTERY_CAM_DEL_CHANNEL_RESP;

import obvarex.p2pipcam.adapter.BatterySettingListAdapter;

import java.util.ArrayList;
import java.util.List;

import wansview.p2pwificam.client.R;

public class BatteryCameraEditActivity extends BaseActivity implements IAVListener {
	private ImageButton back_btn = null;
	private ListView pirsettinglist = null;
	private ListView videosettinglist;
	/**
	 * Each icon array holds one drawable, matching the single string that initData puts in the
	 * corresponding item list; the adapter is given both together.
	 */
	int[] videoicons = { R.drawable.video_setting };
	int[] piricons = { R.drawable.pirsetting };
	private List<String> videolistItems = null;
	private List<String> pirlistItems = null;
	private ImageView edit_camera = null;
	public int m_curIndex = 0;
	public CamObj m_curCamObj = null;
	public int nChannel = 0;
	public Button delpaircamera = null;
	public LinearLayout line = null;
	public TextView battery_camera_title = null;

	/**
	 * Created when the activity is constructed, so its messages run on that thread's looper rather
	 * than on the thread that calls updateMsg.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 487: delete channel response
			if (msg.what == 487) {

				// updateMsg packs the result into arg1 and the channel into arg2.
				int nresult = msg.arg1;
				int nchannel = msg.arg2;
				// The shared adapter in IpcamClientActivity is refreshed whatever the result, so
				// its list redraws from current data.
				IpcamClientActivity.batteryCameraListAdapter
						.notifyDataSetChanged();
				System.out.println("result=" + nresult);
				// A result of 0 counts as success. The toast text starts with the bare channel
				// number, so channel 2 reads "2" followed by the channel string and the success
				// string.
				if (nresult == 0) {
					Toast.makeText(BatteryCameraEditActivity.this.getApplicationContext(),
							nchannel
									+ getResources().getString(
											R.string.channel)
									+ getResources().getString(
											R.string.delect_sucss),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(BatteryCameraEditActivity.this.getApplicationContext(),
							nchannel
									+ getResources().getString(
											R.string.channel)
									+ getResources()
											.getString(
													R.string.batter_other_setting_fail),
							Toast.LENGTH_LONG).show();
				}
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before initData and before the listener is registered, because both read
		// m_curCamObj and nChannel, which it sets.
		getDataFromOther();

		setContentView(R.layout.battery_camera_setting);
		m_curCamObj.regAVListener(this);

		// Runs after setContentView because it looks up the line view. It also fills the item
		// lists that the two adapters below are built from.
		initData();
		back_btn = (ImageButton) this.findViewById(R.id.back);
		back_btn.setBackgroundColor(Color.TRANSPARENT);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BatteryCameraEditActivity.this.finish();
			}
		});
		battery_camera_title = (TextView) this
				.findViewById(R.id.battery_camera_title);
		delpaircamera = (Button) findViewById(R.id.delpaircamera);
		delpaircamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDelSureDialog();

			}
		});
		videosettinglist = (ListView) findViewById(R.id.videosettinglist);
		BatterySettingListAdapter listAdapter = new BatterySettingListAdapter(
				BatteryCameraEditActivity.this, videolistItems, videoicons);
		videosettinglist.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();

		videosettinglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(BatteryCameraEditActivity.this,
						BatteryCameraMirrorFlipActivity.class);
				// The child screen gets the same encoded camera index and channel, so it resolves
				// the same camera object.
				intent.putExtra("battery_channel", nChannel);
				intent.putExtra("camobj_index", m_curIndex);
				BatteryCameraEditActivity.this.startActivity(intent);

			}
		});
		pirsettinglist = (ListView) findViewById(R.id.pirsettinglist);
		BatterySettingListAdapter pirlistAdapter = new BatterySettingListAdapter(
				BatteryCameraEditActivity.this, pirlistItems, piricons);
		pirsettinglist.setAdapter(pirlistAdapter);
		pirlistAdapter.notifyDataSetChanged();
		pirsettinglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(BatteryCameraEditActivity.this,
						BatteryCameraPirSettingActivity.class);
				intent.putExtra("camobj_index", m_curIndex);
				intent.putExtra("battery_channel", nChannel);
				BatteryCameraEditActivity.this.startActivity(intent);

			}
		});

	};

	public void showDelSureDialog() {

		// The left button only dismisses the dialog. The right button sends the delete request and
		// closes this screen.
		NewOrderDialog.show(this, getResources().getString(R.string.delete),
				getResources().getString(R.string.del_alert), getResources()
						.getString(R.string.str_cancel), getResources()
						.getString(R.string.str_ok),
				new OnDialogBtnClickListener() {

					@Override
					public void onLeftClick() {// left
						NewOrderDialog.dismiss();
					}

					@Override
					public void onRightClick() {// right

						if (null != m_curCamObj) {

							// The channel is narrowed to a byte for the request. The return value
							// is only logged, and the screen closes without waiting for the 487
							// reply.
							int nRet = m_curCamObj
									.delBatteryCamera((byte) nChannel);
							System.out.println("delcamera nRet=" + nRet
									+ ",nChannel=" + nChannel);

						}
						BatteryCameraEditActivity.this.finish();
						NewOrderDialog.dismiss();
					}
				});
	}

	private void initData() {
		line = (LinearLayout) findViewById(R.id.line);
		videolistItems = new ArrayList<String>();
		Resources res = getResources();
		videolistItems.add(res.getString(R.string.video_setting));
		pirlistItems = new ArrayList<String>();
		pirlistItems.add(res.getString(R.string.pir_protected));

		// The status of the battery camera object at index nChannel chooses the visibility: 0
		// hides the line view, and any other value shows it.
		if (m_curCamObj.m_batteryCameraObj[nChannel].getBatteryCameraStatus() == 0) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener that onCreate registered, so this activity gets no further AV
		// callbacks once it is destroyed.
		if (null != m_curCamObj) {

			m_curCamObj.unregAVListener(this);
		}
		super.onDestroy();
	};

	public void getDataFromOther() {
		Intent intent = getIntent();
		// The index is encoded. From 0 to 99 it picks from ms_arrCamObjs directly, and from 100 up
		// it picks from ms_batteryCamObjs at index minus 100, so 103 selects entry 3. A missing
		// extra gives -1, which matches neither branch and leaves m_curCamObj null.
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			// 有线设备
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
			// 电池设备
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
		}
		// Defaults to channel 0 when the extra is absent.
		nChannel = intent.getIntExtra("battery_channel", 0);
	}

	/**
	 * The frame callbacks are required by IAVListener but do nothing here; this screen only reacts
	 * to messages.
	 */
	@Override
	public void updateBmpFrame(Object sender, byte[] frame, Bitmap bmp) {

	}

	@Override
	public void updateFrameInfo(Object sender, int nWidth, int nHeight) {

	}

	@Override
	public void updateFrameTimestamp(Object sender, long nTimestamp,
			long nDuration, int nDisplayFrames) {

	}

	@Override
	public void updateMsg(Object sender, int msgType, byte[] bData, int nLen,
			int actionUserData) {
		// Only the 487 delete-channel reply is handled. It is decoded here, and the channel and
		// result go to handler as arg2 and arg1 instead of touching views from this callback.
		if (msgType == 487) {
			MSG_BATTERY_CAM_DEL_CHANNEL_RESP resp = new MSG_BATTERY_CAM_DEL_CHANNEL_RESP(
					bData);
			int nchannel = resp.getByt_nChannelCam();
			int nresult = resp.getByt_nResult();
			Message msg = new Message();
			msg.what = msgType;
			msg.arg1 = nresult;
			msg.arg2 = nchannel;

			handler.sendMessage(msg);

		}
	}

}
