/*
 * Static checks and cleaners for text that users type in: emptiness, email, phone and QQ formats,
 * numeric and JSON content, letter-plus-digit strings, and removal of a fixed set of characters.
 * The methods are independent, except that isCellphone and isMobileNum build on isEmpty, isNumber
 * combines isInteger and isDouble, and getErrorInfo ends by calling stringFilter.
 */
package com.quavidex.baselibrary.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
	
	/**
	 * 判断一个字符串是否为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// The literal text "null" also counts as empty, so a value that string concatenation has
		// turned from a null reference into text is treated as empty.
		if (null == str || "".equals(str) || "null".equals(str)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断邮箱是否合法
	 * 
	 * @param mail
	 * @return
	 */
	public static boolean isEmail(String mail) {
		boolean result = false;
		if (null != mail && !"".equals(mail)) {
			String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(mail);
			result = m.matches();
		}
		return result;
	}

	/**判断手机号码是否合法
	 * @param phoneNum 手机号码
	 * @return 是否合法
	 */
	public static boolean isCellphone(String phoneNum) {
		if (StringUtil.isEmpty(phoneNum))
			return false;
		// Any string that contains "cs" is accepted before the digit pattern is checked.
		if (phoneNum.contains("cs"))
			return true;
		// Needs exactly eleven digits, the first one being 1, so a ten-digit value or one with a
		// space fails.
		String strPattern = "1[0-9]{10}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(phoneNum);
		if (m.matches()) return true;
		return false;
	}
	
	public static boolean isQQ(String qq){
		// Allows 5 to 10 digits, the first one not 0; a null argument makes matcher throw
		// NullPointerException.
		String strPattern = "[1-9][0-9]{4,9}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(qq);
		if(m.matches())
			return true;
		
		return false;
	}

	/**
	 * 判断一个字符串是否是数字
	 */
	public static boolean isNumber(String value) {
		return (isInteger(value) || isDouble(value));
	}

	/**
	 * 判断一个字符串是否是整数
	 */
	public static boolean isInteger(String value) {
		try {
			// parseInt accepts an optional sign and rejects values outside the int range, for
			// example "2147483648" gives false; null also throws NumberFormatException and so
			// gives false.
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 判断一个字符串是否是浮点数
	 */
	public static boolean isDouble(String value) {
		try {
			// Parsed values without a dot give false, so "1e5" and "NaN" fail while "1.5" passes.
			// A null value makes parseDouble throw NullPointerException, which also gives false.
			Double.parseDouble(value);
			if (value.contains("."))
				return true;
			return false;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}

	/**
	 * 判断字符串是否是JSON
	 *
	 * @param content
	 * @return
	 */
	public static boolean isJson(String content) {
		try {
			// Appending "" turns null into the text "null", which is not a JSON object, so null
			// gives false instead of an exception. Only JSON objects pass; arrays do not.
			JSONObject raw = new JSONObject(content + "");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean isMobileNum(String str){
		// Checks only the first character and the length, not that the other characters are
		// digits.
		if(StringUtil.isEmpty(str)||!str.startsWith("1")||str.length()!=11){
			return false;
		}
		return true;
	}

	public static boolean isLetterDigit(String str) {
		boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
		boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母
		for (int i = 0; i < str.length(); i++) {   //循环遍历字符串
			if (Character.isDigit(str.charAt(i))) {     //用char包装类中的判断数字的方法判断每一个字符
				isDigit = true;
			} else if (Character.isLetter(str.charAt(i))) { //用char包装类中的判断字母的方法判断每一个字符
				isLetter = true;
			}
		}
		// Both flags must be set and the whole string must be ASCII letters or digits, for example
		// "abc123" passes but "abc" and "abc12!" fail. Character.isLetter also accepts non-ASCII
		// letters, which this pattern then rejects.
		String regex = "^[a-zA-Z0-9]+$";
		return isDigit && isLetter && str.matches(regex);
	}

	/**
	 * 用于过滤掉非法字符
	 * @param str
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static String stringFilter(String str)
			throws PatternSyntaxException {

		// Removes / \ : * ? < > { } | and the double quote, as well as newline and tab.
		String regEx = "[/\\\\:*?<>{}|\"\n\t]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	/**
	 * 截取错误信息
	 */
	public static String getErrorInfo(String content) {
		String info = "";
		String str = "\"errors\":{\"";
		int idx = content.indexOf(str);
		if (idx == -1) {
			info = content.substring(0);
		} else {
			// Skips past the marker, so {"errors":{"name":["x"]}} leaves name":["x"]}} for
			// filtering.
			idx = idx + str.length();
			info = content.substring(idx);
		}

		// 过滤非法字符
		info = stringFilter(info);

		// Continuing the example, filtering leaves name[x], and replacing the brackets here gives
		// "name x".
		return info.replace("[", " ").replace("]", "");
	}

}
