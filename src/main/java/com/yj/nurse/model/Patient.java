/*
 * A bean for one patient, with an id, a name, an int age, an int sex code and a description.
 * getSexText turns the sex code into display text.
 */
package com.yj.nurse.model;

/**
 * 就诊人 (默认就诊人保存在 App 中)
 */
public class Patient {

    private String id;
    private String name;
    private int age;
    private int sex;          //1==男,2==女
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSexText() {
        // For example, 1 gives "男" and 2 gives "女"; any other value, including 0 in a bean whose
        // sex was never set, gives an empty string.
        return sex == 1 ? "男" : sex == 2 ? "女" : "";
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
