/*
 * Lists three camera settings and opens the chosen one's screen, passing on the camera index it
 * was started with (-1 if none).
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import obvarex.p2pipcam.adapter.SettingListAdapter;

import java.util.ArrayList;
import java.util.List;

import wansview.p2pwificam.client.R;

/**
 * 其他设置: OSD, 音量, 工频
 */
public class OtherSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Order must match the items added in onCreate, because onItemClick uses the list position as
	 * the index here: 0 is OSD, 1 volume, 2 AC frequency.
	 */
	private static final Class<?>[] SCREENS = {SettingOSDActivity.class, VolumeSettingActivity.class,
			AcfrequencySettingActivity.class};
	/**
	 * Index of the camera in the shared list; it is only passed on and never used to look up a
	 * camera here.
	 */
	private int m_curIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);
		// The title feature is requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.other_setting);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.other_setting);
		List<String> listItems = new ArrayList<String>();
		listItems.add(getResources().getString(R.string.other_osd));
		listItems.add(getResources().getString(R.string.other_volume));
		listItems.add(getResources().getString(R.string.other_ac_frequency));
		ListView listView = (ListView) findViewById(R.id.settinglist);
		listView.setAdapter(new SettingListAdapter(this, listItems));
		listView.setOnItemClickListener(this);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SCREENS[position]);
		intent.putExtra("camobj_index", m_curIndex);
		startActivity(intent);
		// Slides the new screen in from the right.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
