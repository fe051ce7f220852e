/*
 * Holds a calendar date as separate year, month (1 to 12) and day fields and turns it into a
 * zero-padded string, epoch seconds or a relative day label. Dates come from a "yyyy-M-d" string,
 * from today plus a day offset, or from epoch seconds through changeDate.
 */
package mitaza.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import mitaza.tools.UiUtils;

public class DateInfo {
	//存储的是 “2013-05-17”
	private int mYear;
	private int mMonth;
	private int mDay;
	private long mMillis;
	
	public DateInfo(){
		
	}
	
	/**
	 * Splits on '-' and needs at least three parts, so "2013-05" throws
	 * ArrayIndexOutOfBoundsException; a null or empty string means today.
	 */
	public DateInfo(String date){
		if(date!=null&&date.length()>0){
			String parts[] = date.split("-");
			mYear = UiUtils.str2int(parts[0]);
			mMonth = UiUtils.str2int(parts[1]);
			mDay = UiUtils.str2int(parts[2]);
		}else {
			Calendar calendarTemp = Calendar.getInstance();
			mYear = calendarTemp.get(Calendar.YEAR);
			mMonth = calendarTemp.get(Calendar.MONTH)+1;// Calendar的月份从0开始
			mDay = calendarTemp.get(Calendar.DATE);
		}
	}
	
	public DateInfo(int times,int flag){
		Calendar mCalendar = Calendar.getInstance();
		// Calendar.add rolls month and year over, e.g. one day after December 31 is January 1 of
		// the next year.
		mCalendar.add(Calendar.DATE, times);
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH)+1;
		mDay = mCalendar.get(Calendar.DATE);
	}
	
	public void setDay(int day) {
		mDay = day;
	}
	public void setMonth(int month) {
		mMonth = month;
	}
	public void setYear(int year) {
		mYear = year;
	}
	public int getDay() {
		return mDay;
	}
	public int getMonth() {
		return mMonth;
	}
	public int getYear() {
		return mYear;
	}
	
	/**
	 * 返回"2013-05-17"形式的日期字符串
	 * @return
	 */
	public String getStringDate(){
		String month,day;
		// Pads month and day to two digits, so year 2013, month 5, day 7 gives "2013-05-07".
		if(mMonth<10){
			month = "0"+mMonth;
		}else {
			month = String.valueOf(mMonth);
		}
		if(mDay<10){
			day = "0" + mDay;
		}else {
			day = String.valueOf(mDay);
		}
		return mYear+"-"+month+"-"+day;
	}
	
	public long getMillis(){
		String date = mYear+"-"+mMonth+"-"+mDay;
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d = sdf.parse(date);
			// Dividing by 1000 gives epoch seconds of the date's local midnight; if parsing fails,
			// the previous mMillis (0 for a fresh object) is returned.
			mMillis = (d.getTime()/1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mMillis;
	}
	/**
	 * 用于取得显示在界面上的日期是"星期几"
	 * @return
	 */
	public String getWeek(){
		String mWeek = null;
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		Date curDate = Calendar.getInstance().getTime();
		try {
			String curStr = sdf.format(curDate);
			// Today truncated to local midnight, in seconds, so secondsFromToday is a whole-day difference.
			long curTime = (sdf.parse(curStr).getTime()/1000);
			
			String date = mYear+"-"+mMonth+"-"+mDay;
			Date d = sdf.parse(date);
			long secondsFromToday = (d.getTime()/1000)-curTime;
			
			// Any date before tomorrow, past ones included, is labelled 今天; 86400 to 172799
			// seconds ahead gives 明天, the next day 后天, and later dates get a weekday name.
			if(secondsFromToday<1*60*60*24){
				mWeek = "今天";
			}else if((secondsFromToday>=1*60*60*24)&&(secondsFromToday<2*60*60*24)){
				mWeek = "明天";
			}else if((secondsFromToday>=2*60*60*24)&&(secondsFromToday<3*60*60*24)){
				mWeek = "后天";
			}else{
				String zhou;
			    //使用Calendar的get()方法传人一个Calendar的常量可以获取Calendar对象的不同参数
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				
				//想设置Calendar对象，用serTime（），用getTime（）得到一个日期对象
				switch (cal.get(Calendar.DAY_OF_WEEK)) { // 根据星期几取得对应的中文
				case 1:
					zhou = "日";
					break;
				case 2:
					zhou = "一";
					break;
				case 3:
					zhou = "二";
					break;
				case 4:
					zhou = "三";
					break;
				case 5:
					zhou = "四";
					break;
				case 6:
					zhou = "五";
					break;
				case 7:
					zhou = "六";
					break;
				default:
					zhou = "日";
					break;
				}
				mWeek = "星期"+zhou;
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return mWeek;
	}
	
	public void changeDate(long millis,int times){
		// millis is taken as epoch seconds and moved by whole days, e.g. times = -1 subtracts
		// 86400; the string from UiUtils.Millis2Date is then split on '-' into year, month and
		// day.
		String time = String.valueOf(millis+86400 * times);// 以秒为单位，一天86400秒
		String date = UiUtils.Millis2Date(time);
		String[] strDate = date.split("-");
		
		mYear = UiUtils.str2int(strDate[0]);
		mMonth = UiUtils.str2int(strDate[1]);
		mDay = UiUtils.str2int(strDate[2]);
	}
}
