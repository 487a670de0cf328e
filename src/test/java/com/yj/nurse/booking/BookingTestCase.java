/*
 * Builds test fixtures as fastjson objects and adds them to the server's tables, each tied to the
 * customer through its uuid. customer() must run first, because patient, order and coupon read the
 * uuid from the field it sets. Each helper returns the object it added, so a test can read its ids
 * or add fields to it.
 */
package com.yj.nurse.booking;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.AppTestCase;

/** State the booking tests start from: a logged-in customer, patients, orders and coupons on the stand-in server. */
abstract class BookingTestCase extends AppTestCase {

    /**
     * Set by customer(); null until then, so the other builders throw if they are called first.
     */
    protected JSONObject customer;

    /**
     * Adds the user with the arguments shown and logs it in, so screens started afterwards act as
     * this customer.
     */
    protected JSONObject customer() {
        customer = server.addUser(1, "13800000001", "e14fcd72fc01736928c70c08a0328de5", "王芳", 2);
        login(customer);
        return customer;
    }

    /**
     * isDefault is stored as the string "1" or "0"; the id comes from server.newId().
     */
    protected JSONObject patient(String name, boolean isDefault) {
        JSONObject patient = new JSONObject();
        patient.put("patient_id", server.newId());
        patient.put("uuid", customer.getString("uuid"));
        patient.put("patient_name", name);
        patient.put("patient_phone", "13900000002");
        patient.put("patient_age", "78");
        patient.put("patient_sex", "1");
        patient.put("patient_address", "珠海市香洲区人民东路1号");
        patient.put("address_lat", 22.27);
        patient.put("address_lon", 113.56);
        patient.put("patient_description", "术后卧床");
        patient.put("hedical_insurance_name", "自费");
        patient.put("id_card", "440402194801010011");
        patient.put("nursing_needs", "伤口护理");
        patient.put("nursing_needs_ids", "3");
        patient.put("is_default", isDefault ? "1" : "0");
        server.table("patients").add(patient);
        return patient;
    }

    /**
     * service becomes parent_expertise_id and items the comma-separated expertise_id; the name,
     * booking day and time slot 1 are the same for every order.
     */
    protected JSONObject order(JSONObject patient, String service, String items, String status) {
        JSONObject order = new JSONObject();
        order.put("order_id", server.newId());
        order.put("uuid", customer.getString("uuid"));
        order.put("patient_id", patient.getString("patient_id"));
        order.put("patient_name", patient.getString("patient_name"));
        order.put("parent_expertise_id", service);
        order.put("expertise_id", items);
        order.put("expertise_name", "基础护理");
        order.put("book_date", "2026-12-20");
        order.put("book_time", 1);
        order.put("order_status", status);
        server.table("orders").add(order);
        return order;
    }

    /**
     * amount and day are stored as given; the coupon number is "C" followed by the coupon's new
     * id.
     */
    protected JSONObject coupon(String amount, String day, String isUsed) {
        JSONObject coupon = new JSONObject();
        coupon.put("id", server.newId());
        coupon.put("uuid", customer.getString("uuid"));
        coupon.put("amount", amount);
        coupon.put("number", "C" + coupon.getString("id"));
        coupon.put("day", day);
        coupon.put("is_used", isUsed);
        server.table("coupons").add(coupon);
        return coupon;
    }

    /**
     * Builds a fresh row view for the position and reports a click on it, giving the position as
     * the row id as well, so the list need not be laid out.
     */
    protected static void click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }
}
