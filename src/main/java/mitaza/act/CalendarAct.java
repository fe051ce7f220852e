/*
 * Lets the user pick a day from a month grid and returns it to the caller as a yyyy-MM-dd string
 * plus a Unix time in seconds. onCreate reads the current date and the caller's extras, then
 * updateCalendar fills a 42-cell list that the adapter draws. The arrow buttons shift the shown
 * month and refill that list. A tap is checked against today and, for dateStyle 2, against the
 * check-in date before the result is set. Year, month and selected-date state is static so the
 * static adapter can read it when it highlights the selected day and today.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mitaza.tools.UiUtils;

public class CalendarAct extends Activity implements View.OnClickListener {

	private Button btn_back;
	private TextView txt_title;
	private Button btn_right;
	private TextView TV_Month;
	private Button iv_left;
	private Button iv_right;
	private Button bt_backtoCurMonth;

	private GridView mGridView;

	/**
	 * Static so GridViewAdapter, a static nested class, can read it; the display and current
	 * fields below are static for the same reason. Expected as yyyy-MM-dd, since getView splits it
	 * on dashes.
	 */
	private static String selectDate;
	private static int mDisplayYear;
	/**
	 * Zero-based like Calendar.MONTH: 0 is January, 11 is December.
	 */
	private static int mDisplayMonth;
	private static int mCurYear;
	private static int mCurMonth;
	private static int mCurDay;
	/**
	 * Stays -1 until the intent sets it; 1 picks the message for a past day, and 2 turns on the
	 * check-in comparisons.
	 */
	private int dateStyle = -1;
	private String checkIn;
	/**
	 * Seconds at 23:59 of the check-in day; it stays 0 while no check-in date has parsed, which
	 * the first check-in comparison tests for.
	 */
	private long unixtimeIn;

	private ArrayList<String> dayStr;
	private GridViewAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		dayStr = new ArrayList<String>();

		Calendar calendar = Calendar.getInstance();
		mCurYear = calendar.get(Calendar.YEAR);
		mDisplayYear = mCurYear;
		mCurMonth = calendar.get(Calendar.MONTH);
		mDisplayMonth = mCurMonth;
		mCurDay = calendar.get(Calendar.DAY_OF_MONTH);

		// 初始化需要显示的日期
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			dateStyle = bundle.getInt("dateStyle");
			selectDate = bundle.getString("selectDate");
			checkIn = bundle.getString("checkIn");
		}

		initControl();
		updateCalendar(mDisplayYear, mDisplayMonth);
	}

	private void initControl() {
		initTitle();

		TV_Month = (TextView) findViewById(R.id.month);
		iv_left = (Button) findViewById(R.id.left);
		iv_right = (Button) findViewById(R.id.right);
		bt_backtoCurMonth = (Button) findViewById(R.id.backtocurmonth);

		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		bt_backtoCurMonth.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.calender);
		mAdapter = new GridViewAdapter(this, dayStr);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		int screenWidth = UiUtils.getScreenWidth(CalendarAct.this);
		// One seventh of the screen per column, plus one pixel; on a 720-pixel screen each column
		// is 103 wide.
		mGridView.setColumnWidth(screenWidth / 7 + 1);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String day = dayStr.get(arg2);
				// Blank padding cells hold an empty string and are ignored.
				if (day != null && day.length() > 0) {
					// 当前时间
					Calendar date = Calendar.getInstance();
					long unixCurTime = date.getTimeInMillis() / 1000;
					// 选择的日期
					date.set(mDisplayYear, mDisplayMonth,
							UiUtils.str2int(day), 23, 59, 00);
					// The tapped day at 23:59 in seconds; it is earlier than now only when that
					// day lies before today.
					long unixtime = date.getTimeInMillis() / 1000;
					// 20天的时间
					long time = 1728000;
					// Check-in counts from 23:59 of its day, like the tapped day. On a parse failure
					// unixtimeIn keeps its previous value, which is 0 at first.
					if (checkIn != null && checkIn.length() > 0) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date checkDate;
						try {
							checkDate = sdf.parse(checkIn);
							// 86340 is 86400 minus 60: parse gives midnight, so adding it lands on
							// 23:59 of that day.
							unixtimeIn = checkDate.getTime() / 1000 + 86340;
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					// The checks run in order and the first match wins: a day before today, then
					// for dateStyle 2 a day not after check-in, then a stay longer than 20 days
					// (1728000 seconds is 20 times 86400).
					if (unixtime < unixCurTime) {
						if (dateStyle == 1) {
							Toast.makeText(CalendarAct.this, getResources().getString(R.string.toast_date),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CalendarAct.this, "离店日期不能早于入住日期",
									Toast.LENGTH_SHORT).show();
						}

					} else if (unixtimeIn > 0 && unixtimeIn >= unixtime
							&& dateStyle == 2) {
						Toast.makeText(CalendarAct.this, "离店日期不能早于入住日期",
								Toast.LENGTH_SHORT).show();
					} else if (unixtime - unixtimeIn > time && dateStyle == 2) {
						Toast.makeText(CalendarAct.this, "暂时不支持入住20天以上的预订",
								Toast.LENGTH_SHORT).show();
					} else {
						// Builds yyyy-MM-dd with zero-padded month and day, so month index 2 and
						// day 5 become -03-05.
						String str = mDisplayYear + "";
						str += "-";
						if (mDisplayMonth + 1 >= 10) {
							str += (mDisplayMonth + 1) + "";
						} else {
							str += "0" + (mDisplayMonth + 1) + "";
						}
						str += "-";
						int dayint = UiUtils.str2int(day);
						if (dayint >= 10) {
							str += dayint + "";
						} else {
							str += "0" + dayint + "";
						}
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("date", str);
						// The caller gets the 23:59 time of the chosen day, not its midnight.
						b.putLong("unixtime", unixtime);
						intent.putExtras(b);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});

	}

	private void initTitle() {
		View view = findViewById(R.id.inc_calendar);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText(R.string.title_txt_calender);

		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == iv_left) {
			// Stepping back from January (0) wraps to December (11) of the previous year; the
			// right arrow wraps the other way.
			mDisplayMonth -= 1;
			if (mDisplayMonth < 0) {
				mDisplayYear -= 1;
				mDisplayMonth = 11;
			}
			updateCalendar(mDisplayYear, mDisplayMonth);
		} else if (v == iv_right) {
			mDisplayMonth += 1;
			if (mDisplayMonth > 11) {
				mDisplayYear += 1;
				mDisplayMonth = 0;
			}
			updateCalendar(mDisplayYear, mDisplayMonth);
		} else if (v == bt_backtoCurMonth) {
			mDisplayYear = mCurYear;
			mDisplayMonth = mCurMonth;
			updateCalendar(mDisplayYear, mDisplayMonth);
		}
	}

	/**
	 * Fills dayStr with blanks for the weekdays before the 1st, then the day numbers, then blanks
	 * up to 42 cells, six rows of seven, so the grid keeps one size.
	 */
	private void updateCalendar(int year, int month) {
		// 设置当前月的日期
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, so a month starting on Wednesday (4) gets 3 leading blanks;
		// with 31 days that makes 34 cells, padded to 42.
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		int days = calendar.getActualMaximum(Calendar.DATE);

		dayStr.clear();
		for (int i = 0; i < week - 1; i++) {
			dayStr.add("");
		}

		for (int i = 1; i <= days; i++) {
			dayStr.add(i + "");
		}

		for (int i = dayStr.size(); i < 42; i++) {
			dayStr.add("");
		}
		
		TV_Month.setText(year + "年" + (month + 1) + "月");
		// The adapter holds this same list object, so clearing and refilling it, then notifying,
		// is enough to redraw.
		mAdapter.notifyDataSetChanged();
	}

	private static class GridViewAdapter extends BaseAdapter {
		static class ViewHolder {
			TextView content;
		}

		private ArrayList<String> m_strList;
		private Context m_context;
		private int[] colors = { Color.BLACK, Color.RED, Color.WHITE };

		public GridViewAdapter(Context context, ArrayList<String> strList) {
			m_context = context;
			m_strList = strList;
		}

		@Override
		public int getCount() {
			return (m_strList == null ? 0 : m_strList.size());
		}

		@Override
		public Object getItem(int arg0) {
			return (m_strList == null ? null : m_strList.get(arg0));
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(m_context).inflate(
						R.layout.item_gridview_calendar, null);
				holder.content = (TextView) arg1
						.findViewById(R.id.calendar_day);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			String titlestr = m_strList.get(arg0);
			holder.content.setText(titlestr);
			int day = UiUtils.str2int(titlestr);
			// 日期转换
			String[] str = selectDate.split("-");
			int mSelectYear = UiUtils.str2int(str[0]);
			int mSelectMonth = UiUtils.str2int(str[1]) - 1;
			int mSelectDay = UiUtils.str2int(str[2]);
			// The selected day takes precedence over today; today is drawn red with no background,
			// and any other day uses the selector color.
			if (day == mSelectDay && mDisplayYear == mSelectYear
					&& mDisplayMonth == mSelectMonth) {
				holder.content.setTextColor(colors[2]);
				holder.content.setBackgroundResource(R.drawable.bg_item_curdate_focuse);
			} else if (day == mCurDay && mDisplayYear == mCurYear
					&& mDisplayMonth == mCurMonth) {
				holder.content.setTextColor(colors[1]);
				holder.content.setBackgroundDrawable(null);
			} else {
				holder.content.setTextColor(m_context.getResources().getColor(
						R.drawable.textcolor_black_selector));
				holder.content.setBackgroundDrawable(null);
			}

			// Blank padding cells get their own background, set after the branches above so it
			// overrides them.
			if (titlestr == null || titlestr.length() <= 0) {
				holder.content.setBackgroundResource(R.drawable.bg_item_discurdate);
			}

			return arg1;
		}
	}
}
