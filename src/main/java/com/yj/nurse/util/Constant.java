package com.yj.nurse.util;

/**
 * @ClassName: Constant
 * @Description: 常量
 */
public interface Constant {

	String DOMAIN = "http://uh.example";

	String UPDATE="http://cdn.example/app-release.apk";
}
