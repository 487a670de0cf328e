/*
 * Holds one record entry as strings: a help time, a log id, a nurse name and evaluation text, read
 * and written through getters and setters with no checks or defaults.
 */
package com.yj.nurse.model;

public class Eecord {

	private String helptime;
	private String log_id;
	private String nurse_name;
	private String evaluate;

	public String getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public String getNurse_name() {
		return nurse_name;
	}

	public void setNurse_name(String nurse_name) {
		this.nurse_name = nurse_name;
	}

	public String getHelptime() {
		return helptime;
	}

	public void setHelptime(String helptime) {
		this.helptime = helptime;
	}

	public String getLog_id() {
		return log_id;
	}

	public void setLog_id(String log_id) {
		this.log_id = log_id;
	}

}
