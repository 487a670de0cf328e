/*
 * A plain bean for one coupon, with getter and setter pairs and no logic. Every field is a String,
 * including the amount and the usage status.
 */
package com.yj.nurse.model;

/**
 * 优惠券
 */
public class Coupon {

    private String id;
    /**
     * The amount is text, so it must be parsed before any arithmetic.
     */
    private String amount;   //金额
    private String number;   //编号
    private String day;      //有效期
    /**
     * The status is compared as text, for example "0", not as an int.
     */
    private String is_used;  //0==未使用,1==已使用,2==已过期

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getIs_used() {
        return is_used;
    }

    public void setIs_used(String is_used) {
        this.is_used = is_used;
    }
}
