package com.yj.nurse.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's paths for booking (see StubServer): the services and their items (seed
 * "services"), a user's patients (table "patients"), new orders (table "orders"), booking a nurse for
 * an order, coupons (table "coupons"), and the doctor's advice and specialist guidance that the
 * medical institution writes on an order (order keys "doctor_advice" and "expert_guidance").
 * Rules: an order's price is the sum of its items plus the 50 home-visit fee, unless an item is of
 * type "1" (package) or "3"; a service marked "need_sign" can be booked only for a patient the
 * institution has signed ("signed" "1"), else "flag" is "0"; a patient with an unfinished order of a
 * service gets state "0014" for that service.
 */
class Booking {

    static final double VISIT_FEE = 50;
    /** Order states of an order not yet finished or cancelled. */
    static final List<String> ACTIVE = Arrays.asList("0012", "0011", "0001", "0002", "0003", "0004", "0021");

    static void register(StubServer s) {
        // services, and for a user the patients who have ordered before (fast booking) and a coupon
        s.on("custom/expertiseList.xhtml", p -> {
            JSONObject user = empty(p.get("uuid")) ? null : s.user(p);
            JSONArray services = new JSONArray();
            for (Object o : services(s)) {
                JSONObject e = (JSONObject) o;
                services.add(new JSONObject(new LinkedHashMap<>()).fluentPut("expertise_id", e.get("expertise_id"))
                        .fluentPut("expertise_name", e.get("expertise_name")).fluentPut("expertise_logo", e.get("expertise_logo"))
                        .fluentPut("expertise_brief", e.get("expertise_brief")));
            }
            JSONArray fast = new JSONArray();
            if (user != null) {
                for (Object o : patients(s, user)) {
                    JSONObject patient = (JSONObject) o;
                    JSONObject order = null;
                    for (Object r : s.table("orders")) {
                        if (patient.getString("patient_id").equals(((JSONObject) r).getString("patient_id"))) {
                            order = (JSONObject) r;
                        }
                    }
                    if (order == null) {
                        continue;
                    }
                    JSONArray items = new JSONArray();
                    for (String id : String.valueOf(order.getString("expertise_id")).split(",")) {
                        JSONObject item = item(s, id);
                        if (item == null) {
                            continue;
                        }
                        items.add(new JSONObject(new LinkedHashMap<>()).fluentPut("expertise_id", item.get("child_expertise_id"))
                                .fluentPut("expertise_name", item.get("child_expertise_name"))
                                .fluentPut("expertise_price", Double.parseDouble(item.getString("child_expertise_price")))
                                .fluentPut("expertise_type", item.get("child_expertise_type")));
                    }
                    JSONObject service = service(s, order.getString("parent_expertise_id"));
                    fast.add(new JSONObject(new LinkedHashMap<>()).fluentPut("patient_id", patient.get("patient_id"))
                            .fluentPut("patient_name", patient.get("patient_name")).fluentPut("order_id", order.get("order_id"))
                            .fluentPut("patient_exp_name", order.get("expertise_name"))
                            .fluentPut("patient_exp_logo", service == null ? "" : service.get("expertise_logo"))
                            .fluentPut("book_date", order.get("book_date")).fluentPut("book_time", order.getString("book_time"))
                            .fluentPut("patient_expertise_list", items));
                }
            }
            JSONObject answer = new JSONObject(new LinkedHashMap<>()).fluentPut("expertise_list", services).fluentPut("patient_list", fast);
            JSONObject coupon = user == null ? null : usableCoupon(s, user);
            if (coupon != null) {
                answer.put("coupon", new JSONObject().fluentPut("coupon_id", coupon.get("id")).fluentPut("coupon_price", coupon.getDoubleValue("amount")));
            }
            return answer;
        });

        s.on("custom/toExpertiseInfo.xhtml", p -> info(needService(s, p)));

        // a service for the user's patient: the flag ("1" bookable, "0" needs signing first) and a coupon
        s.on("custom/patientExpertiseInfo.xhtml", p -> {
            JSONObject user = s.user(p);
            JSONObject service = needService(s, p);
            JSONObject patient = patient(s, user, p.get("patient_id"));
            for (Object o : s.table("orders")) {
                JSONObject order = (JSONObject) o;
                if (patient.getString("patient_id").equals(order.getString("patient_id"))
                        && service.getString("expertise_id").equals(order.getString("parent_expertise_id"))
                        && ACTIVE.contains(order.getString("order_status"))) {
                    throw new StubServer.Fail("0014", patient.getString("patient_name") + "已预约" + service.getString("expertise_name")
                            + "，订单完成后才能再次预约");
                }
            }
            JSONObject answer = info(service);
            answer.put("flag", service.getBooleanValue("need_sign") && !"1".equals(patient.getString("signed")) ? "0" : "1");
            JSONObject coupon = usableCoupon(s, user);
            if (coupon != null) {
                answer.put("coupon", new JSONObject().fluentPut("coupon_id", coupon.get("id")).fluentPut("coupon_price", coupon.getDoubleValue("amount")));
            }
            return answer;
        });

        // adds a patient, or edits the user's patient of that name (the app locks the name of a saved patient)
        s.on("custom/patientSave.xhtml", p -> {
            JSONObject user = s.user(p);
            String name = StubServer.need(p, "patient_name");
            JSONObject patient = null;
            for (Object o : patients(s, user)) {
                if (name.equals(((JSONObject) o).getString("patient_name"))) {
                    patient = (JSONObject) o;
                }
            }
            if (patient == null) {
                patient = new JSONObject(new LinkedHashMap<>());
                patient.put("patient_id", s.newId());
                patient.put("uuid", user.getString("uuid"));
                patient.put("patient_name", name);
                s.table("patients").add(patient);
            }
            for (String key : new String[]{"patient_phone", "patient_age", "patient_sex", "patient_address", "patient_description",
                    "hedical_insurance_name", "id_card"}) {
                if (p.containsKey(key)) {
                    patient.put(key, p.get(key));
                }
            }
            patient.put("address_lat", num(p.get("address_lat")));
            patient.put("address_lon", num(p.get("address_lon")));
            String needs = p.get("nursing_needs");
            patient.put("nursing_needs_ids", needs);
            StringBuilder names = new StringBuilder();
            for (String id : needs == null ? new String[0] : needs.split(",")) {
                JSONObject service = service(s, id);
                names.append(names.length() > 0 ? "," : "").append(service == null ? id : service.getString("expertise_name"));
            }
            patient.put("nursing_needs", names.toString());
            boolean hasDefault = false;
            for (Object o : patients(s, user)) {
                hasDefault |= o != patient && "1".equals(((JSONObject) o).getString("is_default"));
            }
            boolean isDefault = "1".equals(p.get("is_default")) || !hasDefault;
            if (isDefault) {
                for (Object o : patients(s, user)) {
                    ((JSONObject) o).put("is_default", "0");
                }
            }
            patient.put("is_default", isDefault ? "1" : "0");
            return new StubServer.Ok("保存成功", new JSONObject().fluentPut("patient_id", patient.get("patient_id")));
        });

        s.on("custom/getPatientById.xhtml", p -> {
            JSONObject patient = s.find("patients", "patient_id", StubServer.need(p, "patient_id"));
            if (patient == null) {
                throw new StubServer.Fail("0002", "被服务人不存在");
            }
            return patient;
        });

        s.on("custom/patientList.xhtml", p -> new JSONObject().fluentPut("patient_list", patients(s, s.user(p))));

        // deletes the patient with its orders; the first patient left becomes the default if it was
        s.on("custom/deletePatient.xhtml", p -> {
            JSONObject user = s.user(p);
            JSONObject patient = patient(s, user, p.get("patient_id"));
            s.table("patients").remove(patient);
            s.table("orders").removeIf(o -> patient.getString("patient_id").equals(((JSONObject) o).getString("patient_id")));
            JSONArray left = patients(s, user);
            if ("1".equals(patient.getString("is_default")) && !left.isEmpty()) {
                left.getJSONObject(0).put("is_default", "1");
            }
            return new StubServer.Ok("删除成功", null);
        });

        // creates an order of the given items (or services, as the patient's care needs name them) for a
        // saved patient (patient_id) or the patient sent; "order_date" is "yyyy-MM-dd_<slot 1..3>_<HH:mm>"
        // or none (the date is set when a nurse is booked); pay_type "0" pays the nurse (no payment
        // step), "1" UnionPay (a transaction number "tn_number"), none: paid later from the order list
        s.on("custom/orderBill.xhtml", p -> {
            JSONObject user = s.user(p);
            List<JSONObject> items = new ArrayList<>();
            List<JSONObject> asked = new ArrayList<>();
            for (String id : StubServer.need(p, "expertise_id").split(",")) {
                JSONObject item = item(s, id);
                JSONObject service = item == null ? service(s, id) : parent(s, item);
                if (service == null) {
                    throw new StubServer.Fail("0002", "服务项目不存在");
                }
                if (item != null) {
                    items.add(item);
                }
                asked.add(service);
            }
            String[] date = p.getOrDefault("order_date", "").split("_");
            int slot = date.length > 1 ? (int) num(date[1]) : 0;
            if (!date[0].isEmpty() && (slot < 1 || slot > 3)) {
                throw new StubServer.Fail("0002", "请选择时间");
            }
            JSONObject patient;
            if (!empty(p.get("patient_id"))) {
                patient = patient(s, user, p.get("patient_id"));
            } else {
                patient = new JSONObject(new LinkedHashMap<>());
                patient.put("patient_name", StubServer.need(p, "patient_name"));
                for (String key : new String[]{"patient_phone", "patient_age", "patient_sex", "patient_address", "patient_description"}) {
                    patient.put(key, p.get(key));
                }
                patient.put("address_lat", num(p.get("address_lat")));
                patient.put("address_lon", num(p.get("address_lon")));
            }
            JSONObject service = asked.get(0);
            double total = 0;
            boolean fee = true;
            StringBuilder ids = new StringBuilder();
            for (JSONObject item : items) {
                total += Double.parseDouble(item.getString("child_expertise_price"));
                fee &= !"1".equals(item.getString("child_expertise_type")) && !"3".equals(item.getString("child_expertise_type"));
                ids.append(ids.length() > 0 ? "," : "").append(item.getString("child_expertise_id"));
            }
            if (fee && !items.isEmpty()) {
                total += VISIT_FEE;
            }
            double couponMoney = 0;
            JSONObject coupon = empty(p.get("coupon_id")) ? null : s.find("coupons", "id", p.get("coupon_id"));
            if (coupon != null) {
                if (!user.getString("uuid").equals(coupon.getString("uuid")) || !"0".equals(couponState(coupon))) {
                    throw new StubServer.Fail("0002", "优惠券不可用");
                }
                couponMoney = Math.min(total, coupon.getDoubleValue("amount"));
                coupon.put("is_used", "1");
            }
            String id = s.newId();
            JSONObject order = new JSONObject(new LinkedHashMap<>());
            order.put("order_id", id);
            order.put("order_number", "YJ" + LocalDate.now().toString().replace("-", "") + id);
            order.put("uuid", user.getString("uuid"));
            order.put("nurse_uuid", null);
            order.put("patient_id", patient.get("patient_id"));
            for (String key : new String[]{"patient_name", "patient_phone", "patient_age", "patient_sex", "patient_address",
                    "address_lat", "address_lon", "patient_description"}) {
                order.put(key, patient.get(key));
            }
            order.put("parent_expertise_id", service.get("expertise_id"));
            order.put("expertise_id", items.isEmpty() ? p.get("expertise_id") : ids.toString());
            order.put("expertise_name", service.get("expertise_name"));
            order.put("total_money", total - couponMoney);
            order.put("coupon_id", coupon == null ? "" : coupon.get("id"));
            order.put("coupon_money", couponMoney);
            order.put("book_date", date[0]);
            order.put("book_time", slot);
            order.put("order_time", date.length > 2 ? date[2] : "");
            order.put("order_status", "0".equals(p.get("pay_type")) ? "0001" : "0012");
            order.put("account_status", 0);
            order.put("patient_img_url", p.getOrDefault("patient_img_url", ""));
            order.put("vote_result", p.get("vote_result"));
            order.put("user_comment", 0);
            JSONObject answer = new JSONObject(new LinkedHashMap<>()).fluentPut("order_id", id)
                    .fluentPut("orderNumber", order.get("order_number")).fluentPut("total_money", order.get("total_money"));
            if ("1".equals(p.get("pay_type"))) {
                order.put("tn_number", "TN" + order.getString("order_number"));
                answer.put("tn_number", order.get("tn_number"));
            }
            s.table("orders").add(order);
            return new StubServer.Ok("订单已生成", answer);
        });

        // gives the user's order, not yet taken by a nurse, to the chosen nurse for the date and slot
        s.on("custom/orderNurse.xhtml", p -> {
            JSONObject user = s.user(p);
            JSONObject order = s.find("orders", "order_id", StubServer.need(p, "order_id"));
            if (order == null || !user.getString("uuid").equals(order.getString("uuid"))) {
                throw new StubServer.Fail("0002", "订单不存在");
            }
            JSONObject nurse = s.find("users", "id", StubServer.need(p, "nurse_id"));
            if (nurse == null || nurse.getIntValue("type") != 2) {
                throw new StubServer.Fail("0002", "护士不存在");
            }
            if (!"0001".equals(order.getString("order_status")) && !"0002".equals(order.getString("order_status"))) {
                throw new StubServer.Fail("0002", "该订单已有护士接单");
            }
            int slot = (int) num(p.get("book_time"));
            if (slot < 1 || slot > 3) {
                throw new StubServer.Fail("0002", "请选择预约时间");
            }
            order.put("nurse_uuid", nurse.getString("uuid"));
            order.put("book_date", StubServer.need(p, "book_date"));
            order.put("book_time", slot);
            order.put("order_status", "0002");
            return new StubServer.Ok("预约成功，请等待护士确认", null);
        });

        s.on("custom/coupouList.xhtml", p -> {
            JSONObject user = s.user(p);
            JSONArray list = new JSONArray();
            for (Object o : s.table("coupons")) {
                JSONObject coupon = (JSONObject) o;
                if (user.getString("uuid").equals(coupon.getString("uuid"))) {
                    list.add(new JSONObject(new LinkedHashMap<>()).fluentPut("id", coupon.get("id")).fluentPut("amount", coupon.getString("amount"))
                            .fluentPut("number", coupon.get("number")).fluentPut("day", coupon.get("day")).fluentPut("is_used", couponState(coupon)));
                }
            }
            return new StubServer.Ok(list.isEmpty() ? "暂无优惠券" : "获取成功", list);
        });

        // the doctor's advice and the specialist guidance plan of a patient's orders or of one order
        s.on("custom/doctorAdvice.xhtml", p -> notes(s, p, "doctor_advice"));
        s.on("custom/expertGuidance.xhtml", p -> notes(s, p, "expert_guidance"));
    }

    private static JSONArray notes(StubServer s, Map<String, String> p, String key) {
        s.user(p);
        String orderId = p.get("order_id");
        String patientId = p.get("patient_id");
        if (empty(orderId) && empty(patientId)) {
            throw new StubServer.Fail("0002", "缺少参数patient_id");
        }
        JSONArray notes = new JSONArray();
        for (Object o : s.table("orders")) {
            JSONObject order = (JSONObject) o;
            if ((empty(orderId) ? patientId.equals(order.getString("patient_id")) : orderId.equals(order.getString("order_id")))
                    && !empty(order.getString(key))) {
                notes.add(new JSONObject(new LinkedHashMap<>()).fluentPut("order_id", order.get("order_id"))
                        .fluentPut("expertise_name", order.get("expertise_name")).fluentPut("book_date", order.get("book_date"))
                        .fluentPut("content", order.get(key)));
            }
        }
        return notes;
    }

    private static JSONArray services(StubServer s) {
        return s.seed.getJSONArray("services");
    }

    static JSONObject service(StubServer s, String id) {
        for (Object o : services(s)) {
            if (((JSONObject) o).getString("expertise_id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject needService(StubServer s, Map<String, String> p) {
        JSONObject service = service(s, StubServer.need(p, "expertise_id"));
        if (service == null) {
            throw new StubServer.Fail("0002", "服务不存在");
        }
        return service;
    }

    /** A service's details and items as the app reads them. */
    private static JSONObject info(JSONObject service) {
        JSONObject info = new JSONObject(new LinkedHashMap<>());
        for (String key : new String[]{"expertise_id", "expertise_name", "expertise_img", "expertise_introduce", "expertise_notice",
                "expertise_attention", "child_list"}) {
            info.put(key, service.get(key));
        }
        return info;
    }

    private static JSONObject item(StubServer s, String id) {
        for (Object o : services(s)) {
            for (Object c : ((JSONObject) o).getJSONArray("child_list")) {
                if (id.equals(((JSONObject) c).getString("child_expertise_id"))) {
                    return (JSONObject) c;
                }
            }
        }
        return null;
    }

    private static JSONObject parent(StubServer s, JSONObject item) {
        for (Object o : services(s)) {
            if (((JSONObject) o).getJSONArray("child_list").contains(item)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static JSONArray patients(StubServer s, JSONObject user) {
        JSONArray list = new JSONArray();
        for (Object o : s.table("patients")) {
            if (user.getString("uuid").equals(((JSONObject) o).getString("uuid"))) {
                list.add(o);
            }
        }
        return list;
    }

    private static JSONObject patient(StubServer s, JSONObject user, String id) {
        JSONObject patient = s.find("patients", "patient_id", id);
        if (patient == null || !user.getString("uuid").equals(patient.getString("uuid"))) {
            throw new StubServer.Fail("0002", "被服务人不存在");
        }
        return patient;
    }

    /** "0" usable, "1" used, "2" expired (an unused coupon past its day). */
    private static String couponState(JSONObject coupon) {
        String day = coupon.getString("day");
        if ("0".equals(coupon.getString("is_used")) && day != null && !day.isEmpty() && LocalDate.parse(day).isBefore(LocalDate.now())) {
            return "2";
        }
        return coupon.getString("is_used");
    }

    private static JSONObject usableCoupon(StubServer s, JSONObject user) {
        for (Object o : s.table("coupons")) {
            JSONObject coupon = (JSONObject) o;
            if (user.getString("uuid").equals(coupon.getString("uuid")) && "0".equals(couponState(coupon))) {
                return coupon;
            }
        }
        return null;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    private static double num(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
