/*
 * Carries one nursing order as a flat set of strings, ints and floats, filled through setters and
 * read back through getters. On top of the plain accessors it turns coded fields into Chinese
 * display text: getOrderStatusText reads order_status and, for some codes, accountStatus or
 * nurseComment; six rating methods named after their fields map "0", "1" and similar codes to
 * phrases; getBookTimeText maps book_time. A few getters (book date, nursing log, evaluation)
 * replace missing text with an empty string or a bracketed placeholder. The status text reflects
 * both of its fields only after both have been set; no other call order matters.
 */
package com.yj.nurse.model;

import android.text.TextUtils;

public class NurseOrder
{
	/**
	 * 订单号
	 */
	private String order_number;
	/**
	 * 预约时间
	 */
	private String book_date;
	/**
	 * 预约名字
	 */
	private String patient_name;
	/**
	 * 预约时间是上午、下午或晚上
	 */
	private int book_time;
	private String order_id;
	/**
	 * 订单状态 0011:等待审核
	 */
	private String order_status;
	private String patient_description;
	private String doctor_advice;
	private String customer_comment;
	private float mark;
	// 订单列表上门时间
	private String doctor_time;
	// 医生护士的姓名
	private String doctor_name;
	private String patient_phone;
	private String patient_adress;
	// 护士评价
	private String nurse_comment;
	// 护士对患者评价
	private int nurseComment;
	/**
	 * Sub-state read by getOrderStatusText only when order_status is "0004"; values 0 to 4 each
	 * have a label, and any other value gets the same "服务进行中" text as 2.
	 */
	private int accountStatus;
	/**
	 * Free text whose getter returns the placeholder "【护理日志】" when it is null or empty, so callers
	 * never receive a blank log.
	 */
	private String nurselog_content;
	/**
	 * Follows the same pattern as nurselog_content, with "【护理评估】" as the placeholder.
	 */
	private String evaluate;
	private float custom_mark;
	/**
	 * This field and the five after it hold rating codes as strings; each has a plain getter and
	 * setter, plus a method of the same name without the get prefix that turns the code into a
	 * phrase.
	 */
	private String on_time;
	private String expertise_sorce;
	private String service_attitude;
	private String custom_attitude;
	private String home_environment;
	private String custom_cooperate;
	private String startTime;
	private String order_time;
	private String back_bill_person;
	private String back_bill_note;
	private String back_bill_description;
	private String back_bill_time;
	private String order_type;
	private String order_photo;
	private String patient_img_url;
	
	/**
	 * The four lack_price fields are plain strings passed through their accessors; no method here
	 * parses or combines them.
	 */
	private String lack_price_id;
	private String lack_pprice_expertise_type;
	private String lack_price_order_date;
	private String lack_price_total_money;


	

	public String getLack_price_id() {
		return lack_price_id;
	}

	public void setLack_price_id(String lack_price_id) {
		this.lack_price_id = lack_price_id;
	}

	public String getLack_pprice_expertise_type() {
		return lack_pprice_expertise_type;
	}

	public void setLack_pprice_expertise_type(String lack_pprice_expertise_type) {
		this.lack_pprice_expertise_type = lack_pprice_expertise_type;
	}

	public String getLack_price_order_date() {
		return lack_price_order_date;
	}

	public void setLack_price_order_date(String lack_price_order_date) {
		this.lack_price_order_date = lack_price_order_date;
	}

	public String getLack_price_total_money() {
		return lack_price_total_money;
	}

	public void setLack_price_total_money(String lack_price_total_money) {
		this.lack_price_total_money = lack_price_total_money;
	}

	public String getOrder_photo() {
		return order_photo;
	}

	public void setOrder_photo(String order_photo) {
		this.order_photo = order_photo;
	}

	
	/**
	 * Builds the status label by testing order_status against fixed codes in turn. The literal
	 * sits on the left of equals, so a null status matches nothing and reaches the final branch,
	 * which returns null. For example "0003" yields "请尽快上门护理" and "0011" yields "等待审核".
	 */
	public String getOrderStatusText()
	{
		if("0000".equals(order_status))
		{
			return "已完成";
		}
		else if("0001".equals(order_status))
		{
			return "等待抢单";
		}
		else if("0002".equals(order_status))
		{
			return "请尽快确认订单";
		}
		else if("0003".equals(order_status))
		{
			return "请尽快上门护理";
		}
		else if("0004".equals(order_status))
		{
			// Only code "0004" is split further by accountStatus: with accountStatus 1 the label
			// is "护士上门中", and with 4 it is "等待评价".
			if(accountStatus == 0)
			{
				return "等待护士上门";
			}
			else if(accountStatus == 1)
			{
				return "护士上门中";
			}else if(accountStatus == 2)
			{
				return "服务进行中";
			}
			else if(accountStatus == 3)
			{
				return "服务完成";
			}
			else if(accountStatus == 4)
			{
				return "等待评价";
			}
			else
			{
				return "服务进行中";	
			}
		
		}
		else if("0005".equals(order_status)||"0006".equals(order_status))
		{
			// For codes "0005" and "0006", only nurseComment equal to 1 gives "服务结束请评价"; 0 or any
			// other value gives "等待对方评价".
			if(nurseComment == 1)
			{
				return "服务结束请评价";
			}else{
				return "等待对方评价";
			}
			
		}
		else if("0007".equals(order_status))
		{
			return "已退单";
		}
		else if("0021".equals(order_status))
		{
			return "退单进行中";
		}
		else if("0011".equals(order_status))
		{
			return "等待审核";
		}
		else if("0012".equals(order_status))
		{
			return "等待付款";
		}else
		{
			// Any code not listed, such as "0099", is returned unchanged so that the raw code
			// still shows.
			return order_status;
		}
	}
	
	/**
	 * Maps "0" through "3" to four attitude labels; any other value, including null, gets the same
	 * "家属态度很好" text as "3".
	 */
	public String custom_attitude()
	{
		if("0".equals(custom_attitude))
		{
			return "家属态度恶劣";
		}
		else if("1".equals(custom_attitude))
		{
			return "家属态度一般";
		}
		else if("2".equals(custom_attitude))
		{
			return "家属态度好";
		}
		else if("3".equals(custom_attitude))
		{
			return "家属态度很好";
		}else
		{
			return "家属态度很好";
		}
	}
	/**
	 * Only "0" reads as a dangerous home; null, empty or any other code reads as safe.
	 */
	public String home_environment()
	{
		if("0".equals(home_environment))
		{
			return "居家环境危险";
		}
		else {
			return "居家环境安全";
		}
	}
	
	/**
	 * "0" and "1" have their own labels, while "2", null and every other value share "操作很配合".
	 */
	public String custom_cooperate()
	{
		if("0".equals(custom_cooperate))
		{
			return "操作不配合";
		}
		else if("1".equals(custom_cooperate))
		{
			return "操作配合";
		}
		else if("2".equals(custom_cooperate))
		{
			return "操作很配合";
		}else
		{
			return "操作很配合";
		}
	}
	
	
	/**
	 * Only "0" means late; every other value, null included, reports an on-time arrival.
	 */
	public String on_time()
	{
		if("0".equals(on_time))
		{
			return "迟到";
		}
		else {
			return "准时到达";
		}
	}
	
	/**
	 * Only "1" gives "服务过程顺利"; "0", null and anything else give the not-smooth text.
	 */
	public String expertise_sorce()
	{
		if("0".equals(expertise_sorce))
		{
			return "服务过程不顺利";
		}
		else if("1".equals(expertise_sorce))
		{
			return "服务过程顺利";
		}else
		{
			return "服务过程不顺利";
		}
	}
	
	/**
	 * "0" and "1" have distinct labels, while "2", "3", null and any other value all return
	 * "服务态度很好".
	 */
	public String service_attitude()
	{
		if("0".equals(service_attitude))
		{
			return "服务态度恶劣";
		}
		else if("1".equals(service_attitude))
		{
			return "服务态度好";
		}
		else if("2".equals(service_attitude))
		{
			return "服务态度很好";
		}
		else if("3".equals(service_attitude))
		{
			return "服务态度很好";
		}
		else
		{
			return "服务态度很好";
		}
	}
	
	/**
	 * A book_time of 1, 2 or 3 maps to morning, afternoon or evening. The default 0, or any other
	 * number, leaves ret empty, so an empty string comes back rather than null.
	 */
	public String getBookTimeText()
	{
		String ret = "";
		switch(book_time)
		{
		case 1:
			ret = "上午";
			break;
		case 2:
			ret = "下午";
			break;
		case 3:
			ret = "晚上";
			break;
		}
		return ret;
	}

	public String getOrder_number()
	{
		return order_number;
	}

	public void setOrder_number(String order_number)
	{
		this.order_number = order_number;
	}

	public String getBook_date()
	{
		// A null date is returned as "" so that callers can concatenate or display it without a
		// null check.
		return book_date != null ? book_date : "";
	}

	public void setBook_date(String book_date)
	{
		this.book_date = book_date;
	}

	public String getPatient_name()
	{
		return patient_name;
	}

	public void setPatient_name(String patient_name)
	{
		this.patient_name = patient_name;
	}

	public int getBook_time()
	{
		return book_time;
	}

	public void setBook_time(int book_time)
	{
		this.book_time = book_time;
	}

	public String getOrder_id()
	{
		return order_id;
	}

	public void setOrder_id(String order_id)
	{
		this.order_id = order_id;
	}

	public String getOrder_status()
	{
		return order_status;
	}

	public void setOrder_status(String order_status)
	{
		this.order_status = order_status;
	}

	public String getDoctor_name()
	{
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name)
	{
		this.doctor_name = doctor_name;
	}

	public String getPatient_description()
	{
		return patient_description;
	}

	public void setPatient_description(String patient_description)
	{
		this.patient_description = patient_description;
	}

	public String getDoctor_advice()
	{
		return doctor_advice;
	}

	public void setDoctor_advice(String doctor_advice)
	{
		this.doctor_advice = doctor_advice;
	}

	public String getCustomer_comment()
	{
		return customer_comment;
	}

	public void setCustomer_comment(String customer_comment)
	{
		this.customer_comment = customer_comment;
	}

	public float getMark()
	{
		return mark;
	}

	public void setMark(float mark)
	{
		this.mark = mark;
	}

	public String getDoctor_time()
	{
		return doctor_time;
	}

	public void setDoctor_time(String doctor_time)
	{
		this.doctor_time = doctor_time;
	}

	public String getPatient_phone()
	{
		return patient_phone;
	}

	public void setPatient_phone(String patient_phone)
	{
		this.patient_phone = patient_phone;
	}

	public String getPatient_adress()
	{
		return patient_adress;
	}

	public void setPatient_adress(String patient_adress)
	{
		this.patient_adress = patient_adress;
	}

	public String getNurse_comment()
	{
		return nurse_comment;
	}

	public void setNurse_comment(String nurse_comment)
	{
		this.nurse_comment = nurse_comment;
	}

	public String getNurselog_content()
	{
		
		// TextUtils.isEmpty is true for both null and a zero-length string, so either case shows
		// the placeholder.
		if (TextUtils.isEmpty(nurselog_content))
		{
			return "【护理日志】";
		} else
		{
			return nurselog_content;
		}
	}

	public void setNurselog_content(String nurselog_content)
	{
		this.nurselog_content = nurselog_content;
	}

	public String getEvaluate()
	{
		if(TextUtils.isEmpty(evaluate))
		{
			return "【护理评估】";
		}else
		{
			return evaluate;
		}
		
	}

	public void setEvaluate(String evaluate)
	{
		this.evaluate = evaluate;
	}

	/**
	 * Returns the int flag that getOrderStatusText tests for 1, which is separate from the
	 * nurse_comment text field.
	 */
	public int getNurseComment()
	{
		return nurseComment;
	}

	public void setNurseComment(int nurseComment)
	{
		this.nurseComment = nurseComment;
	}

	public int getAccountStatus()
	{
		return accountStatus;
	}

	public void setAccountStatus(int accountStatus)
	{
		this.accountStatus = accountStatus;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public String getOrder_time()
	{
		return order_time;
	}

	public void setOrder_time(String order_time)
	{
		this.order_time = order_time;
	}

	public String getBack_bill_person()
	{
		return back_bill_person;
	}

	public void setBack_bill_person(String back_bill_person)
	{
		this.back_bill_person = back_bill_person;
	}

	public String getBack_bill_note()
	{
		return back_bill_note;
	}

	public void setBack_bill_note(String back_bill_note)
	{
		this.back_bill_note = back_bill_note;
	}

	public String getBack_bill_description()
	{
		return back_bill_description;
	}

	public void setBack_bill_description(String back_bill_description)
	{
		this.back_bill_description = back_bill_description;
	}

	public String getBack_bill_time()
	{
		return back_bill_time;
	}

	public void setBack_bill_time(String back_bill_time)
	{
		this.back_bill_time = back_bill_time;
	}

	public float getCustom_mark()
	{
		return custom_mark;
	}

	public void setCustom_mark(float custom_mark)
	{
		this.custom_mark = custom_mark;
	}

	public String getOn_time()
	{
		return on_time;
	}

	public void setOn_time(String on_time)
	{
		this.on_time = on_time;
	}

	public String getExpertise_sorce()
	{
		return expertise_sorce;
	}

	public void setExpertise_sorce(String expertise_sorce)
	{
		this.expertise_sorce = expertise_sorce;
	}

	public String getService_attitude()
	{
		return service_attitude;
	}

	public void setService_attitude(String service_attitude)
	{
		this.service_attitude = service_attitude;
	}

	public String getCustom_attitude()
	{
		return custom_attitude;
	}

	public void setCustom_attitude(String custom_attitude)
	{
		this.custom_attitude = custom_attitude;
	}

	public String getHome_environment()
	{
		return home_environment;
	}

	public void setHome_environment(String home_environment)
	{
		this.home_environment = home_environment;
	}

	public String getCustom_cooperate()
	{
		return custom_cooperate;
	}

	public void setCustom_cooperate(String custom_cooperate)
	{
		this.custom_cooperate = custom_cooperate;
	}

	public String getOrder_type()
	{
		return order_type;
	}

	public void setOrder_type(String order_type)
	{
		this.order_type = order_type;
	}

	public String getPatient_img_url()
	{
		return patient_img_url;
	}

	public void setPatient_img_url(String patient_img_url)
	{
		this.patient_img_url = patient_img_url;
	}
	
}
