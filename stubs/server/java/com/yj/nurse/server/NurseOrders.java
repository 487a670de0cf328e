/*
 * Registers handlers that read and change order rows in the StubServer's tables, moving an order's
 * status code through the states listed below as nurses grab, accept, step through, finish, rate
 * or give back orders. Lookups through order, anyOrder and the list handlers pass rows through
 * promote, so an accepted order whose booked day has come is already under way before any check.
 * Many changing handlers first match the caller's uuid against the order's nurse through own or
 * mine. They then check the current status and throw a Fail with a code when it does not fit.
 * Price-difference fields arrive DES-coded and are decoded before they are stored.
 */
package com.yj.nurse.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The nurse's side of the orders (see StubServer): order detail and the order states (grab, accept,
 * the service steps, finish, back-order, ratings), photos, logs, follow-up comments, complaints,
 * institution orders, the price difference, income and the nurse's service times.
 * <p>
 * Home orders are rows of "orders", institution orders rows of "institution_orders" (keys as the
 * Instituion model names them). An order is open to grab in "0001"; "0002" is given to a nurse who
 * must accept it; accepted ("0003") it is under way ("0004") from its booked day, where the steps
 * move account_status 0..4; finishing makes it "0005", one rating "0006", both ratings "0000";
 * a nurse's back-order makes it "0021".
 */
class NurseOrders {

    /** The key of the DES-coded price-difference fields, as the app names it. */
    static final String DES_KEY = "20120401";
    static final int PAGE_SIZE = 10;
    static final String[] STEPS = {"已出发", "服务已开始", "服务已结束", "已安全到家"};

    static void register(StubServer s) {
        s.on("nurse/billInfo.xhtml", p -> billInfo(s, mine(s, p, order(s, p))));
        s.on("custom/patientInfo.xhtml", p -> patientInfo(s, p));
        s.on("nurse/institutionBillInfo.xhtml", p -> mine(s, p, promote(institution(s, p))).clone());
        s.on("nurse/pageGrabList.xhtml", p -> grabList(s, p));
        s.on("nurse/pageNurseBillList.xhtml", p -> billList(s, p));
        s.on("nurse/grabOrderBill.xhtml", p -> grab(s, p));
        s.on("nurse/acceptBill.xhtml", p -> accept(s, p));
        s.on("count/getBegainTime.xhtml", p -> step(s, p));
        s.on("nurse/overbill.xhtml", p -> overbill(s, p));
        s.on("nurse/backBill.xhtml", p -> backBill(s, p));
        s.on("orderbill/orderComment.xhtml", p -> comment(s, p));
        s.on("nurse/institutionComment.xhtml", p -> institutionComment(s, p));
        s.on("nurse/nurseLogList.xhtml", p -> logList(s, p));
        s.on("nurse/nurseComplain.xhtml", p -> complain(s, p));
        s.on("orderbill/listComment.xhtml", p -> listComment(s, p));
        s.on("orderbill/additionalComment.xhtml", p -> addComment(s, p));
        s.on("nurse/saveOrderImg.xhtml", p -> saveOrderImg(s, p));
        s.on("orderbill/deleteOrderPhoto.xhtml", p -> deleteOrderPhoto(s, p));
        s.on("nurse/saveLackPrice.xhtml", p -> saveLackPrice(s, p));
        s.on("nurse/redEnvelopeList.xhtml", p -> redEnvelopeList(s, p));
        s.on("nurse/applyChangeCash.xhtml", p -> applyChangeCash(s, p));
        s.on("nurse/incomeDetail.xhtml", p -> incomeDetail(s, s.user(p)));
        s.on("nurse/nurseTimeList.xhtml", p -> timeList(s, s.user(p)));
        s.on("nurse/saveNurseTime.xhtml", p -> saveTime(s, p));
        s.on("nurse/appraiseList.xhtml", p -> appraiseList(s, p));
    }

    // ---- rows and states

    static String today() {
        return LocalDate.now().toString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    static JSONObject order(StubServer s, Map<String, String> p) {
        JSONObject row = s.find("orders", "order_id", StubServer.need(p, "order_id"));
        if (row == null) {
            throw new StubServer.Fail("0003", "订单不存在");
        }
        return promote(row);
    }

    static JSONObject institution(StubServer s, Map<String, String> p) {
        JSONObject row = s.find("institution_orders", "order_id", StubServer.need(p, "order_id"));
        if (row == null) {
            throw new StubServer.Fail("0003", "订单不存在");
        }
        return row;
    }

    /** A home order or else an institution order. */
    static JSONObject anyOrder(StubServer s, Map<String, String> p) {
        JSONObject row = s.find("orders", "order_id", StubServer.need(p, "order_id"));
        return row != null ? promote(row) : promote(institution(s, p));
    }

    static boolean isInstitution(JSONObject row) {
        return row.containsKey("order_nurse_status");
    }

    static String status(JSONObject row) {
        return row.getString(isInstitution(row) ? "order_nurse_status" : "order_status");
    }

    static void status(JSONObject row, String status) {
        row.put(isInstitution(row) ? "order_nurse_status" : "order_status", status);
    }

    /** An accepted order is under way from its booked day on. */
    static JSONObject promote(JSONObject row) {
        String day = row.getString(isInstitution(row) ? "begin_book_date" : "book_date");
        if ("0003".equals(status(row)) && day != null && day.compareTo(today()) <= 0) {
            status(row, "0004");
            row.put("account_status", 0);
        }
        return row;
    }

    /** The nurse's own order, or one still open to grab. */
    static JSONObject mine(StubServer s, Map<String, String> p, JSONObject row) {
        String me = s.user(p).getString("uuid");
        String nurse = row.getString("nurse_uuid");
        if (nurse != null && !nurse.equals(me)) {
            throw new StubServer.Fail("0005", "无权查看该订单");
        }
        return row;
    }

    static JSONObject own(StubServer s, Map<String, String> p, JSONObject row) {
        if (!s.user(p).getString("uuid").equals(row.getString("nurse_uuid"))) {
            throw new StubServer.Fail("0005", "不是您的订单");
        }
        return row;
    }

    static StubServer.Fail changed() {
        return new StubServer.Fail("0006", "订单状态已改变，请刷新");
    }

    /** A home order as the NurseOrder model reads it. */
    static JSONObject nurseOrder(JSONObject row) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        for (String key : new String[]{"order_id", "order_number", "book_date", "book_time", "order_time",
                "order_status", "patient_name", "patient_phone", "patient_description", "nurse_comment",
                "nurselog_content", "evaluate", "on_time", "expertise_sorce", "service_attitude", "custom_attitude",
                "home_environment", "custom_cooperate", "back_bill_person", "back_bill_note", "back_bill_description",
                "back_bill_time", "order_photo", "patient_img_url", "lack_price_id", "lack_price_order_date",
                "lack_price_total_money"}) {
            o.put(key, row.get(key));
        }
        o.put("accountStatus", row.getIntValue("account_status"));
        o.put("patient_adress", row.get("patient_address"));
        o.put("customer_comment", row.get("comment"));
        o.put("custom_mark", row.get("star"));
        o.put("mark", row.get("nurse_star"));
        o.put("startTime", row.get("start_time"));
        o.put("order_type", "1");
        String status = row.getString("order_status");
        o.put("nurseComment", ("0005".equals(status) || "0006".equals(status)) && empty(row.getString("nurse_comment")) ? 1 : 0);
        return o;
    }

    /** An institution order as a row of the nurse's order lists. */
    static JSONObject listRow(JSONObject row) {
        if (!isInstitution(row)) {
            return nurseOrder(row);
        }
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("order_id", row.get("order_id"));
        o.put("order_number", row.get("order_number"));
        o.put("order_status", row.get("order_nurse_status"));
        o.put("accountStatus", row.getIntValue("account_status"));
        o.put("order_type", "2");
        o.put("patient_name", row.get("institution_name"));
        o.put("book_date", row.get("begin_book_date"));
        o.put("book_time", row.get("begin_book_time"));
        o.put("order_time", row.get("begin_order_time"));
        return o;
    }

    // ---- detail

    static JSONObject billInfo(StubServer s, JSONObject row) {
        JSONObject o = nurseOrder(row);
        JSONArray children = new JSONArray();
        String parent = row.getString("expertise_name");
        List<String> ids = Arrays.asList(String.valueOf(row.get("expertise_id")).split(","));
        for (Object service : s.seed.getJSONArray("services")) {
            for (Object child : ((JSONObject) service).getJSONArray("child_list")) {
                if (ids.contains(((JSONObject) child).getString("child_expertise_id"))) {
                    children.add(child);
                    parent = ((JSONObject) service).getString("expertise_name");
                }
            }
        }
        o.put("child_list", children);
        o.put("parent_expertise_name", parent);
        o.put("total_money", row.get("total_money"));
        o.put("patient_id", row.get("patient_id"));
        o.put("pay_lp_info", lack(row));
        return o;
    }

    /** The order's price difference as the Lack model reads it (empty when there is none). */
    static JSONObject lack(JSONObject row) {
        JSONObject lack = new JSONObject(new LinkedHashMap<>());
        if (row.get("lack_price_id") != null) {
            lack.put("pay_lp_id", row.get("lack_price_id"));
            lack.put("pay_lp_total_money", row.get("lack_price_total_money"));
            lack.put("pay_lp_order_date", row.get("lack_price_order_date"));
            lack.put("pay_lp_remark", row.get("lack_price_remark"));
            lack.put("pay_lp_status", row.get("lack_price_status"));
            lack.put("pay_lp_expertise_type", row.get("lack_pprice_expertise_type"));
        }
        return lack;
    }

    static JSONObject patientInfo(StubServer s, Map<String, String> p) {
        JSONObject patient = s.find("patients", "patient_id", StubServer.need(p, "patient_id"));
        if (patient == null) {
            throw new StubServer.Fail("0003", "患者不存在");
        }
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("name", patient.get("patient_name"));
        o.put("phone", patient.get("patient_phone"));
        o.put("sex", patient.get("patient_sex"));
        o.put("age", patient.get("patient_age"));
        o.put("address", patient.get("patient_address"));
        o.put("hedical_insurance_name", patient.get("hedical_insurance_name"));
        o.put("escription", patient.get("patient_description"));
        return o;
    }

    // ---- lists

    static JSONObject grabList(StubServer s, Map<String, String> p) {
        String me = s.user(p).getString("uuid");
        JSONArray my = new JSONArray(), other = new JSONArray();
        for (Object o : s.table("orders")) {
            JSONObject row = promote((JSONObject) o);
            String grabber = row.getString("grab_uuid");
            if (me.equals(grabber)) {
                my.add(nurseOrder(row));
            } else if (grabber != null || "0001".equals(row.getString("order_status")) && row.get("nurse_uuid") == null) {
                other.add(nurseOrder(row));
            }
        }
        JSONObject result = new JSONObject(new LinkedHashMap<>());
        result.put("my_grab_list", my);
        result.put("other_grab_list", other);
        return result;
    }

    static final List<String> FINISHED = Arrays.asList("0000", "0005", "0006", "0007");

    /** state "0000": the nurse's finished orders, "0002": the others; newest first, pages of 10. */
    static JSONArray billList(StubServer s, Map<String, String> p) {
        String me = s.user(p).getString("uuid");
        boolean finished = "0000".equals(StubServer.need(p, "state"));
        List<JSONObject> rows = new ArrayList<>();
        for (String table : new String[]{"orders", "institution_orders"}) {
            for (Object o : s.table(table)) {
                JSONObject row = promote((JSONObject) o);
                if (me.equals(row.getString("nurse_uuid")) && FINISHED.contains(status(row)) == finished) {
                    rows.add(row);
                }
            }
        }
        rows.sort((a, b) -> {
            String x = a.getString("order_id"), y = b.getString("order_id");
            return x.length() != y.length() ? y.length() - x.length() : y.compareTo(x);
        });
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            result.add(listRow(rows.get(i)));
        }
        return result;
    }

    // ---- states

    static StubServer.Ok grab(StubServer s, Map<String, String> p) {
        JSONObject row = anyOrder(s, p);
        String me = s.user(p).getString("uuid");
        if (!"0001".equals(status(row)) || row.get("nurse_uuid") != null) {
            throw new StubServer.Fail("0006", "订单已被抢");
        }
        row.put("nurse_uuid", me);
        row.put("grab_uuid", me);
        status(row, "0003");
        promote(row);
        return new StubServer.Ok("抢单成功", null);
    }

    static StubServer.Ok accept(StubServer s, Map<String, String> p) {
        JSONObject row = own(s, p, anyOrder(s, p));
        if (!"0002".equals(status(row))) {
            throw changed();
        }
        status(row, "0003");
        promote(row);
        return new StubServer.Ok("接单成功", null);
    }

    /** The service steps: type is the step the order is at (its account_status). */
    static StubServer.Ok step(StubServer s, Map<String, String> p) {
        JSONObject row = own(s, p, anyOrder(s, p));
        int type = Integer.parseInt(StubServer.need(p, "type"));
        if (!"0004".equals(status(row)) || row.getIntValue("account_status") != type || type > 3) {
            throw changed();
        }
        row.put("begain_lon_" + type, Double.valueOf(StubServer.need(p, "begain_lon")));
        row.put("begain_lat_" + type, Double.valueOf(StubServer.need(p, "begain_lat")));
        row.put("begain_time_" + type, now());
        if (type == 1) {
            row.put("start_time", now().substring(11));
        }
        row.put("account_status", type + 1);
        if (type == 3 && isInstitution(row)) {
            status(row, "0005");
        }
        return new StubServer.Ok(STEPS[type], null);
    }

    static StubServer.Ok overbill(StubServer s, Map<String, String> p) {
        JSONObject row = own(s, p, order(s, p));
        if (!"0004".equals(row.getString("order_status")) || row.getIntValue("account_status") != 4) {
            throw changed();
        }
        row.put("nurselog_content", StubServer.need(p, "nurse_log"));
        row.put("evaluate", StubServer.need(p, "evaluate"));
        row.put("order_status", "0005");
        row.put("user_comment", 1);
        row.put("finish_time", now());
        JSONObject log = new JSONObject(new LinkedHashMap<>());
        log.put("log_id", s.newId());
        log.put("order_id", row.get("order_id"));
        log.put("nurse_uuid", row.get("nurse_uuid"));
        log.put("nurse_log", row.get("nurselog_content"));
        log.put("evaluate", row.get("evaluate"));
        log.put("helptime", now());
        s.table("nurse_logs").add(log);
        return new StubServer.Ok("订单已完成", null);
    }

    /** The nurse's feedback: gives the order back, to be looked at by the service ("0021"). */
    static StubServer.Ok backBill(StubServer s, Map<String, String> p) {
        JSONObject row = own(s, p, anyOrder(s, p));
        String status = status(row);
        if (!("0002".equals(status) || "0003".equals(status) || "0004".equals(status) && row.getIntValue("account_status") <= 1)) {
            throw changed();
        }
        row.put("back_bill_note", StubServer.need(p, "cause"));
        row.put("back_bill_description", StubServer.need(p, "description"));
        row.put("back_bill_person", "2");
        row.put("back_bill_time", now());
        status(row, "0021");
        return new StubServer.Ok("反馈已提交，请等待处理", null);
    }

    /** A rating: the customer's of the nurse or the nurse's of the customer; both make it "0000". */
    static StubServer.Ok comment(StubServer s, Map<String, String> p) {
        JSONObject user = s.user(p);
        JSONObject row = order(s, p);
        boolean nurse = user.getIntValue("type") == 2;
        if (!user.getString("uuid").equals(row.getString(nurse ? "nurse_uuid" : "uuid"))) {
            throw new StubServer.Fail("0005", "不是您的订单");
        }
        String status = row.getString("order_status");
        if (!("0005".equals(status) || "0006".equals(status)) || !empty(row.getString(nurse ? "nurse_comment" : "comment"))) {
            throw new StubServer.Fail("0006", "该订单不可评价");
        }
        String[] codes = nurse ? new String[]{"home_environment", "custom_cooperate", "custom_attitude"}
                : new String[]{"on_time", "expertise_sorce", "service_attitude"};
        for (String code : codes) {
            row.put(code, StubServer.need(p, code));
        }
        row.put(nurse ? "nurse_star" : "star", Float.valueOf(StubServer.need(p, "star")));
        row.put(nurse ? "nurse_comment" : "comment", StubServer.need(p, "comment"));
        row.put(nurse ? "nurse_comment_time" : "comment_time", now());
        if (!nurse) {
            row.put("user_comment", 0);
        }
        row.put("order_status", empty(row.getString(nurse ? "comment" : "nurse_comment")) ? "0006" : "0000");
        return new StubServer.Ok("评价成功", null);
    }

    static StubServer.Ok institutionComment(StubServer s, Map<String, String> p) {
        JSONObject row = own(s, p, institution(s, p));
        String status = row.getString("order_nurse_status");
        if (!("0005".equals(status) || "0006".equals(status)) || !empty(row.getString("nurse_comment"))) {
            throw new StubServer.Fail("0006", "该订单不可评价");
        }
        for (String code : new String[]{"institution_environment", "workload", "service_content"}) {
            row.put(code, StubServer.need(p, code));
        }
        row.put("nurse_star", Float.valueOf(StubServer.need(p, "star")));
        row.put("nurse_comment", StubServer.need(p, "comment"));
        row.put("order_nurse_status", empty(row.getString("institution_comment")) ? "0006" : "0000");
        return new StubServer.Ok("评价成功", null);
    }

    // ---- logs, comments, complaints, photos

    /** The logs (type 0) or evaluations (type 1) of the order's patient, newest first. */
    static JSONArray logList(StubServer s, Map<String, String> p) {
        s.user(p);
        JSONObject order = order(s, p);
        boolean estimates = "1".equals(p.get("type"));
        JSONArray result = new JSONArray();
        JSONArray logs = s.table("nurse_logs");
        for (int i = logs.size() - 1; i >= 0; i--) {
            JSONObject log = logs.getJSONObject(i);
            JSONObject of = s.find("orders", "order_id", log.get("order_id"));
            if (of == null || !String.valueOf(order.get("patient_id")).equals(String.valueOf(of.get("patient_id")))) {
                continue;
            }
            JSONObject nurse = s.find("users", "uuid", log.get("nurse_uuid"));
            JSONObject o = new JSONObject(new LinkedHashMap<>());
            o.put("log_id", log.get("log_id"));
            o.put("nurse_name", nurse == null ? null : nurse.get("nurseName"));
            o.put(estimates ? "evaluate" : "nurse_log", log.get(estimates ? "evaluate" : "nurse_log"));
            o.put(estimates ? "service_time" : "helptime", log.get("helptime"));
            result.add(o);
        }
        return result;
    }

    static StubServer.Ok complain(StubServer s, Map<String, String> p) {
        JSONObject user = s.user(p);
        JSONObject row = anyOrder(s, p);
        JSONObject complaint = new JSONObject(new LinkedHashMap<>());
        complaint.put("order_id", row.get("order_id"));
        complaint.put("uuid", user.get("uuid"));
        complaint.put("type", user.get("type"));
        complaint.put("cause", StubServer.need(p, "cause"));
        complaint.put("explaintion", StubServer.need(p, "explaintion"));
        complaint.put("date", now());
        s.table("complaints").add(complaint);
        return new StubServer.Ok("投诉已提交", null);
    }

    static JSONArray listComment(StubServer s, Map<String, String> p) {
        s.user(p);
        String orderId = StubServer.need(p, "order_id");
        JSONArray result = new JSONArray();
        for (Object o : s.table("append_comments")) {
            if (orderId.equals(((JSONObject) o).getString("order_id"))) {
                result.add(o);
            }
        }
        return result;
    }

    static StubServer.Ok addComment(StubServer s, Map<String, String> p) {
        JSONObject user = s.user(p);
        JSONObject row = anyOrder(s, p);
        JSONObject comment = new JSONObject(new LinkedHashMap<>());
        comment.put("order_id", row.get("order_id"));
        comment.put("content", StubServer.need(p, "comment"));
        comment.put("user_name", user.get(user.getIntValue("type") == 2 ? "nurseName" : "customName"));
        comment.put("type", user.getIntValue("type"));
        comment.put("date", now());
        s.table("append_comments").add(comment);
        return new StubServer.Ok("追评成功", null);
    }

    static StubServer.Ok saveOrderImg(StubServer s, Map<String, String> p) {
        JSONObject row = own(s, p, order(s, p));
        String photo = StubServer.need(p, "order_photo");
        String photos = row.getString("order_photo");
        row.put("order_photo", empty(photos) ? photo : photos + "," + photo);
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("order_id", row.get("order_id"));
        o.put("order_photo", photo);
        s.table("order_photos").add(o);
        return new StubServer.Ok("保存成功", row.get("order_photo"));
    }

    /** Deletes a nursing photo or one of the patient's case photos of the order. */
    static StubServer.Ok deleteOrderPhoto(StubServer s, Map<String, String> p) {
        JSONObject row = order(s, p);
        String photo = StubServer.need(p, "order_photo");
        for (String key : new String[]{"order_photo", "patient_img_url"}) {
            List<String> photos = new ArrayList<>(Arrays.asList(String.valueOf(row.get(key)).split(",")));
            if (photos.remove(photo)) {
                row.put(key, String.join(",", photos));
                s.table("order_photos").removeIf(o -> photo.equals(((JSONObject) o).getString("order_photo")));
                return new StubServer.Ok("删除成功", null);
            }
        }
        throw new StubServer.Fail("0003", "照片不存在");
    }

    // ---- price difference

    static String des(String data, int mode) {
        try {
            byte[] key = DES_KEY.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(Arrays.copyOf(key, 8)));
            return mode == Cipher.ENCRYPT_MODE
                    ? Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)))
                    : new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new StubServer.Fail("0002", "数据错误");
        }
    }

    /** Sets the order's price difference for high-value consumables; the fields come DES-coded. */
    static StubServer.Ok saveLackPrice(StubServer s, Map<String, String> p) {
        JSONObject row = own(s, p, order(s, p));
        String money = des(StubServer.need(p, "total_money"), Cipher.DECRYPT_MODE);
        try {
            Double.parseDouble(money);
        } catch (NumberFormatException e) {
            throw new StubServer.Fail("0002", "金额错误");
        }
        String id = empty(p.get("lack_price_id")) ? null : des(p.get("lack_price_id"), Cipher.DECRYPT_MODE);
        if (id != null && !id.equals(row.getString("lack_price_id"))) {
            throw new StubServer.Fail("0003", "差价记录不存在");
        }
        row.put("lack_price_id", id == null ? s.newId() : id);
        row.put("lack_price_total_money", money);
        row.put("lack_price_remark", empty(p.get("remark")) ? "" : des(p.get("remark"), Cipher.DECRYPT_MODE));
        row.put("lack_price_order_date", des(StubServer.need(p, "order_date"), Cipher.DECRYPT_MODE));
        row.put("lack_price_status", "0");
        return new StubServer.Ok("保存成功", lack(row));
    }

    // ---- income

    static String expired(JSONObject row, String statusKey, String endKey) {
        String status = row.getString(statusKey);
        String end = row.getString(endKey);
        return "0".equals(status) && end != null && end.compareTo(today()) < 0 ? "4" : status;
    }

    static List<JSONObject> owned(StubServer s, String table, String uuid) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : s.table(table)) {
            if (uuid.equals(((JSONObject) o).getString("uuid"))) {
                rows.add((JSONObject) o);
            }
        }
        return rows;
    }

    /** The nurse's red envelopes (table red_envelopes) and coupons (table nurse_coupons). */
    static JSONObject redEnvelopeList(StubServer s, Map<String, String> p) {
        JSONObject user = s.user(p);
        JSONArray envelopes = new JSONArray(), coupons = new JSONArray();
        int exchangeable = 0;
        for (JSONObject row : owned(s, "red_envelopes", user.getString("uuid"))) {
            JSONObject o = (JSONObject) row.clone();
            o.put("red_envelope_status", expired(row, "red_envelope_status", "red_envelope_end_date"));
            exchangeable += "0".equals(o.getString("red_envelope_status")) ? 1 : 0;
            envelopes.add(o);
        }
        for (JSONObject row : owned(s, "nurse_coupons", user.getString("uuid"))) {
            JSONObject o = (JSONObject) row.clone();
            o.put("coupon_status", expired(row, "coupon_status", "coupon_end_date"));
            coupons.add(o);
        }
        double total = 0;
        for (Object o : incomeDetail(s, user)) {
            total += ((JSONObject) o).getDoubleValue("income_money");
        }
        JSONObject result = new JSONObject(new LinkedHashMap<>());
        result.put("exchange_quantity", exchangeable);
        result.put("total_money", String.format("%.2f", total));
        result.put("red_envelope_list", envelopes);
        result.put("coupon_list", coupons);
        return result;
    }

    static StubServer.Ok applyChangeCash(StubServer s, Map<String, String> p) {
        JSONObject user = s.user(p);
        boolean envelope = !empty(p.get("red_envelope_id"));
        String prefix = envelope ? "red_envelope" : "coupon";
        JSONObject row = s.find(envelope ? "red_envelopes" : "nurse_coupons", prefix + "_id",
                StubServer.need(p, prefix + "_id"));
        if (row == null || !user.getString("uuid").equals(row.getString("uuid"))
                || !"0".equals(expired(row, prefix + "_status", prefix + "_end_date"))) {
            throw new StubServer.Fail("0006", "不可兑换");
        }
        row.put(prefix + "_status", "1");
        row.put("change_date", today());
        return new StubServer.Ok("已申请兑换", null);
    }

    /** The nurse's income: her finished home orders and what she has applied to cash out. */
    static JSONArray incomeDetail(StubServer s, JSONObject user) {
        String me = user.getString("uuid");
        JSONArray result = new JSONArray();
        for (Object o : s.table("orders")) {
            JSONObject row = (JSONObject) o;
            if (me.equals(row.getString("nurse_uuid")) && row.get("finish_time") != null
                    && !"0021".equals(row.getString("order_status"))) {
                result.add(detail("订单" + row.getString("order_number") + " " + row.getString("expertise_name"),
                        row.getString("finish_time"), row.getString("total_money")));
            }
        }
        for (JSONObject row : owned(s, "red_envelopes", me)) {
            if (row.get("change_date") != null) {
                result.add(detail("红包兑换：" + row.getString("red_envelope_name"), row.getString("change_date"),
                        row.getString("red_envelope_money")));
            }
        }
        for (JSONObject row : owned(s, "nurse_coupons", me)) {
            if (row.get("change_date") != null) {
                result.add(detail("优惠卷兑换：" + row.getString("coupon_name"), row.getString("change_date"),
                        row.getString("coupon_money")));
            }
        }
        return result;
    }

    static JSONObject detail(String content, String date, String money) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("income_content", content);
        o.put("income_date", date);
        o.put("income_money", money);
        return o;
    }

    // ---- service times and appraisals

    static final String[] TIMES = {"上午", "下午", "晚上"};

    /** The nurse's three service times (morning, afternoon, evening), each with the address she serves from. */
    static JSONArray timeList(StubServer s, JSONObject user) {
        List<JSONObject> rows = owned(s, "nurse_times", user.getString("uuid"));
        for (int i = rows.size(); i < TIMES.length; i++) {
            JSONObject row = new JSONObject(new LinkedHashMap<>());
            row.put("time_id", s.newId());
            row.put("uuid", user.get("uuid"));
            row.put("time", TIMES[i]);
            row.put("address", null);
            row.put("lat", 0);
            row.put("lon", 0);
            s.table("nurse_times").add(row);
            rows.add(row);
        }
        JSONArray result = new JSONArray();
        result.addAll(rows);
        return result;
    }

    static StubServer.Ok saveTime(StubServer s, Map<String, String> p) {
        JSONObject user = s.user(p);
        JSONObject row = s.find("nurse_times", "time_id", StubServer.need(p, "time_id"));
        if (row == null || !user.getString("uuid").equals(row.getString("uuid"))) {
            throw new StubServer.Fail("0003", "服务时间不存在");
        }
        row.put("address", StubServer.need(p, "address"));
        row.put("lat", Double.valueOf(StubServer.need(p, "lat")));
        row.put("lon", Double.valueOf(StubServer.need(p, "lon")));
        return new StubServer.Ok("保存成功", null);
    }

    /** The customers' comments on the nurse's orders, as the Appraise model reads them. */
    static JSONArray appraiseList(StubServer s, Map<String, String> p) {
        String me = s.user(p).getString("uuid");
        JSONArray result = new JSONArray();
        for (Object o : s.table("orders")) {
            JSONObject row = (JSONObject) o;
            if (me.equals(row.getString("nurse_uuid")) && !empty(row.getString("comment"))) {
                JSONObject customer = s.find("users", "uuid", row.get("uuid"));
                JSONObject a = new JSONObject(new LinkedHashMap<>());
                a.put("order_comment", row.get("comment"));
                a.put("person_name", customer == null ? row.get("patient_name") : customer.get("customName"));
                a.put("comment_time", row.get("comment_time"));
                result.add(a);
            }
        }
        return result;
    }
}
