/*
 * Provides a three-page screen for editing one camera's alarm settings: what triggers an alarm,
 * what the camera does when one fires, and a weekly schedule of quarter-hour slots. onCreate picks
 * the camera, registers as its listener and requests the current settings. updateMsg parses the
 * reply into alarmResp and posts to mHandler, which fills the weekly maps and every widget on the
 * UI thread. Schedule taps write into alarmResp at once, but all other widgets are read back only
 * when OK runs getDataFromUI, which validates, serialises and sends alarmResp; a success reply
 * closes the screen.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.MSG_GET_ALARM_INFO_RESP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wansview.p2pwificam.client.R;

/**
 * Serves as its own touch listener for the three scroll views (closing popups), its own camera
 * listener (receiving the alarm messages), and its own click listener for the weekly schedule's
 * arrows, title rows and select-all and invert buttons.
 */
public class SettingTabAlarmActivty extends Activity implements OnTouchListener, IAVListener, OnClickListener 
{
	/**
	 * Message codes that updateMsg posts to mHandler; handleMessage switches on these three values
	 * to move camera replies onto the UI thread.
	 */
	private static final int ALERM_SET_FAIL = 0;
	private static final int ALERM_SET_SUCCESS = 1;
	private static final int ALERM_GET_PARAMS = 2;
	private TextView t1,t2;
	private ViewPager mPager = null;// 页卡内容
	private List<View> listViews = null;
	private ImageView cursor = null;// 动画图片
	private ImageView cursor1 = null;
	private ImageView cursor2 = null;
	private TextView t3 = null;
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	private int currIndex = 0;// 当前页卡编号
	private ProgressDialog progressDialog = null;
	/**
	 * Each field holds the last popup built for one dropdown; a non-null field whose popup is
	 * showing means that list is open. The first three belong to page one, the Link ones to page
	 * two, and dismissPopWindow closes whichever are showing and nulls them.
	 */
	private PopupWindow AudioLevelopWindow = null, ioOutLevelPopWindow = null,
			MoveLevelPopWindow = null, LinkAudioLevelPopWindow = null,
			LinkioOutLevelPopWindow = null, LinkPresetLevelPopWindow = null;
	private ImageView io_img_sensitive_drop = null,
			move_img_sensitive_drop = null, audio_img_sensitive_drop = null,
			alerm_img_io_drop = null, alerm_img_preset_drop = null,
			alerm_img_speaker_drop = null;
	private TextView txtInIOLevel = null, txtMoveLevel = null,
			txtAudioLevel = null, txt_io_out_timelen = null,
			txt_alarm_preset = null, txt_alarm_speaker = null;
	private ImageButton alarm_set_ok = null, alarm_set_cancel = null;
	private ScrollView scrollview1 = null;
	private ScrollView scrollview2 = null;
	private RelativeLayout rela_layout_io_sensor = null,
			rela_layout_md = null, rela_layout_audio = null,
			rela_layout_temp = null, rela_layout_humi = null,
			rela_layout_ioout = null, rela_layout_preset = null,
			rela_layout_speaker = null;
	/**
	 * Set to false before the request is sent in onCreate and to true in the handler once the
	 * parameters have arrived.
	 */
	private boolean m_bGetSuccess = false;
	/**
	 * Working copy of the camera's alarm settings: filled by updateMsg, changed directly by
	 * schedule taps and the select-all and invert buttons, and changed for all other settings only
	 * when getDataFromUI runs.
	 */
	public MSG_GET_ALARM_INFO_RESP alarmResp = new MSG_GET_ALARM_INFO_RESP();
	/**
	 * Holds the low, middle and high labels at indexes 0, 1 and 2. The index equals the level
	 * value, and the label text is both what is shown and what getDataFromUI compares against to
	 * recover the level.
	 */
	private String[] STR_LEVEL3 = null;
	private CheckBox checkbox_io_alarm_check = null,
			checkbox_move_alarm_check = null, checkbox_audio_alarm_check = null;
	private CheckBox checkbox_temperature_check = null,
			checkbox_humidity_check = null, checkbox_alone_happen = null,
			checkbox_link_happen = null;
	private EditText edittemperatureminvalue = null,
			edittemperaturemaxvalue = null, edithumidityminvalue = null,
			edithumiditymaxvalue = null;
	private CheckBox checkbox_save_pic_email = null,
			checkbox_save_pic_ftp = null, checkbox_save_video_ftp = null,
			checkbox_save_pic_card = null, checkbox_save_video_card = null,
			checkbox_link_io_out = null;
	private CheckBox checkbox_link_preset = null, checkbox_link_speaker = null;
	/**
	 * Camera position passed in the intent: 0 to 99 selects from the main camera list, 100 and
	 * above from the battery list, and -1 means none was given. The value is forwarded unchanged
	 * to the mail and FTP screens.
	 */
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	private View timedeployview = null;
	/**
	 * Slots per day: 24 hours times 4 quarter-hours gives 96 cells in each day's grid and 96 flags
	 * per day in the schedule.
	 */
	public static int MAX_LENGHT = 24 * 4;
	public static int MAX_WEEK = 7;
	/**
	 * Per-day arrays, each with 7 entries; index i is the same day in every one of them, in
	 * alarmResp's 15-minute flags, and in alarm_isselected_map.
	 */
	public GridView[] gridViews = new GridView[MAX_WEEK];
	public ImageView[] allselectchecks = new ImageView[MAX_WEEK];
	public ImageView[] reservechecks = new ImageView[MAX_WEEK];
	public LinearLayout[] total_layouts = new LinearLayout[MAX_WEEK];
	public LinearLayout[] title_layouts = new LinearLayout[MAX_WEEK];
	public ImageAdapter[] imageAdapters = new ImageAdapter[MAX_WEEK];
	/**
	 * True when that day's grid is expanded; clickLineOpenContent toggles it and
	 * clickBtnOpenContent only sets it.
	 */
	public boolean[] isclickline = new boolean[MAX_WEEK];
	/**
	 * Scratch arrays indexed by slot and shared by all seven days; each handler reloads ischecked
	 * from the day's map before using it, so no value carries over between days.
	 */
	public boolean[] isclickgridview = new boolean[MAX_LENGHT];
	public boolean[] ischecked = new boolean[MAX_LENGHT];
	/**
	 * The live LayoutParams objects of each day's outer layout, taken once in InitViewPager;
	 * collapsing and expanding change their height in place.
	 */
	public final ViewGroup.LayoutParams[] params = new ViewGroup.LayoutParams[MAX_WEEK];
	public int click_position = 0;
	/**
	 * Resource ids for the seven day rows; this array and the four that follow are parallel, so
	 * entry i of each belongs to day i.
	 */
	public int[] gridviewsid = new int[] { R.id.gridview1, R.id.gridview2,
			R.id.gridview3, R.id.gridview4, R.id.gridview5, R.id.gridview6,
			R.id.gridview7 };
	public int[] total_layoutsid = new int[] { R.id.totalline1,
			R.id.totalline2, R.id.totalline3, R.id.totalline4, R.id.totalline5,
			R.id.totalline6, R.id.totalline7 };
	public int[] title_layoutsid = new int[] { R.id.title_layout1,
			R.id.title_layout2, R.id.title_layout3, R.id.title_layout4,
			R.id.title_layout5, R.id.title_layout6, R.id.title_layout7 };
	public int[] allselectchecksid = new int[] { R.id.allcheck1,
			R.id.allcheck2, R.id.allcheck3, R.id.allcheck4, R.id.allcheck5,
			R.id.allcheck6, R.id.allcheck7 };
	public int[] reservechecksid = new int[] { R.id.resevecheck1,
			R.id.resevecheck2, R.id.resevecheck3, R.id.resevecheck4,
			R.id.resevecheck5, R.id.resevecheck6, R.id.resevecheck7 };
	/**
	 * One map per day from slot index (0 to 95) to a selected flag. It is the UI-side mirror of
	 * the schedule that the grid adapters read from; it is filled from alarmResp by
	 * get15MinutesFlag and changed alongside alarmResp on every tap.
	 */
	public Map<Integer, Boolean>[] alarm_isselected_map = new HashMap[MAX_WEEK];
	public ImageView[] alarm_image_arrow = new ImageView[MAX_WEEK];
	public int[] alarm_image_arrowid = new int[] { R.id.alarm_img_arrow1,
			R.id.alarm_img_arrow2, R.id.alarm_img_arrow3,
			R.id.alarm_img_arrow4, R.id.alarm_img_arrow5,
			R.id.alarm_img_arrow6, R.id.alarm_img_arrow7 };
	public RelativeLayout rela_layout_email,rela_layout_ftppic ;
	public RelativeLayout rela_layout_ftprecord = null ;
	/**
	 * Snapshot of alarmResp taken on OK, before the motion-area entries are zeroed for sending;
	 * onStart restores alarmResp from it when the activity returns to the foreground.
	 */
	protected MSG_GET_ALARM_INFO_RESP alarmRespCopy = null;
	/**
	 * Copied from the response in setData2UI; it decides whether the temperature and humidity rows
	 * are shown at all.
	 */
	public boolean bHasTempHumiFunction = false ;
	public String tempminvalue,tempmaxvalue,humiminvalue,humimaxvalue ;
	private RelativeLayout templinearLayout = null,humilinearLayout = null,     
			relativeLayout_humidity_check  = null;
	/**
	 * Last temperature and humidity bounds, either loaded by setData2UI or parsed by
	 * getDataFromUI; getDataFromUI writes them into alarmResp only after all four pass validation.
	 */
	public int minTem,maxTem,minHumi;
	public  int maxHumi=0 ;
	/**
	 * Assigned by each ImageAdapter constructor and used by getView to inflate grid cells.
	 */
	LayoutInflater inflater = null;
	/**
	 * Keeps the "alone" and "link" trigger boxes opposite after a click: checking one unchecks the
	 * other, and unchecking one checks the other, so exactly one is checked once the user has
	 * touched either.
	 */
	private OnClickListener checkOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox chk_temp=(CheckBox)v;
				switch (v.getId()) {
				case R.id.checkbox_alone_happen:
					if (chk_temp.isChecked()){
						checkbox_link_happen.setChecked(false);
					}else{
						checkbox_link_happen.setChecked(true);
					}
					break;
				case R.id.checkbox_link_happen:
					if (chk_temp.isChecked()){
						checkbox_alone_happen.setChecked(false);
					}else{
						checkbox_alone_happen.setChecked(true);}
					break;
				default:
					break;
				}
		}
	};
	
	/**
	 * The order matters: the camera must be resolved before the listener is registered, and the
	 * listener must be registered before getAlarmInfo so the reply reaches updateMsg. Binding the
	 * views after the request still works because the reply is handled through mHandler on this
	 * same thread, which cannot run until onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_setting_alarm);

		getDataFromOther();
		m_bGetSuccess = false;
		if (null != m_curCamObj) {
			m_curCamObj.regAVListener(this);
			m_curCamObj.getAlarmInfo();
		}

		InitTextView();
		InitViewPager();
		InitImageView();
		setCheckBoxListener();
		// The spinner stays up until the handler handles ALERM_GET_PARAMS and calls
		// cancelWaitDialg.
		waitDialog();
	}

	/**
	 * alarmRespCopy is only non-null after OK has been pressed, so on a first start this does
	 * nothing. When the user returns from the mail or FTP screen, the submitted settings are
	 * cloned back into alarmResp and redrawn.
	 */
	@Override
	protected void onStart() {
		if (alarmRespCopy != null)
     {
		 try{
			 
			 alarmResp = (MSG_GET_ALARM_INFO_RESP) alarmRespCopy.clone();
		 }catch(Exception e)
		 {
			 e.printStackTrace();
		 }
			 // Runs even when the clone threw, in which case the widgets show alarmResp as it
			 // already stood.
			 setData2UI();
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Unregisters so camera callbacks stop reaching this finished activity and its handler.
		if (null != m_curCamObj) {
			m_curCamObj.unregAVListener(this);
		}
		super.onDestroy();
	}

	private void getDataFromOther() {
		// Chooses the list by range. For example, 7 reads entry 7 of ms_arrCamObjs, and 103 reads
		// entry 3 of ms_batteryCamObjs. Any negative value, including the -1 default, leaves
		// m_curCamObj null, so no request is sent.
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0 && m_curIndex < 100
				&& null != IpcamClientActivity.ms_arrCamObjs
				&& IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if(m_curIndex>=100){
			if(IpcamClientActivity.ms_batteryCamObjs != null&&IpcamClientActivity.ms_batteryCamObjs.size()>0){
				m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex-100);
			}
		}
	}

	private void waitDialog() {
		// The dialog is created once and reused, so later calls only show it again.
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this,
					android.app.AlertDialog.THEME_TRADITIONAL);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.alerm_getparams));
		}
		progressDialog.show();
	}

	private void cancelWaitDialg() {
		// Does nothing when waitDialog has never run.
		if (null != progressDialog) {
			progressDialog.cancel();
		}
	}

	/**
	 * 添加事件
	 */
	private void InitTextView() {
		// Order must match the level values: index 0 is low, 1 is middle and 2 is high. setData2UI
		// indexes this array by the camera's level, and getDataFromUI maps the text back to the
		// same index.
		STR_LEVEL3 = new String[3];
		STR_LEVEL3[0] = getResources().getString(
				R.string.sensitivity_value_low);
		STR_LEVEL3[1] = getResources().getString(
				R.string.sensitivity_value_middel);
		STR_LEVEL3[2] = getResources().getString(
				R.string.sensitivity_value_high);
		;
		alarm_set_ok = (ImageButton) findViewById(R.id.alerm_ok);
		alarm_set_cancel = (ImageButton) findViewById(R.id.alerm_cancel);

		alarm_set_ok.setBackgroundColor(Color.TRANSPARENT);

		alarm_set_cancel.setBackgroundColor(Color.TRANSPARENT);

		// Cancel hides the keyboard for all four number fields and finishes without sending
		// anything. Schedule changes already written into alarmResp are dropped along with the
		// activity.
		alarm_set_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(edithumiditymaxvalue.getWindowToken(), 0);
				inputManager.hideSoftInputFromWindow(edithumidityminvalue.getWindowToken(), 0);
				inputManager.hideSoftInputFromWindow(edittemperaturemaxvalue.getWindowToken(), 0);
				inputManager.hideSoftInputFromWindow(edittemperatureminvalue.getWindowToken(), 0);
				SettingTabAlarmActivty.this.finish();
				SettingTabAlarmActivty.this.overridePendingTransition(
						R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		// OK sends nothing by itself when validation in getDataFromUI fails; the screen closes
		// only after the camera reports success.
		alarm_set_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDataFromUI();
			}
		});

		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		// Header indexes 0, 1 and 2 match the order in which InitViewPager adds the pages to
		// listViews.
		t3.setOnClickListener(new MyOnClickListener(2));
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		

	}

	/**
	 * Toggles one day's grid. Collapsing hides the grid and shrinks the row to its 52 dp title
	 * height; expanding shows the grid and lets the row fill its parent. The arrow icon is
	 * switched to match the new state.
	 */
	public void clickLineOpenContent(int position) {

		if (isclickline[position]) {
			gridViews[position].setVisibility(View.GONE);
			// The height is in pixels, so the 52 dp are converted for this screen, for example to
			// 104 px at density 2.0.
			params[position].height = Dp2Px(this, 52);
			isclickline[position] = false;
			alarm_image_arrow[position].setImageResource(R.drawable.arrow);
		} else {
			gridViews[position].setVisibility(View.VISIBLE);
			params[position].height = ViewGroup.LayoutParams.MATCH_PARENT;
			isclickline[position] = true;
			alarm_image_arrow[position].setImageResource(R.drawable.arrowdown);
		}

	}

	/**
	 * Only ever expands, so pressing select-all or invert on a collapsed day reveals the grid that
	 * just changed, and pressing it on an open day leaves the grid open.
	 */
	public void clickBtnOpenContent(int position) {
		if (!isclickline[position]) {
			gridViews[position].setVisibility(View.VISIBLE);
			params[position].height = ViewGroup.LayoutParams.MATCH_PARENT;
			isclickline[position] = true;
			alarm_image_arrow[position].setImageResource(R.drawable.arrowdown);
		}

	}

	/**
	 * Dispatches the schedule controls by view id: arrows and title rows toggle a day, while
	 * select-all and invert open the day, change all 96 flags, and then redraw that day's grid.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.alarm_img_arrow1:
			clickLineOpenContent(0);
			break;
		case R.id.alarm_img_arrow2:
			clickLineOpenContent(1);
			break;
		case R.id.alarm_img_arrow3:
			clickLineOpenContent(2);
			break;
		case R.id.alarm_img_arrow4:
			clickLineOpenContent(3);
			break;
		case R.id.alarm_img_arrow5:
			clickLineOpenContent(4);
			break;
		case R.id.alarm_img_arrow6:
			clickLineOpenContent(5);
			break;
		case R.id.alarm_img_arrow7:
			clickLineOpenContent(6);
			break;

		// Order per day: open the grid, set every flag in both the map and alarmResp, then notify
		// the adapter so getView reads the new map values.
		case R.id.allcheck1:
			clickBtnOpenContent(0);
			checkMethod(0);
			imageAdapters[0].notifyDataSetChanged();

			break;
		case R.id.allcheck2:
			clickBtnOpenContent(1);
			checkMethod(1);
			imageAdapters[1].notifyDataSetChanged();

			break;
		case R.id.allcheck3:
			clickBtnOpenContent(2);
			checkMethod(2);
			imageAdapters[2].notifyDataSetChanged();

			break;
		case R.id.allcheck4:
			clickBtnOpenContent(3);
			checkMethod(3);
			imageAdapters[3].notifyDataSetChanged();

			break;
		case R.id.allcheck5:
			clickBtnOpenContent(4);
			checkMethod(4);
			imageAdapters[4].notifyDataSetChanged();

			break;
		case R.id.allcheck6:
			clickBtnOpenContent(5);
			checkMethod(5);
			imageAdapters[5].notifyDataSetChanged();

			break;
		case R.id.allcheck7:
			clickBtnOpenContent(6);
			checkMethod(6);
			imageAdapters[6].notifyDataSetChanged();

			break;
		// Same sequence as select-all, but each of the day's flags is flipped instead of set.
		case R.id.resevecheck1:
			clickBtnOpenContent(0);
			reversecheckMethod(0);
			imageAdapters[0].notifyDataSetChanged();

			break;
		case R.id.resevecheck2:
			clickBtnOpenContent(1);
			reversecheckMethod(1);
			imageAdapters[1].notifyDataSetChanged();

			break;
		case R.id.resevecheck3:
			clickBtnOpenContent(2);
			reversecheckMethod(2);
			imageAdapters[2].notifyDataSetChanged();

			break;
		case R.id.resevecheck4:
			clickBtnOpenContent(3);
			reversecheckMethod(3);
			imageAdapters[3].notifyDataSetChanged();

			break;
		case R.id.resevecheck5:
			clickBtnOpenContent(4);
			reversecheckMethod(4);
			imageAdapters[4].notifyDataSetChanged();

			break;
		case R.id.resevecheck6:
			clickBtnOpenContent(5);
			reversecheckMethod(5);
			imageAdapters[5].notifyDataSetChanged();

			break;
		case R.id.resevecheck7:
			clickBtnOpenContent(6);
			reversecheckMethod(6);
			imageAdapters[6].notifyDataSetChanged();

			break;
		// Tapping a day's title row behaves exactly like tapping its arrow.
		case R.id.title_layout1:

			clickLineOpenContent(0);

			break;
		case R.id.title_layout2:

			clickLineOpenContent(1);

			break;
		case R.id.title_layout3:

			clickLineOpenContent(2);

			break;
		case R.id.title_layout4:

			clickLineOpenContent(3);

			break;
		case R.id.title_layout5:

			clickLineOpenContent(4);

			break;
		case R.id.title_layout6:

			clickLineOpenContent(5);

			break;
		case R.id.title_layout7:

			clickLineOpenContent(6);

			break;
		default:
			break;
		}
	}

	/**
	 * 初始化ViewPager 图片数组 ListView LayoutInflater
	 */
	@SuppressWarnings("unchecked")
	private void InitViewPager() {
		// Builds the three pages in a fixed order that determines their pager index: triggers (0),
		// linked actions (1) and the weekly schedule (2). Each page's widgets are bound to fields
		// here, so all later methods depend on this having run first.
		mPager = (ViewPager) findViewById(R.id.vPager);// 绑定ID
		listViews = new ArrayList<View>();// 创建list布局
		LayoutInflater mInflater = getLayoutInflater();// 创建布局填充器
		View pageOne = mInflater.inflate(R.layout.alarm_one_lay, null);
		scrollview1 = (ScrollView) pageOne.findViewById(R.id.scrollView1);
		// Touching any page's scroll view closes open popups through onTouch.
		scrollview1.setOnTouchListener(this);
		checkbox_io_alarm_check = (CheckBox) pageOne
				.findViewById(R.id.checkbox_io_alarm_check);
		checkbox_move_alarm_check = (CheckBox) pageOne
				.findViewById(R.id.checkbox_move_alarm_check);
		checkbox_audio_alarm_check = (CheckBox) pageOne
				.findViewById(R.id.checkbox_audio_alarm_check);
		checkbox_temperature_check = (CheckBox) pageOne
				.findViewById(R.id.checkbox_temperature_check);
		checkbox_humidity_check = (CheckBox) pageOne
				.findViewById(R.id.checkbox_humidity_check);
		checkbox_alone_happen = (CheckBox) pageOne
				.findViewById(R.id.checkbox_alone_happen);
		checkbox_link_happen = (CheckBox) pageOne
				.findViewById(R.id.checkbox_link_happen);
		// Both trigger-mode boxes share one listener that keeps them opposite.
		checkbox_alone_happen.setOnClickListener(checkOnClick);
		checkbox_link_happen.setOnClickListener(checkOnClick);

		rela_layout_io_sensor = (RelativeLayout) pageOne
				.findViewById(R.id.rela_layout_io_sensor);
		rela_layout_md = (RelativeLayout) pageOne
				.findViewById(R.id.rela_layout_md);
		rela_layout_audio = (RelativeLayout) pageOne
				.findViewById(R.id.rela_layout_audio);
		rela_layout_temp = (RelativeLayout) pageOne
				.findViewById(R.id.rela_layout_temp);
		rela_layout_humi = (RelativeLayout) pageOne
				.findViewById(R.id.rela_layout_humi);
		
		edittemperatureminvalue = (EditText) pageOne
				.findViewById(R.id.edittemperatureminvalue);
		edittemperaturemaxvalue = (EditText) pageOne
				.findViewById(R.id.edittemperaturemaxvalue);
		edithumidityminvalue = (EditText) pageOne
				.findViewById(R.id.edithumidityminvalue);
		
		edithumiditymaxvalue = (EditText) pageOne
				.findViewById(R.id.edithumiditymaxvalue);

		io_img_sensitive_drop = (ImageView) pageOne
				.findViewById(R.id.io_img_sensitive_drop);
		move_img_sensitive_drop = (ImageView) pageOne
				.findViewById(R.id.move_img_sensitive_drop);
		audio_img_sensitive_drop = (ImageView) pageOne
				.findViewById(R.id.audio_img_sensitive_drop);
		txtInIOLevel = (TextView) pageOne.findViewById(R.id.txtInIOLevel);
		txtMoveLevel = (TextView) pageOne.findViewById(R.id.txtMoveLevel);
		txtAudioLevel = (TextView) pageOne.findViewById(R.id.txtAudioLevel);
		templinearLayout =(RelativeLayout)pageOne.findViewById(R.id.temperature_view);
		humilinearLayout =(RelativeLayout)pageOne.findViewById(R.id.rela_layout_humi);
		relativeLayout_humidity_check  = (RelativeLayout)pageOne.findViewById(R.id.relativeLayout_humidity_check );
		// Page one is added before its popups are wired, and setOneAlarmPage needs the dropdown
		// icons found just above.
		listViews.add(pageOne);
		setOneAlarmPage();

		View pageTwo = mInflater.inflate(R.layout.alarm_two_lay, null);
		scrollview2 = (ScrollView) pageTwo.findViewById(R.id.scrollView2);
		scrollview2.setOnTouchListener(this);
		checkbox_save_pic_email = (CheckBox) pageTwo
				.findViewById(R.id.checkbox_save_pic_email);
		checkbox_save_pic_ftp = (CheckBox) pageTwo
				.findViewById(R.id.checkbox_save_pic_ftp);
		checkbox_save_video_ftp = (CheckBox) pageTwo
				.findViewById(R.id.checkbox_save_video_ftp);
		checkbox_save_pic_card = (CheckBox) pageTwo
				.findViewById(R.id.checkbox_save_pic_card);
		checkbox_save_video_card = (CheckBox) pageTwo
				.findViewById(R.id.checkbox_save_video_card);
		checkbox_link_io_out = (CheckBox) pageTwo
				.findViewById(R.id.checkbox_link_io_out);
		txt_io_out_timelen = (TextView) pageTwo
				.findViewById(R.id.txt_io_out_timelen);

		checkbox_link_preset = (CheckBox) pageTwo
				.findViewById(R.id.checkbox_link_preset);
		checkbox_link_speaker = (CheckBox) pageTwo
				.findViewById(R.id.checkbox_link_speaker);

		rela_layout_ioout = (RelativeLayout) pageTwo
				.findViewById(R.id.rela_layout_ioout);
		rela_layout_preset = (RelativeLayout) pageTwo
				.findViewById(R.id.rela_layout_preset);
		rela_layout_speaker = (RelativeLayout) pageTwo
				.findViewById(R.id.rela_layout_speaker);

		alerm_img_io_drop = (ImageView) pageTwo
				.findViewById(R.id.alerm_img_io_drop);
		alerm_img_preset_drop = (ImageView) pageTwo
				.findViewById(R.id.alerm_img_preset_drop);
		alerm_img_speaker_drop = (ImageView) pageTwo
				.findViewById(R.id.alerm_img_speaker_drop);

		txt_io_out_timelen = (TextView) pageTwo
				.findViewById(R.id.txt_io_out_timelen);
		txt_alarm_preset = (TextView) pageTwo
				.findViewById(R.id.txt_alarm_preset);
		txt_alarm_speaker = (TextView) pageTwo
				.findViewById(R.id.txt_alarm_speaker);
		
		rela_layout_email =(RelativeLayout)pageTwo.findViewById(R.id.settingmailline);
		rela_layout_ftppic = (RelativeLayout)pageTwo.findViewById(R.id.settingftppicline);
		rela_layout_ftprecord = (RelativeLayout)pageTwo.findViewById(R.id.settingftprecordline);
		
		// The mail row opens the mail settings screen for the same camera by passing m_curIndex
		// along.
		rela_layout_email.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentemail = new Intent(SettingTabAlarmActivty.this,SettingMailActivity.class);
				intentemail.putExtra("camobj_index", m_curIndex);
				SettingTabAlarmActivty.this.startActivity(intentemail);
				SettingTabAlarmActivty.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		
		// Both FTP rows, the picture one and the recording one, open the same FTP settings screen
		// for this camera.
		rela_layout_ftppic.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent settingftpintent = new Intent(SettingTabAlarmActivty.this,SettingFtpActivity.class);
				settingftpintent.putExtra("camobj_index", m_curIndex);
				SettingTabAlarmActivty.this.startActivity(settingftpintent);
				SettingTabAlarmActivty.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		
		rela_layout_ftprecord.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent settingftpintent = new Intent(SettingTabAlarmActivty.this,SettingFtpActivity.class);
				settingftpintent.putExtra("camobj_index", m_curIndex);
				SettingTabAlarmActivty.this.startActivity(settingftpintent);
				SettingTabAlarmActivty.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		
		listViews.add(pageTwo);

		timedeployview = mInflater.inflate(R.layout.time_deploy, null);
		ScrollView timedeplyview = (ScrollView) timedeployview
				.findViewById(R.id.scrollView3);
		timedeplyview.setOnTouchListener(this);
		// For each of the 7 days this binds the grid, row layouts and buttons, captures the row's
		// LayoutParams, gives the grid its own adapter with that day index, and creates the day's
		// empty slot map.
		for (int i = 0; i < MAX_WEEK; i++) {
			click_position = i;
			gridViews[i] = (MyGridView) timedeployview
					.findViewById(gridviewsid[i]);
			total_layouts[i] = (LinearLayout) timedeployview
					.findViewById(total_layoutsid[i]);
			title_layouts[i] = (LinearLayout) timedeployview
					.findViewById(title_layoutsid[i]);
			params[i] = total_layouts[i].getLayoutParams();
			imageAdapters[i] = new ImageAdapter(this, i);
			allselectchecks[i] = (ImageView) timedeployview
					.findViewById(allselectchecksid[i]);
			reservechecks[i] = (ImageView) timedeployview
					.findViewById(reservechecksid[i]);
			alarm_image_arrow[i] = (ImageView) timedeployview
					.findViewById(alarm_image_arrowid[i]);

			// These fixed assignments run on every pass, leaving day 0 expanded and days 1 to 6
			// collapsed, which matches the grid visibility and heights set after the loop.
			isclickline[0] = true;
			isclickline[1] = false;
			isclickline[2] = false;
			isclickline[3] = false;
			isclickline[4] = false;
			isclickline[5] = false;
			isclickline[6] = false;
			isclickgridview[i] = false;

			gridViews[i].setAdapter(imageAdapters[i]);
			title_layouts[i].setOnClickListener(this);
			allselectchecks[i].setOnClickListener(this);
			alarm_image_arrow[i].setOnClickListener(this);
			reservechecks[i].setOnClickListener(this);
			alarm_isselected_map[i] = new HashMap<Integer, Boolean>();

		}
		// Every slot of every day starts unselected; get15MinutesFlag overwrites all 7 by 96
		// entries once the camera's settings arrive.
		for (int i = 0; i < MAX_LENGHT; i++) {
			alarm_isselected_map[0].put(i, false);
			alarm_isselected_map[1].put(i, false);
			alarm_isselected_map[2].put(i, false);
			alarm_isselected_map[3].put(i, false);
			alarm_isselected_map[4].put(i, false);
			alarm_isselected_map[5].put(i, false);
			alarm_isselected_map[6].put(i, false);

		}
		
		// Days 1 to 6 start collapsed to the 52 dp title height, to agree with isclickline.
		gridViews[1].setVisibility(View.GONE);
		gridViews[2].setVisibility(View.GONE);
		gridViews[3].setVisibility(View.GONE);
		gridViews[4].setVisibility(View.GONE);
		gridViews[5].setVisibility(View.GONE);
		gridViews[6].setVisibility(View.GONE);
		params[1].height = Dp2Px(this, 52);
		params[2].height = Dp2Px(this, 52);
		params[3].height = Dp2Px(this, 52);
		params[4].height = Dp2Px(this, 52);
		params[5].height = Dp2Px(this, 52);
		params[6].height = Dp2Px(this, 52);
		
		for (int i = 0; i < MAX_LENGHT; i++) {
			ischecked[i] = false;

		}
		// Tapping a cell flips that slot for day 0. For example, tapping position 34 (the third
		// cell in the group labelled 8, since 34 / 4 = 8) that is currently off turns it on in the
		// map, in alarmResp, and in the cell's background after the refresh.
		gridViews[0].setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ischecked[position] = alarm_isselected_map[0].get(position);
				if (!ischecked[position]) {
					ischecked[position] = true;
					isclickgridview[position] = true;
				} else {
					isclickgridview[position] = false;
					ischecked[position] = false;
				}
				alarm_isselected_map[0].put(position, ischecked[position]);
				ischecked[position] = alarm_isselected_map[0].get(position);
				// Schedule edits go straight into alarmResp, unlike other settings, so they are
				// included in whatever getDataFromUI later sends.
				alarmResp.set15MinutesFlag(0, position, ischecked[position]);
				imageAdapters[0].adapter_position = 0;
				imageAdapters[0].notifyDataSetChanged();
			}
		});
		// Days 1 to 6 repeat the same flip logic, each pinned to its own day index in the map, in
		// alarmResp and in the adapter.
		gridViews[1].setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ischecked[position] = alarm_isselected_map[1].get(position);
				if (!ischecked[position]) {
					ischecked[position] = true;
					isclickgridview[position] = true;
				} else {
					isclickgridview[position] = false;
					ischecked[position] = false;
				}
				imageAdapters[1].adapter_position = 1;
				alarm_isselected_map[1].put(position, ischecked[position]);
				ischecked[position] = alarm_isselected_map[1].get(position);
				alarmResp.set15MinutesFlag(1, position, ischecked[position]);
				imageAdapters[1].notifyDataSetChanged();
			}
		});
		gridViews[2].setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ischecked[position] = alarm_isselected_map[2].get(position);
				if (!ischecked[position]) {
					ischecked[position] = true;
					isclickgridview[position] = true;
				} else {
					isclickgridview[position] = false;
					ischecked[position] = false;
				}
				imageAdapters[2].adapter_position = 2;
				alarm_isselected_map[2].put(position, ischecked[position]);
				ischecked[position] = alarm_isselected_map[2].get(position);
				alarmResp.set15MinutesFlag(2, position, ischecked[position]);
				imageAdapters[2].notifyDataSetChanged();
			}
		});
		gridViews[3].setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ischecked[position] = alarm_isselected_map[3].get(position);
				if (!ischecked[position]) {
					ischecked[position] = true;
					isclickgridview[position] = true;
				} else {
					isclickgridview[position] = false;
					ischecked[position] = false;
				}
				imageAdapters[3].adapter_position = 3;
				alarm_isselected_map[3].put(position, ischecked[position]);
				ischecked[position] = alarm_isselected_map[3].get(position);
				alarmResp.set15MinutesFlag(3, position, ischecked[position]);
				imageAdapters[3].notifyDataSetChanged();
			}
		});
		gridViews[4].setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ischecked[position] = alarm_isselected_map[4].get(position);
				if (!ischecked[position]) {
					ischecked[position] = true;
					isclickgridview[position] = true;
				} else {
					isclickgridview[position] = false;
					ischecked[position] = false;
				}
				imageAdapters[4].adapter_position = 4;
				alarm_isselected_map[4].put(position, ischecked[position]);
				ischecked[position] = alarm_isselected_map[4].get(position);
				alarmResp.set15MinutesFlag(4, position, ischecked[position]);
				imageAdapters[4].notifyDataSetChanged();
			}
		});
		gridViews[5].setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ischecked[position] = alarm_isselected_map[5].get(position);
				if (!ischecked[position]) {
					ischecked[position] = true;
					isclickgridview[position] = true;
				} else {
					isclickgridview[position] = false;
					ischecked[position] = false;
				}
				imageAdapters[5].adapter_position = 5;
				alarm_isselected_map[5].put(position, ischecked[position]);
				ischecked[position] = alarm_isselected_map[5].get(position);
				alarmResp.set15MinutesFlag(5, position, ischecked[position]);
				imageAdapters[5].notifyDataSetChanged();
			}
		});
		gridViews[6].setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ischecked[position] = alarm_isselected_map[6].get(position);
				if (!ischecked[position]) {
					ischecked[position] = true;
					isclickgridview[position] = true;
				} else {
					isclickgridview[position] = false;
					ischecked[position] = false;
				}
				imageAdapters[6].adapter_position = 6;
				alarm_isselected_map[6].put(position, ischecked[position]);
				ischecked[position] = alarm_isselected_map[6].get(position);
				alarmResp.set15MinutesFlag(6, position, ischecked[position]);
				imageAdapters[6].notifyDataSetChanged();

			}
		});
		listViews.add(timedeployview);
		// Page two's dropdowns are wired after all three pages are built, and only then is the
		// pager given its adapter and set to the first page.
		setTwoAlarmPage();
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Each enable box on pages one and two shows its detail row when checked and hides it when
	 * unchecked, so the settings beneath a disabled feature are not visible.
	 */
	private void setCheckBoxListener() {
		checkbox_io_alarm_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ckb = (CheckBox) v;
				if (ckb.isChecked() == true) {
					rela_layout_io_sensor.setVisibility(View.VISIBLE);
				} else {
					rela_layout_io_sensor.setVisibility(View.GONE);
					// Unchecking also closes any open popup, because it may be anchored inside the
					// row that is being hidden.
					dismissPopWindow();
				}
			}
		});
		checkbox_move_alarm_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ckb = (CheckBox) v;
				if (ckb.isChecked() == true) {
					rela_layout_md.setVisibility(View.VISIBLE);
				} else {
					rela_layout_md.setVisibility(View.GONE);
					dismissPopWindow();
				}
			}
		});
		checkbox_audio_alarm_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ckb = (CheckBox) v;
				if (ckb.isChecked() == true) {
					rela_layout_audio.setVisibility(View.VISIBLE);
				} else {
					rela_layout_audio.setVisibility(View.GONE);
					dismissPopWindow();
				}
			}
		});
		checkbox_temperature_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ckb = (CheckBox) v;
				if (ckb.isChecked() == true) {
					rela_layout_temp.setVisibility(View.VISIBLE);
				} else {
					rela_layout_temp.setVisibility(View.GONE);
					dismissPopWindow();

				}
			}
		});
		checkbox_humidity_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ckb = (CheckBox) v;
				if (ckb.isChecked() == true) {
					rela_layout_humi.setVisibility(View.VISIBLE);
				} else {
					rela_layout_humi.setVisibility(View.GONE);
					dismissPopWindow();
				}
			}
		});
		checkbox_link_io_out.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ckb = (CheckBox) v;
				if (ckb.isChecked() == true) {
					rela_layout_ioout.setVisibility(View.VISIBLE);
				} else {
					rela_layout_ioout.setVisibility(View.GONE);
					dismissPopWindow();
				}
			}
		});
		checkbox_link_preset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ckb = (CheckBox) v;
				if (ckb.isChecked() == true) {
					rela_layout_preset.setVisibility(View.VISIBLE);
				} else {
					rela_layout_preset.setVisibility(View.GONE);
					dismissPopWindow();
				}
			}
		});
		checkbox_link_speaker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ckb = (CheckBox) v;
				if (ckb.isChecked() == true) {
					rela_layout_speaker.setVisibility(View.VISIBLE);
				} else {
					rela_layout_speaker.setVisibility(View.GONE);
					dismissPopWindow();
				}
			}
		});
		checkbox_save_pic_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ckb = (CheckBox) v;
				if (ckb.isChecked() == true) {
					rela_layout_email.setVisibility(View.VISIBLE);
				} else {
					rela_layout_email.setVisibility(View.GONE);
				}
				// For the mail and FTP boxes, popups are closed whichever way the box is set.
				dismissPopWindow();
			}
		});
		checkbox_save_video_ftp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ckb = (CheckBox) v;
				if (ckb.isChecked() == true) {
					rela_layout_ftprecord.setVisibility(View.VISIBLE);
				} else {
					rela_layout_ftprecord.setVisibility(View.GONE);

				}
				dismissPopWindow();
			}
		});
		checkbox_save_pic_ftp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ckb = (CheckBox) v;
				if (ckb.isChecked() == true) {
					rela_layout_ftppic.setVisibility(View.VISIBLE);
				} else {
					rela_layout_ftppic.setVisibility(View.GONE);
				}
				dismissPopWindow();
			}
		});
	}

	/**
	 * Wires the three dropdowns on the actions page. Each one returns early when its own popup is
	 * already showing, closes the other two popups on that page, inflates a fresh list, and shows
	 * a new PopupWindow under its icon.
	 */
	public void setTwoAlarmPage() {
		alerm_img_io_drop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != LinkioOutLevelPopWindow
						&& LinkioOutLevelPopWindow.isShowing())
					return;
				if (null != LinkAudioLevelPopWindow
						&& LinkAudioLevelPopWindow.isShowing())
					LinkAudioLevelPopWindow.dismiss();
				if (null != LinkPresetLevelPopWindow
						&& LinkPresetLevelPopWindow.isShowing())
					LinkPresetLevelPopWindow.dismiss();
				// A new layout and new listeners are built on every open, so each PopupWindow
				// object is used for one showing only.
				LinearLayout layout = (LinearLayout) LayoutInflater.from(
						SettingTabAlarmActivty.this).inflate(
						R.layout.iolinkpopwindow, null);
				TextView io_link_value1 = (TextView) layout
						.findViewById(R.id.io_link_value1);
				
				TextView io_link_value2 = (TextView) layout
						.findViewById(R.id.io_link_value2);
				TextView io_link_value3 = (TextView) layout
						.findViewById(R.id.io_link_value3);
				TextView io_link_value4 = (TextView) layout
						.findViewById(R.id.io_link_value4);
				
				io_link_value1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The chosen text is the stored form: getDataFromUI parses this label as
						// the output duration, so the options must stay plain integers.
						txt_io_out_timelen.setText("5");
						LinkioOutLevelPopWindow.dismiss();
					}
				});
				
				io_link_value2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_io_out_timelen.setText("10");
						LinkioOutLevelPopWindow.dismiss();
					}
				});
				io_link_value3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_io_out_timelen.setText("20");
						LinkioOutLevelPopWindow.dismiss();
					}
				});
				io_link_value4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_io_out_timelen.setText("30");
						LinkioOutLevelPopWindow.dismiss();
					}
				});
				// PopupWindow sizes and drop-down offsets are in pixels, so these literals do not
				// scale with screen density.
				LinkioOutLevelPopWindow = new PopupWindow(layout, 160,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinkioOutLevelPopWindow.showAsDropDown(alerm_img_io_drop, -140,
						0);

			}
		});
		alerm_img_preset_drop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != LinkPresetLevelPopWindow
						&& LinkPresetLevelPopWindow.isShowing())
					return;
				if (null != LinkioOutLevelPopWindow
						&& LinkioOutLevelPopWindow.isShowing())
					LinkioOutLevelPopWindow.dismiss();
				if (null != LinkAudioLevelPopWindow
						&& LinkAudioLevelPopWindow.isShowing())
					LinkAudioLevelPopWindow.dismiss();

				LinearLayout layout = (LinearLayout) LayoutInflater.from(
						SettingTabAlarmActivty.this).inflate(
						R.layout.presetlinkpopwindow, null);
				TextView preset_link_value1 = (TextView) layout
						.findViewById(R.id.preset_link_value1);
				TextView preset_link_value2 = (TextView) layout
						.findViewById(R.id.preset_link_value2);
				TextView preset_link_value3 = (TextView) layout
						.findViewById(R.id.preset_link_value3);
				TextView preset_link_value4 = (TextView) layout
						.findViewById(R.id.preset_link_value4);
				TextView preset_link_value5 = (TextView) layout
						.findViewById(R.id.preset_link_value5);
				TextView preset_link_value6 = (TextView) layout
						.findViewById(R.id.preset_link_value6);
				TextView preset_link_value7 = (TextView) layout
						.findViewById(R.id.preset_link_value7);
				TextView preset_link_value8 = (TextView) layout
						.findViewById(R.id.preset_link_value8);
				preset_link_value1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Presets 1 to 8 are written as text and parsed back into
						// set_presetbit_alarm when OK is pressed.
						txt_alarm_preset.setText("1");
						LinkPresetLevelPopWindow.dismiss();
					}
				});
				preset_link_value2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_alarm_preset.setText("2");
						LinkPresetLevelPopWindow.dismiss();
					}
				});
				preset_link_value3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_alarm_preset.setText("3");
						LinkPresetLevelPopWindow.dismiss();
					}
				});
				preset_link_value4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_alarm_preset.setText("4");
						LinkPresetLevelPopWindow.dismiss();
					}
				});
				preset_link_value5.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_alarm_preset.setText("5");
						LinkPresetLevelPopWindow.dismiss();
					}
				});
				preset_link_value6.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_alarm_preset.setText("6");
						LinkPresetLevelPopWindow.dismiss();
					}
				});
				preset_link_value7.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_alarm_preset.setText("7");
						LinkPresetLevelPopWindow.dismiss();
					}
				});
				preset_link_value8.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_alarm_preset.setText("8");
						LinkPresetLevelPopWindow.dismiss();
					}
				});
				// Unlike the other popups, this one has a fixed height as well as a fixed width.
				LinkPresetLevelPopWindow = new PopupWindow(layout, 160, 400);
				LinkPresetLevelPopWindow.showAsDropDown(alerm_img_preset_drop,
						-100, -600);

			}
		});
		alerm_img_speaker_drop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != LinkAudioLevelPopWindow
						&& LinkAudioLevelPopWindow.isShowing())
					return;
				if (null != LinkioOutLevelPopWindow
						&& LinkioOutLevelPopWindow.isShowing())
					LinkioOutLevelPopWindow.dismiss();
				if (null != LinkPresetLevelPopWindow
						&& LinkPresetLevelPopWindow.isShowing())
					LinkPresetLevelPopWindow.dismiss();

				LinearLayout layout = (LinearLayout) LayoutInflater.from(
						SettingTabAlarmActivty.this).inflate(
						R.layout.audiolinkpopwindow, null);
				TextView audio_link_value1 = (TextView) layout
						.findViewById(R.id.audio_link_value1);
				TextView audio_link_value2 = (TextView) layout
						.findViewById(R.id.audio_link_value2);
				TextView audio_link_value3 = (TextView) layout
						.findViewById(R.id.audio_link_value3);
				TextView audio_link_value4 = (TextView) layout
						.findViewById(R.id.audio_link_value4);
				audio_link_value1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Speaker durations use the same 5, 10, 20 and 30 choices as the output
						// duration, and are parsed back into set_speaker_timelen.
						txt_alarm_speaker.setText("5");
						LinkAudioLevelPopWindow.dismiss();
					}
				});
				audio_link_value2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_alarm_speaker.setText("10");
						LinkAudioLevelPopWindow.dismiss();
					}
				});
				audio_link_value3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_alarm_speaker.setText("20");
						LinkAudioLevelPopWindow.dismiss();
					}
				});
				audio_link_value4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txt_alarm_speaker.setText("30");
						LinkAudioLevelPopWindow.dismiss();
					}
				});
				LinkAudioLevelPopWindow = new PopupWindow(layout, 160,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinkAudioLevelPopWindow.showAsDropDown(
						alerm_img_speaker_drop, -100, -570);

			}
		});
	}

	/**
	 * Wires the three dropdowns on the trigger page, following the same pattern as page two:
	 * return early if the popup is already open, close the sibling popups, then build and show a
	 * new popup.
	 */
	public void setOneAlarmPage() {
		io_img_sensitive_drop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != ioOutLevelPopWindow
						&& ioOutLevelPopWindow.isShowing())
					return;
				if (null != AudioLevelopWindow
						&& AudioLevelopWindow.isShowing())
					AudioLevelopWindow.dismiss();
				if (null != MoveLevelPopWindow
						&& MoveLevelPopWindow.isShowing())
					MoveLevelPopWindow.dismiss();
				LinearLayout layout = (LinearLayout) LayoutInflater.from(
						SettingTabAlarmActivty.this).inflate(
						R.layout.iooutpopwindow, null);
				TextView ioout_close = (TextView) layout
						.findViewById(R.id.ioout_close);
				TextView ioout_open = (TextView) layout
						.findViewById(R.id.ioout_open);
				ioout_open.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Writes the localised open or close label; getDataFromUI treats exactly
						// the open_normal text as true and any other text as false.
						txtInIOLevel.setText(getResources().getString(
								R.string.open_normal));
						ioOutLevelPopWindow.dismiss();
					}
				});
				ioout_close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txtInIOLevel.setText(getResources().getString(
								R.string.close_normal));
						ioOutLevelPopWindow.dismiss();
					}
				});
				ioOutLevelPopWindow = new PopupWindow(layout, 280,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ioOutLevelPopWindow.showAsDropDown(io_img_sensitive_drop, -260,
						0);

			}
		});
		move_img_sensitive_drop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != MoveLevelPopWindow
						&& MoveLevelPopWindow.isShowing())
					return;
				if (null != AudioLevelopWindow
						&& AudioLevelopWindow.isShowing())
					AudioLevelopWindow.dismiss();
				if (null != ioOutLevelPopWindow
						&& ioOutLevelPopWindow.isShowing())
					ioOutLevelPopWindow.dismiss();
				LinearLayout layout = (LinearLayout) LayoutInflater.from(
						SettingTabAlarmActivty.this).inflate(
						R.layout.moveoutpopwindow, null);
				TextView move_level_high = (TextView) layout
						.findViewById(R.id.move_level_high);
				TextView move_level_middel = (TextView) layout
						.findViewById(R.id.move_level_middel);
				TextView move_level_low = (TextView) layout
						.findViewById(R.id.move_level_low);
				move_level_low.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stores the label rather than a number; getDataFromUI recovers level 0, 1
						// or 2 by comparing the text with STR_LEVEL3.
						txtMoveLevel.setText(STR_LEVEL3[0]);
						MoveLevelPopWindow.dismiss();
					}
				});
				move_level_middel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txtMoveLevel.setText(STR_LEVEL3[1]);
						MoveLevelPopWindow.dismiss();
					}
				});
				move_level_high.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txtMoveLevel.setText(STR_LEVEL3[2]);
						MoveLevelPopWindow.dismiss();
					}
				});
				MoveLevelPopWindow = new PopupWindow(layout, 160,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				MoveLevelPopWindow.showAsDropDown(move_img_sensitive_drop, -140,
						0);
			}
		});
		audio_img_sensitive_drop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != AudioLevelopWindow
						&& AudioLevelopWindow.isShowing())
					return;
				if (null != MoveLevelPopWindow
						&& MoveLevelPopWindow.isShowing())
					MoveLevelPopWindow.dismiss();
				if (null != ioOutLevelPopWindow
						&& ioOutLevelPopWindow.isShowing())
					ioOutLevelPopWindow.dismiss();
				
				LinearLayout layout = (LinearLayout) LayoutInflater.from(
						SettingTabAlarmActivty.this).inflate(
						R.layout.audiooutpopwindow, null);
				TextView audio_level_high = (TextView) layout
						.findViewById(R.id.audio_level_high);
				TextView audio_level_middel = (TextView) layout
						.findViewById(R.id.audio_level_middel);
				TextView audio_level_low = (TextView) layout
						.findViewById(R.id.audio_level_low);
				audio_level_low.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txtAudioLevel.setText(STR_LEVEL3[0]);
						AudioLevelopWindow.dismiss();
					}
				});
				audio_level_middel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txtAudioLevel.setText(STR_LEVEL3[1]);
						AudioLevelopWindow.dismiss();
					}
				});
				audio_level_high.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						txtAudioLevel.setText(STR_LEVEL3[2]);
						AudioLevelopWindow.dismiss();
					}
				});
				AudioLevelopWindow = new PopupWindow(layout, 160,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				AudioLevelopWindow.showAsDropDown(audio_img_sensitive_drop,
						-140, 0);

			}
		});
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		// Three cursor images sit under the tab headers; the selected one shows the tab-on
		// drawable and the others show white.
		cursor = (ImageView) findViewById(R.id.cursor);
		cursor1 = (ImageView) findViewById(R.id.cursor1);
		cursor2 = (ImageView) findViewById(R.id.cursor2);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.navigation_tab_on).getWidth();// 获取图片宽度

		// Centres the tab-on bitmap within half the screen width. For example, a 1080 px screen
		// and a 200 px bitmap give (540 - 200) / 2 = 170 px.
		offset = (CamObj.m_nScreenWidth / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置

	}

	/**
	 * Closes every popup that is currently showing and nulls its field. Popups that exist but are
	 * not showing keep their reference, which the dropdown handlers' isShowing checks tolerate.
	 */
	public void dismissPopWindow() {
		if (null != ioOutLevelPopWindow && ioOutLevelPopWindow.isShowing()) {
			ioOutLevelPopWindow.dismiss();
			ioOutLevelPopWindow = null;
		}
		if (null != MoveLevelPopWindow && MoveLevelPopWindow.isShowing()) {
			MoveLevelPopWindow.dismiss();
			MoveLevelPopWindow = null;
		}
		if (null != AudioLevelopWindow && AudioLevelopWindow.isShowing()) {
			AudioLevelopWindow.dismiss();
			AudioLevelopWindow = null;
		}
		if (null != LinkAudioLevelPopWindow
				&& LinkAudioLevelPopWindow.isShowing()) {
			LinkAudioLevelPopWindow.dismiss();
			LinkAudioLevelPopWindow = null;
		}
		if (null != LinkPresetLevelPopWindow
				&& LinkPresetLevelPopWindow.isShowing()) {
			LinkPresetLevelPopWindow.dismiss();
			LinkPresetLevelPopWindow = null;
		}
		if (null != LinkioOutLevelPopWindow
				&& LinkioOutLevelPopWindow.isShowing()) {
			LinkioOutLevelPopWindow.dismiss();
			LinkioOutLevelPopWindow = null;
		}
	}

	/***
	 * 页卡切换监听
	 */
	public class MyOnClickListener implements View.OnClickListener {

		/**
		 * The pager page this header opens, fixed at construction as 0, 1 or 2.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * Keeps the cursor highlight in step with the selected page and closes popups whenever the
	 * page changes.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * Computed when the listener is created, after InitImageView has set offset and bmpW. It
		 * spans half the screen: with offset 170 and bmpW 200 it is 340 + 200 = 540 px.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageSelected(int arg0) {
			// Popups are anchored to views on the page being left, so they are closed before the
			// highlight moves.
			dismissPopWindow();
			switch (arg0) {
			case 0:
				// The drawables are swapped only when arriving from a different page; reselecting
				// the current page changes nothing.
				if (currIndex == 1 || currIndex == 2) {
					cursor1.setImageDrawable(getResources().getDrawable(
							R.color.white));
					cursor.setImageDrawable(getResources().getDrawable(
							R.drawable.navigation_tab_on));
					cursor2.setImageDrawable(getResources().getDrawable(
							R.color.white));
				}
				break;
			case 1:
				if (currIndex == 0 || currIndex == 2) {
					cursor.setImageDrawable(getResources().getDrawable(
							R.color.white));
					cursor1.setImageDrawable(getResources().getDrawable(
							R.drawable.navigation_tab_on));
					cursor2.setImageDrawable(getResources().getDrawable(
							R.color.white));

				}
				break;
			case 2:
				if (currIndex == 0 || currIndex == 1) {
					cursor.setImageDrawable(getResources().getDrawable(
							R.color.white));
					cursor1.setImageDrawable(getResources().getDrawable(
							R.color.white));
					cursor2.setImageDrawable(getResources().getDrawable(
							R.drawable.navigation_tab_on));

				}
				break;
			}
			// Recorded after the switch so that each case can compare against the page being left.
			currIndex = arg0;

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/***
	 * 定义页卡内容适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * The three page views are created once and kept in this list, so removing a page from the
		 * pager keeps its widgets and their state, ready to be added again.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Detaches the view from the pager but keeps it in mListViews for reuse.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the stored view to the pager and returns the view itself as the page key, which is
		 * why isViewFromObject can compare by identity.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);

			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null saves no pager state; the pages are rebuilt from listViews instead.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Copies every field of alarmResp into the widgets and shows or hides each detail row
	 * according to its enable flag. It is called on the UI thread both after the first load and
	 * when onStart restores the submitted snapshot.
	 */
	private void setData2UI() {
		checkbox_io_alarm_check.setChecked(alarmResp.is_io_in_alarm());
		if (alarmResp.is_io_in_level()) {
			txtInIOLevel.setText(getResources().getString(R.string.open_normal));
		} else {
			txtInIOLevel.setText(getResources().getString(R.string.close_normal));
		}
		if (alarmResp.is_io_in_alarm()) {
			rela_layout_io_sensor.setVisibility(View.VISIBLE);
		} else {
			rela_layout_io_sensor.setVisibility(View.GONE);
		}

		checkbox_move_alarm_check.setChecked(alarmResp.get_md_alarm(0));

		// Uses the motion level as an index into STR_LEVEL3, so it relies on the camera returning
		// 0, 1 or 2; any other value throws. The audio level below is indexed the same way.
		txtMoveLevel.setText(STR_LEVEL3[alarmResp.get_md_level(0)]);
		if (alarmResp.get_md_alarm(0)) {
			rela_layout_md.setVisibility(View.VISIBLE);
		} else {
			rela_layout_md.setVisibility(View.GONE);
		}
		checkbox_audio_alarm_check.setChecked(alarmResp.is_audio_alarm());
		txtAudioLevel.setText(STR_LEVEL3[alarmResp.get_audio_level()]);
		if (alarmResp.is_audio_alarm()) {
			rela_layout_audio.setVisibility(View.VISIBLE);
		} else {
			rela_layout_audio.setVisibility(View.GONE);
		}
	    bHasTempHumiFunction  = alarmResp.getbHasTempHumiFunction() ;
	    
	    // Logs the min and max fields as they stood before the refresh below, that is, the
	    // previous load or submit.
	    System.out.println("checkbox_temperature_check.isChecked() get tempmin="+minTem+"get tempmax="+maxTem
				+",get humimin="+minHumi+"get humimax="+maxHumi+",istempAlarm="+alarmResp.is_temp_alarm()
				+",isHumiAlarm="+alarmResp.is_humi_alarm()+",bHasTempHumiFunction="+bHasTempHumiFunction);
	    
	    // The device capability decides whether the temperature and humidity sections appear at
	    // all.
	    if(bHasTempHumiFunction){
	    	templinearLayout.setVisibility(View.VISIBLE);
	    	rela_layout_humi.setVisibility(View.VISIBLE);
	    	relativeLayout_humidity_check.setVisibility(View.VISIBLE);
		}else{
			templinearLayout.setVisibility(View.GONE);
			rela_layout_humi.setVisibility(View.GONE);
			relativeLayout_humidity_check.setVisibility(View.GONE);
		}
	    	checkbox_temperature_check.setChecked(alarmResp.is_temp_alarm());
	    	minTem = alarmResp.get_temp_min();
	    	maxTem = alarmResp.get_temp_max();
	    	minHumi = alarmResp.get_humi_min();
	    	maxHumi = alarmResp.get_humi_max();
	        if (alarmResp.is_temp_alarm()) {
	    		rela_layout_temp.setVisibility(View.VISIBLE);
	    	} else {
	    		rela_layout_temp.setVisibility(View.GONE);
	    	}
	    	// This runs after the capability check, so the humidity detail row ends up following
	    	// the humidity alarm flag whatever the capability branch set.
	    	checkbox_humidity_check.setChecked(alarmResp.is_humi_alarm());
	    	if (alarmResp.is_humi_alarm()) {
	    		rela_layout_humi.setVisibility(View.VISIBLE);
	    	} else {
	    		rela_layout_humi.setVisibility(View.GONE);
	    	}
	    	// Shows the bounds as decimal text, the form getDataFromUI parses back with
	    	// Integer.parseInt.
	    	edithumidityminvalue.setText(""+minHumi);
	    	edithumiditymaxvalue.setText(""+maxHumi);
	    	edittemperatureminvalue.setText(""+minTem);
	    	edittemperaturemaxvalue.setText(""+maxTem);

	    // Both trigger-mode boxes are set straight from the response, without the opposite-pair
	    // rule that checkOnClick applies on clicks.
	    checkbox_alone_happen.setChecked(alarmResp.is_trigger_alone());
		checkbox_link_happen.setChecked(alarmResp.is_trigger_join());
		checkbox_save_pic_email.setChecked(alarmResp.is_pic_to_email());
		checkbox_save_pic_ftp.setChecked(alarmResp.is_pic_to_ftp());
		checkbox_save_video_ftp.setChecked(alarmResp.is_record_to_ftp());
		checkbox_save_pic_card.setChecked(alarmResp.is_pic_to_sd());
		checkbox_save_video_card.setChecked(alarmResp.is_record_to_sd());

		checkbox_link_io_out.setChecked(alarmResp.is_io_out());
		// Shown as bare numbers so getDataFromUI can parse them back; the dropdowns offer only 5,
		// 10, 20 or 30 (and presets 1 to 8), but whatever number the camera holds is displayed.
		txt_io_out_timelen.setText(alarmResp.get_io_out_timelen() + "");
		if (alarmResp.is_io_out()) {
			rela_layout_ioout.setVisibility(View.VISIBLE);
		} else {
			rela_layout_ioout.setVisibility(View.GONE);
		}

		checkbox_link_preset.setChecked(alarmResp.is_presetbit_alarm());
		txt_alarm_preset.setText(alarmResp.get_presetbit() + "");
		if (alarmResp.is_presetbit_alarm()) {
			rela_layout_preset.setVisibility(View.VISIBLE);
		} else {
			rela_layout_preset.setVisibility(View.GONE);
		}

		checkbox_link_speaker.setChecked(alarmResp.is_speaker_alarm());
		txt_alarm_speaker.setText(alarmResp.get_speaker_timelen() + "");
		if (alarmResp.is_speaker_alarm()) {
			rela_layout_speaker.setVisibility(View.VISIBLE);
		} else {
			rela_layout_speaker.setVisibility(View.GONE);
		}
		
		// The mail and FTP boxes are set again here, alongside the visibility of their
		// configuration rows.
		checkbox_save_pic_email.setChecked(alarmResp.is_pic_to_email());
		if(alarmResp.is_pic_to_email()){
			rela_layout_email.setVisibility(View.VISIBLE);
		}
		else{
			
		rela_layout_email.setVisibility(View.GONE);	
		}

		checkbox_save_pic_ftp.setChecked(alarmResp.is_pic_to_ftp());
		
		if (alarmResp.is_pic_to_ftp()) {
			rela_layout_ftppic.setVisibility(View.VISIBLE);
		} else {
			rela_layout_ftppic.setVisibility(View.GONE);
		}
	
		checkbox_save_video_ftp.setChecked(alarmResp.is_record_to_ftp());
	
		if (alarmResp.is_record_to_ftp()) {
			rela_layout_ftprecord.setVisibility(View.VISIBLE);
		} else {
			rela_layout_ftprecord.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the widget state into alarmResp field by field, validates the temperature and
	 * humidity text, then snapshots and sends. On any validation failure it shows a toast and
	 * returns without sending, but the fields already written above that point stay changed in
	 * alarmResp.
	 */
	private void getDataFromUI() {

		alarmResp.set_io_in_alarm(checkbox_io_alarm_check.isChecked());
		String open_normal = getResources().getString(R.string.open_normal);
		// An exact match with open_normal gives true; any other text, including the close label,
		// gives false.
		if (txtInIOLevel.getText().toString().compareTo(open_normal) == 0) {
			alarmResp.set_io_in_level(true);
		} else {
			alarmResp.set_io_in_level(false);
		}

		alarmResp.set_md_alarm(0, checkbox_move_alarm_check.isChecked());
		String move_low = STR_LEVEL3[0];
		String move_txt = txtMoveLevel.getText().toString();
		// Maps the label back to level 0, 1 or 2. If the text matches none of them, the motion
		// level is left as received.
		if (move_txt.compareTo(move_low) == 0) {
			alarmResp.set_md_level(0, 0);
		} else if (move_txt.compareTo(STR_LEVEL3[1]) == 0) {
			alarmResp.set_md_level(0, 1);
		} else if (move_txt.compareTo(STR_LEVEL3[2]) == 0) {
			alarmResp.set_md_level(0, 2);
		}

		String audio_low = STR_LEVEL3[0];
		String audio_txt = txtAudioLevel.getText().toString();
		boolean bAudioAlarm = checkbox_audio_alarm_check.isChecked();
		// Enable state and level are set in one call, so if the text matches no label, neither the
		// audio enable flag nor its level is written.
		if (audio_txt.compareTo(audio_low) == 0) {
			alarmResp.set_audio_alarm(bAudioAlarm, 0);
		} else if (audio_txt.compareTo(STR_LEVEL3[1]) == 0) {
			alarmResp.set_audio_alarm(bAudioAlarm, 1);
		} else if (audio_txt.compareTo(STR_LEVEL3[2]) == 0) {
			alarmResp.set_audio_alarm(bAudioAlarm, 2);
		}

		// The enable flags are written before the bounds are checked, and the bounds are checked
		// even when both alarms are off.
		alarmResp.set_temp_alarm(checkbox_temperature_check.isChecked());
		alarmResp.set_humi_alarm(checkbox_humidity_check.isChecked());
		
		tempminvalue =edittemperatureminvalue.getText().toString();
		tempmaxvalue=edittemperaturemaxvalue.getText().toString();
		humiminvalue=edithumidityminvalue.getText().toString();
		humimaxvalue=edithumiditymaxvalue.getText().toString();
		
		// Empty text in either temperature field stops the save with the temperature toast; empty
		// humidity text stops it with the humidity toast. Temperature is checked first.
		if(tempminvalue.equals("")||tempmaxvalue.equals(""))
		{
			Toast.makeText( getApplicationContext(),getResources().getString(R.string.temp_range), Toast.LENGTH_LONG ).show();
			return ;
		}else if(humiminvalue.equals("")||humimaxvalue.equals(""))
		{
			Toast.makeText( getApplicationContext(),getResources().getString(R.string.humi_range), Toast.LENGTH_LONG ).show();
			return ;
		}else{
			if (!tempminvalue.equals("")||tempminvalue!=null ) {
				// Text that is not an integer after trimming, such as "2.5" or "abc", stops the
				// save with the range toast.
				try{
				minTem=Integer.parseInt(tempminvalue.trim());
				}catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText( getApplicationContext(),getResources().getString(R.string.temp_range), Toast.LENGTH_LONG ).show();
					return ;
				}
			} 
			 
			if (!tempmaxvalue.equals("")||tempmaxvalue!=null) {
				try{
				maxTem=Integer.parseInt(tempmaxvalue.trim());
				}catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText( getApplicationContext(),getResources().getString(R.string.temp_range), Toast.LENGTH_LONG ).show();
					return ;
				}
			}

			if (!humiminvalue.equals("")||humiminvalue!=null) {
				try{
				minHumi=Integer.parseInt(humiminvalue.trim());
				}catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText( getApplicationContext(),getResources().getString(R.string.humi_range), Toast.LENGTH_LONG ).show();
					return ;
				}
			}

			 
			if (!humimaxvalue.equals("")||humimaxvalue!=null) {
				try{
				maxHumi=Integer.parseInt(humimaxvalue.trim());
				}catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText( getApplicationContext(),getResources().getString(R.string.humi_range), Toast.LENGTH_LONG ).show();
					return ;
				}
			}
			
			 // Temperatures must lie in -100 to 100 and humidity in 0 to 100, inclusive. For
			 // example, a minimum of -20 with a maximum of 150 fails on the maximum, shows the
			 // temperature toast and sends nothing. The minimum is not compared with the maximum.
			 if(minTem<-100||minTem>100)
		    	{
		    		Toast.makeText( getApplicationContext(),getResources().getString(R.string.temp_range), Toast.LENGTH_LONG ).show();
		    		return ;
		    	}else if(maxTem<-100||maxTem>100)
		    	{Toast.makeText( getApplicationContext(),getResources().getString(R.string.temp_range), Toast.LENGTH_LONG ).show();
		    		return ;
		    	}else if(minHumi<0||minHumi>100)
		    	{
		    		Toast.makeText( getApplicationContext(),getResources().getString(R.string.humi_range), Toast.LENGTH_LONG ).show();
		    		return ;
		    	}else if(maxHumi<0||maxHumi>100)
		    	{
		    		Toast.makeText( getApplicationContext(),getResources().getString(R.string.humi_range), Toast.LENGTH_LONG ).show();
		    		return ;
		    	}
		}
		
		// These are reached only when all four values parsed and passed the range checks.
		alarmResp.set_humi_min(minHumi);
		alarmResp.set_humi_max(maxHumi);
		alarmResp.set_temp_min(minTem);
		alarmResp.set_temp_max(maxTem);
		alarmResp.set_trigger_alone(checkbox_alone_happen.isChecked());
		
		
		System.out.println("checkbox_temperature_check.isChecked() set tempmin="+minTem+"get tempmax="+
		maxTem+",get humimin="+minHumi+"get humimax="+maxHumi);
		
		alarmResp.set_pic_to_email(checkbox_save_pic_email.isChecked());

		alarmResp.set_pic_to_ftp(checkbox_save_pic_ftp.isChecked());
		alarmResp.set_record_to_ftp(checkbox_save_video_ftp.isChecked());

		alarmResp.set_pic_to_sd(checkbox_save_pic_card.isChecked());
		alarmResp.set_record_to_sd(checkbox_save_video_card.isChecked());

		alarmResp.set_io_out(checkbox_link_io_out.isChecked());
		// An unparseable duration becomes 0 rather than stopping the save; the preset and speaker
		// values below are handled the same way.
		String io_timer = txt_io_out_timelen.getText().toString();
		int iotimer = 0;
		try {
			iotimer = Integer.parseInt(io_timer);
		} catch (NumberFormatException e) {
		}
		alarmResp.set_io_out_timelen(iotimer);

		String presetbit = txt_alarm_preset.getText().toString();
		int preset = 0;
		try {
			preset = Integer.parseInt(presetbit);
		} catch (NumberFormatException e) {
		}
		alarmResp.set_presetbit_alarm(checkbox_link_preset.isChecked(), preset);

		alarmResp.set_speaker_alarm(checkbox_link_speaker.isChecked());
		String speaker_timer = txt_alarm_speaker.getText().toString();
		int speakertimer = 0;
		try {
			speakertimer = Integer.parseInt(speaker_timer);
		} catch (NumberFormatException e) {
		}
		alarmResp.set_speaker_timelen(speakertimer);

		// Snapshot taken before motion-area entries 1 to 3 are zeroed, so onStart restores the
		// settings without that zeroing.
		try {
			alarmRespCopy = (MSG_GET_ALARM_INFO_RESP) alarmResp.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		if (null != m_curCamObj) {
			// Entries 1, 2 and 3 are zeroed in the sent settings while entry 0 is kept. The
			// message then goes to the camera, and its reply comes back through updateMsg; with no
			// camera, nothing is sent and the screen stays open.
			alarmResp.set_md_xywh(1, 0, 0, 0, 0);
			alarmResp.set_md_xywh(2, 0, 0, 0, 0);
			alarmResp.set_md_xywh(3, 0, 0, 0, 0);
			m_curCamObj.setAlarmInfo(alarmResp.getBytes());
		}
	}

	/**
	 * OnTouchListener
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false leaves the event to the scroll view, so scrolling still works while the
		// touch closes any popups.
		dismissPopWindow();
		return false;
	}

	/**
	 * Shows a short toast with the string resource whose id is passed in.
	 */
	public void showToast(int nID) {
		Toast.makeText(SettingTabAlarmActivty.this,
				getResources().getString(nID), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Per-day snapshots of the 96 schedule flags from alarmResp, filled by get15MinutesFlag with
	 * days 0 to 6 stored in order from sunFlags to staFlags.
	 */
	boolean[] sunFlags = new boolean[MAX_LENGHT];
	boolean[] monFlags = new boolean[MAX_LENGHT];
	boolean[] tuesFlags = new boolean[MAX_LENGHT];
	boolean[] wedFlags = new boolean[MAX_LENGHT];
	boolean[] thrFlags = new boolean[MAX_LENGHT];
	boolean[] friFlags = new boolean[MAX_LENGHT];
	boolean[] staFlags = new boolean[MAX_LENGHT];	
	
	/**
	 * Copies all 7 by 96 flags from alarmResp into the per-day arrays and into
	 * alarm_isselected_map. It must run before the grids redraw, because getView reads only the
	 * maps, never alarmResp.
	 */
	public void get15MinutesFlag(){
		
		for(int i=0;i<MAX_LENGHT;i++)
		{
			sunFlags[i] =alarmResp.get15MinutesFlag(0, i) ;
			monFlags[i] =alarmResp.get15MinutesFlag(1, i) ;
			tuesFlags[i] =alarmResp.get15MinutesFlag(2, i) ;
			wedFlags[i] =alarmResp.get15MinutesFlag(3, i) ;
			thrFlags[i] =alarmResp.get15MinutesFlag(4, i) ;
			friFlags[i] =alarmResp.get15MinutesFlag(5, i) ;
			staFlags[i] =alarmResp.get15MinutesFlag(6, i) ;
			alarm_isselected_map[0].put(i, sunFlags[i]);
			alarm_isselected_map[1].put(i, monFlags[i]);
			alarm_isselected_map[2].put(i, tuesFlags[i]);
			alarm_isselected_map[3].put(i, wedFlags[i]);
			alarm_isselected_map[4].put(i, thrFlags[i]);
			alarm_isselected_map[5].put(i, friFlags[i]);
			alarm_isselected_map[6].put(i, staFlags[i]);
		} 
		
		
	}

	/**
	 * Created during activity construction on the main thread, so messages posted from updateMsg,
	 * whatever thread that runs on, are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success, the keyboard is hidden for the four number fields before the activity
			// finishes, as the cancel button does.
			case ALERM_SET_SUCCESS:
				SettingTabAlarmActivty.this.showToast(R.string.setting_aler_sucess);

				InputMethodManager inputManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(edithumiditymaxvalue.getWindowToken(), 0);
				inputManager.hideSoftInputFromWindow(edithumidityminvalue.getWindowToken(), 0);
				inputManager.hideSoftInputFromWindow(edittemperaturemaxvalue.getWindowToken(), 0);
				inputManager.hideSoftInputFromWindow(edittemperatureminvalue.getWindowToken(), 0);
				SettingTabAlarmActivty.this.finish();
				break;
			case ALERM_SET_FAIL:
				SettingTabAlarmActivty.this
						.showToast(R.string.alerm_set_failed);
				break;
			// Order: the schedule maps are filled, the spinner is closed, and then all widgets are
			// populated from alarmResp.
			case ALERM_GET_PARAMS:
				m_bGetSuccess = true;
				get15MinutesFlag();
				SettingTabAlarmActivty.this.cancelWaitDialg();
				SettingTabAlarmActivty.this.setData2UI();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Adapter for one day's 96-cell grid. It draws each cell filled or hollow from that day's map
	 * and labels the first cell of each hour with the hour number.
	 */
	class ImageAdapter extends BaseAdapter {
		Context context = null;
		int adapter_position = 0;

		public ImageAdapter(Context context, int position) {
			this.context = context;
			this.adapter_position = position;
			// Every adapter assigns the activity's shared inflater field from the same context.
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			// Always 96 cells, one per quarter-hour, whatever the map holds.
			return MAX_LENGHT;
		}

		@Override
		public Object getItem(int arg0) {
			// No item objects are returned; click handlers work from the cell position alone.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			// Inflates a new cell only when there is no view to recycle, and keeps the text view
			// in a holder so recycled cells skip the lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.time_deploy_item, null);
				holder.textView = (TextView) view
						.findViewById(R.id.gridimageviewitemtxt);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Reads the flag for this slot from this adapter's own day map; a slot missing from
			// the map would unbox null and throw, which is why every day's map is filled for all
			// 96 slots at start-up.
			ischecked[position] = alarm_isselected_map[adapter_position]
					.get(position);
			if (ischecked[position])
			{
				holder.textView
						.setBackgroundResource(R.drawable.circle_time_solid_button);
			}
			else {
				holder.textView
						.setBackgroundResource(R.drawable.circle_time_nosolid_button);
			}
			// Only cells whose position is a multiple of 4 get a label, the hour number: position
			// 0 shows 0, position 36 shows 9 and position 92 shows 23.
			if (position % 4 == 0) {
				for (int i = 0; i < MAX_LENGHT / MAX_WEEK; i++) {
					{
						holder.textView.setText(position / 4 + "");
						// Labels for odd hours are drawn in grey, for example hour 9 at position
						// 36.
						if ((position / 4) % 2 == 1) {
							holder.textView.setTextColor((getResources()
									.getColor(R.color.color_grey)));
						}
					}

				}
			}
			return view;
		}
		class ViewHolder {
			TextView textView;
		}
	}
	
	/**
	 * Selects all 96 slots of the given day in both the map and alarmResp; the caller then
	 * refreshes that day's adapter.
	 */
	public void checkMethod(int position)
	{
		for(int j = 0 ; j<MAX_LENGHT ; j++)
		{
			ischecked[j]=true;
			alarm_isselected_map[position].put(j, ischecked[j]);
			ischecked[j] = alarm_isselected_map[position].get(j);
			alarmResp.set15MinutesFlag(position, j, ischecked[j]);

		}
	}
	
	/**
	 * Flips each of the day's 96 slots. For example, a day with only slots 0 to 3 selected ends
	 * with slots 0 to 3 cleared and slots 4 to 95 selected.
	 */
	public void reversecheckMethod(int position)
	{
		for(int j = 0 ; j<MAX_LENGHT ; j++)
		{
			ischecked[j] =alarm_isselected_map[position].get(j);
		
			if(ischecked[j])
			{
				ischecked[j]=false;
			}else{
				ischecked[j]=true;
			}	
			alarm_isselected_map[position].put(j, ischecked[j]);
			ischecked[j] = alarm_isselected_map[position].get(j);
			alarmResp.set15MinutesFlag(position, j, ischecked[j]);
		}
	}

	/**
	 * The video frame callbacks are empty here; this screen uses only updateMsg.
	 */
	@Override
	public void updateBmpFrame(Object sender, byte[] bmpFrame, Bitmap bmp) {

	}

	@Override
	public void updateFrameInfo(Object sender, int nWidth, int nHeight) {

	}

	@Override
	public void updateFrameTimestamp(Object sender, long nTimestamp,
			long nDuration, int nDisplayFrames) {

	}

	@Override
	public void updateMsg(Object sender, int nMsgId, byte[] byMsgBuf,
			int nParam1, int nParam2) {
		// 385: alarm parameters received, 387: result of setting them (first byte 0 means success)
		if (nMsgId == 385) {
			// The reply is parsed here, before the handler hop, so alarmResp is already filled
			// when the UI thread handles ALERM_GET_PARAMS.
			alarmResp.setData(byMsgBuf);
			mHandler.sendEmptyMessage(ALERM_GET_PARAMS);
		} else if (nMsgId == 387 && byMsgBuf != null) {
			// Any nonzero first byte counts as failure and keeps the screen open with an error
			// toast.
			if (byMsgBuf[0] == 0) {
				mHandler.sendEmptyMessage(ALERM_SET_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(ALERM_SET_FAIL);
			}
		}
	}
	/**
	 * Converts density-independent pixels to whole screen pixels using the display density.
	 */
	public int Dp2Px(Context context, float dp)

	{
		final float scale = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 52 dp at
		// density 1.5 gives 78.0 + 0.5 = 78.5, which becomes 78.
		return (int) (dp * scale + 0.5f);

	}

}
