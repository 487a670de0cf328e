/*
 * Holds one comment entry as three strings: the comment text, the commenter's name and the comment
 * time, each stored and read unchanged through getter and setter pairs.
 */
package com.yj.nurse.model;

public class Appraise {

	private String order_comment;
	private String person_name;
	private String comment_time;
	public String getOrder_comment() {
		return order_comment;
	}
	public void setOrder_comment(String order_comment) {
		this.order_comment = order_comment;
	}
	public String getPerson_name() {
		return person_name;
	}
	public void setPerson_name(String person_name) {
		this.person_name = person_name;
	}
	public String getComment_time() {
		return comment_time;
	}
	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

}
