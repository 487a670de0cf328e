/*
 * Holds one child service entry as four strings: id, name, price and type. The price is kept as
 * text, so callers must parse it before any arithmetic, and a missing price stays null rather than
 * zero.
 */
package com.yj.nurse.model;

public class BookInfoChild {

	private String child_expertise_id;
	private String child_expertise_name;
	/**
	 * Unlike the double expertise_price that Book reads from JSON, this price is never converted
	 * here.
	 */
	private String child_expertise_price;
	private String child_expertise_type;

	public String getChild_expertise_price() {
		return child_expertise_price;
	}

	public void setChild_expertise_price(String child_expertise_price) {
		this.child_expertise_price = child_expertise_price;
	}

	public String getChild_expertise_name() {
		return child_expertise_name;
	}

	public void setChild_expertise_name(String child_expertise_name) {
		this.child_expertise_name = child_expertise_name;
	}

	public String getChild_expertise_id() {
		return child_expertise_id;
	}

	public void setChild_expertise_id(String child_expertise_id) {
		this.child_expertise_id = child_expertise_id;
	}

	public String getChild_expertise_type() {
		return child_expertise_type;
	}

	public void setChild_expertise_type(String child_expertise_type) {
		this.child_expertise_type = child_expertise_type;
	}

}
