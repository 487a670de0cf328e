/*
 * Holds one record of six string values, all under the pay_lp prefix: total money, order date, id,
 * expertise type, status and remark. Access is through plain getters and setters. No value is
 * parsed or checked, so amounts and dates stay text, and any arithmetic, date handling or reading
 * of the status is left to callers.
 */
package com.yj.nurse.model;

public class Lack {
	private String pay_lp_total_money;
	private String pay_lp_order_date;
	private String pay_lp_id;
	private String pay_lp_expertise_type;
	private String pay_lp_status;
	private String pay_lp_remark;
	  
	public String getPay_lp_total_money() {
		return pay_lp_total_money;
	}
	public void setPay_lp_total_money(String pay_lp_total_money) {
		this.pay_lp_total_money = pay_lp_total_money;
	}
	public String getPay_lp_order_date() {
		return pay_lp_order_date;
	}
	public void setPay_lp_order_date(String pay_lp_order_date) {
		this.pay_lp_order_date = pay_lp_order_date;
	}
	public String getPay_lp_id() {
		return pay_lp_id;
	}
	public void setPay_lp_id(String pay_lp_id) {
		this.pay_lp_id = pay_lp_id;
	}
	public String getPay_lp_expertise_type() {
		return pay_lp_expertise_type;
	}
	public void setPay_lp_expertise_type(String pay_lp_expertise_type) {
		this.pay_lp_expertise_type = pay_lp_expertise_type;
	}
	public String getPay_lp_status() {
		return pay_lp_status;
	}
	public void setPay_lp_status(String pay_lp_status) {
		this.pay_lp_status = pay_lp_status;
	}
	public String getPay_lp_remark() {
		return pay_lp_remark;
	}
	public void setPay_lp_remark(String pay_lp_remark) {
		this.pay_lp_remark = pay_lp_remark;
	}
	 
}
