/*
 * A plain bean holding patient details as a nurse sees them: name, phone, sex, age, address,
 * insurance name and description. Every field is a String, including age and sex, whereas Patient
 * keeps both as ints. The field names hedical_insurance_name and escription are spelled as they
 * stand, and their getters and setters follow the same spelling. Renaming a field therefore also
 * means renaming its accessor pair.
 */
package com.yj.nurse.model;

/**
 * 护士查看的患者资料 (custom/patientInfo.xhtml)
 */
public class NurseName {
    private String name;
    private String phone;
    private String sex;
    private String age;
    private String address;
    private String hedical_insurance_name;
    private String escription;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHedical_insurance_name() {
        return hedical_insurance_name;
    }

    public void setHedical_insurance_name(String hedical_insurance_name) {
        this.hedical_insurance_name = hedical_insurance_name;
    }

    public String getEscription() {
        return escription;
    }

    public void setEscription(String escription) {
        this.escription = escription;
    }
}
