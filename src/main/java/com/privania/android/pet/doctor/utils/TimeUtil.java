package com.privania.android.pet.doctor.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 
 * 时间工具类
 *
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	/***
     * 获取时间(聊天时间)
     * @param time 
     * @return
     */
    public static String getTime(long time) {
        // Input is in milliseconds, formatted in the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm");
        return format.format(new Date(time));
    }

    /**
     * 获取时分
     * @param time
     * @return
     */
    public static String getHourAndMin(long time) {
    	SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    	return format.format(new Date(time));
    }
    
    /**
     * The local calendar day of a time in milliseconds, counted from 1970-01-01.
     */
    private static long localDay(long time) {
    	return (time + TimeZone.getDefault().getOffset(time)) / 86400000;
    }

    /**
     * Input in milliseconds. Local calendar days are compared: the 1st against the last day of the
     * previous month gives 1 (昨天), and the same day of another month falls to the full format.
     */
    public static String getChatTime(long timesamp,Context context) {
    	String result = "";
    	 // 以校准后的当前时间作为今天
    	 Date today = new Date(getCurrentTime(context));
    	 Date otherDay = new Date(timesamp);
    	 int daysAgo = (int) (localDay(today.getTime()) - localDay(otherDay.getTime()));

    	 switch (daysAgo) {
    	 case 0:
    	 result =  "今天 "+ getHourAndMin(timesamp);
    	 break;
    	 case 1:
    	 result =  "昨天 " + getHourAndMin(timesamp);
    	 break;
    	 case 2:
    	 result =  "前天 "+ getHourAndMin(timesamp);
    	 break;
    	 default:
    	 result = getTime(timesamp);
    	 break;
    	 }
    	 return result;
    	}

	/**
	 * No zero padding: 45 gives "45", 125 gives "2:5".
	 */
	public static String getVoiceRecorderTime(int second) {
		int minute = second / 60;
		int remainingSeconds = second % 60;
		String result = "";
		if (minute == 0) {
			result = String.valueOf(remainingSeconds);
		} else {
			result = minute + ":" + remainingSeconds;
		}
		return result;
	}
    
	/**
	 * Input is in seconds, scaled to milliseconds; the same local calendar day shows only HH:mm.
	 */
	public static String getTimeFormat(long timesamp,Context context) {
		long timeMillis = timesamp * 1000;
		String result = "";
		Date today = new Date(getCurrentTime(context));
		Date otherDay = new Date(timeMillis);
		int daysAgo = (int) (localDay(today.getTime()) - localDay(otherDay.getTime()));

		switch (daysAgo) {
		case 0:
			result =   getHourAndMin(timeMillis);
			break;
		default:
			result = getTime(timeMillis);
			break;
		}
		return result;
	}
	
	/**
	 * Same as getTimeFormat but takes milliseconds.
	 */
	public static String getChatFormat(long timesamp,Context context) {
		String result = "";
		Date today = new Date(getCurrentTime(context));
		Date otherDay = new Date(timesamp);
		int daysAgo = (int) (localDay(today.getTime()) - localDay(otherDay.getTime()));

		switch (daysAgo) {
		case 0:
			result =   getHourAndMin(timesamp);
			break;
		default:
			result = getTime(timesamp);
			break;
		}
		return result;
	}
	
	/**
	 * Input in seconds; age is the calendar-year difference only, so any date last year gives
	 * "1岁".
	 */
	public static String getAge(long timesamp) {
		long timeMillis = timesamp*1000;
		Date currentDate = new Date();
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(currentDate);
		int cyear = gc.get(Calendar.YEAR);
		
		gc.setTime(new Date(timeMillis));
		int year = gc.get(Calendar.YEAR);
		String result = String.valueOf(cyear-year)+"岁";
		LogUtils.loge("age---->", cyear+","+year);
		return result;
	}
	
	/**
	 * 获取宠物年龄
	 * @param timesamp
	 * @return
	 */
	public static String getPetAge(long timesamp){
		String result = "";
		long timeMillis = timesamp * 1000;
		Date currentDate = new Date();
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(currentDate);
		int cday = gc.get(Calendar.DAY_OF_YEAR);
		int cyear = gc.get(Calendar.YEAR);
		
		gc.setTime(new Date(timeMillis));
		int day = gc.get(Calendar.DAY_OF_YEAR);
		int year = gc.get(Calendar.YEAR);
		
		// Under two years, tday = 365 - birth day-of-year + current day-of-year. Same year, birth
		// day 10, now day 70: 425 -> 61 -> "2个月". Last year, birth day 300, now day 50: 115 ->
		// "3个月". A tday of exactly 30 gives "30天".
		int y = cyear - year;
		if(y>1){
			result = String.valueOf(y)+"岁";
		}else if(y<=1){
			int tYear = 365;
			int tday = 0;
			tday = tYear - day + cday;
			if(y==0){
				if(tday>=365){
					tday = tday - 365 + 1;
					if(tday>30){
					   result= String.valueOf(tday/30)+"个月";
					}else{
					   result = String.valueOf(tday)+"天";
					}
				}
			}else{
				if(tday>=365){
				    result = tday/365+"岁";
				}else if(tday<365&&tday>30){
				    result= String.valueOf(tday/30)+"个月";
				}else if(tday<=30){
				    result = String.valueOf(tday)+"天";
				}
			}
		}
		return result;
	}
	
	// 本地时间加上保存的时间偏差
	public static long getCurrentTime(Context context){
		long currentTime = System.currentTimeMillis();
		long ntp = 0;
	    long ntptime = StorageUtils.getLong(context, "ntp_time");
		// ntp_time is a millisecond offset; zero and unset both leave local time as is.
		if(ntptime != 0){
			ntp = currentTime + ntptime;
		}else{
			ntp = currentTime;
		}
		return ntp;
	}
}
