/*
 * Formats times as text: timeFormat turns whole seconds into "mm:ss", timeFormat2 turns
 * milliseconds into "mm:ss:cc" with hundredths, and getTime stamps the current local time as
 * yyyyMMddHHmmss.
 */
package com.quavidex.uzao.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormat {
	public static String timeFormat(int time){
		StringBuffer sb = new StringBuffer();
		// Minutes are not capped at 59, so 3725 s gives "62:05".
		int minute =  time / 60;

		if(minute < 10){
			sb.append("0");
		}
		sb.append(minute+":");
		int second = time % 60;
		if(second < 10){
			sb.append("0");
		}
		sb.append(second);
		return sb.toString();
	}
	
	public static String timeFormat2(Integer time){
		StringBuffer sb = new StringBuffer();
		int minute =  time / 1000 / 60;
		if(minute < 10){
			sb.append("0");
		}
		sb.append(minute+":");
		int second = time / 1000 % 60;
		if(second < 10){
			sb.append("0");
		}
		sb.append(second+":");
		// Hundredths of a second: 61234 ms gives "01:01:23".
		int second2 = time % 1000 / 10;
		if(second2 < 10){
			sb.append("0");
		}
		sb.append(second2);
		return sb.toString();
	}
	
	public static String getTime(){
		long currentTime = System.currentTimeMillis();
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		 Date curDate = new Date(currentTime);
		return formatter.format(curDate);
	}
}
