/*
 * Holds one patient entry: contact details, age, sex, ID card, insurance name, a free-text
 * description, care needs and an address with its coordinates. Every member is a plain getter or
 * setter with no checks or conversions, so values come back exactly as they were stored.
 */
package com.yj.nurse.model;

public class NameList {
	private String patient_address;
	/**
	 * A primitive double, so an unset coordinate reads as 0.0 and cannot be told apart from a real
	 * 0.0; address_lat behaves the same way.
	 */
	private double address_lon;
	private String patient_name;// 患者姓名
	private String patient_phone;// 电话
	private String hedical_insurance_name;// 医保名称
	private String patient_age;// 年龄
	private String patient_id;// 患者id
	private double address_lat;
	/**
	 * A string flag; the class never compares entries, so nothing here limits how many of them are
	 * marked as default.
	 */
	private String is_default;// 默认用户
	private String id_card;
	/**
	 * A free-form string, unlike NurseInfo.sex, which is an int code with its own label method.
	 */
	private String patient_sex;
	private String patient_description;
	/**
	 * The display text and the id string below are set separately; setting one never updates the
	 * other, so callers must keep them in step.
	 */
	private String nursing_needs;// 护理需求
	private String nursing_needs_ids;// 护理需求ids
	
	
	public String getNursing_needs_ids() {
		return nursing_needs_ids;
	}

	public void setNursing_needs_ids(String nursing_needs_ids) {
		this.nursing_needs_ids = nursing_needs_ids;
	}

	public String getNursing_needs() {
		return nursing_needs;
	}

	public void setNursing_needs(String nursing_needs) {
		this.nursing_needs = nursing_needs;
	}

	public String getPatient_description() {
		return patient_description;
	}

	public void setPatient_description(String patient_description) {
		this.patient_description = patient_description;
	}

	public String getPatient_sex() {
		return patient_sex;
	}

	public void setPatient_sex(String patient_sex) {
		this.patient_sex = patient_sex;
	}

	public String getPatient_address() {
		return patient_address;
	}

	public void setPatient_address(String patient_address) {
		this.patient_address = patient_address;
	}

	public double getAddress_lon() {
		return address_lon;
	}

	public void setAddress_lon(double address_lon) {
		this.address_lon = address_lon;
	}

	public String getPatient_name() {
		return patient_name;
	}

	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}

	public String getPatient_phone() {
		return patient_phone;
	}

	public void setPatient_phone(String patient_phone) {
		this.patient_phone = patient_phone;
	}

	public String getPatient_age() {
		return patient_age;
	}

	public void setPatient_age(String patient_age) {
		this.patient_age = patient_age;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	public double getAddress_lat() {
		return address_lat;
	}

	public void setAddress_lat(double address_lat) {
		this.address_lat = address_lat;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getHedical_insurance_name() {
		return hedical_insurance_name;
	}

	public void setHedical_insurance_name(String hedical_insurance_name) {
		this.hedical_insurance_name = hedical_insurance_name;
	}

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}
}
