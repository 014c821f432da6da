/*
 * Lists the video files recorded on a camera's SD card and loads them from the P2P SDK one page at
 * a time. onCreate finds the camera from the intent index and registers this activity as its AV
 * listener. Unless the device type is 1, it then asks for the days of the current month that have
 * recordings and for the first page of today's files. updateMsg receives the SDK replies and posts
 * codes to mHandler, which refreshes the adapter, closes the spinner and updates the paging flags;
 * str_day and delPath carry data between the two. Further pages come through onLoadMore and
 * MyAsyncTask, a tap opens playback, a long press deletes the file on the card, and the date
 * button opens a calendar that receives the dates from the month query.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.MSG_DEL_REMOTE_REC_FILE_RESP;
import com.p2p.MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP;

import obvarex.p2pipcam.adapter.AllVideoCheckAdapter;
import obvarex.p2pipcam.calendar.CalendarActivity;
import obvarex.p2pwificam.listview.XPageListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import wansview.p2pwificam.client.R;

/**
 * 该界面显示所有视频列表
 * 
 * */
public class AllVideoCheckActivity extends  BaseActivity implements IAVListener, XPageListView.IXPageListViewListener {

	private ImageButton button_back = null ; 				// 返回按钮
	private XPageListView listView = null ; 				// 自定义ListView
	public static AllVideoCheckAdapter listadapter;			// ListView适配器
	private Button date_button = null; 						// 日选择按钮
	/**
	 * Intent index of the camera: -1 when none was given, 0 to 99 for ms_arrCamObjs, and 100 and
	 * up for ms_batteryCamObjs after subtracting 100, as getDataFromOther reads it.
	 */
	private int m_curIndex = -1; 							// 记录位位于列表的索引值
	private CamObj m_curCamObj = null;
	private							String currentTime = "";				// 记录当前时间点

	private static final int WHAT_GET_REMOTE_REC_FILE = 1;
	private static final int WHAT_REC_DAY_BY_MONTH = 2;
	private static final int WHAT_GET_REMOTE_REC_FILE_END = 3;
	public static final int WHAT_DELETE_SDFILE = 4;
	public static final int WHAT_GET_REMOTE_REC_RESULT = 5;
	private ProgressDialog progressDialog = null;
	private String[] str_day = null;					// 按月查询录像日期的返回值
	private List<String> dateList = null;				// 日历用到的
	private Button record_channel1, record_channel2, record_channel3, record_channel4 = null;
	/**
	 * Reset to 2 before the first file query; the page toast shows pageNo - 1, so the first answer
	 * reads as page 1, and MyAsyncTask adds one for each further page requested.
	 */
	public static int pageNo = 2;
	public static int default_day = -1;
	private View contentView = null;
	private PopupWindow m_popupWindow = null;
	private int screenWidth, screenHeight;
	private int recordChannel = 0;
	/**
	 * Record type sent with every file query; onCreate sets it to 3 before the first request.
	 */
	public static int m_nRecType = -1;
	/**
	 * Set true by mHandler when a page answer arrives and cleared by MyAsyncTask before it asks
	 * for another. onLoadMore ignores calls while it is false, and onStart only shows the spinner
	 * while it is false.
	 */
	private boolean isLoadingComplete = false;			// 拉刷是否加载完成
	/**
	 * Becomes true when the SDK signals the end of the list (a 425 reply with nUser of -1), and
	 * then no further page requests are sent.
	 */
	private boolean isEnd; 									// 是否加载最后一页
	public static int default_year=-1;
	public static int default_month=-1;
	private TextView takepic_title = null; 				// 显示当前设备名称
	private String strCamName = "";
	/**
	 * True while the user is away in playback, so onStart on return doesn't show the search
	 * spinner again.
	 */
	public static boolean isTurnVideoPlay = false; 		// 是否进入视频回放界面
	/**
	 * Filled on a long press and read both by the delete confirmation and by mHandler when it
	 * removes the row after the device answers.
	 */
	public String delPath = "";							// 删除的文件路径
	public static String path = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playback_sdcard_video);
		// Must run first: it sets m_curCamObj, which may stay null if the index is missing or the
		// list is empty, and every later camera call checks for that.
		this.getDataFromOther();
		// Fills default_year, default_month and default_day, which the month query and the
		// calendar intent use.
		getNowTime(); // 取出当前时间对应的年月日
		takepic_title = (TextView)findViewById(R.id.takepic_title);
		takepic_title.setText(strCamName);
		button_back = (ImageButton)findViewById(R.id.back);
		button_back.setBackgroundColor(Color.TRANSPARENT);
		listView = (XPageListView)findViewById(R.id.loaded_act_listview);
		progressDialog = new ProgressDialog(AllVideoCheckActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.search_video_file));
		// Shown straight away; for device type 1 no query is sent, so it is dismissed again below.
		progressDialog.show();
		date_button = (Button)findViewById(R.id.datesearch);

		//////////////////////////////// 接入日历界面
		// ////////////////////////////////////////////////////
		date_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isTurnVideoPlay = false;
				// Clears the highlight left by the last played row before leaving for the
				// calendar.
				if (listadapter != null) {
					listadapter.setSelectItem(-1);
					listadapter.notifyDataSetInvalidated();
				}
				if (m_curCamObj.getM_nDeviceType() != 1) { // 设备类型不为1时直接进入日历
					Intent intent = new Intent(AllVideoCheckActivity.this, CalendarActivity.class);
					intent.putExtra("camobj_index", m_curIndex);
					intent.putExtra("datelist", (Serializable) dateList);
					intent.putExtra("currentday", default_day);
					intent.putExtra("currentmonth", default_month);
					intent.putExtra("currentyear", default_year);
					startActivity(intent);
				}
				else{
					// showWindow inflates contentView on its first call, so the channel buttons
					// can only be looked up after it.
					showWindow(v);
					record_channel1 = (Button) contentView.findViewById(R.id.recordchannel1);
					record_channel2 = (Button) contentView.findViewById(R.id.recordchannel2);
					record_channel3 = (Button) contentView.findViewById(R.id.recordchannel3);
					record_channel4 = (Button) contentView.findViewById(R.id.recordchannel4);
					record_channel1.setText(getResources().getString(R.string.channel) + "1");
					record_channel2.setText(getResources().getString(R.string.channel) + "2");
					record_channel3.setText(getResources().getString(R.string.channel) + "3");
					record_channel4.setText(getResources().getString(R.string.channel)+ "4");
					record_channel1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							recordChannel = 0; // 通道0
							dismissWindow();
							Intent intent = new Intent(AllVideoCheckActivity.this, CalendarActivity.class);
							intent.putExtra("camobj_index", m_curIndex);
							intent.putExtra("datelist", (Serializable) dateList);
							intent.putExtra("currentday", default_day);
							intent.putExtra("currentmonth", default_month);
							intent.putExtra("currentyear", default_year);
							intent.putExtra("recordChannel", recordChannel);
							startActivity(intent);
						}
					});
					record_channel2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							recordChannel = 1; // 通道1
							dismissWindow();
							Intent intent = new Intent(AllVideoCheckActivity.this, CalendarActivity.class);
							intent.putExtra("camobj_index", m_curIndex);
							intent.putExtra("datelist", (Serializable) dateList);
							intent.putExtra("currentday", default_day);
							intent.putExtra("currentmonth", default_month);
							intent.putExtra("currentyear", default_year);
							intent.putExtra("recordChannel", recordChannel);
							startActivity(intent);
						}
					});
					record_channel3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							recordChannel = 2; // 通道2
							dismissWindow();
						}
					});
					record_channel4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							recordChannel = 3; // 通道3
							dismissWindow();
						}
					});
				}
			}
		});
		if (m_curCamObj != null) {
			if (m_curCamObj.getM_nDeviceType() == 1) { // 设备类型为1时不查询录像
				progressDialog.dismiss();
			} else {
				m_curCamObj.regAVListener(this); // before asking: the answers may come before onStart
				m_nRecType = 3;
				// %04d%02d pads the month to two digits, so month 5 becomes 05 and the year and
				// month join into one six-digit yyyymm integer.
				int nYYYYMM = Integer.parseInt(String.format("%04d%02d",default_year, default_month ));
				System.out.println("juju, onCreate]"+nYYYYMM+",getNowTime()="+getNowTime()+",m_nRecType="+m_nRecType);
	            m_curCamObj.getRemote_rec_day_by_yyyymm(nYYYYMM,0x3);
				// Paging restarts here, so the first answer's toast reports page 1.
				pageNo = 2;
				// getNowTime() gives today's yyyyMMdd as an int. Later page requests pass -1 as
				// the day and false as the last argument instead.
				m_curCamObj.getRemote_rec_file_by_yyyymmdd(getNowTime(), m_nRecType, true);
			}
		}
		if (m_curCamObj != null) {
			listadapter = new AllVideoCheckAdapter(AllVideoCheckActivity.this, m_curCamObj);
		}
		listView.setAdapter(listadapter);
		// false turns off pull-up loading for this list.
		listView.setXPageListViewListener(this, false); 	// 是否上拉刷新,false禁用上拉刷新
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(AllVideoCheckActivity.this, VideoPlayBackActivity.class);
				// The row position tells the playback screen which entry to play; isTurnVideoPlay
				// keeps onStart from showing the spinner again on return.
				intent.putExtra("playrecposition", position);
				intent.putExtra("camobj_index", m_curIndex);
				isTurnVideoPlay = true;
				listadapter.setSelectItem(position);
				listadapter.notifyDataSetChanged();
				startActivity(intent);
			}
		});
		// 长按listview条目弹出删除提示框
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long arg3) {
				if (m_curCamObj != null) {
					System.out.println("jdoe del()");
					// Registers again so the delete reply (type 441) reaches updateMsg here.
					m_curCamObj.regAVListener(AllVideoCheckActivity.this);
					// The row position is used directly as the index into the camera's record file
					// list.
					delPath = m_curCamObj.getRecFileInfoList().get(position).getChFilePath();
					showDelSureDialog();
				}
				// Returning true consumes the long press, so the item click doesn't also open
				// playback.
				return true;
			}
		});
		button_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isTurnVideoPlay = false;
				AllVideoCheckActivity.this.finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
	}

	/**
	 *  获取当前时间对应的年月日形式（年月日）
	 */
	public int getNowTime() {
		Date date = new Date();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
		// The string has the form yyyyMMdd. Characters 0-4 give the year, 4-6 the month and 6-8
		// the day, and the whole string parses to the int that is returned.
		currentTime = sdf1.format(date);
		default_year = Integer.parseInt(currentTime.substring(0, 4));
		default_month = Integer.parseInt(currentTime.substring(4, 6));
		default_day = Integer.parseInt(currentTime.substring(6, 8));
		return Integer.parseInt(currentTime);
	}

	public void showDelSureDialog() { // 显示消息提示框
		NewOrderDialog.show(this, getResources().getString(R.string.delete),
				 getResources().getString(R.string.del_alert),getResources()
						.getString(R.string.str_cancel), getResources().getString(
						R.string.str_ok), new OnDialogBtnClickListener() {
	
					@Override
					public void onLeftClick() {
						NewOrderDialog.dismiss();
					}
	
					@Override
					public void onRightClick() { // 发送删除命令
						if (delPath != null) {
							// Only sends the command; the row stays in the list until the 441
							// reply reaches mHandler.
							m_curCamObj.delSdcardPlayback(delPath);
						}
						NewOrderDialog.dismiss();
					}
				});
	}

	@Override
	protected void onStart() {
		if (m_curCamObj != null) {
			System.out.println("jdoe onStart()");
			m_curCamObj.regAVListener(this);
		}
		// The spinner is shown only for devices that query recordings and only while an answer is
		// still awaited.
		if (progressDialog != null && !isTurnVideoPlay && !isLoadingComplete && m_curCamObj != null
				&& m_curCamObj.getM_nDeviceType() != 1) { // only while a query of this screen awaits its answer
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Built while the activity is constructed, so it handles messages on the main thread;
	 * updateMsg posts here to touch views.
	 */
	Handler mHandler = new	Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_DELETE_SDFILE: // 通过接口删除视频文件后，再界面上吧相应的录像删除掉
				if (delPath != null) {
					// Removes the row whose path matches the long-pressed file.
					listadapter.delsdcardvideo(delPath);
				}
				listadapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.delect_sucss), Toast.LENGTH_LONG).show();
				break;
			case WHAT_GET_REMOTE_REC_FILE: //获取远程录像文件查询结果
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				listadapter.notifyDataSetChanged();
				// An empty adapter after the first answer means no recordings were found for the
				// day.
				if (listadapter.getCount() == 0) {
					showToast(R.string.no_videoing_file);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.loadingdi) + " " + (pageNo - 1) + " " + getResources().getString(R.string.page), Toast.LENGTH_LONG).show();
				}
				onLoad();  // 停止加载
				// Allows onLoadMore to request the next page.
				isEnd = false;
				isLoadingComplete =true;
				break;
			case WHAT_REC_DAY_BY_MONTH: // 获取远程录像资料的按月查询消息返回
				// str_day was set by updateMsg before this message was posted; the resulting list
				// is the one passed to the calendar.
				dateList = Arrays.asList(str_day);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;	
			// Sent for a 425 reply with nUser of -1, which ends paging.
			case WHAT_GET_REMOTE_REC_FILE_END:
				listadapter.notifyDataSetChanged();
				if (progressDialog != null) {
					progressDialog.dismiss();
					onLoad(); // 停止加载
					isEnd = true;
					isLoadingComplete = true;
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_complete), Toast.LENGTH_LONG).show();
				}
				
				break;
			case WHAT_GET_REMOTE_REC_RESULT:
				break;
			}
		};
	};

	/**
	 *  显示选择通道的弹出框
	 */
	private void showWindow(View parent){
		// The popup is built once and reused until dismissWindow clears it; it takes a third of
		// the screen width and a quarter of the height from CamObj's stored screen size.
		if(m_popupWindow==null){
			LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView =layoutInflater.inflate(R.layout.recordsearchpopup, null);
			screenWidth = CamObj.m_nScreenWidth;
			screenHeight = CamObj.m_nScreenHeigh;
			m_popupWindow =new PopupWindow(contentView,
					screenWidth/3,screenHeight/4);
		}
		// Opens below the date button, shifted right by 1/40 of the screen width.
		m_popupWindow.showAsDropDown(parent, screenWidth/40, 0);
	}

	private void dismissWindow() {
		if (m_popupWindow != null) {
			if (m_popupWindow.isShowing()) {
				m_popupWindow.dismiss();
				// Clearing the field makes the next showWindow inflate a new contentView, and the
				// channel buttons are then found again in it.
				m_popupWindow = null;
			}
		}
	}

	//从其他页面传递过来的对象
	private void getDataFromOther() {
		Intent intent = this.getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0) {
			if (m_curIndex < 100) {
				if (IpcamClientActivity.ms_arrCamObjs != null && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
					m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
					strCamName = m_curCamObj.getName();
				}
			}
		}

		// Indices of 100 and up select the battery camera list, offset by 100.
		if ((m_curIndex >= 100) ) {
			if (IpcamClientActivity.ms_batteryCamObjs != null&& IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
				m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
				strCamName = m_curCamObj.getName();
			}
		}
	}
	
	@Override
	public void updateMsg(Object sender, int nMsgType, final byte[] pMsg,
			int nLen, int nUser) {
		System.out.println("all nMsgType=" + nMsgType);
		// nUser of -1 marks the end of the file list, and any other value marks a page of results.
		if (nMsgType == 425) { // 远程录像文件查询结果
			if (nUser != -1) {
				mHandler.sendEmptyMessage(WHAT_GET_REMOTE_REC_FILE);
			} else {
				mHandler.sendEmptyMessage(WHAT_GET_REMOTE_REC_FILE_END);
			}

		} else if (nMsgType == 423) { // 按月查询录像日期结果
			System.out.println("AllVideoCheckActivity SEP2P_MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP");
			MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP msg = new MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(pMsg);
			// The days come back as one comma-separated string.
			str_day = msg.getnChDay().split(",");
			mHandler.sendEmptyMessage(WHAT_REC_DAY_BY_MONTH);
		} else if (nMsgType == 441){ // 删除远程录像文件结果
			// The reply is parsed here only for the log line below.
			MSG_DEL_REMOTE_REC_FILE_RESP m_MSG = new MSG_DEL_REMOTE_REC_FILE_RESP(pMsg);
			mHandler.sendEmptyMessage(WHAT_DELETE_SDFILE);
			System.out.println("AllVideoCheckActivity del nPath = " + m_MSG.getchFilepath());
		}

	}
	
	@Override
	public void updateBmpFrame(Object camObj, byte[] frame, Bitmap bmp) {
	}

	@Override
	public void updateFrameInfo(Object camObj, int width, int height) {
	}

	@Override
	public void updateFrameTimestamp(Object camObj, long timestamp, long duration, int displayFrames) { }

	public void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	@Override
	public void onRefresh() { }

	@Override
	public void onLoadMore() {
		// New page requests wait until the previous answer has been handled.
		if(isLoadingComplete)
				new MyAsyncTask().execute();
	}
	
	/** ListView滚动事件 */
	public AbsListView.OnScrollListener m_objScroller = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { }
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			System.out.println("firstVisibleItem=" + firstVisibleItem
					+ ", visibleItemCount=" + visibleItemCount
					+ ",totalItemCount=" + totalItemCount);
			if (visibleItemCount == 0) {
				return;
			}
			// 滚动到最后一条
			if(firstVisibleItem+visibleItemCount == totalItemCount){
				if(!isEnd) {
					// Same next-page request as MyAsyncTask: day -1 with the current record type.
					m_curCamObj.getRemote_rec_file_by_yyyymmdd(-1, m_nRecType, false);
					progressDialog.show();
				}
			}
		}
	};

	public class MyAsyncTask extends AsyncTask<Object, Object, Object> {

		public MyAsyncTask() {
			super();
		}
		@Override
		protected Object doInBackground(Object... params) {  // 执行耗时的操作
			if (!isEnd) {
				// Runs on a worker thread; clearing the flag blocks further onLoadMore calls until
				// mHandler sees the answer.
				isLoadingComplete=false;
				m_curCamObj.getRemote_rec_file_by_yyyymmdd(-1,m_nRecType,false);
                pageNo++;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {  // 在执行实际的操作前
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {  // 执行耗时操作后
			if (!isEnd) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// Once the end has been reached, only the loading state is cleared and the
				// completion toast is shown.
				onLoad(); 
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_complete),Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键后关闭当前界面
			// Routes the back key through the back button so isTurnVideoPlay is reset and the same
			// exit animation plays.
			button_back.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (m_curCamObj != null) {
			// Stops the SDK from delivering replies to this destroyed activity.
			m_curCamObj.unregAVListener(this);
		}
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onDestroy();
	}
	

}
