/*
 * Lists the cameras with how many local pictures each has, and opens a camera's local files on
 * tap; isVideo switches the title, counts and the requested tab to recordings. Counts are
 * refreshed in onResume from the file scans in ShowLocalPicGridActivity. Back, including the
 * hardware key, broadcasts a request to return to the More tab instead of finishing.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.VideoActivityAdapter;

import wansview.p2pwificam.client.R;

/**
 * "更多"页的图片项(嵌在MainActivity中): 摄像机列表(本机抓图数), 点击打开其本机图片
 */
public class PictureActivity extends BaseActivity {
	private VideoActivityAdapter adapter = null;
	private Button btnBack = null;

	// VideoActivity: 录像
	protected boolean isVideo() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_camera_list);
		((TextView) findViewById(R.id.tv_title)).setText(isVideo() ? R.string.main_vid : R.string.main_pic);
		ListView listView = (ListView) findViewById(R.id.local_camera_list);
		adapter = new VideoActivityAdapter(this, IpcamClientActivity.ms_arrCamObjs);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position indexes the shared camera list directly, so the adapter must
				// show that list in the same order.
				CamObj camObj = IpcamClientActivity.ms_arrCamObjs.get(position);
				Intent intent = new Intent(PictureActivity.this, LocalPictureListActivity.class);
				intent.putExtra("camera_name", camObj.getName());
				intent.putExtra("cameraid", camObj.getDid());
				intent.putExtra("camobj_index", position);
				intent.putExtra("turn_activity", isVideo() ? ShowLocalPicGridActivity.TURN_VIDEO : 0);
				startActivity(intent);
			}
		});
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回到"更多"页
				Intent intent = new Intent("back");
				intent.putExtra("touch_main_more_tab", 1);
				sendBroadcast(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recounted on every return so files captured or deleted elsewhere show up; each count
		// comes from a fresh directory scan.
		for (CamObj camObj : IpcamClientActivity.ms_arrCamObjs) {
			camObj.setnSum(isVideo() ? ShowLocalPicGridActivity.getVideos(camObj.getDid()).size()
					: ShowLocalPicGridActivity.getPictures(camObj.getDid()).size());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Routes the hardware back key through the same broadcast instead of finishing this
			// screen.
			btnBack.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
