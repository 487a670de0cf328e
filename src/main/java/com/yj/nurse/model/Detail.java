/*
 * A plain bean for one income entry: description, date and amount. All three are Strings with
 * getter and setter pairs and no logic, so the amount must be parsed before totals can be
 * computed.
 */
package com.yj.nurse.model;

/**
 * 收入明细的一条
 */
public class Detail {
    private String income_content;
    private String income_date;
    private String income_money;

    public String getIncome_content() {
        return income_content;
    }

    public void setIncome_content(String income_content) {
        this.income_content = income_content;
    }

    public String getIncome_date() {
        return income_date;
    }

    public void setIncome_date(String income_date) {
        this.income_date = income_date;
    }

    public String getIncome_money() {
        return income_money;
    }

    public void setIncome_money(String income_money) {
        this.income_money = income_money;
    }
}
