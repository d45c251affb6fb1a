/*
 * Small conversions between numbers and strings: hex parsing and formatting, an RGB colour to a
 * six-digit hex string, and density scaling through the application's display metrics.
 */
package com.quavidex.uzao.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.quavidex.uzao.UzaoApplication;

public class TextUtil {
	
	/**
	 * 十进制转换为十六进制
	 */
	public static String IntToHex(int i) {
		return Integer.toHexString(i);
	}

	/**
	 * 将十六进制字符串转换为byte
	 */
	public static byte stringToByte(String hex) {
		// Parses base 16, so "ff" gives 255, which the byte cast wraps to -1; input that isn't hex
		// throws NumberFormatException.
		return (byte) Integer.valueOf(hex, 16).intValue();
	}

	/**
	 * 将byte转换为String
	 */
	@SuppressLint("DefaultLocale")
	public static String byteToString(byte b) {
		return String.format("%02d", b);
	}

	/**
	 * 将rgb颜色转换为十六进制
	 */
	public static String Color2String(int paramInt) {
		// Alpha is dropped, so 0xFF336699 gives "336699".
		return IntToFormatHexString(Color.red(paramInt))
				+ IntToFormatHexString(Color.green(paramInt))
				+ IntToFormatHexString(Color.blue(paramInt));
	}

	/**
	 * 将十进制数转换为含两位的十六进制字符串
	 */
	public static String IntToFormatHexString(int paramInt) {
		return String.format("%02x", Integer.valueOf(paramInt));
	}

	/**
	 * 乘以屏幕密度换算
	 */
	public static float pxToDp(float value) {
		float scale = UzaoApplication.getInstance().getApplicationContext()
				.getResources().getDisplayMetrics().density;
		// At density 2.0, a value of 10 returns 20.
		return value * scale;
	}
}
