/*
 * Converts between date strings, Dates and timestamps with SimpleDateFormat. parseTime turns a
 * "yyyy-MM-dd HH:mm:ss" timestamp (the date may also use '/') into display text relative to now.
 * It keeps its split pieces in static fields, which hold the most recent call's values.
 */
package com.Calvibex.Leader.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Timeutil {

	private static String[] nowParts;
	private static String[] nowDateParts;
	private static String[] nowTimeParts;
	private static String[] inputParts;
	private static String[] inputDateParts;
	private static String[] inputTimeParts;
	
	@SuppressLint("UseValueOf")
	public static String parseTime(String time){
		long curtime = System.currentTimeMillis();
		
		// 格式化显示显示时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Now is formatted in the same pattern, so both times can be split the same way.
		String sCurTime = dateFormat.format(curtime);
		Log.i("Timeutil", "sCurTime:  "+ sCurTime);
		Log.i("Timeutil", "time:  "+ time);
		
		try {
			// 拿出年月日
			nowParts = sCurTime.split(" ");
			if (nowParts[0].contains("-")) {
				nowDateParts =  nowParts[0].split("-");
			} else {
				nowDateParts = nowParts[0].split("/");
			}
			
			nowTimeParts = nowParts[1].split(":");
			
			inputParts = time.split(" ");
			if (inputParts[0].contains("-")) {
				inputDateParts =  inputParts[0].split("-");
			} else {
				inputDateParts = inputParts[0].split("/");
			}
			
			inputTimeParts = inputParts[1].split(":");
		}catch (Exception e) {
			return time;// 只有日期或格式不对：原样显示
		}
			
			int year1 = new Integer(nowDateParts[0]).intValue();
			int year2 = new Integer(inputDateParts[0]).intValue();
			int month1 = new Integer(nowDateParts[1]).intValue();
			int month2 = new Integer(inputDateParts[1]).intValue();
			int day1 = new Integer(nowDateParts[2]).intValue();
			int day2 = new Integer(inputDateParts[2]).intValue();
			int hour1 = new Integer(nowTimeParts[0]).intValue();
			int hour2 = new Integer(inputTimeParts[0]).intValue();
			int mins1 = new Integer(nowTimeParts[1]).intValue();  
			int mins2 = new Integer(inputTimeParts[1]).intValue();
			int sec1 = new Integer(nowTimeParts[2]).intValue();  
			int sec2 = new Integer(inputTimeParts[2]).intValue();
			
			// Fields are compared from largest to smallest, and only a positive difference counts;
			// an earlier year, month or day shows only the date part.
			if ((year1 -year2)>0) {
				
				return inputParts[0];
			}
			if ((month1 - month2)>0) {
				
				return inputParts[0];
			}
			if ((day1 - day2)>0) {
				
				return inputParts[0];
			}
			// Same day, now 14:30: input 12:10 gives "2小时前", while input 08:00 is 6 hours back and
			// shows "08:00".
			if ((hour1 - hour2)>0&&(hour1-hour2)<6) {
				return  (hour1 - hour2)+"小时前";
			}
			if ((hour1 - hour2)>5) {
				return  inputTimeParts[0]+":"+inputTimeParts[1];
			}
			// Reached only when the hours match, or when now's hour is not later; e.g. 14:30
			// against 14:25 gives "5分钟前".
			if ((mins1 - mins2)>0) {
				return (mins1 - mins2)+"分钟前";
			}
			if ((sec1 - sec2)>0) {
				return (sec1 - sec2)+"秒钟前";
			} 
				return  "刚刚";
	}
	
	public String formatTime(long time) {
		// 格式化显示显示时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(time);
	}
	
	/**
	 * 字符转成时间戳
	 * @param time
	 * @return
	 */
	public static long parseTime2(String time){
		// Only the date pattern is parsed; a ParseException returns 0, the same value as the
		// epoch.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return dateFormat.parse(time).getTime();
		} catch (ParseException e) {
		}
		return 0;
	}
	
	/**
	 * 将字符串转成日期 
	 * @param strDate 要转成的字符串
	 * @param pattern 转换格式,例如:yyyy-MM-dd hh:mm:ss
	 * @return date
	 */
	public static Date parse(String strDate, String pattern) 
	{		
		// Returns null for a null or empty string and for any parse failure.
		Date date=null;
		if (!TextUtils.isEmpty(strDate)) 
		{
			try 
			{
				SimpleDateFormat df = new SimpleDateFormat(pattern);		
				date=df.parse(strDate);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return date;
	}
	
	/**
	 * 将日期转成字符串 
	 * @param date
	 * @param pattern 转换格式，例如yyyy-MM-dd hh:mm:ss
	 * @return
	 */
	public static String format(Date date, String pattern) 
	{
		// A null date gives "".
		String returnValue = "";
		if (date != null) 
		{
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			returnValue = df.format(date);
		}
		return (returnValue);
	}
}
