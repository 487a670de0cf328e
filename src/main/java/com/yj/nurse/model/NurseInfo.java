/*
 * Describes one nurse: identity and contact fields, the workplace and home place with their
 * coordinates, certificate, title and skill details, a float mark, and push-notification channel
 * data. Two methods turn codes into Chinese labels: getJobText reads jobLevel and getSexText reads
 * sex. Because of their get names, both also act as read-only bean properties. All other members
 * are plain getters and setters with no validation, so the labels reflect only the values last
 * set.
 */
package com.yj.nurse.model;

public class NurseInfo {

	private String id;// 护理人员id
	private String uuid;// 用户id
	private String name;// 护理人员姓名
	/**
	 * An int code read by getSexText; an unset field holds 0, which gives an empty label.
	 */
	private int sex;// 1：男 2：女
	private String phone;// 电话
	private String office;// 科室
	private String homePlace;// 籍贯
	private String workPlace;// 工作地
	private String idcard;// 身份证
	private String certificate;// 证书数
	private String skill;// 擅长
	private String company;// 就职单位
	/**
	 * A plain int with no bounds check; 0 is also its value when unset.
	 */
	private int working_years;// 工作年限
	/**
	 * A four-digit string code; getJobText labels "0001" through "0005" and returns any other
	 * value unchanged.
	 */
	private String jobLevel;// 护士级别
	private String photo;// 头像地址
	private String nurse_expertise_id;// 护士职称id
	private String nurse_expertise_name;// 护士职称
	private String certificate_id;// 证书ID
	private String certificate_url;// 证书地址
	private String language;// 擅长语言
	private String push_channel_id;
	/**
	 * A plain int with default 0; nothing here limits it to known device types.
	 */
	private int push_device_type;// Android或者IOS的 Device type
	private String push_user_id;
	/**
	 * A float score that stays 0 until set; no other field derives it.
	 */
	private float mark;
	// 经纬度
	private double homePlaceLat;// 籍贯 latitude
	/**
	 * The primitive doubles default to 0.0, so an unset coordinate looks the same as a real zero;
	 * no ranges are checked.
	 */
	private double homePlaceLon;// 籍贯 longitude
	private double workPlaceLat;// 工作地 latitude
	private double workPlaceLon;// 工作地 longitude

	/**
	 * Checks the five codes in turn, calling equals on the literal, so a null jobLevel matches
	 * none of them and comes back as null. For example, "0003" returns the third label, while
	 * "0006" comes back unchanged as "0006".
	 */
	public String getJobText() {
		if ("0001".equals(jobLevel)) {
			return "主任护师";
		}
		if ("0002".equals(jobLevel)) {
			return "副主任护师";
		}
		if ("0003".equals(jobLevel)) {
			return "主管护师";
		}
		if ("0004".equals(jobLevel)) {
			return "护师";
		}
		if ("0005".equals(jobLevel)) {
			return "普通护士";
		}
		return jobLevel;
	}

	/**
	 * Codes 1 and 2 map to male and female; the switch has no default, so 0 or any other code
	 * leaves the initial empty string.
	 */
	public String getSexText() {
		String text = "";
		switch (sex) {
		case 1:
			text = "男";
			break;
		case 2:
			text = "女";
			break;
		}
		return text;
	}

	public String getPush_user_id() {
		return push_user_id;
	}

	public void setPush_user_id(String push_user_id) {
		this.push_user_id = push_user_id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public double getHomePlaceLat() {
		return homePlaceLat;
	}

	public void setHomePlaceLat(double homePlaceLat) {
		this.homePlaceLat = homePlaceLat;
	}

	public int getPush_device_type() {
		return push_device_type;
	}

	public void setPush_device_type(int push_device_type) {
		this.push_device_type = push_device_type;
	}

	public double getHomePlaceLon() {
		return homePlaceLon;
	}

	public void setHomePlaceLon(double homePlaceLon) {
		this.homePlaceLon = homePlaceLon;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public float getMark() {
		return mark;
	}

	public void setMark(float mark) {
		this.mark = mark;
	}

	public double getWorkPlaceLon() {
		return workPlaceLon;
	}

	public void setWorkPlaceLon(double workPlaceLon) {
		this.workPlaceLon = workPlaceLon;
	}

	public double getWorkPlaceLat() {
		return workPlaceLat;
	}

	public void setWorkPlaceLat(double workPlaceLat) {
		this.workPlaceLat = workPlaceLat;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getWorkPlace() {
		return workPlace;
	}

	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHomePlace() {
		return homePlace;
	}

	public void setHomePlace(String homePlace) {
		this.homePlace = homePlace;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getPush_channel_id() {
		return push_channel_id;
	}

	public void setPush_channel_id(String push_channel_id) {
		this.push_channel_id = push_channel_id;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getJobLevel() {
		return jobLevel;
	}

	public void setJobLevel(String jobLevel) {
		this.jobLevel = jobLevel;
	}

	public String getCertificate_id() {
		return certificate_id;
	}

	public void setCertificate_id(String certificate_id) {
		this.certificate_id = certificate_id;
	}

	public String getCertificate_url() {
		return certificate_url;
	}

	public void setCertificate_url(String certificate_url) {
		this.certificate_url = certificate_url;
	}

	public String getNurse_expertise_name() {
		return nurse_expertise_name;
	}

	public void setNurse_expertise_name(String nurse_expertise_name) {
		this.nurse_expertise_name = nurse_expertise_name;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getWorking_years() {
		return working_years;
	}

	public void setWorking_years(int working_years) {
		this.working_years = working_years;
	}

	public String getNurse_expertise_id() {
		return nurse_expertise_id;
	}

	public void setNurse_expertise_id(String nurse_expertise_id) {
		this.nurse_expertise_id = nurse_expertise_id;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

}
