/*
 * Holds one red envelope's name, money, status, exchange date, end date and id, all as strings,
 * through getters and setters only. Some accessors appear before the field declarations, which
 * Java allows because fields are visible throughout the class.
 */
package com.yj.nurse.model;

public class Redenvelope
{
	
	public String getRed_envelope_name()
	{
		return red_envelope_name;
	}

	public void setRed_envelope_name(String red_envelope_name)
	{
		this.red_envelope_name = red_envelope_name;
	}

	public String getRed_envelope_end_date()
	{
		return red_envelope_end_date;
	}

	public void setRed_envelope_end_date(String red_envelope_end_date)
	{
		this.red_envelope_end_date = red_envelope_end_date;
	}

	public String getRed_envelope_id()
	{
		return red_envelope_id;
	}

	public void setRed_envelope_id(String red_envelope_id)
	{
		this.red_envelope_id = red_envelope_id;
	}

	public String getChange_date()
	{
		return change_date;
	}

	public void setChange_date(String change_date)
	{
		this.change_date = change_date;
	}
	/**
	 * 金额
	 */
	private String red_envelope_money;
	
	/**
	 * 名称
	 */
	private String red_envelope_name;
	
	/**
	 * The status is kept as received text; no method here maps it to a label.
	 */
	private String red_envelope_status;
	
	/**
	 * 兑换时间
	 */
	private String change_date;
	
	private String red_envelope_end_date;
	private String red_envelope_id;
	
	

	public String getRed_envelope_status()
	{
		return red_envelope_status;
	}

	public void setRed_envelope_status(String red_envelope_status)
	{
		this.red_envelope_status = red_envelope_status;
	}

	/**
	 * The amount is a string, so any sum or comparison has to parse it first.
	 */
	public String getRed_envelope_money()
	{
		return red_envelope_money;
	}

	public void setRed_envelope_money(String red_envelope_money)
	{
		this.red_envelope_money = red_envelope_money;
	}
	
	

}
