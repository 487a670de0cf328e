/*
 * An immutable record of one follow-up comment, filled only through the constructor.
 * CustomAppendListAdapter reads it and labels type 2 as a nurse and any other value as a user.
 */
package com.yj.nurse.model;

/**
 * 一条追评: 内容、评论人、评论人类型 (1 用户, 2 护士) 和时间
 */
public class AddAppend {
    private String content;
    private String user_name;
    private int type;
    private String date;

    public AddAppend(String content, String user_name, int type, String date) {
        this.content = content;
        this.user_name = user_name;
        this.type = type;
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
