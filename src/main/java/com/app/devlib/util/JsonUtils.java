/*
 * Static helpers that read fields from org.json objects with fallbacks, decode and encode URL and
 * HTML text, and test strings for simple number shapes. Every getter treats a null object, a
 * missing key and a JSON null the same way, returning null, false, zero or the given default; the
 * numeric and boolean getters also return that fallback when the value cannot be converted.
 */
package com.app.devlib.util;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * Returns the raw value with no decoding, through validStringIsNullNoDecode.
	 */
	public static String validStringIsNull(JSONObject jsonObject, String name) throws JSONException {
		return validStringIsNullNoDecode(jsonObject, name);
	}

	public static String validStringIsNullDecode(JSONObject jsonObject, String name) throws JSONException {
		if (null != jsonObject && !jsonObject.isNull(name)) {
			String value = jsonObject.getString(name);
			if(value!=null&&!value.contains("http://"))
				return decodeURL(value);
			else
				return value;
		} else
			return null;
	}
	/**
	 * Same steps as validStringIsNullDecode.
	 */
	public static String validStringIsNullByUri(JSONObject jsonObject, String name) throws JSONException {
		if (null != jsonObject && !jsonObject.isNull(name)) {
			String value = jsonObject.getString(name);
			if(value!=null&&!value.contains("http://"))
				return decodeURL(value);
			else
				return value;
		} else
			return null;
	}

	public static String decodeURL(String value) {
		// 两次反转义HTML实体，再把单独的%转义后做URL解码
		String demo = Html.fromHtml(value).toString();
		// The second pass unescapes double-escaped entities: "&amp;lt;" becomes "&lt;" and then
		// "<". Tags are stripped.
		demo = Html.fromHtml(demo).toString();
		try {
			String temp = URLEncoder.encode("%");
			// Every '%' becomes "%25" before decoding, so existing escapes survive as written and
			// a lone '%' cannot throw; the decode then mainly turns '+' into spaces, so "50%+off"
			// becomes "50%25+off" and then "50% off".
			return  URLDecoder.decode(demo.replaceAll("%",temp),"UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only on UnsupportedEncodingException, and then the input comes back without its
		// HTML unescaping.
		return value;
	}

	public static String decode(String value) {
		String returnStr = "";
		try {
			// A malformed escape such as "%zz" throws IllegalArgumentException, which is not
			// caught; the "" result is only for the encoding exception.
			returnStr = URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnStr;
	}

	public static String encode(String value) {
		if (null != value) {
			try {
				// Spaces become '+', and null passes through unchanged.
				return URLEncoder.encode(value, "utf-8");
			} catch (UnsupportedEncodingException e) {

			}
		}
		return value;
	}

	public static String decodeByUri(String value) {
		if (!TextUtils.isEmpty(value)) {
			//返回已解码字符串
			       return Uri.decode(value);
		}
		return value;
	}

	public static String encodeByUri(String value) {
		if (null != value) {
			return Uri.encode(value, "utf-8");
		} else
			return value;
	}

	/**
	 * json中的string,没有值时为null
	 *
	 * @param jsonObject
	 * @param name
	 * @return
	 * @throws JSONException
	 */
	public static String validStringIsNullNoDecode(JSONObject jsonObject, String name) throws JSONException {
		if (null != jsonObject && !jsonObject.isNull(name)) {
			// getString coerces non-string values, so a number 5 comes back as "5".
			return jsonObject.getString(name);
		} else
			return null;
	}

	/** json中的boolean,没有值时为false */
	public static boolean validBooleanIsNull(JSONObject jsonObject, String name) {
		if (null != jsonObject && !jsonObject.isNull(name)) {
			try {
				// The strings "true" and "false" are coerced too; any other type falls to false.
				return jsonObject.getBoolean(name);
			} catch (JSONException e) {
				return false;
			}
		} else
			return false;
	}

	/** json中的Double,没有值时为0.0 */
	public static double validDoubleIsNull(JSONObject jsonObject, String name) {
		if (null != jsonObject && !jsonObject.isNull(name)) {
			try {
				return jsonObject.getDouble(name);
			} catch (JSONException e) {
				return 0.0;
			}
		} else
			return 0;
	}

	/** json中的int,没有值时为0,此方法跟java默认的一样 */
	public static int validIntIsNull(JSONObject jsonObject, String name) {
		if (null != jsonObject && !jsonObject.isNull(name)) {
			try {
				// Numbers are truncated and numeric strings parsed, so 2.9 gives 2; other text
				// falls to 0.
				return jsonObject.getInt(name);
			} catch (JSONException e) {
				return 0;
			}
		} else
			return 0;
	}

	/** json中的int,没有值时为devalue */
	public static int validIntIsNull(JSONObject jsonObject, String name,int devalue) {
		// devalue covers absent, null and unconvertible values alike.
		if (null != jsonObject && !jsonObject.isNull(name)) {
			try {
				return jsonObject.getInt(name);
			} catch (JSONException e) {
				return devalue;
			}
		} else
			return devalue;
	}

	/** json中的long,没有值时为0 */
	public static long validLongIsNull(JSONObject jsonObject, String name) {
		if (null != jsonObject && !jsonObject.isNull(name)) {
			try {
				return jsonObject.getLong(name);
			} catch (JSONException e) {
				return 0L;
			}
		} else
			return 0L;
	}

	/** 判断string是否非空 */
	public static boolean checkStringIsNull(String value) {
		// The "null" test uses the untrimmed value, so "null" gives false but " null " gives true,
		// and "   " gives false.
		if (value != null && !"".equals(value.trim()) && !"null".equals(value)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * * 利用正则表达式判断字符串是否是数字
	 *
	 * @param num
	 * @return
	 */
	public static boolean validNum(String num) {
		Pattern pattern = Pattern.compile("[0-9]*");
		// The * lets the empty string match, so "" gives true; null becomes "null" and gives
		// false, and a sign such as "-1" fails.
		Matcher match = pattern.matcher("" + num);
		return match.matches();
	}

	/**
	 * * 利用正则表达式判断字符串是否是浮点数
	 *
	 * @param num
	 * @return
	 */
	public static boolean validDouble(String num) {
		Pattern pattern = Pattern.compile("\\d+\\.\\d+");
		Matcher match = pattern.matcher("" + num);
		// Needs digits on both sides of one dot: "1.5" passes, while "1", ".5" and "-1.5" fail.
		return match.matches();
	}

}
