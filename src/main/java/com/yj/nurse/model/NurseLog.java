/*
 * A plain bean for one nursing record. NurseLogListAdapter shows helptime and nurse_name in every
 * row and picks nurse_log or evaluate according to its own type. This lets the same objects fill
 * both a log list and an evaluation list.
 */
package com.yj.nurse.model;

/**
 * 一条护理日志
 */
public class NurseLog {
    private String log_id;
    private String nurse_name;
    private String nurse_log;
    private String evaluate;
    private String helptime;

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getNurse_name() {
        return nurse_name;
    }

    public void setNurse_name(String nurse_name) {
        this.nurse_name = nurse_name;
    }

    public String getNurse_log() {
        return nurse_log;
    }

    public void setNurse_log(String nurse_log) {
        this.nurse_log = nurse_log;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public String getHelptime() {
        return helptime;
    }

    public void setHelptime(String helptime) {
        this.helptime = helptime;
    }
}
