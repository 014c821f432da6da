/*
 * Shows a menu grid of six cells, each with an icon, a label and a delete badge, and sends taps to
 * other screens. onCreate locks portrait, sets the layout, then findView fills three parallel
 * lists, attaches the adapter and the click handler, and a location permission request follows.
 * Record, picture and about are embedded in MainActivity's shared container through ShowScreen,
 * while multiview and Wi-Fi setup start full activities. Exit asks for confirmation before
 * finishing.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obvarex.p2pipcam.utils.ManageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionGen;

import wansview.p2pwificam.client.R;

public class NineGridActivity extends ActivityGroup {
	
	/**
	 * Set in onCreate and used as the context by click handlers and the exit dialog, so it is null
	 * before onCreate runs.
	 */
	private NineGridActivity SELF = null;
	
	public NineGridView nineGridView = null;
	public NineGridAdapter nine_grid_adapter = null;
	
	/**
	 * These values are grid positions: the switch in findView compares the tapped position against
	 * them, so their order must match nine_imgs and nine_txts.
	 */
	public static final int ITEM_RECORD = 0;
	public static final int ITEM_PICTURE = 1;
	public static final int ITEM_MULTIVIEW = 2;
	public static final int ITEM_ONE_KEY_WIFI_CONFIG = 3;
	public static final int ITEM_ABOUT = 4;
	public static final int ITEM_EXIT = 5;
	
	/**
	 * Parallel arrays indexed by cell position; findView reads the first MAX_LENGTH entries of
	 * each.
	 */
	public Integer[] nine_imgs =  {R.drawable.record_more,R.drawable.photo_more,R.drawable.mulitview_more,R.drawable.one_key_wifi_more,R.drawable.about_more,R.drawable.exit_more};
    public Integer[] nine_txts = {R.string.main_vid,R.string.main_pic,R.string.four_window,R.string.about_config_wifi,R.string.string_about,R.string.exit};
    public Integer[] nine_erros = {R.drawable.delete,R.drawable.delete,R.drawable.delete,R.drawable.delete,R.drawable.delete,R.drawable.delete};

    /**
     * When true, getView shows the delete badge on each cell it binds; otherwise the badge is
     * GONE.
     */
    public boolean isSelectedGridView = false;
    
    /**
     * With six-entry arrays, a larger value makes findView throw ArrayIndexOutOfBoundsException.
     */
    public int MAX_LENGTH = 6;
    
    /**
     * After findView each list holds the same map instance six times, not one map per cell.
     */
    List<Map<String,Object>> image_view_list = new ArrayList<Map<String, Object>>();
    List<Map<String,Object>> txt_view_list = new ArrayList<Map<String, Object>>();
    List<Map<String,Object>> error_view_list = new ArrayList<Map<String, Object>>();

    /**
     * Each single map holds every cell's value under index-prefixed keys such as "3image".
     */
    Map<String,Object> image_view_list_map = new HashMap<String, Object>();
    Map<String,Object> txt_view_list_map = new HashMap<String, Object>();
    Map<String,Object> error_view_list_map = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SELF = this;
		
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.nine_grid);
		
		// Must follow setContentView, because findViewById returns null before the layout is set.
		findView();
		
		// Request code 100 identifies this request when its result comes back.
		PermissionGen.needPermission(this, 100, new String[]{//动态权限申请
				Manifest.permission.ACCESS_FINE_LOCATION,
		});

		System.out.println("juju2019, NineGridActivity.java onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("juju2019, NineGridActivity.java onResume");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("juju2019, NineGridActivity.java onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("juju2019, NineGridActivity.java onDestroy");
	}

	public void findView() {
		nineGridView = (NineGridView) findViewById(R.id.nine_grid_view);
		
		// Example: i = 2 puts "2image" -> R.drawable.mulitview_more into the shared map and
		// appends that map again, so after the loop the map has keys 0 through 5.
		for (int i = 0; i < MAX_LENGTH; i++) {

			image_view_list_map.put(i+"image", nine_imgs[i]);
			txt_view_list_map.put(i + "txt", nine_txts[i]);
			error_view_list_map.put(i + "error", nine_erros[i]);
			
			image_view_list.add(image_view_list_map);
			txt_view_list.add(txt_view_list_map);
			error_view_list.add(error_view_list_map);
		}

		// The adapter keeps these lists by reference, so its deletions change the same lists.
		nine_grid_adapter = new NineGridAdapter(this, image_view_list, txt_view_list, error_view_list);
		nineGridView.setAdapter(nine_grid_adapter);
		nine_grid_adapter.notifyDataSetChanged();
		
		nineGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position is the cell index, so tapping the third cell gives 2, which is
				// ITEM_MULTIVIEW.
				switch (position) {
					case ITEM_RECORD:
						ShowScreen(NineGridActivity.this, VideoActivity.class);
						break;
					case ITEM_PICTURE:
						ShowScreen(SELF, PictureActivity.class);
						break;
					case ITEM_MULTIVIEW:
						{
							// searchChannel runs before the multi-window screen starts.
							IpcamClientActivity.searchChannel();
							Intent intent = new Intent(NineGridActivity.this, MoreWindowActivity.class);
							NineGridActivity.this.startActivity(intent);
							// The new activity is started first, and only then are open activities
							// finished through ManageActivity.
							ManageActivity.finishAllOpenActivity();
							break;
						}
					case ITEM_ONE_KEY_WIFI_CONFIG:
						{
							Intent intent = new Intent(NineGridActivity.this, ConfigureWifiActivity.class);
							NineGridActivity.this.startActivity(intent);
							ManageActivity.finishAllOpenActivity();
							break;
						}
					case ITEM_ABOUT:
						ShowScreen(SELF, AboutActivity.class);
						break;
					case ITEM_EXIT:
						showSureDialog();
						break;
					default:
						break;
				}
			}
		});

	}

	/**
	 * 弹出确认对话框
	 */
	private void showSureDialog() {
		// The message is the exit label, two spaces, the app name and "?", so "Exit" and "Cam"
		// give "Exit  Cam?".
		String exit = getResources().getString(R.string.exit);
		String space = "  ";
		String appName = getResources().getString(R.string.app_name);
		String str_not = "?";
		String msg = exit + space + appName + str_not;
		// Left button is cancel and only dismisses; right button is OK.
		NewOrderDialog.show(SELF, getResources().getString(R.string.exit), msg, getResources().getString(R.string.str_cancel), getResources().getString(R.string.str_ok),
				new OnDialogBtnClickListener() {
					@Override
					public void onLeftClick() {
						NewOrderDialog.dismiss();
					}

					@Override
					public void onRightClick() {
						// The activity is finished first, then the shared dialog is dismissed.
						NineGridActivity.this.finish();
						NewOrderDialog.dismiss();
						
					}
				});
	}
	
	/**
	 * Shows the given activity inside the main activity's container.
	 * @param SELF unused
	 * @param pClass target activity
	 */
	public void ShowScreen(Context SELF, Class pClass) {
		// The intent uses MainActivity's context, because the screen is hosted by MainActivity's
		// local activity manager, not this one.
		Intent intent = new Intent(MainActivity.ms_contextMainAct, pClass);
		ActivityGroup parentActivity = (ActivityGroup) MainActivity.ms_contextMainAct;
		// The screen is started under its class's simple name as id, and its decor view is the
		// root that gets embedded.
		View v = parentActivity.getLocalActivityManager().startActivity(pClass.getSimpleName(), intent).getDecorView();
		// The container is emptied first so only the newly started screen is shown, then made
		// visible in case it was hidden.
		MainActivity.container.removeAllViews();
		MainActivity.container.setVisibility(View.VISIBLE);
		MainActivity.container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Serves cells from the three lists passed in by findView; each cell reads its values from the
	 * list entry at its position, under the key made of the position and a suffix.
	 */
	public class NineGridAdapter extends BaseAdapter {
		private Context context = null;
		List<Map<String, Object>> image_view_list = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> txt_view_list = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> error_view_list = new ArrayList<Map<String, Object>>();

		private int[] nine_imgs;
		private int[] nine_txts;
		private int[] nine_errors;

		private LayoutInflater inflater;

		public NineGridAdapter(Context context,
				List<Map<String, Object>> image_view_list, List<Map<String, Object>> txt_view_list, List<Map<String, Object>> error_view_list) {
			this.context = context;
			this.image_view_list = image_view_list;
			this.txt_view_list = txt_view_list;
			this.error_view_list = error_view_list;

			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return image_view_list.size();// 注意参照List的大小，不能为0，否则GridView不会显示
		}

		@Override
		public Object getItem(int position) {
			return image_view_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the child views cached in their tag, so findViewById runs only when
		 * a row is first inflated.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.nine_gird_item, null);

				holder.delete_imgs = (ImageView) convertView.findViewById(R.id.delete_image);
				holder.nine_imgs = (ImageView) convertView.findViewById(R.id.nine_grid_item_img);
				holder.nine_txts = (TextView) convertView.findViewById(R.id.nine_grid_item_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Example: position 4 reads key "4image" from image_view_list.get(4) and casts it to
			// the drawable id.
			holder.nine_imgs.setImageResource((Integer) image_view_list.get(position).get(position + "image"));
			holder.nine_txts.setText((Integer) txt_view_list.get(position).get(position + "txt"));

			holder.delete_imgs.setImageResource((Integer) error_view_list.get(position).get(position + "error"));
			if (isSelectedGridView) {
				holder.delete_imgs.setVisibility(View.VISIBLE);
			} else {
				holder.delete_imgs.setVisibility(View.GONE);
			}

			// A new listener is made on each bind and captures that bind's position; a click
			// removes that index from all three lists and notifies the grid, which redraws with
			// one cell fewer.
			holder.delete_imgs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (image_view_list != null && txt_view_list != null && error_view_list != null) {
						image_view_list.remove(position);
						txt_view_list.remove(position);
						error_view_list.remove(position);

						notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

		/**
		 * Holds a row's badge, icon and label views; it is stored as the row's tag.
		 */
		public class ViewHolder {
			ImageView delete_imgs;
			ImageView nine_imgs;
			TextView nine_txts;

			public ImageView getDelete_imgs() {
				return delete_imgs;
			}

			public void setDelete_imgs(ImageView delete_imgs) {
				this.delete_imgs = delete_imgs;
			}

			public ImageView getNine_imgs() {
				return nine_imgs;
			}

			public void setNine_imgs(ImageView nine_imgs) {
				this.nine_imgs = nine_imgs;
			}

			public TextView getNine_txts() {
				return nine_txts;
			}

			public void setNine_txts(TextView nine_txts) {
				this.nine_txts = nine_txts;
			}
		}
	}

}
