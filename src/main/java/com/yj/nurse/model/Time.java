/*
 * A bean that holds only a service address string, with one getter and one setter.
 */
package com.yj.nurse.model;

/**
 * 护士的服务时间
 */
public class Time {

    private String address;  //服务地址

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
