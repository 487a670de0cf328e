/*
 * Models one booking and turns a JSON array of booked services into a readable price formula, a
 * numeric total, and joined id and name lists. You can pass the array to the full constructor or
 * call setPEL on an existing instance. Either way, moneystr, money, moneyid and pro_skillstr are
 * filled together in one pass. The remaining fields are plain strings stored as given.
 */
package com.yj.nurse.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book {
	private String expName;
	private String expId;
	private String expLogo;
	private String expertise_brief;
	private String expertiseName;
	private String bookDate;
	private String patientId;
	private String order_id;
	private String bookTime;
	private String expertiseLogo;
	private String patientName;
	/**
	 * Price formula built by setPEL, for example "100.0+30.0+50(基本上门费)=180.0"; null until setPEL
	 * runs.
	 */
	private String moneystr;
	/**
	 * Running total; setPEL adds each price to the value already held rather than starting from
	 * zero.
	 */
	private double money;
	/**
	 * Comma-joined expertise_id values in array order, paired with pro_skillstr, which joins
	 * expertise_name values with "+".
	 */
	private String moneyid;
	private String pro_skillstr;

	public Book() {
		super();
	}

	public Book(String expName, String expId, String expLogo,
			String expertise_brief, String expertiseName, String bookDate,
			String patientId, String order_id, String bookTime,
			String expertiseLogo, String patientName, JSONArray pel)
			throws JSONException {
		super();
		this.expName = expName;
		this.expId = expId;
		this.expLogo = expLogo;
		this.expertise_brief = expertise_brief;
		this.expertiseName = expertiseName;
		this.bookDate = bookDate;
		this.patientId = patientId;
		this.order_id = order_id;
		this.bookTime = bookTime;
		this.expertiseLogo = expertiseLogo;
		this.patientName = patientName;
		// A null array skips pricing, leaving moneystr, moneyid and pro_skillstr null and money at
		// 0.
		if (pel != null)
			setPEL(pel);
	}

	/**
	 * Each element must carry expertise_price, expertise_type, expertise_name and expertise_id. A
	 * missing key makes the JSON getters throw JSONException partway through, after money may
	 * already have grown.
	 */
	public void setPEL(JSONArray pel) throws JSONException {
		 StringBuffer pricesb=new StringBuffer();
		 StringBuffer idsb=new StringBuffer();
		 StringBuffer prosb=new StringBuffer();
		 // The basic home-visit fee of 50 applies unless an element has type "1" or "3"; a single
		 // such element suppresses it for the whole booking.
		 boolean addVisitFee = true;
		for (int i = 0; i < pel.length(); i++) {
			JSONObject o = pel.getJSONObject(i);
			double mon= o.getDouble("expertise_price");
			String expertise_type = o.getString("expertise_type");
			if (expertise_type.equals("1") || expertise_type.equals("3")) {
				addVisitFee = false;

			}

			// The length check puts a separator only between entries, so the first item has no
			// leading "+". Doubles print in Java form, such as "100.0" rather than "100".
			if (pricesb.length() > 0) {
				pricesb.append("+"+ mon);
			}else{
				pricesb.append(""+mon);
			}
			
			if (prosb.length() > 0) {
				prosb.append("+"+o.getString("expertise_name"));
			}else{
				prosb.append(""+o.getString("expertise_name"));
			}
			
			if (idsb.length() > 0) {
				idsb.append(","+o.getString("expertise_id"));
			}else{
				idsb.append(""+o.getString("expertise_id"));
			}
			
			money+=mon;
			
		}
		// Example: prices 100 and 30, both type "2", give "100.0+30.0+50(基本上门费)=180.0". If one of
		// them is type "1", the fee is dropped and the result is "100.0+30.0=130.0". An empty
		// array reaches the else branch and yields "=0.0" on a fresh Book.
		if (pricesb.length()>0&&addVisitFee) {
			pricesb.append("+50(基本上门费)");
			money+=50d;
			pricesb.append("="+money);
			
		}else{
			pricesb.append("="+money);
		}
		moneystr=pricesb.toString();
		 moneyid = idsb.toString();
		 pro_skillstr=prosb.toString();

	}

	public String getPro_skillstr() {
		return pro_skillstr;
	}

	public void setPro_skillstr(String pro_skillstr) {
		this.pro_skillstr = pro_skillstr;
	}

	public String getExpName() {
		return expName;
	}

	public void setExpName(String expName) {
		this.expName = expName;
	}

	public String getExpId() {
		return expId;
	}

	public void setExpId(String expId) {
		this.expId = expId;
	}

	public String getExpLogo() {
		return expLogo;
	}

	public void setExpLogo(String expLogo) {
		this.expLogo = expLogo;
	}

	public String getExpertiseName() {
		return expertiseName;
	}

	public void setExpertiseName(String expertiseName) {
		this.expertiseName = expertiseName;
	}

	public String getExpertise_brief() {
		return expertise_brief;
	}

	public void setExpertise_brief(String expertise_brief) {
		this.expertise_brief = expertise_brief;
	}

	public String getBookDate() {
		return bookDate;
	}

	public void setBookDate(String bookDate) {
		this.bookDate = bookDate;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getBookTime() {
		return bookTime;
	}

	public void setBookTime(String bookTime) {
		this.bookTime = bookTime;
	}

	public String getExpertiseLogo() {
		return expertiseLogo;
	}

	public void setExpertiseLogo(String expertiseLogo) {
		this.expertiseLogo = expertiseLogo;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getMoneystr() {
		return moneystr;
	}

	public void setMoneystr(String moneystr) {
		this.moneystr = moneystr;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getMoneyid() {
		return moneyid;
	}

	public void setMoneyid(String moneyid) {
		this.moneyid = moneyid;
	}

}
