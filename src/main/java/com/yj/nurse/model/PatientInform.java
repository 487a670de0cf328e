/*
 * Holds one patient's profile and address record, with every value kept as a String, including
 * age, map coordinates and the is_default and is_verify flags. There is no logic beyond getters
 * and setters, so nothing checks formats. Any numeric or boolean use of a field needs parsing by
 * the caller, and unset fields read as null.
 */
package com.yj.nurse.model;

public class PatientInform
{

	/**
	 * 患者默认地址
	 */
	private String is_default;

	private String address_lat; // 地址纬度

	private String address_lon; // 地址经度

	/**
	 * 地址
	 */
	private String patient_address;
	/**
	 * 患者ID
	 */
	private String patient_id;
	/**
	 * 患者姓名
	 */
	private String patient_name;
	/**
	 * 患者性别
	 */
	private String patient_sex;
	/**
	 * 患者年龄
	 */
	private String patient_age;
	/**
	 * 患者电话
	 */

	private String patient_phone;
	/**
	 * 患者描述
	 */
	private String patient_description;
	
	
	/**
	 * 身份证
	 */
	private String id_card;
	
	/**
	 * 护理需求
	 */
	private String nursing_needs;
	
	
	/**
	 * 护理需求ids
	 */
	private String nursing_needs_ids;
	
	
	/**
	 * 是否实名制
	 */
	private String is_verify;
	
	
	/**
	 * 社保卡
	 */
	private String hedical_insurance_name;
	

	public String getPatient_description()
	{
		return patient_description;
	}

	public void setPatient_description(String patient_description)
	{
		this.patient_description = patient_description;
	}

	public String getPatient_address()
	{
		return patient_address;
	}

	public void setPatient_address(String patient_address)
	{
		this.patient_address = patient_address;
	}

	/**
	 * Longitude is returned as the same text it was set with; its latitude counterpart is
	 * getAddress_lat further down.
	 */
	public String getAddress_lon()
	{
		return address_lon;
	}

	public void setAddress_lon(String address_lon)
	{
		this.address_lon = address_lon;
	}

	public String getPatient_name()
	{
		return patient_name;
	}

	public void setPatient_name(String patient_name)
	{
		this.patient_name = patient_name;
	}

	/**
	 * Returned exactly as set; the class attaches no meaning to particular flag values.
	 */
	public String getIs_default()
	{
		return is_default;
	}

	public void setIs_default(String is_default)
	{
		this.is_default = is_default;
	}

	public String getId_card()
	{
		return id_card;
	}

	public void setId_card(String id_card)
	{
		this.id_card = id_card;
	}

	public String getNursing_needs()
	{
		return nursing_needs;
	}

	public void setNursing_needs(String nursing_needs)
	{
		this.nursing_needs = nursing_needs;
	}

	/**
	 * Like is_default, this flag string is stored and returned without interpretation.
	 */
	public String getIs_verify()
	{
		return is_verify;
	}

	public void setIs_verify(String is_verify)
	{
		this.is_verify = is_verify;
	}

	public String getHedical_insurance_name()
	{
		return hedical_insurance_name;
	}

	public void setHedical_insurance_name(String hedical_insurance_name)
	{
		this.hedical_insurance_name = hedical_insurance_name;
	}

	public String getPatient_sex()
	{
		return patient_sex;
	}

	public void setPatient_sex(String patient_sex)
	{
		this.patient_sex = patient_sex;
	}

	/**
	 * The ids and the nursing_needs text are set separately, and nothing here keeps the two in
	 * step.
	 */
	public String getNursing_needs_ids()
	{
		return nursing_needs_ids;
	}

	public void setNursing_needs_ids(String nursing_needs_ids)
	{
		this.nursing_needs_ids = nursing_needs_ids;
	}

	public String getPatient_phone()
	{
		return patient_phone;
	}

	public void setPatient_phone(String patient_phone)
	{
		this.patient_phone = patient_phone;
	}

	/**
	 * Age is stored as text, so an empty or non-numeric value passes through untouched.
	 */
	public String getPatient_age()
	{
		return patient_age;
	}

	public void setPatient_age(String patient_age)
	{
		this.patient_age = patient_age;
	}

	public String getPatient_id()
	{
		return patient_id;
	}

	public void setPatient_id(String patient_id)
	{
		this.patient_id = patient_id;
	}

	public String getAddress_lat()
	{
		return address_lat;
	}

	public void setAddress_lat(String address_lat)
	{
		this.address_lat = address_lat;
	}

}
