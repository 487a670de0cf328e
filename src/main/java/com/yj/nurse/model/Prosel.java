/*
 * Holds one service item's name, id, logo and brief as strings, exposed only through getters and
 * setters that store and return values unchanged, with null for anything never set.
 */
package com.yj.nurse.model;

public  class Prosel
{

	// expertise_logo: 图片
	// expertise_brief: 描述，
	// expertise_name" 名称， expertise_id:项目的id

	private String expertise_name;
	private String expertise_id;
	private String expertise_logo;
	private String expertise_brief;

	public String getExpertise_name()
	{
		return expertise_name;
	}

	public void setExpertise_name(String expertise_name)
	{
		this.expertise_name = expertise_name;
	}

	public String getExpertise_id()
	{
		return expertise_id;
	}

	public void setExpertise_id(String expertise_id)
	{
		this.expertise_id = expertise_id;
	}

	/**
	 * The logo string is stored as given; nothing here checks its form.
	 */
	public String getExpertise_logo()
	{
		return expertise_logo;
	}

	public void setExpertise_logo(String expertise_logo)
	{
		this.expertise_logo = expertise_logo;
	}

	public String getExpertise_brief()
	{
		return expertise_brief;
	}

	public void setExpertise_brief(String expertise_brief)
	{
		this.expertise_brief = expertise_brief;
	}

}
