package com.yj.nurse.util;

import android.util.Base64;

/**
 * @ClassName: Base
 * @Description: Base64 解码 (图形验证码)
 */
public final class Base {

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	private Base() {
	}
}
