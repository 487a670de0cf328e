/*
 * Holds one coupon's money, name, exchange date, end date, id and status as strings, with only
 * getters and setters and no conversion or checks.
 */
package com.yj.nurse.model;

/**
 * 优惠券
 */
public class Preferential
{
	/**
	 * 金额
	 */
	private String coupon_money;

	/**
	 * 兑换时间
	 */
	private String change_date;

	/**
	 * 名称
	 */
	private String coupon_name;

	/**
	 * The status string is stored as received; no method here compares or interprets it.
	 */
	private String coupon_status;

	private String coupon_end_date;
	private String coupon_id;

	/**
	 * The amount stays as text, so arithmetic on it needs parsing first.
	 */
	public String getCoupon_money()
	{
		return coupon_money;
	}

	public void setCoupon_money(String coupon_money)
	{
		this.coupon_money = coupon_money;
	}

	public String getCoupon_end_date()
	{
		return coupon_end_date;
	}

	public void setCoupon_end_date(String coupon_end_date)
	{
		this.coupon_end_date = coupon_end_date;
	}

	public String getCoupon_id()
	{
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id)
	{
		this.coupon_id = coupon_id;
	}

	public String getChange_date()
	{
		return change_date;
	}

	public void setChange_date(String change_date)
	{
		this.change_date = change_date;
	}

	public String getCoupon_name()
	{
		return coupon_name;
	}

	public void setCoupon_name(String coupon_name)
	{
		this.coupon_name = coupon_name;
	}

	public String getCoupon_status()
	{
		return coupon_status;
	}

	public void setCoupon_status(String coupon_status)
	{
		this.coupon_status = coupon_status;
	}

}
