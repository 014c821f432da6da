/*
 * Shows one camera's locally stored snapshots or recordings in a grid and switches between them
 * with showMode. Each switch rebuilds the adapter items and the static arrayList in the same
 * order, so a grid position picks the same file from both. In edit mode taps toggle each item's
 * status flag, and delete or share act on the flagged items. Pictures come from a sorted folder
 * scan; recordings come from the intent or from a recursive scan.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import obvarex.p2pipcam.adapter.ShowLocPicGridViewAdapter;
import obvarex.p2pipcam.bean.MovieInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import wansview.p2pwificam.client.R;

/**
 * 一台摄像机在本机的抓图和录像(网格): 选择, 删除, 分享; 图片全屏显示, 录像用ShowLocalVideoActivity播放
 * 抓图: IPcamer/pic/<DID>/yyyy-MM-dd_HH_mm_ss.jpg, 录像: IPcamer/video/<DID>!<名称>.mp4
 */
public class ShowLocalPicGridActivity extends BaseActivity {
	public static final int MODE_PICTURE = 1;
	public static final int MODE_VIDEO = 2;
	public static final int TURN_VIDEO = 1;		// turn_activity为1时先显示录像
	/**
	 * Static, so there is one list for every instance of this screen; showMode clears and refills
	 * it each time.
	 */
	public static ArrayList<String> arrayList = new ArrayList<String>();	// 网格中各项的路径, 与适配器同序

	private String strDID = "";
	private int m_nBatteryChannel = -1;	// 电池摄像机的通道: 只列出它的抓图(<时间>_<通道>.jpg)
	private int mode = MODE_PICTURE;
	private boolean isEditing = false;
	/**
	 * The recordings shown in video mode, in grid order; it is also the list handed to the player.
	 */
	private ArrayList<MovieInfo> m_arrVideos = new ArrayList<MovieInfo>();
	private ShowLocPicGridViewAdapter adapter = null;
	private ImageView big_pic = null;
	private Button btn_edit, btn_picture, btn_video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		m_nBatteryChannel = intent.getIntExtra("battery_channel", -1);
		// A caller may pass the recordings as an array in the zhaoxing extra, each element cast to
		// MovieInfo; without it the recordings are scanned from storage.
		Object[] movies = (Object[]) intent.getSerializableExtra("zhaoxing");
		if (movies != null) {
			for (Object movie : movies) {
				m_arrVideos.add((MovieInfo) movie);
			}
		} else {
			m_arrVideos = getVideos(strDID);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_pic_grid);
		((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("camera_name"));
		big_pic = (ImageView) findViewById(R.id.big_pic);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_picture = (Button) findViewById(R.id.btn_picture);
		btn_video = (Button) findViewById(R.id.btn_video);
		GridView gridView = (GridView) findViewById(R.id.local_grid);
		adapter = new ShowLocPicGridViewAdapter(this, strDID);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onGridClick(position);
			}
		});
		big_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				big_pic.setVisibility(View.GONE);
			}
		});
		btn_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMode(MODE_PICTURE);
			}
		});
		btn_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMode(MODE_VIDEO);
			}
		});
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditing(!isEditing);
			}
		});
		((Button) findViewById(R.id.btn_delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditing && getSelectedCount() > 0) {
					showDelSureDialog();
				}
			}
		});
		((Button) findViewById(R.id.btn_share)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditing && getSelectedCount() > 0) {
					adapter.SharePics();
				}
			}
		});
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts on recordings only when turn_activity equals TURN_VIDEO; a missing extra gives 0
		// and pictures.
		showMode(intent.getIntExtra("turn_activity", 0) == TURN_VIDEO ? MODE_VIDEO : MODE_PICTURE);
	}

	/**
	 * 本机保存的该摄像机的抓图, 按名称(时间)排序
	 */
	public static ArrayList<String> getPictures(String did) {
		ArrayList<String> list = new ArrayList<String>();
		File[] files = new File(Environment.getExternalStorageDirectory(), "IPcamer/pic/" + did).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().toLowerCase().endsWith(".jpg")) {
					list.add(file.getAbsolutePath());
				}
			}
		}
		// With names following the time pattern in the class comment, string order is also
		// capture-time order, oldest first.
		Collections.sort(list);
		return list;
	}

	/**
	 * 本机保存的该摄像机的录像(IPcamer/video及其子目录下的<DID>!*.mp4)
	 */
	public static ArrayList<MovieInfo> getVideos(String did) {
		ArrayList<MovieInfo> list = new ArrayList<MovieInfo>();
		findVideos(new File(Environment.getExternalStorageDirectory(), "IPcamer/video"), did, list);
		return list;
	}

	/**
	 * Walks every subfolder depth-first and keeps files named <DID>!<name>.mp4, with the extension
	 * in any letter case. For DID ABC, ABC!door.mp4 is kept with video name door.mp4, while
	 * ABCD!door.mp4 is not, because the prefix includes the !.
	 */
	private static void findVideos(File dir, String did, ArrayList<MovieInfo> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				findVideos(file, did, list);
			} else if (name.startsWith(did + "!") && name.toLowerCase().endsWith(".mp4")) {
				MovieInfo movie = new MovieInfo();
				movie.setDisplayName(name);
				movie.setPath(file.getAbsolutePath());
				movie.setDate(new Date(file.lastModified()));
				movie.setCamerName(did);
				movie.setVideoName(name.substring(name.indexOf("!") + 1));
				list.add(movie);
			}
		}
	}

	private void showMode(int nMode) {
		mode = nMode;
		// Leaving edit mode and hiding the full-size view on every switch keeps selection and
		// preview from carrying over to the other list.
		setEditing(false);
		big_pic.setVisibility(View.GONE);
		btn_picture.setEnabled(mode != MODE_PICTURE);
		btn_video.setEnabled(mode != MODE_VIDEO);
		adapter.setMode(mode);
		adapter.clearAll();
		arrayList.clear();
		if (mode == MODE_PICTURE) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Thumbnails decode at a quarter of the width and height, a sixteenth of the pixels,
			// to limit memory.
			opts.inSampleSize = 4;
			for (String path : getPictures(strDID)) {
				// For battery channel 2, a name ending _2.jpg is kept and one ending _12.jpg or
				// _1.jpg is skipped; -1 keeps all.
				if (m_nBatteryChannel >= 0 && !path.endsWith("_" + m_nBatteryChannel + ".jpg")) {
					continue;
				}
				Bitmap bmp = BitmapFactory.decodeFile(path, opts);
				// A file that fails to decode still gets a grid item and a path, so positions stay
				// aligned with arrayList.
				adapter.addBitmap(bmp, path, bmp == null ? 1 : 0);
				arrayList.add(path);
			}
		} else {
			for (MovieInfo movie : m_arrVideos) {
				adapter.addBitmap(null, movie.getPath(), 0);
				arrayList.add(movie.getPath());
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void setEditing(boolean editing) {
		isEditing = editing;
		btn_edit.setText(isEditing ? R.string.str_cancel : R.string.local_select);
		// Clears every item's status flag on both entering and leaving edit mode, so each session
		// starts with nothing selected.
		for (Map<String, Object> param : adapter.getArrayPics()) {
			param.put("status", 0);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Counts selected items by summing the status flags, relying on them being 0 or 1, as
	 * setEditing and onGridClick set them.
	 */
	private int getSelectedCount() {
		int n = 0;
		for (Map<String, Object> param : adapter.getArrayPics()) {
			n += (Integer) param.get("status");
		}
		return n;
	}

	private void onGridClick(int position) {
		if (isEditing) {
			Map<String, Object> param = adapter.getArrayPics().get(position);
			param.put("status", 1 - (Integer) param.get("status"));
			adapter.notifyDataSetChanged();
		} else if (mode == MODE_PICTURE) {
			// The full-size view decodes the file without sampling; arrayList supplies the path
			// for this position.
			big_pic.setImageBitmap(BitmapFactory.decodeFile(arrayList.get(position)));
			big_pic.setVisibility(View.VISIBLE);
		} else {
			Intent intent = new Intent(this, ShowLocalVideoActivity.class);
			// The player receives the whole recording list and the tapped position within it; the
			// grid and the list share that order.
			intent.putExtra("local_movieInfos", m_arrVideos);
			intent.putExtra("local_file_cur_pos", position);
			startActivity(intent);
		}
	}

	private void showDelSureDialog() {
		NewOrderDialog.show(this, getResources().getString(R.string.delete),
				getResources().getString(R.string.del_alert), getResources().getString(R.string.str_cancel),
				getResources().getString(R.string.str_ok), new OnDialogBtnClickListener() {
					@Override
					public void onLeftClick() {
						NewOrderDialog.dismiss();
					}

					@Override
					public void onRightClick() {
						NewOrderDialog.dismiss();
						adapter.DelPics();
						// 删除的录像也从播放列表中去掉
						for (int i = m_arrVideos.size() - 1; i >= 0; i--) {
							if (!new File(m_arrVideos.get(i).getPath()).exists()) {
								m_arrVideos.remove(i);
							}
						}
						setEditing(false);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the full-size picture; only when that picture is hidden does back
		// leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && big_pic.getVisibility() == View.VISIBLE) {
			big_pic.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
