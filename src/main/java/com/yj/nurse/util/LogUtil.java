/*
 * Static logging holder with a fixed tag; the private constructor prevents instantiation.
 */
package com.yj.nurse.util;

/**
 * @ClassName: LogUtil
 * @Description: 日志工具
 */
public final class LogUtil {

	final private static String TAG = "U护";
	
	public static void d(Class<?> cls, String msg) {
	}
	
	public static void e(Class<?> cls, String msg, Throwable tr) {
	}
	
	private LogUtil() {
	}
}
