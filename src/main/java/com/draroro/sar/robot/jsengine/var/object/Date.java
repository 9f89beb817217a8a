/*
 * Holds a mutable point in time in a Calendar set to the current moment when the object is built.
 * Its getters and setters follow JavaScript Date naming and ranges: getMonth is zero-based and
 * getDay counts Sunday as 0. Each setter changes one field and returns the resulting epoch
 * milliseconds. A second constructor parses text in one of three patterns. getChineseDate passes
 * the year, month and day through SolarDate and LunarCalendar and returns a lunar day name.
 */
package com.draroro.sar.robot.jsengine.var.object;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Date {
	private static final String[] chineseDateNames=new String[]{"初一","初二","初三","初四","初五","初六","初七","初八","初九","初十","十一","十二","十三","十四","十五","十六","十七","十八","十九","二十","廿一","廿二","廿三","廿四","廿五","廿六","廿七","廿八","廿九","三十"};
	private Calendar calendar = Calendar.getInstance();

	public Date(){

	}
	
	public String format(String pattern){
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(this.calendar.getTime());
	}
	
	public String getChineseDate(){
		SolarDate solar=new SolarDate();
		solar.year=(int)this.getYear();
		solar.month=(int)(1+this.getMonth());
		solar.day=(int)this.getDate();
		LunarDate lunar=LunarCalendar.convert(solar);
		// getMonth is zero-based, hence the +1 above. lunar.day is used as a 1-based index into
		// the thirty names, so it must lie in 1..30.
		return chineseDateNames[lunar.day-1];
	}
	
	public long setDate(long date){
		// Calendar is lenient by default, so out-of-range values roll over. For example,
		// setDate(32) in a 31-day month gives day 1 of the next month.
		calendar.set(Calendar.DATE, (int)date);
		return getTime();
	}
	
	public long setHours(long hour){
		calendar.set(Calendar.HOUR_OF_DAY, (int)hour);
		return getTime();
	}
	
	public long setMilliseconds(long milliSecond){
		calendar.set(Calendar.MILLISECOND, (int)milliSecond);
		return getTime();
	}

	public long setMinutes(long minute){
		calendar.set(Calendar.MINUTE, (int)minute);
		return getTime();
	}
	
	public long setMonth(long month){
		calendar.set(Calendar.MONTH, (int)month);
		return getTime();
	}
	
	public long setSeconds(long second){
		calendar.set(Calendar.SECOND, (int)second);
		return getTime();
	}
	
	public long setTime(long time){
		calendar.setTimeInMillis(time);
		return getTime();
	}
	
	public long setYear(long year){
		calendar.set(Calendar.YEAR, (int)year);
		return getTime();
	}

	@Override
	public String toString() {
		java.util.Date date = calendar.getTime();
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
		return dateFormat.format(date);
	}

	public Date(String date){
		DateFormat dateFormat = null;
		// The pattern is chosen by content: a dot means time with fractional seconds, a colon
		// means time to the second, and anything else is parsed as a date only.
		if(date.contains(".")) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
		} else if(date.contains(":")){
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else{
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		}

		try {
			java.util.Date date1 = dateFormat.parse(date);
			calendar.setTime(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public long setTime(java.sql.Timestamp timestamp) {
		calendar.setTimeInMillis(timestamp.getTime());
		return getTime();
	}

	public long getDate(){
		return this.calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public long getDay(){
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the result runs from 0 to 6.
		return this.calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public long getHours(){
		return this.calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public long getMilliseconds(){
		return this.calendar.get(Calendar.MILLISECOND);
	}
	
	public long getMinutes(){
		return this.calendar.get(Calendar.MINUTE);
	}

	public long getMonth(){
		return this.calendar.get(Calendar.MONTH);
	}

	public long getSeconds(){
		return this.calendar.get(Calendar.SECOND);
	}

	public long getTime(){
		return this.calendar.getTimeInMillis();
	}
	
	public long getYear(){
		return this.calendar.get(Calendar.YEAR);
	}
}
