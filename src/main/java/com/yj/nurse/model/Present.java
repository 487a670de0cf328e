/*
 * Describes one service item with its name, image, notice, introduction, attention text and child
 * list, and can also hold a price breakdown. When the constructor gets a non-null JSONArray it
 * calls setPET. That method sums each element's expertise_price and adds a base visit fee of 50.
 * It stores the total in money, a readable formula in moneystr and the joined ids in moneyid.
 * Setters for those three let callers overwrite the results directly.
 */
package com.yj.nurse.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class Present
{
	
	
	private String expertise_name; //名字
	private String expertise_img;  // 图片
	private String expertise_notice; // 描述
	private String expertise_introduce; //介绍
	private String expertise_id;    //id
	private String expertise_attention; //注意事项
	private String child_list; //维护子类
	private double money;
	private String moneystr;
	private String moneyid;

	
	
	/**
	 * A null pet skips pricing, leaving money at 0 and both moneystr and moneyid null; a
	 * JSONException from setPET propagates out of the constructor.
	 */
	public Present(String expertise_name, String expertise_img, String expertise_notice, String expertise_introduce, String expertise_id, String expertise_attention, String child_list, JSONArray pet) throws JSONException
	{
		this.expertise_name = expertise_name;
		this.expertise_img = expertise_img;
		this.expertise_notice = expertise_notice;
		this.expertise_introduce = expertise_introduce;
		this.expertise_id = expertise_id;
		this.expertise_attention = expertise_attention;
		this.child_list = child_list;
		if(pet!=null){
			setPET(pet);
		}
	}
	/**
	 * Each array element must carry a numeric expertise_price and an expertise_id, or getDouble or
	 * getString throws JSONException. With prices 100 and 80 and ids "a" and "b", moneystr becomes
	 * "100.0+80.0+50(基本上门费)=230.0" and moneyid becomes "a+b".
	 */
	public  void setPET(JSONArray pet) throws JSONException
	{
		StringBuffer pricesb = new StringBuffer();
        StringBuffer idsb = new StringBuffer();
		for (int i = 0; i < pet.length(); i++)
		{
			JSONObject o = pet.getJSONObject(i);
			double mon = o.getDouble("expertise_price");
			// The "+" separator goes in front of every price except the first, judged by whether
			// the buffer already holds text.
			if (pricesb.length() > 0)
			{
				pricesb.append("+" + mon);
			} else
			{
				pricesb.append("" + mon);
			}
			
			
			if (idsb.length() > 0)
			{
				idsb.append("+" + o.getString("expertise_id"));
			} else
			{
				idsb.append("" + o.getString("expertise_id"));
			}
			
			money += mon;
			
		}
		
		// An empty array leaves pricesb empty, so no base fee is added and both moneystr and
		// moneyid end up as empty strings.
		if (pricesb.length() > 0)
        {
                pricesb.append("+50(基本上门费)");
                money +=50;
                pricesb.append("="+money);
        }		
		
		moneystr = pricesb.toString();
		moneyid = idsb.toString();
		
	}
	public String getChild_list()
	{
		return child_list;
	}
	
	public void setChild_list(String child_list)
	{
		this.child_list = child_list;
	}
	
	public String getExpertise_name()
	{
		return expertise_name;
	}
	
	public void setExpertise_name(String expertise_name)
	{
		this.expertise_name = expertise_name;
	}
	
	public String getExpertise_img()
	{
		return expertise_img;
	}
	
	public void setExpertise_img(String expertise_img)
	{
		this.expertise_img = expertise_img;
	}
	
	public String getExpertise_notice()
	{
		return expertise_notice;
	}
	
	public void setExpertise_notice(String expertise_notice)
	{
		this.expertise_notice = expertise_notice;
	}
	
	public String getExpertise_introduce()
	{
		return expertise_introduce;
	}
	
	public void setExpertise_introduce(String expertise_introduce)
	{
		this.expertise_introduce = expertise_introduce;
	}
	
	public String getExpertise_id()
	{
		return expertise_id;
	}
	
	public void setExpertise_id(String expertise_id)
	{
		this.expertise_id = expertise_id;
	}
	
	public String getExpertise_attention()
	{
		return expertise_attention;
	}
	
	public void setExpertise_attention(String expertise_attention)
	{
		this.expertise_attention = expertise_attention;
	}
	
	public String getMoneystr()
	{
		return moneystr;
	}
	
	public void setMoneystr(String moneystr)
	{
		this.moneystr = moneystr;
	}
	
	public double getMoney()
	{
		return money;
	}
	
	public void setMoney(double money)
	{
		this.money = money;
	}
	
	public String getMoneyid()
	{
		return moneyid;
	}
	
	public void setMoneyid(String moneyid)
	{
		this.moneyid = moneyid;
	}


}
