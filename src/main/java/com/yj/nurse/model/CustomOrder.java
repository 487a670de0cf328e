/*
 * Models one customer order covering scheduling, the people involved, payment, refund and mutual
 * evaluation, mostly kept as raw codes or strings. A set of text methods turns those codes into
 * Chinese display labels; for codes they don't know, each falls back to a fixed label or the raw
 * value. getOrderStatusText also reports completion to the App singleton, so calling it has a side
 * effect. A few getters substitute placeholder text or an empty string for missing values so views
 * can show them directly.
 */
package com.yj.nurse.model;

import android.text.TextUtils;

import com.yj.nurse.controller.App;

public class CustomOrder {
	private String order_id;
	private String book_date;
	/**
	 * Slot code read by getBookTimeText; 0 when never set.
	 */
	private int book_time;
	/**
	 * Kept as text; this class never parses it into a number.
	 */
	private String actual_money;
	private String evaluate;
	private String nurselog_content;
	private String orderNumber;
	/**
	 * Four-digit status code such as "0004". Whole strings are compared, so "4" would not match.
	 */
	private String orderStatus;
	/**
	 * Sub-status consulted only when orderStatus is "0004".
	 */
	private String accountStatus;
	private String doctor_advice;
	private String doctor_name;
	private String doctor_phone;
	private String nurse_name;
	private String nurse_id;
	private String nurse_phone;
	/**
	 * Two separate ratings are held, this one and nurse_star further down; nothing in this class
	 * links them.
	 */
	private float star;
	private String comment;
	private String nurse_comment;
	private String order_time;
	private String patient_name;
	private String suggest;
	/**
	 * When the status is "0005" or "0006", this is compared with 1 to choose between asking this
	 * user to rate and waiting for the other side.
	 */
	private int userComment;
	private String startTime;

	/**
	 * Coordinates default to 0.0 until set; nothing here checks their range.
	 */
	private double address_lon;
	private double address_lat;
	private String back_bill_note;
	private String back_bill_person;
	private String back_bill_description;
	private String back_bill_time;

	private String order_photo;

	/**
	 * This field and the five after it hold rating codes, each translated by the method of the
	 * same name below.
	 */
	private String on_time;
	private String expertise_sorce;
	private String service_attitude;
	private String custom_attitude;
	private String home_environment;
	private String custom_cooperate;
	private float nurse_star;
	private String patient_id;
	/**
	 * Capitalised field name; its getter and setter still expose the lower-case property name
	 * patient_img_url.
	 */
	private String Patient_img_url;

	/**
	 * The lack-price fields pass through unchanged; the total money is a string, like
	 * actual_money.
	 */
	private String lack_price_id;
	private String lack_pprice_expertise_type;
	private String lack_price_order_date;
	private String lack_price_total_money;

	public String getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}

	public String getLack_price_id() {
		return lack_price_id;
	}

	public void setLack_price_id(String lack_price_id) {
		this.lack_price_id = lack_price_id;
	}

	public String getLack_pprice_expertise_type() {
		return lack_pprice_expertise_type;
	}

	public void setLack_pprice_expertise_type(
			String lack_pprice_expertise_type) {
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

	/**
	 * Maps slot codes 1, 2 and 3 to the morning, afternoon and evening labels. Any other value,
	 * including 0, returns an empty string.
	 */
	public String getBookTimeText() {
		String bookTimeText = "";
		switch (book_time) {
		case 1:
			bookTimeText = "上午";
			break;
		case 2:
			bookTimeText = "下午";
			break;
		case 3:
			bookTimeText = "晚上";
			break;
		default:
			break;
		}
		return bookTimeText;
	}

	/**
	 * Status codes that match no branch are returned unchanged. For example "0099" displays as
	 * "0099", and a null orderStatus yields null.
	 */
	public String getOrderStatusText() {

		String orderstatustxt;

		// Each time the completed label is built, the App-wide finished-order flag is set to "1";
		// this method never resets it.
		if ("0000".equals(orderStatus)) {
			App.me().setFinished_order("1");
			orderstatustxt = "已完成";
		} else if ("0001".equals(orderStatus)) {
			orderstatustxt = "正在安排护士";
		} else if ("0002".equals(orderStatus)) {
			orderstatustxt = "请等待护士确认";
		} else if ("0003".equals(orderStatus)) {
			orderstatustxt = "请等待护士上门";
		} else if ("0004".equals(orderStatus)) {
			if ("0".equals(accountStatus)) {
				orderstatustxt = "等待护士上门";
			} else if ("1".equals(accountStatus)) {
				orderstatustxt = "护士上门中";
			} else if ("2".equals(accountStatus)) {
				orderstatustxt = "服务进行中";
			} else if ("3".equals(accountStatus)) {
				orderstatustxt = "服务完成";
			} else if ("4".equals(accountStatus)) {
				orderstatustxt = "等待评价";
			} else {
				orderstatustxt = "服务进行中";
			}
		} else if ("0005".equals(orderStatus) || "0006".equals(orderStatus)) {
			if (userComment == 1) {
				orderstatustxt = "服务结束请评价";
			} else {
				orderstatustxt = "等待对方评价";
			}
		} else if ("0007".equals(orderStatus)) {// 已退单
			orderstatustxt = "已退单";
		} else if ("0021".equals(orderStatus)) {
			orderstatustxt = "退单进行中";
		}else if ("0011".equals(orderStatus)) {
			orderstatustxt = "等待审核";
		}else if ("0012".equals(orderStatus)) {
			orderstatustxt = "等待付款";
		}
		else if ("0031".equals(orderStatus)) {
			orderstatustxt = "未完成";
		}
		else if ("0032".equals(orderStatus)) {
			orderstatustxt = "已过期";
		}
		 else {
			orderstatustxt = orderStatus;
		}

		return orderstatustxt;
	}

	/**
	 * Unknown or null codes fall back to the same label as "2", not to the best or worst one.
	 */
	public String custom_attitude() {
		String custom_attitudetxt;
		if ("0".equals(custom_attitude)) {
			custom_attitudetxt = "家属态度恶劣";
		} else if ("1".equals(custom_attitude)) {
			custom_attitudetxt = "家属态度一般";
		} else if ("2".equals(custom_attitude)) {
			custom_attitudetxt = "家属态度好";
		} else if ("3".equals(custom_attitude)) {
			custom_attitudetxt = "家属态度很好";
		} else {

			custom_attitudetxt = "家属态度好";
		}
		return custom_attitudetxt;
	}

	/**
	 * Only an exact "0" is reported as dangerous; null or any other value reads as safe.
	 */
	public String home_environment() {
		String home_environmenttxt;
		if ("0".equals(home_environment)) {
			home_environmenttxt = "居家环境危险";
		} else {
			home_environmenttxt = "居家环境安全";
		}
		return home_environmenttxt;
	}

	/**
	 * Unknown or null codes get the same label as "2", the most cooperative.
	 */
	public String custom_cooperate() {
		String custom_cooperatetxt;
		if ("0".equals(custom_cooperate)) {
			custom_cooperatetxt = "操作不配合";
		} else if ("1".equals(custom_cooperate)) {
			custom_cooperatetxt = "操作配合";
		} else if ("2".equals(custom_cooperate)) {
			custom_cooperatetxt = "操作很配合";
		} else {
			custom_cooperatetxt = "操作很配合";
		}
		return custom_cooperatetxt;
	}

	/**
	 * Only "0" means late; null or any other value counts as on time.
	 */
	public String on_time() {
		String on_timetxt;
		if ("0".equals(on_time)) {
			on_timetxt = "迟到";
		} else {
			on_timetxt = "准时到达";
		}
		return on_timetxt;
	}

	/**
	 * Only "1" yields the smooth label; "0", null and anything else all read as not smooth.
	 */
	public String expertise_sorce() {
		String expertise_sorcetxt;
		if ("0".equals(expertise_sorce)) {
			expertise_sorcetxt = "服务过程不顺利";
		} else if ("1".equals(expertise_sorce)) {
			expertise_sorcetxt = "服务过程顺利";
		} else {
			expertise_sorcetxt = "服务过程不顺利";
		}
		return expertise_sorcetxt;
	}

	/**
	 * Unknown or null codes get the same label as "3", the highest rating.
	 */
	public String service_attitude() {
		String service_attitudetxt;
		if ("0".equals(service_attitude)) {
			service_attitudetxt = "服务态度恶劣";
		} else if ("1".equals(service_attitude)) {
			service_attitudetxt = "服务态度一般";
		} else if ("2".equals(service_attitude)) {
			service_attitudetxt = "服务态度好";
		} else if ("3".equals(service_attitude)) {
			service_attitudetxt = "服务态度很好";
		} else {
			service_attitudetxt = "服务态度很好";
		}
		return service_attitudetxt;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getPatient_name() {
		return patient_name;
	}

	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public String getDoctor_phone() {
		return doctor_phone;
	}

	public void setDoctor_phone(String doctor_phone) {
		this.doctor_phone = doctor_phone;
	}

	public String getDoctor_advice() {
		return doctor_advice;
	}

	public void setDoctor_advice(String doctor_advice) {
		this.doctor_advice = doctor_advice;
	}

	public String getNurse_id() {
		return nurse_id;
	}

	public void setNurse_id(String nurse_id) {
		this.nurse_id = nurse_id;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public String getNurse_phone() {
		return nurse_phone;
	}

	public void setNurse_phone(String nurse_phone) {
		this.nurse_phone = nurse_phone;
	}

	public String getNurse_name() {
		return nurse_name;
	}

	public void setNurse_name(String nurse_name) {
		this.nurse_name = nurse_name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getNurse_comment() {
		return nurse_comment;
	}

	public void setNurse_comment(String nurse_comment) {
		this.nurse_comment = nurse_comment;
	}

	/**
	 * Empty or null content is replaced by a bracketed placeholder label, so callers never receive
	 * null or an empty string here.
	 */
	public String getNurselog_content() {
		return TextUtils.isEmpty(nurselog_content) ? "【护理日志】"
				: nurselog_content;
	}

	public void setNurselog_content(String nurselog_content) {
		this.nurselog_content = nurselog_content;
	}

	/**
	 * Follows the same placeholder rule as getNurselog_content, with its own label.
	 */
	public String getEvaluate() {
		return TextUtils.isEmpty(evaluate) ? "【护理评估】" : evaluate;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public int getUserComment() {
		return userComment;
	}

	public void setUserComment(int userComment) {
		this.userComment = userComment;
	}

	/**
	 * Null becomes an empty string so the date can be shown or concatenated without a null check;
	 * book_time has no such handling.
	 */
	public String getBook_date() {
		return book_date != null ? book_date : "";
	}

	public void setBook_date(String book_date) {
		this.book_date = book_date;
	}

	public int getBook_time() {
		return book_time;
	}

	public void setBook_time(int book_time) {
		this.book_time = book_time;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the address_lat
	 */
	public double getAddress_lat() {
		return address_lat;
	}

	/**
	 * @param address_lat
	 *            the address_lat to set
	 */
	public void setAddress_lat(double address_lat) {
		this.address_lat = address_lat;
	}

	/**
	 * @return the address_lon
	 */
	public double getAddress_lon() {
		return address_lon;
	}

	/**
	 * @param address_lon
	 *            the address_lon to set
	 */
	public void setAddress_lon(double address_lon) {
		this.address_lon = address_lon;
	}

	/**
	 * @return the back_bill_person
	 */
	public String getBack_bill_person() {
		return back_bill_person;
	}

	/**
	 * @param back_bill_person
	 *            the back_bill_person to set
	 */
	public void setBack_bill_person(String back_bill_person) {
		this.back_bill_person = back_bill_person;
	}

	/**
	 * @return the back_bill_note
	 */
	public String getBack_bill_note() {
		return back_bill_note;
	}

	/**
	 * @param back_bill_note
	 *            the back_bill_note to set
	 */
	public void setBack_bill_note(String back_bill_note) {
		this.back_bill_note = back_bill_note;
	}

	/**
	 * @return the back_bill_description
	 */
	public String getBack_bill_description() {
		return back_bill_description;
	}

	/**
	 * @param back_bill_description
	 *            the back_bill_description to set
	 */
	public void setBack_bill_description(String back_bill_description) {
		this.back_bill_description = back_bill_description;
	}

	/**
	 * @return the back_bill_time
	 */
	public String getBack_bill_time() {
		return back_bill_time;
	}

	/**
	 * @param back_bill_time
	 *            the back_bill_time to set
	 */
	public void setBack_bill_time(String back_bill_time) {
		this.back_bill_time = back_bill_time;
	}

	/**
	 * @return the order_photo
	 */
	public String getOrder_photo() {
		return order_photo;
	}

	/**
	 * @param order_photo
	 *            the order_photo to set
	 */
	public void setOrder_photo(String order_photo) {
		this.order_photo = order_photo;
	}

	/**
	 * @return the nurse_star
	 */
	public float getNurse_star() {
		return nurse_star;
	}

	/**
	 * @param nurse_star
	 *            the nurse_star to set
	 */
	public void setNurse_star(float nurse_star) {
		this.nurse_star = nurse_star;
	}

	/**
	 * @return the on_time
	 */
	public String getOn_time() {
		return on_time;
	}

	/**
	 * @param on_time
	 *            the on_time to set
	 */
	public void setOn_time(String on_time) {
		this.on_time = on_time;
	}

	/**
	 * @return the expertise_sorce
	 */
	public String getExpertise_sorce() {
		return expertise_sorce;
	}

	/**
	 * @param expertise_sorce
	 *            the expertise_sorce to set
	 */
	public void setExpertise_sorce(String expertise_sorce) {
		this.expertise_sorce = expertise_sorce;
	}

	/**
	 * @return the service_attitude
	 */
	public String getService_attitude() {
		return service_attitude;
	}

	/**
	 * @param service_attitude
	 *            the service_attitude to set
	 */
	public void setService_attitude(String service_attitude) {
		this.service_attitude = service_attitude;
	}

	/**
	 * @return the custom_attitude
	 */
	public String getCustom_attitude() {
		return custom_attitude;
	}

	/**
	 * @param custom_attitude
	 *            the custom_attitude to set
	 */
	public void setCustom_attitude(String custom_attitude) {
		this.custom_attitude = custom_attitude;
	}

	/**
	 * @return the home_environment
	 */
	public String getHome_environment() {
		return home_environment;
	}

	/**
	 * @param home_environment
	 *            the home_environment to set
	 */
	public void setHome_environment(String home_environment) {
		this.home_environment = home_environment;
	}

	/**
	 * @return the custom_cooperate
	 */
	public String getCustom_cooperate() {
		return custom_cooperate;
	}

	/**
	 * @return the patient_img_url
	 */
	public String getPatient_img_url() {
		return Patient_img_url;
	}

	/**
	 * @param patient_img_url
	 *            the patient_img_url to set
	 */
	public void setPatient_img_url(String patient_img_url) {
		// No this prefix is needed because the field name differs in case from the parameter.
		Patient_img_url = patient_img_url;
	}

	/**
	 * @param custom_cooperate
	 *            the custom_cooperate to set
	 */
	public void setCustom_cooperate(String custom_cooperate) {
		this.custom_cooperate = custom_cooperate;
	}

	public String getActual_money() {
		return actual_money;
	}

	public void setActual_money(String actual_money) {
		this.actual_money = actual_money;
	}
}
