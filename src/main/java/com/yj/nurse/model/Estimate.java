/*
 * Holds one evaluation entry with service time, evaluation text, nurse name and log id as strings.
 * Unlike CustomOrder's version, getEvaluate here returns null untouched when the field is unset.
 */
package com.yj.nurse.model;

public class Estimate {
	private String service_time;
	private String evaluate;
	private String nurse_name;
	private String log_id;
	public String getService_time() {
		return service_time;
	}
	public void setService_time(String service_time) {
		this.service_time = service_time;
	}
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
	public String getLog_id() {
		return log_id;
	}
	public void setLog_id(String log_id) {
		this.log_id = log_id;
	}
}
