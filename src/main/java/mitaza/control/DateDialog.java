/*
 * Shows a year header with previous and next buttons above a grid of month cells, and styles each
 * month as current, past or selected. The caller passes the shown year and zero-based month to the
 * constructor. setMonthList must run before the dialog is first shown, because onCreate hands that
 * list to the adapter. Each year step changes mDisplayYear and calls notifyDataSetChanged, and
 * getView reads the dialog's year and month fields on every call to pick a cell's style.
 */
package mitaza.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import mitaza.act.R;
import mitaza.tools.UiUtils;

/**
 * 日期选择弹出框
 *
 */
public class DateDialog extends Dialog implements View.OnClickListener {

	private Context mContext;

	private Button img_left;

	private Button img_right;

	private TextView txt_year;

	private GridView gridview_calender;

	private int mDisplayYear;

	private int mDisplayMonth;

	/**
	 * Static, so every DateDialog shares the year and zero-based month that initData last read
	 * from Calendar.
	 */
	private static int mCurYear;
	private static int mCurMonth;


	private GridViewAdapter gridViewAdapter;

	/**
	 * Zero-based month numbers; the adapter keeps this same reference, and a null list gives an
	 * empty grid.
	 */
	private ArrayList<Integer> mMonthList;


	public DateDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public DateDialog(Context context, int theme, int year, int month) {
		super(context, theme);
		this.mContext = context;
		mDisplayYear = year;
		mDisplayMonth = month;
	}

	public int getmDisplayYear(){
		return mDisplayYear;
	}

	public int getmDisplayMonth(){
		return mDisplayMonth;
	}

	// 设置月份列表
	public void setMonthList(ArrayList<Integer> month_list) {
		mMonthList = month_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_changedate);

		gridViewAdapter = new GridViewAdapter(mContext, mMonthList);

		initControl();

		initData();

	}

	private void initControl() {

		img_left = (Button) findViewById(R.id.left);
		img_right = (Button) findViewById(R.id.right);

		txt_year = (TextView) findViewById(R.id.txt_year);

		gridview_calender = (GridView) findViewById(R.id.gridview_calender);

		img_left.setOnClickListener(this);
		img_right.setOnClickListener(this);

	}



	private void initData() {
		// 获取当前年份
		Calendar cal = Calendar.getInstance();
		mCurYear = cal.get(Calendar.YEAR);
		mCurMonth = cal.get(Calendar.MONTH);

		txt_year.setText(mDisplayYear+"年");

		// Disabling the back button in the current year stops the user from stepping to earlier
		// years.
		if (mDisplayYear == mCurYear) {
			img_left.setBackgroundResource(R.drawable.arrow_left_dis);
			img_left.setClickable(false);
			img_left.setFocusable(false);
		}

		gridview_calender.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 根据屏幕大小平分每列宽度
		int screenWidth = UiUtils.getScreenWidth(mContext);
		int columnWidth = 0;
		int setColumnWidth = 0;
		// Screen width divided by six, rounded up: 1080 pixels gives 180, 1082 gives 181.
		if (screenWidth % 6 == 0) {
			columnWidth = screenWidth / 6;
			setColumnWidth = columnWidth;
		} else {
			columnWidth = (screenWidth / 6) + 1;
			setColumnWidth = columnWidth;
		}

		gridview_calender.setColumnWidth(setColumnWidth);
		gridview_calender.setAdapter(gridViewAdapter);
	}

	@Override
	public void onClick(View view) {
		if (view == img_left) {
			// Reachable only while the button is clickable, that is after stepping past the
			// current year, so stepping back to that year disables it again.
			mDisplayYear--;
			if (mDisplayYear == mCurYear) {
				img_left.setBackgroundResource(R.drawable.arrow_left_dis);
				img_left.setFocusable(false);
				img_left.setClickable(false);
			}
			txt_year.setText(mDisplayYear+"年");
			gridViewAdapter.notifyDataSetChanged();
		} else if (view == img_right) {
			mDisplayYear++;
			// Any year after the current one re-enables the back button with its selector
			// background.
			if (mDisplayYear > mCurYear) {
				img_left.setBackgroundResource(R.drawable.btn_arrow_left_selector);
				img_left.setFocusable(true);
				img_left.setClickable(true);
			}
			txt_year.setText(mDisplayYear+"年");
			gridViewAdapter.notifyDataSetChanged();
		}
	}

	private class GridViewAdapter extends BaseAdapter {

		private ArrayList<Integer> m_monthList;

		private Context m_context;

		public GridViewAdapter(Context context, ArrayList<Integer> monthList) {
			this.m_context = context;
			this.m_monthList = monthList;
		}

		@Override
		public int getCount() {
			return m_monthList == null ? 0 : m_monthList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_monthList == null ? null : m_monthList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(m_context).inflate(R.layout.item_gridview_calendar, null);
			TextView txt_content = (TextView) view.findViewById(R.id.calendar_day);
			// Cells show month + 1, so a stored 0 reads as 1月.
			int month = m_monthList.get(position);
			txt_content.setText((month + 1) + "月");
			// Branches in order: the selected month when it is also today's month in the current
			// year; then any other month in the current year up to and including today's month
			// (month - 1 < mCurMonth), greyed; then the selected month; otherwise no background.
			// With mCurMonth 4 in the current year, an unselected 4 turns grey while 5 stays
			// plain.
			if (mDisplayYear == mCurYear && mCurMonth == month && month == mDisplayMonth) {
				// 当前时间
				txt_content.setTextColor(m_context.getResources().getColor(R.color.white));
				txt_content.setBackgroundResource(R.drawable.bg_item_curdate_focuse);
			} else if (mDisplayYear == mCurYear && (month - 1) < mCurMonth) {
				// 过期时间背景色
				txt_content.setBackgroundResource(R.drawable.bg_item_discurdate);
				txt_content.setTextColor(m_context.getResources().getColor(R.color.gray));
			} else if (mDisplayMonth == month) {
				txt_content.setTextColor(m_context.getResources().getColor(R.color.white));
				txt_content.setBackgroundResource(R.drawable.bg_item_curdate_focuse);
			} else {
				txt_content.setBackgroundDrawable(null);
			}
			return view;
		}

	}
}
