/*
 * Lists the alarm log rows stored in DataBaseHelper for one camera DID, each as a time line and a
 * content line, newest first. loadLog rebuilds and sorts the list. It runs once on creation and
 * again on each alarm_log_action broadcast, which is accepted only from senders holding
 * FmallApplication.BROADCAST_PERMISSION. The receiver stays registered from onCreate to onDestroy.
 */
package obvarex.p2pwificam.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import obvarex.p2pipcam.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wansview.p2pwificam.client.R;

/**
 * 一台摄像机的报警记录, 最新的在前; 收到alarm_log_action时刷新
 */
public class AlarmLogActivity extends BaseActivity {
	private String strDID = "";
	private ListView alarm_log_list = null;
	/**
	 * The SimpleAdapter's backing list. loadLog clears and refills this same object, so the
	 * adapter sees the changes after notifyDataSetChanged.
	 */
	private List<Map<String, String>> logList = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter = null;
	private AlarmLogReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_log);
		((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("camera_name"));
		alarm_log_list = (ListView) findViewById(R.id.alarm_log_list);
		// Shown in place of the list when the camera has no log rows.
		alarm_log_list.setEmptyView(findViewById(R.id.alarm_log_empty));
		adapter = new SimpleAdapter(this, logList, android.R.layout.simple_list_item_2,
				new String[]{"time", "content"}, new int[]{android.R.id.text1, android.R.id.text2});
		alarm_log_list.setAdapter(adapter);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadLog();
		receiver = new AlarmLogReceiver();
		registerReceiver(receiver, new IntentFilter("alarm_log_action"), FmallApplication.BROADCAST_PERMISSION, null);
	}

	private void loadLog() {
		logList.clear();
		Cursor cur = DataBaseHelper.getInstance(this).queryAlarmLog(strDID);
		// A null cursor leaves the list empty.
		while (cur != null && cur.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("time", cur.getString(cur.getColumnIndex("time")));
			map.put("content", cur.getString(cur.getColumnIndex("content")));
			logList.add(map);
		}
		if (cur != null) {
			cur.close();
		}
		// 时间格式yyyy-MM-dd HH:mm:ss, 按字符串倒序即最新的在前
		Collections.sort(logList, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get("time").compareTo(a.get("time"));
			}
		});
		adapter.notifyDataSetChanged();
	}

	class AlarmLogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, because no handler is passed to registerReceiver.
			loadLog();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
