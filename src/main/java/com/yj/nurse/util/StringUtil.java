/*
 * Checks input formats with precompiled regular expressions, each matcher treating null as no
 * match. md5 builds lowercase hex MD5 digests of UTF-8 text.
 */
package com.yj.nurse.util;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * @ClassName: StringUtil
 * @Description: 输入格式校验与 MD5
 */
public final class StringUtil {

	/** 手机号码: 1 开头的 11 位数字 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 密码: 6-20位字母，数字组合 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
	/** 短信验证码: 6 位数字 */
	private static final Pattern CODE = Pattern.compile("^\\d{6}$");
	/** 身份证号码: 15 位数字, 或 17 位数字加一位数字或 X */
	private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
	/** MD5 摘要: 32 位十六进制 */
	private static final Pattern MD5 = Pattern.compile("^[0-9a-fA-F]{32}$");

	public static boolean matchesPhone(String phone) {
		// Beyond the leading 1, the second digit must be 3 to 9, so a number starting with 12
		// fails.
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean matchesPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean matchesCode(String code) {
		return code != null && CODE.matcher(code).matches();
	}

	public static boolean matchesIdCard(String idCard) {
		// Lowercase x is accepted as the last character, as well as X.
		return idCard != null && ID_CARD.matcher(idCard).matches();
	}

	public static boolean matchesMd5(String md5) {
		return md5 != null && MD5.matcher(md5).matches();
	}

	/** 32 位小写十六进制 MD5 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0-255, so %02x always gives two digits: -112
				// becomes "90".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null text also ends up here, since its NullPointerException is caught and rethrown
			// as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	private StringUtil() {
	}
}
