/*
 * Carries one care order as seen from the nurse's side: booking dates and half-day slots, the
 * institution and service address, both parties' ratings and comments, and the return (back bill)
 * details. Most members are plain get/set pairs. The rest turn stored codes into fixed Chinese
 * display labels and read only the fields they name, so callers fill the fields first and then ask
 * for labels. getOrderStatusText is the one method that combines two fields and falls back to the
 * raw order_status text.
 */
package com.yj.nurse.model;

public class Instituion {
	private String order_id;
	private String order_number;
	/**
	 * Returned unchanged by getOrderStatusText when order_nurse_status matches none of its codes,
	 * so it also serves as the fallback display text.
	 */
	private String order_status;
	/**
	 * Four-digit status code kept as a string, such as "0002" or "0021"; it is compared by exact
	 * string equality, so "2" or " 0002" match nothing.
	 */
	private String order_nurse_status;
	private int account_status;
	private String begin_book_date;
	/**
	 * Half-day slot code read by begin_book_timeText: 1, 2 and 3 have labels, while the int
	 * default 0 and any other value give an empty label.
	 */
	private int begin_book_time;
	private String begin_order_time;
	private String end_book_date;
	private int end_book_time;
	private String end_order_time;
	private String institution_id;
	private String institution_name;
	private String service_adress;
	private String service_adress_lon;
	private String service_adress_lat;
	private String service_mark;
	private String order_type;
	private String unit_price;
	private String on_time;
	private String service_process;
	private String service_attitude;
	/**
	 * The float is 0 until a rating is set, so 0 cannot be told apart from an unrated order;
	 * nurse_star behaves the same way.
	 */
	private float institution_star;
	private String institution_comment;
	private String institution_environment;
	private String service_content;
	private String workload;
	private float nurse_star;
	/**
	 * Whether this is null, not what it says, picks between the two labels for finished orders in
	 * getOrderStatusText; an empty string counts as a comment given.
	 */
	private String nurse_comment;
	private String back_bill_note;
	private String back_bill_description;
	private String back_bill_time;
	private String back_bill_person;
	
	/**
	 * Each branch calls equals on the literal, so a null order_nurse_status never throws; it
	 * matches nothing and reaches the fallback. Because of its get name it is also a read-only
	 * bean property called orderStatusText.
	 */
	public String getOrderStatusText() {
		if("0000".equals(order_nurse_status)){
			return "已完成";
		}else if("0002".equals(order_nurse_status)){
			return "请尽快确认订单";
		}else if("0003".equals(order_nurse_status)){
			return "请尽快上门护理";
		}else if("0004".equals(order_nurse_status)){
			return "服务进行中";
		}else if("0005".equals(order_nurse_status)||"0006".equals(order_nurse_status)){
			if(nurse_comment==null){
				return "服务结束请评价";
			}else{
				return "等待对方评价";
			}
		}else if("0007".equals(order_nurse_status)){
			return "已退单";
		}else if("0021".equals(order_nurse_status)){
			return "退单进行中";
		}
		// Unknown codes, such as "0001" or null, show order_status as it is, which may itself be
		// null.
		return order_status;
	}
	/**
	 * Not a getX name, so bean introspection does not expose it and callers invoke it directly.
	 * Only "1" gives an empty label; "2", null and every other value give the same label.
	 */
	public String order_type() {
		if ("1".equals(order_type)) {
			return "";
		} else if ("2".equals(order_type)) {
			return "计时护士";
		} else {
			return "计时护士";
		}
	}
	/**
	 * Only "0" gives the matches-description label; null and every other value give the
	 * does-not-match label.
	 */
	public String service_content() {
		if ("0".equals(service_content)) {
			return "内容与描述相符";
		} else {
			return "内容与描述不符";
		}
	}
	/**
	 * Codes "0", "1" and "2" map to heavy, moderate and light workload; null and unknown codes get
	 * the same label as "2".
	 */
	public String workload() {
		if ("0".equals(workload)) {
			return "工作量大";
		} else if ("1".equals(workload)) {
			return "工作量适中";
		} else if ("2".equals(workload)) {
			return "工作量轻松";
		} else {
			return "工作量轻松";
		}
	}
	/**
	 * Only "0" gives the first label; null or any other value gives the second.
	 */
	public String institution_environment() {
		if ("0".equals(institution_environment)) {
			return "环境安全";
		} else {
			return "环境危险";
		}
	}
	/**
	 * Here "0" maps to the late label, and every other value, null included, maps to the on-time
	 * label.
	 */
	public String on_time() {
		if ("0".equals(on_time)) {
			return "迟到";
		} else {
			return "准时到达";
		}
	}
	/**
	 * Only "1" gives the not-smooth label; "0", null and all other values give the smooth label.
	 */
	public String service_process() {
		if ("0".equals(service_process)) {
			return "服务过程顺利";
		} else if ("1".equals(service_process)) {
			return "服务过程不顺利";
		} else {
			return "服务过程顺利";
		}
	}
	/**
	 * Only "0" and "1" have labels of their own; "2", "3", null and any other value all return the
	 * same final label.
	 */
	public String service_attitude() {
		if ("0".equals(service_attitude)) {
			return "服务态度恶劣";
		} else if ("1".equals(service_attitude)) {
			return "服务态度好";
		} else if ("2".equals(service_attitude)) {
			return "服务态度很好";
		} else if ("3".equals(service_attitude)) {
			return "服务态度很好";
		} else {
			return "服务态度很好";
		}
	}
	/**
	 * Maps slot codes 1, 2 and 3 to morning, afternoon and evening. The default branch keeps
	 * unknown codes at an empty string rather than null.
	 */
	public String begin_book_timeText() {
		String begin_book_time_text="";
		switch (begin_book_time) {
		case 1:
			begin_book_time_text="上午";
			break;
		case 2:
			begin_book_time_text="下午";
			break;
		case 3:
			begin_book_time_text="晚上";
			break;
		default:
			begin_book_time_text="";
		}
		return begin_book_time_text;
	}
	/**
	 * Same mapping as begin_book_timeText, applied to end_book_time, so a change to the slot codes
	 * has to be made in both switches.
	 */
	public String end_book_timeText() {
		String end_book_time_text="";
		switch (end_book_time) {
		case 1:
			end_book_time_text="上午";
			break;
		case 2:
			end_book_time_text="下午";
			break;
		case 3:
			end_book_time_text="晚上";
			break;
		default:
			end_book_time_text="";
		}
		return end_book_time_text;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrder_number() {
		return order_number;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	public String getOrder_status() {
		return order_status;
	}
	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
	public String getOrder_nurse_status() {
		return order_nurse_status;
	}
	public void setOrder_nurse_status(String order_nurse_status) {
		this.order_nurse_status = order_nurse_status;
	}
	public int getAccount_status() {
		return account_status;
	}
	public void setAccount_status(int account_status) {
		this.account_status = account_status;
	}
	public String getBegin_book_date() {
		return begin_book_date;
	}
	public void setBegin_book_date(String begin_book_date) {
		this.begin_book_date = begin_book_date;
	}
	public int getBegin_book_time() {
		return begin_book_time;
	}
	public void setBegin_book_time(int begin_book_time) {
		this.begin_book_time = begin_book_time;
	}
	public String getBegin_order_time() {
		return begin_order_time;
	}
	public void setBegin_order_time(String begin_order_time) {
		this.begin_order_time = begin_order_time;
	}
	public String getEnd_book_date() {
		return end_book_date;
	}
	public void setEnd_book_date(String end_book_date) {
		this.end_book_date = end_book_date;
	}
	public int getEnd_book_time() {
		return end_book_time;
	}
	public void setEnd_book_time(int end_book_time) {
		this.end_book_time = end_book_time;
	}
	public String getEnd_order_time() {
		return end_order_time;
	}
	public void setEnd_order_time(String end_order_time) {
		this.end_order_time = end_order_time;
	}
	public String getInstitution_id() {
		return institution_id;
	}
	public void setInstitution_id(String institution_id) {
		this.institution_id = institution_id;
	}
	public String getInstitution_name() {
		return institution_name;
	}
	public void setInstitution_name(String institution_name) {
		this.institution_name = institution_name;
	}
	public String getService_adress() {
		return service_adress;
	}
	public void setService_adress(String service_adress) {
		this.service_adress = service_adress;
	}
	public String getService_adress_lon() {
		return service_adress_lon;
	}
	public void setService_adress_lon(String service_adress_lon) {
		this.service_adress_lon = service_adress_lon;
	}
	public String getService_adress_lat() {
		return service_adress_lat;
	}
	public void setService_adress_lat(String service_adress_lat) {
		this.service_adress_lat = service_adress_lat;
	}
	public String getService_mark() {
		return service_mark;
	}
	public void setService_mark(String service_mark) {
		this.service_mark = service_mark;
	}
	public String getOrder_type() {
		return order_type;
	}
	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}
	public String getUnit_price() {
		return unit_price;
	}
	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}
	public String getOn_time() {
		return on_time;
	}
	public void setOn_time(String on_time) {
		this.on_time = on_time;
	}
	public String getService_process() {
		return service_process;
	}
	public void setService_process(String service_process) {
		this.service_process = service_process;
	}
	public String getService_attitude() {
		return service_attitude;
	}
	public void setService_attitude(String service_attitude) {
		this.service_attitude = service_attitude;
	}
	public float getInstitution_star() {
		return institution_star;
	}
	public void setInstitution_star(float institution_star) {
		this.institution_star = institution_star;
	}
	public String getInstitution_comment() {
		return institution_comment;
	}
	public void setInstitution_comment(String institution_comment) {
		this.institution_comment = institution_comment;
	}
	public String getInstitution_environment() {
		return institution_environment;
	}
	public void setInstitution_environment(String institution_environment) {
		this.institution_environment = institution_environment;
	}
	public String getService_content() {
		return service_content;
	}
	public void setService_content(String service_content) {
		this.service_content = service_content;
	}
	public String getWorkload() {
		return workload;
	}
	public void setWorkload(String workload) {
		this.workload = workload;
	}
	public float getNurse_star() {
		return nurse_star;
	}
	public void setNurse_star(float nurse_star) {
		this.nurse_star = nurse_star;
	}
	public String getNurse_comment() {
		return nurse_comment;
	}
	public void setNurse_comment(String nurse_comment) {
		this.nurse_comment = nurse_comment;
	}
	public String getBack_bill_note() {
		return back_bill_note;
	}
	public void setBack_bill_note(String back_bill_note) {
		this.back_bill_note = back_bill_note;
	}
	public String getBack_bill_description() {
		return back_bill_description;
	}
	public void setBack_bill_description(String back_bill_description) {
		this.back_bill_description = back_bill_description;
	}
	public String getBack_bill_time() {
		return back_bill_time;
	}
	public void setBack_bill_time(String back_bill_time) {
		this.back_bill_time = back_bill_time;
	}
	public String getBack_bill_person() {
		return back_bill_person;
	}
	public void setBack_bill_person(String back_bill_person) {
		this.back_bill_person = back_bill_person;
	}

}
