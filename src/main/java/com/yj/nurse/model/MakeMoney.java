/*
 * Carries a total amount in two separately set fields, total_money and total_money_string, plus
 * one string of expertise ids; neither total is derived from the other.
 */
package com.yj.nurse.model;

public class MakeMoney {
	private String total_money;
	
	private String expertiseIds;
	
	private String total_money_string;


	public String getTotal_money() {
		return total_money;
	}
	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}
	public String getExpertiseIds() {
		return expertiseIds;
	}
	public void setExpertiseIds(String expertiseIds) {
		this.expertiseIds = expertiseIds;
	}
	public String getTotal_money_string() {
		return total_money_string;
	}
	public void setTotal_money_string(String total_money_string) {
		this.total_money_string = total_money_string;
	}
	
	
}
