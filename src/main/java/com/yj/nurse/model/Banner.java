/*
 * A plain bean for one banner entry, with id, title, image url and type, filled through its
 * setters and read through its getters. It holds no logic of its own, so any checking of type or
 * url is left to the code that reads it.
 */
package com.yj.nurse.model;

/**
 * 横幅
 */
public class Banner {

    private String id;     //资讯id (图片文件名中的数字)
    private String title;
    private String url;    //图片地址
    private int type;      //0==图片类型

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
