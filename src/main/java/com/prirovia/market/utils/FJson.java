/*
 * Thin wrappers over fastjson. toJSONString and the Class-based parseObject catch errors,
 * including StackOverflowError, and return "" or null. The Type-based parseObject and parseArray
 * let exceptions through. formatJson pretty-prints a JSON string by scanning it one character at a
 * time.
 */
package com.prirovia.market.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.List;

public class FJson {

	
	public FJson() {
		super();
	}

	public static String toJSONString(Object obj) {
		if (obj == null) {
			return "";
		}
		try {
			return JSON.toJSONString(obj);
		} catch (StackOverflowError err) {
			err.printStackTrace();
		} catch (Exception error) {
			error.printStackTrace();
		}
		return "";
	}
	
	/*
	 * 将json串解析成object
	 */
	public static <T> T parseObject(String jsonString, Class<T> beanClass) {
		// A null or empty input returns null without calling fastjson.
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			return JSON.parseObject(jsonString, beanClass);
		} catch (StackOverflowError err) {
			err.printStackTrace();
		} catch (Exception error) {
			error.printStackTrace();
		}
		return null;
	}
	
	/*
     * 将json串解析成object
     */
    public static <T>T parseObject(String jsonString, Type type){
        // Unchecked cast: the caller's T must match the given Type, or the failure surfaces at the
        // caller's use site.
        return (T)JSON.parseObject(jsonString, type);
    }
	
	 public static <T> List<T> parseArray(String text, Class<T> clazz){
		 return JSON.parseArray(text, clazz);
	 }

    /**
     * 格式化JSON串
     */
	public static String formatJson(String jsonStr) {
		// Quoted strings are not tracked, so braces, commas and colons inside string values also
		// break lines. Example: {"a":1} becomes "{", newline, three tabs, "\"a\" : 1", newline,
		// "}".
		if (null == jsonStr || "".equals(jsonStr))
			return "";
		StringBuffer sb = new StringBuffer();
		char current = '\0';
		int indent = 0;
		for (int i = 0; i < jsonStr.length(); i++) {
			current = jsonStr.charAt(i);
			switch (current) {
				case '{':
					indent++;
					sb.append(current);
					sb.append("\n");
					sb.append(getSpaceOrTab(indent));
					break;
				case '[':
					indent++;
					// An empty array "[]" stays on one line, yet indent still goes up here and
					// comes back down at the ']'.
					char next = (i + 1 < jsonStr.length()) ? jsonStr.charAt(i + 1) : '\0';
					if(next != ']'){
						sb.append(current);
						sb.append("\n");
						sb.append(getSpaceOrTab(indent));
					}else{
						sb.append(current);
					}
					break;
				case '}':
					indent--;
					sb.append("\n");
					sb.append(getSpaceOrTab(indent));
					sb.append(current);
					break;
				case ']':
					indent--;
					char before = (i - 1 >= 0) ? jsonStr.charAt(i - 1) : '\0';
					if(before != '['){
						sb.append("\n");
						sb.append(getSpaceOrTab(indent));
						sb.append(current);
					}else{
						sb.append(current);
					}
					break;
				case ',':
					sb.append(current);
					sb.append("\n");
					sb.append(getSpaceOrTab(indent));
					break;
				case '\\':
					// A backslash is dropped only before a quote, so \" comes out as a plain ".
					char next2 = (i + 1 < jsonStr.length()) ? jsonStr.charAt(i + 1) : '\0';
					if(next2 != '\"'){
						sb.append(current);
					}
					break;
				case ':':
					sb.append(" "+current+" ");
					break;
				default:
					sb.append(current);
					break;
			}
		}
		return sb.toString();
	}

	private static String getSpaceOrTab(int indent) {
		StringBuffer sbTab = new StringBuffer();
		for (int i = 0; i < indent; i++) {
			// Each indent level adds three tabs.
			sbTab.append("\t\t\t");
		}
		return sbTab.toString();
	}

}
