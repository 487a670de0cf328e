/*
 * Holds a customer's name, phone, address text with its longitude and latitude, a float mark, and
 * a numeric sex code that getSexText turns into display text.
 */
package com.yj.nurse.model;

public class CustomInfo {
	private String customName;
	private String customPhone;
	private String customPlace;
	private double customPlaceLon;
	private double customPlaceLat;
	private float mark;
	private int customSex;

	/**
	 * Maps the sex code to text: 1 gives "男" (male) and 2 gives "女" (female). Any other value,
	 * including the default 0 of an unset field, gives an empty string rather than null.
	 */
	public String getSexText() {
		String txt = "";
		switch (customSex) {
		case 1:
			txt = "男";
			break;
		case 2:
			txt = "女";
			break;

		default:
			break;
		}
		return txt;
	}

	public String getCustomPhone() {
		return customPhone;
	}

	public void setCustomPhone(String customPhone) {
		this.customPhone = customPhone;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public int getCustomSex() {
		return customSex;
	}

	public void setCustomSex(int customSex) {
		this.customSex = customSex;
	}

	public double getCustomPlaceLon() {
		return customPlaceLon;
	}

	public void setCustomPlaceLon(double customPlaceLon) {
		this.customPlaceLon = customPlaceLon;
	}

	public double getCustomPlaceLat() {
		return customPlaceLat;
	}

	public void setCustomPlaceLat(double customPlaceLat) {
		this.customPlaceLat = customPlaceLat;
	}

	public String getCustomPlace() {
		return customPlace;
	}

	public void setCustomPlace(String customPlace) {
		this.customPlace = customPlace;
	}

	public float getMark() {
		return mark;
	}

	public void setMark(float mark) {
		this.mark = mark;
	}
}
