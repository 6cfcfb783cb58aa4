package com.eldevex.jdsdk.utils;

/**
 *
 * 字符串工具类
 *
 */

public class StringUtils {
	/**
	 * 判断字符串是否为null或者""
	 * <p>
	 * <pre>
	 * StringUtils.isEmpty(null)   = true;
	 * StringUtils.isEmpty("")     = true;
	 * StringUtils.isEmpty("  ")   = false;
	 * StringUtils.isEmpty("test") = false;
	 * </pre>
	 */
	public static boolean isEmpty(CharSequence cs) {
		// Whitespace does not count as empty, which differs from the isBlank check in
		// SharedPrefsUtils.
		return cs == null || cs.length() == 0;
	}

}
