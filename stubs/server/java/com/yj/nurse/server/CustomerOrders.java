package com.yj.nurse.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The customer's side of the orders (see StubServer): the order lists by tab, the order detail,
 * cancelling, the nursing logs and evaluations, complaints, booking an unfinished order again and the
 * payment information for Alipay, WeChat and UnionPay (the old plain form and the new one whose
 * fields are DES-coded with the key the app names).
 * <p>
 * Orders are rows of "orders" (see SHARED-STATE). An unpaid order ("0012") whose booked day has
 * passed is "0031" (unfinished): the customer books it again for a new time and pays it. Payment
 * information is given for unpaid orders ("0012", "0031"); it is answered by the payment stand-ins,
 * which never tell this server, so an order stays unpaid here.
 */
public class CustomerOrders {

    /** The key of the DES-coded payment fields, as CustomOrderListAdapter names it. */
    static final String DES_KEY = "YOUR_DES_KEY";
    static final int PAGE_SIZE = 10;
    static final String PARTNER = "2088000000000000";
    static final String SELLER = "pay@nurse.example";
    /** The WeChat app id the app names, and the merchant's API key, which only this server holds. */
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String WX_KEY = UUID.randomUUID().toString().replace("-", "");

    /** The statuses of each tab of the customer's order list, by the order_status the app sends. */
    static final Map<String, List<String>> TABS = new HashMap<>();

    static {
        TABS.put("0001", Arrays.asList("0012", "0011", "0001", "0002"));
        TABS.put("0002", Arrays.asList("0003", "0004", "0005", "0006", "0021", "0031"));
        TABS.put("0000", Arrays.asList("0000", "0007", "0032"));
    }

    private static KeyPair keys;

    static void register(StubServer s) {
        s.on("custom/pageCustomBillList.xhtml", p -> billList(s, p));
        s.on("custom/billInfo.xhtml", p -> billInfo(s, mine(s, p)));
        s.on("custom/backBill.xhtml", p -> backBill(s, p));
        s.on("custom/nurseLog.xhtml", p -> nurseLog(s, p));
        s.on("custom/customComplain.xhtml", p -> complain(s, p));
        s.on("custom/setRepeatOrderTime.xhtml", p -> repeat(s, p));
        s.on("orderbill/payOrderBillInfo.xhtml", p -> payInfo(s, mine(s, p), StubServer.need(p, "type"), false));
        s.on("orderbill/payOrderBillInfoNew.xhtml", p -> payInfoNew(s, p));
    }

    // ---- rows

    /** An unpaid order is unfinished once its booked day has passed; an accepted one under way. */
    static JSONObject promote(JSONObject row) {
        String day = row.getString("book_date");
        if ("0012".equals(row.getString("order_status")) && day != null && day.compareTo(NurseOrders.today()) < 0) {
            row.put("order_status", "0031");
        }
        return NurseOrders.promote(row);
    }

    /** The customer's own order. */
    static JSONObject mine(StubServer s, Map<String, String> p) {
        JSONObject user = s.user(p);
        JSONObject row = s.find("orders", "order_id", StubServer.need(p, "order_id"));
        if (row == null) {
            throw new StubServer.Fail("0003", "订单不存在");
        }
        if (!user.getString("uuid").equals(row.getString("uuid"))) {
            throw new StubServer.Fail("0005", "不是您的订单");
        }
        return promote(row);
    }

    /** An order as the CustomOrder model reads it. */
    static JSONObject customOrder(StubServer s, JSONObject row) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        for (String key : new String[]{"order_id", "book_date", "book_time", "order_time", "patient_id", "patient_name",
                "address_lat", "address_lon", "evaluate", "nurselog_content", "doctor_advice", "doctor_name",
                "doctor_phone", "star", "comment", "nurse_comment", "nurse_star", "on_time", "expertise_sorce",
                "service_attitude", "custom_attitude", "home_environment", "custom_cooperate", "back_bill_note",
                "back_bill_person", "back_bill_description", "back_bill_time", "order_photo", "patient_img_url",
                "lack_price_id", "lack_price_order_date", "lack_price_total_money"}) {
            o.put(key, row.get(key));
        }
        o.put("orderNumber", row.get("order_number"));
        o.put("orderStatus", row.get("order_status"));
        o.put("accountStatus", String.valueOf(row.getIntValue("account_status")));
        o.put("userComment", row.getIntValue("user_comment"));
        o.put("actual_money", row.get("total_money"));
        o.put("startTime", row.get("start_time"));
        JSONObject nurse = s.find("users", "uuid", row.get("nurse_uuid"));
        if (nurse != null) {
            o.put("nurse_id", nurse.get("id"));
            o.put("nurse_name", nurse.get("nurseName"));
            o.put("nurse_phone", nurse.get("nursePhone"));
        }
        return o;
    }

    // ---- lists and detail

    /** The tab's orders of the customer, newest first, pages of 10. */
    static JSONArray billList(StubServer s, Map<String, String> p) {
        String me = s.user(p).getString("uuid");
        List<String> statuses = TABS.get(StubServer.need(p, "order_status"));
        if (statuses == null) {
            throw new StubServer.Fail("0002", "订单状态错误");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : s.table("orders")) {
            JSONObject row = promote((JSONObject) o);
            if (me.equals(row.getString("uuid")) && statuses.contains(row.getString("order_status"))) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> {
            String x = a.getString("order_id"), y = b.getString("order_id");
            return x.length() != y.length() ? y.length() - x.length() : y.compareTo(x);
        });
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            result.add(customOrder(s, rows.get(i)));
        }
        return result;
    }

    /** The order with its service items, price and coupon. */
    static JSONObject billInfo(StubServer s, JSONObject row) {
        JSONObject o = customOrder(s, row);
        JSONObject detail = NurseOrders.billInfo(s, row);
        o.put("child_list", detail.get("child_list"));
        o.put("parent_expertise_name", detail.get("parent_expertise_name"));
        o.put("total_money", row.get("total_money"));
        o.put("coupon_id", row.get("coupon_id"));
        o.put("coupon_money", row.get("coupon_money"));
        return o;
    }

    // ---- cancelling, logs, complaints

    /** Cancels an order not yet under way: at once while no nurse has it, else to be reviewed ("0021"). */
    static StubServer.Ok backBill(StubServer s, Map<String, String> p) {
        JSONObject row = mine(s, p);
        String status = row.getString("order_status");
        if (!(Arrays.asList("0001", "0002", "0003", "0011", "0012").contains(status)
                || "0004".equals(status) && row.getIntValue("account_status") <= 1)) {
            throw new StubServer.Fail("0006", "该订单不能取消");
        }
        row.put("back_bill_note", StubServer.need(p, "cause"));
        row.put("back_bill_description", StubServer.need(p, "description"));
        row.put("back_bill_person", "1");
        row.put("back_bill_time", NurseOrders.now());
        boolean nurse = row.get("nurse_uuid") != null;
        row.put("order_status", nurse ? "0021" : "0007");
        return new StubServer.Ok(nurse ? "退单申请已提交，请等待处理" : "订单已取消", null);
    }

    /**
     * The nursing logs (type 0, a plain array) or evaluations (type 1, an object with "nurseLog") of
     * the order's patient, newest first.
     */
    static Object nurseLog(StubServer s, Map<String, String> p) {
        JSONObject order = mine(s, p);
        boolean estimates = "1".equals(p.get("type"));
        JSONArray result = new JSONArray();
        JSONArray logs = s.table("nurse_logs");
        for (int i = logs.size() - 1; i >= 0; i--) {
            JSONObject log = logs.getJSONObject(i);
            JSONObject of = s.find("orders", "order_id", log.get("order_id"));
            if (of == null || !order.getString("uuid").equals(of.getString("uuid"))
                    || !String.valueOf(order.get("patient_id")).equals(String.valueOf(of.get("patient_id")))) {
                continue;
            }
            JSONObject nurse = s.find("users", "uuid", log.get("nurse_uuid"));
            JSONObject o = new JSONObject(new LinkedHashMap<>());
            o.put("log_id", log.get("log_id"));
            o.put("nurse_name", nurse == null ? null : nurse.get("nurseName"));
            o.put(estimates ? "evaluate" : "nurse_log", log.get(estimates ? "evaluate" : "nurse_log"));
            o.put("helptime", log.get("helptime"));
            result.add(o);
        }
        if (!estimates) {
            return result;
        }
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("nurseLog", result);
        return o;
    }

    static StubServer.Ok complain(StubServer s, Map<String, String> p) {
        JSONObject row = mine(s, p);
        JSONObject complaint = new JSONObject(new LinkedHashMap<>());
        complaint.put("order_id", row.get("order_id"));
        complaint.put("uuid", row.get("uuid"));
        complaint.put("type", 1);
        complaint.put("cause", StubServer.need(p, "cause"));
        complaint.put("explaintion", StubServer.need(p, "explaintion"));
        complaint.put("date", NurseOrders.now());
        s.table("complaints").add(complaint);
        return new StubServer.Ok("投诉已提交", null);
    }

    // ---- booking again

    /**
     * Books an unfinished order again: order_date "yyyy-MM-dd_slot_time", photos comma-joined, and
     * the patient and a coupon the customer chose (the coupon comes off the order's price).
     */
    static StubServer.Ok repeat(StubServer s, Map<String, String> p) {
        JSONObject row = mine(s, p);
        if (!"0031".equals(row.getString("order_status"))) {
            throw new StubServer.Fail("0006", "该订单不能再次预约");
        }
        String[] date = StubServer.need(p, "order_date").split("_");
        try {
            if (date.length < 2 || LocalDate.parse(date[0]).isBefore(LocalDate.now())
                    || !Arrays.asList("1", "2", "3").contains(date[1])) {
                throw new StubServer.Fail("0002", "请选择时间");
            }
        } catch (DateTimeParseException e) {
            throw new StubServer.Fail("0002", "请选择时间");
        }
        String patientId = p.get("patient_id");
        if (!NurseOrders.empty(patientId) && !patientId.equals(row.getString("patient_id"))) {
            JSONObject patient = s.find("patients", "patient_id", patientId);
            if (patient == null || !row.getString("uuid").equals(patient.getString("uuid"))) {
                throw new StubServer.Fail("0002", "被服务人不存在");
            }
            for (String key : new String[]{"patient_id", "patient_name", "patient_phone", "patient_age", "patient_sex",
                    "patient_address", "address_lat", "address_lon", "patient_description"}) {
                row.put(key, patient.get(key));
            }
        }
        if (!NurseOrders.empty(p.get("coupon_id"))) {
            JSONObject coupon = s.find("coupons", "id", p.get("coupon_id"));
            String day = coupon == null ? null : coupon.getString("day");
            if (coupon == null || !row.getString("uuid").equals(coupon.getString("uuid")) || !"0".equals(coupon.getString("is_used"))
                    || !NurseOrders.empty(day) && day.compareTo(NurseOrders.today()) < 0) {
                throw new StubServer.Fail("0002", "优惠券不可用");
            }
            double money = Math.min(row.getDoubleValue("total_money"), coupon.getDoubleValue("amount"));
            coupon.put("is_used", "1");
            row.put("coupon_id", coupon.get("id"));
            row.put("coupon_money", row.getDoubleValue("coupon_money") + money);
            row.put("total_money", row.getDoubleValue("total_money") - money);
        }
        row.put("book_date", date[0]);
        row.put("book_time", Integer.parseInt(date[1]));
        row.put("order_time", date.length > 2 ? date[2] : "");
        if (!NurseOrders.empty(p.get("patient_img_url"))) {
            row.put("patient_img_url", p.get("patient_img_url"));
        }
        row.put("order_status", "0012");
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("order_id", row.get("order_id"));
        return new StubServer.Ok("预约成功", o);
    }

    // ---- payment

    public static String des(String data, int mode) {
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

    /** The merchant's key pair this server signs the Alipay order with (the private key never leaves it). */
    static synchronized KeyPair keys() {
        if (keys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                keys = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }

    /**
     * What the app needs to pay an unpaid order: type 1 UnionPay (tn_number), 2 Alipay (the merchant's
     * order, signed here, and public key), 3 WeChat (the prepay order, signed here with the API key).
     * With coded, the fields the app decodes are DES-coded.
     */
    static JSONObject payInfo(StubServer s, JSONObject row, String type, boolean coded) {
        if (!"0012".equals(row.getString("order_status")) && !"0031".equals(row.getString("order_status"))) {
            throw new StubServer.Fail("0006", "该订单无需付款");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("order_id", row.getString("order_id"));
        switch (type) {
            case "1":
                fields.put("tn_number", "TN" + row.getString("order_number"));
                break;
            case "2":
                fields.put("total_fee", String.format("%.2f", row.getDoubleValue("total_money")));
                fields.put("notify_url", s.base() + "orderbill/alipayNotify.xhtml");
                fields.put("partner", PARTNER);
                fields.put("seller_id", SELLER);
                fields.put("out_trade_no", row.getString("order_number"));
                fields.put("sign", alipaySign(fields, row));
                fields.put("public_key", Base64.getEncoder().encodeToString(keys().getPublic().getEncoded()));
                break;
            case "3":
                fields.put("partnerid", PARTNER);
                fields.put("prepayid", "wx" + row.getString("order_number"));
                fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                fields.put("sign", Home.md5("appid=" + WX_APP_ID + "&noncestr=" + fields.get("noncestr") + "&package=Sign=WXPay&partnerid="
                        + PARTNER + "&prepayid=" + fields.get("prepayid") + "&timestamp=" + fields.get("timestamp") + "&key=" + WX_KEY).toUpperCase());
                break;
            default:
                throw new StubServer.Fail("0002", "支付方式错误");
        }
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        for (Map.Entry<String, String> field : fields.entrySet()) {
            o.put(field.getKey(), coded ? des(field.getValue(), Cipher.ENCRYPT_MODE) : field.getValue());
        }
        if ("2".equals(type)) {
            o.put("subject", row.getString("expertise_name"));
            o.put("body", row.getString("expertise_name") + " " + row.getString("order_number"));
        }
        return o;
    }

    /** The order information as the app's Alipay gives it to the SDK, signed with the merchant's private key (SHA1withRSA). */
    static String alipaySign(Map<String, String> fields, JSONObject row) {
        String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + row.getString("order_number")
                + "\"&subject=\"" + row.getString("expertise_name") + "\"&body=\"" + row.getString("expertise_name") + " "
                + row.getString("order_number") + "\"&total_fee=\"" + fields.get("total_fee") + "\"&notify_url=\"" + fields.get("notify_url")
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys().getPrivate());
            signature.update(orderInfo.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The new form: the request is one DES-coded JSON {uuid, order_id, type}, echoed back as "content". */
    static JSONObject payInfoNew(StubServer s, Map<String, String> p) {
        String content = StubServer.need(p, "content");
        JSONObject request;
        try {
            request = JSON.parseObject(des(content, Cipher.DECRYPT_MODE));
        } catch (com.alibaba.fastjson.JSONException e) {
            throw new StubServer.Fail("0002", "数据错误");
        }
        Map<String, String> q = new HashMap<>();
        q.put("uuid", request.getString("uuid"));
        q.put("order_id", request.getString("order_id"));
        JSONObject o = payInfo(s, mine(s, q), request.getString("type"), true);
        o.put("content", content);
        return o;
    }
}
