/*
 * Shows one month as a 7-column grid: a row of weekday names, blank cells up to the first weekday,
 * then the days, green where the camera has recordings. The camera comes from camobj_index: below
 * 100 it is taken from the IP list, from 100 up from the battery list. It stays registered as
 * listener until onDestroy. Changing the month clears the green days, redraws and asks the camera
 * for that month. The reply, message 423, is parsed on the SDK's thread and passed to mHandler,
 * which marks the days on the UI thread. Tapping a day stores the date in AllVideoCheckActivity's
 * static fields and closes the screen.
 */
package obvarex.p2pipcam.calendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP;

import obvarex.p2pwificam.client.AllVideoCheckActivity;
import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.IpcamClientActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import wansview.p2pwificam.client.R;

/**
 * 录像日历: 标出有录像的日期; 换月时查询该月, 点击日期时查询该日录像并返回录像列表
 */
public class CalendarActivity extends BaseActivity implements IAVListener {
	private static final int WHAT_REC_DAY_BY_MONTH = 1;

	/**
	 * -1 until read from the intent. Values of 100 and above index ms_batteryCamObjs at m_curIndex
	 * - 100.
	 */
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	private int m_nYear, m_nMonth;					// 当前显示的年月, 月为1-12
	private int m_nFirstWeekDay, m_nDays;			// 该月第一天是星期几(0=星期日), 天数
	private List<Integer> m_arrRecDays = new ArrayList<Integer>();	// 有录像的日期
	private TextView calendar_month = null;
	private BaseAdapter m_adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar);
		getDataFromOther();
		calendar_month = (TextView) findViewById(R.id.calendar_month);
		GridView gridView = (GridView) findViewById(R.id.calendar_grid);
		m_adapter = new DayAdapter();
		gridView.setAdapter(m_adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reverses DayAdapter's layout of 7 header cells followed by m_nFirstWeekDay
				// blanks. With day 1 on a Wednesday (3), position 10 gives day 1. Header and blank
				// cells give a day below 1 and are ignored.
				int day = position - 7 - m_nFirstWeekDay + 1;
				if (day >= 1 && day <= m_nDays) {
					selectDay(day);
				}
			}
		});
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.calendar_prev)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		((Button) findViewById(R.id.calendar_next)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		showMonth();
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
		}
		if (m_curCamObj != null) {
			m_curCamObj.regAVListener(this);
		}
		Calendar today = Calendar.getInstance();
		m_nYear = intent.getIntExtra("currentyear", -1);
		m_nMonth = intent.getIntExtra("currentmonth", -1);
		// A missing year or month (-1) falls back to the current month. Calendar.MONTH counts from
		// 0, hence the +1.
		if (m_nYear < 0 || m_nMonth < 1) {
			m_nYear = today.get(Calendar.YEAR);
			m_nMonth = today.get(Calendar.MONTH) + 1;
		}
		// datelist must be a serializable List<String> of day numbers. Null leaves no day marked.
		setRecDays((List<String>) intent.getSerializableExtra("datelist"));
	}

	private void setRecDays(List<String> dateList) {
		m_arrRecDays.clear();
		if (dateList == null) {
			return;
		}
		for (String strDay : dateList) {
			// Blank entries, such as the empty first piece of ",3,7" split on commas, are skipped.
			// Any other non-numeric text throws NumberFormatException.
			if (strDay.trim().length() > 0) {
				m_arrRecDays.add(Integer.parseInt(strDay.trim()));
			}
		}
	}

	private void showMonth() {
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time fields so only the year, the month and day 1 are set. The
		// month passed to Calendar counts from 0.
		cal.clear();
		cal.set(m_nYear, m_nMonth - 1, 1);
		// Calendar.SUNDAY is 1, so Sunday gives 0 and Saturday gives 6, matching the weekday
		// names, which start with Sunday.
		m_nFirstWeekDay = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Follows leap years, so February of a leap year gives 29.
		m_nDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar_month.setText(String.format("%04d-%02d", m_nYear, m_nMonth));
		m_adapter.notifyDataSetChanged();
	}

	private void changeMonth(int n) {
		// Steps one month and wraps the year: month 1 with n = -1 becomes month 12 of the previous
		// year.
		m_nMonth += n;
		if (m_nMonth < 1) {
			m_nMonth = 12;
			m_nYear--;
		} else if (m_nMonth > 12) {
			m_nMonth = 1;
			m_nYear++;
		}
		// Old marks are cleared before the request, so the new month shows none until the reply
		// arrives.
		m_arrRecDays.clear();
		showMonth();
		if (m_curCamObj != null) {
			// The month is packed as yyyymm, the year times 100 plus the month.
			m_curCamObj.getRemote_rec_day_by_yyyymm(m_nYear * 100 + m_nMonth, 0x3);
		}
	}

	private void selectDay(int day) {
		if (m_curCamObj != null) {
			// The date is packed as yyyymmdd. This class does not handle the file-list reply. The
			// static fields below tell AllVideoCheckActivity to use page 2 and this date after
			// this screen closes.
			m_curCamObj.getRemote_rec_file_by_yyyymmdd(m_nYear * 10000 + m_nMonth * 100 + day,
					AllVideoCheckActivity.m_nRecType, true);
		}
		AllVideoCheckActivity.pageNo = 2;
		AllVideoCheckActivity.default_year = m_nYear;
		AllVideoCheckActivity.default_month = m_nMonth;
		AllVideoCheckActivity.default_day = day;
		finish();
	}

	/**
	 * Created on the UI thread along with the activity, so handleMessage runs there. updateMsg
	 * only posts to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_REC_DAY_BY_MONTH) {
				List<String> days = new ArrayList<String>();
				// The reply's days arrive as comma-separated text, and setRecDays replaces all
				// marks with them.
				for (String strDay : ((String) msg.obj).split(",")) {
					days.add(strDay);
				}
				setRecDays(days);
				m_adapter.notifyDataSetChanged();
			}
		}
	};

	private class DayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Holds 7 header cells, the leading blanks and the days. A 31-day month starting on a
			// Saturday gives 7 + 6 + 31 = 44 cells.
			return 7 + m_nFirstWeekDay + m_nDays;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(CalendarActivity.this);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 16, 0, 16);
			}
			// Reset on every bind because a recycled cell may still be green.
			tv.setBackgroundColor(Color.TRANSPARENT);
			int day = position - 7 - m_nFirstWeekDay + 1;
			if (position < 7) {
				// The header row takes its names from DayStyle, Sunday first.
				tv.setText(DayStyle.vecStrWeekDayNames[position]);
			} else if (day < 1) {
				tv.setText("");
			} else {
				tv.setText(String.valueOf(day));
				if (m_arrRecDays.contains(day)) {
					tv.setBackgroundColor(Color.rgb(0x66, 0xBB, 0x66));
				}
			}
			return tv;
		}
	}

	@Override
	public void updateMsg(Object sender, int nMsgType, byte[] pMsg, int nLen, int nExtra) {
		// Only message 423 is handled. It runs on the SDK's thread, so the parsed day text goes
		// through mHandler.
		if (nMsgType == 423) {
			MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP msg = new MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(pMsg);
			mHandler.obtainMessage(WHAT_REC_DAY_BY_MONTH, msg.getnChDay()).sendToTarget();
		}
	}

	@Override
	public void updateBmpFrame(Object camObj, byte[] rgbBuf, Bitmap bmp) {
	}

	@Override
	public void updateFrameInfo(Object camObj, int nWidth, int nHeight) {
	}

	@Override
	public void updateFrameTimestamp(Object camObj, long timestamp, long duration, int nDisplayFrames) {
	}

	@Override
	protected void onDestroy() {
		// Unregisters so the camera stops calling into this finished activity.
		if (m_curCamObj != null) {
			m_curCamObj.unregAVListener(this);
		}
		super.onDestroy();
	}
}
