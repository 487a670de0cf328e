/*
 * Holds one server reply: state, message and resultInfo. isSuccess calls equals on the literal
 * "0000", so a null state simply counts as failure instead of throwing. In TimeListActivity
 * callers read resultInfo only on success and otherwise show the message.
 */
package com.yj.nurse.model;

/**
 * 服务器应答: state "0000" 为成功, resultInfo 为结果 (JSON 文本或字符串)
 */
public class ApiMsg {

    private String state;
    private String message;
    private String resultInfo;

    public boolean isSuccess() {
        return "0000".equals(state);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }
}
