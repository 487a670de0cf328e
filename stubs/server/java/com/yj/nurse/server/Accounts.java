/*
 * Registers handlers on the given StubServer. Each handler reads a request's parameter map and
 * either rejects it by throwing StubServer.Fail with a code and message, or answers with
 * StubServer.Ok or bare JSON. Calls must come in order: a captcha request stores the single image
 * code, and sendMessage checks that code and stores a six-digit SMS code for the phone in place of
 * the row found for it. checkVerifyCode, registration and password reset then match that SMS code,
 * and registration and reset remove it once used. Users, patients and orders live in the server's
 * tables, and account answers with a user's row minus its password, plus counts of patients and
 * finished orders.
 */
package com.yj.nurse.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The stand-in server's paths for accounts and profiles (see StubServer): the image captcha, SMS
 * codes, registration of customers and nurses, photo uploads, login and logout, profiles and
 * passwords. The image code (table "image_codes", one row) and the SMS codes (table "sms_codes":
 * phone, code, type) are kept so that tests can read them; an SMS code is also logged, as a phone
 * that would receive it is a device we lack.
 */
class Accounts {

    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        System.setProperty("java.awt.headless", "true");

        s.on("verifyCode/getVerifyImage.xhtml", p -> {
            String code = String.format("%04d", RANDOM.nextInt(10000));
            JSONArray codes = s.table("image_codes");
            codes.clear();
            codes.add(new JSONObject().fluentPut("code", code));
            return new JSONObject().fluentPut("data", Base64.getEncoder().encodeToString(captcha(code)));
        });

        // type 0: register (the phone must be new), 1: reset the password (the phone must be known)
        s.on("phonelogin/sendMessage.xhtml", p -> {
            String phone = StubServer.need(p, "phone");
            JSONObject image = s.table("image_codes").isEmpty() ? null : s.table("image_codes").getJSONObject(0);
            if (image == null || !image.getString("code").equalsIgnoreCase(p.get("verify_code"))) {
                throw new StubServer.Fail("0003", "图形验证码错误");
            }
            String type = p.get("type");
            if ("0".equals(type) && byPhone(s, phone) != null) {
                throw new StubServer.Fail("0003", "该手机号已注册");
            }
            if ("1".equals(type) && byPhone(s, phone) == null) {
                throw new StubServer.Fail("0003", "该手机号未注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.table("sms_codes").remove(s.find("sms_codes", "phone", phone));
            s.table("sms_codes").add(new JSONObject().fluentPut("phone", phone).fluentPut("code", code).fluentPut("type", type));
            System.out.println("[stand-in server] SMS to " + phone + ": 验证码 " + code);
            return new StubServer.Ok("验证码已发送", null);
        });

        s.on("phonelogin/checkVerifyCode.xhtml", p -> {
            checkSms(s, p);
            return new StubServer.Ok("验证成功", null);
        });

        // RegPhoneActivity sends the account; RegPatientActivity also its address and a first patient
        s.on("custom/customersave.xhtml", p -> {
            String phone = newPhone(s, p);
            JSONObject user = s.addUser(1, phone, StubServer.need(p, "password"), StubServer.need(p, "name"), sex(p.get("sex")));
            invited(user, p);
            if (p.containsKey("address")) {
                user.put("customPlace", p.get("address"));
                user.put("customPlaceLon", num(p.get("customPlaceLon")));
                user.put("customPlaceLat", num(p.get("customPlaceLat")));
            }
            if (p.containsKey("patient_name")) {
                JSONObject patient = new JSONObject();
                patient.put("patient_id", s.newId());
                patient.put("uuid", user.getString("uuid"));
                patient.put("patient_name", p.get("patient_name"));
                patient.put("patient_phone", phone);
                patient.put("patient_age", p.get("patient_age"));
                patient.put("patient_sex", p.get("patient_sex"));
                patient.put("patient_address", p.get("address"));
                patient.put("address_lat", num(p.get("customPlaceLat")));
                patient.put("address_lon", num(p.get("customPlaceLon")));
                patient.put("patient_description", p.get("patient_condition"));
                patient.put("is_default", "1");
                s.table("patients").add(patient);
            }
            s.table("sms_codes").remove(s.find("sms_codes", "phone", phone));
            return new StubServer.Ok("注册成功", account(s, user));
        });

        s.on("nurse/saveNurse.xhtml", p -> {
            String phone = newPhone(s, p);
            JSONObject user = s.addUser(2, phone, StubServer.need(p, "password"), StubServer.need(p, "name"), sex(p.get("nurseSex")));
            invited(user, p);
            user.put("idcard", p.get("idCard"));
            user.put("nursePhoto", p.get("portrait"));
            user.put("nurse_expertise_id", p.get("expertise"));
            user.put("company", p.get("unit"));
            user.put("workPlace", p.get("unit_address"));
            user.put("workPlaceLon", num(p.get("unit_lon")));
            user.put("workPlaceLat", num(p.get("unit_lat")));
            user.put("certificate", p.get("certificate"));
            user.put("homePlace", p.get("homePlace"));
            user.put("homePlaceLon", num(p.get("lon")));
            user.put("homePlaceLat", num(p.get("lat")));
            user.put("jobLevel", p.get("jobLevel"));
            user.put("working_years", (int) num(p.get("working_years")));
            user.put("language", p.get("language"));
            user.put("certificate_number", p.get("certificate_number"));
            user.put("office", p.get("office"));
            user.put("bank_card_num", p.get("bank_card_num"));
            user.put("bank_info", p.get("bank_info"));
            s.table("sms_codes").remove(s.find("sms_codes", "phone", phone));
            return new StubServer.Ok("注册成功", account(s, user));
        });

        // A Base64 image under the name of its kind (nursePhoto, certificate_id, order_photo); answers its path
        s.on("nurse/uploadPhoto.xhtml", p -> {
            for (String kind : new String[]{"nursePhoto", "certificate_id", "order_photo"}) {
                String data = p.get(kind);
                if (data != null && !data.isEmpty()) {
                    String path = "upload/" + kind + "/" + s.newId() + ".jpg";
                    s.files.put(path, Base64.getMimeDecoder().decode(data));
                    return new StubServer.Ok("上传成功", path);
                }
            }
            throw new StubServer.Fail("0002", "缺少图片");
        });

        s.on("nurse/expertiseList.xhtml", p -> {
            JSONArray list = new JSONArray();
            for (Object o : s.seed.getJSONArray("services")) {
                JSONObject service = (JSONObject) o;
                JSONObject item = new JSONObject();
                for (String key : new String[]{"expertise_id", "expertise_name", "expertise_logo", "expertise_brief"}) {
                    item.put(key, service.get(key));
                }
                list.add(item);
            }
            return list;
        });

        s.on("phonelogin/login.xhtml", p -> {
            JSONObject user = byPhone(s, StubServer.need(p, "phone"));
            if (user == null) {
                throw new StubServer.Fail("0003", "该手机号未注册");
            }
            if (!user.getString("password").equals(p.get("password"))) {
                throw new StubServer.Fail("0003", "密码错误");
            }
            JSONObject answer = account(s, user);
            for (Object o : s.table("patients")) {
                JSONObject patient = (JSONObject) o;
                if (user.getString("uuid").equals(patient.getString("uuid")) && "1".equals(patient.getString("is_default"))) {
                    answer.put("default_patient_id", patient.getString("patient_id"));
                    answer.put("default_patient_name", patient.getString("patient_name"));
                }
            }
            return new StubServer.Ok("登录成功", answer);
        });

        s.on("phonelogin/loginOut.xhtml", p -> {
            s.user(p);
            return new StubServer.Ok("退出成功", null);
        });

        s.on("phonelogin/resetPassword.xhtml", p -> {
            JSONObject user = byPhone(s, StubServer.need(p, "phone"));
            if (user == null) {
                throw new StubServer.Fail("0003", "该手机号未注册");
            }
            checkSms(s, p);
            user.put("password", StubServer.need(p, "password"));
            s.table("sms_codes").remove(s.find("sms_codes", "phone", p.get("phone")));
            return new StubServer.Ok("密码重置成功", null);
        });

        s.on("phonelogin/updatePassword.xhtml", p -> {
            JSONObject user = s.user(p);
            if (!user.getString("password").equals(p.get("old_password"))) {
                throw new StubServer.Fail("0003", "原密码错误");
            }
            user.put("password", StubServer.need(p, "password"));
            return new StubServer.Ok("密码修改成功", null);
        });

        s.on("custom/customInfo.xhtml", p -> {
            JSONObject user = s.user(p);
            JSONObject info = new JSONObject();
            for (String key : new String[]{"customName", "customPhone", "customSex", "customPlace", "customPlaceLon", "customPlaceLat"}) {
                info.put(key, user.get(key));
            }
            info.put("mark", mark(s, "uuid", user, "nurse_star"));
            return info;
        });

        s.on("nurse/nurseInfo.xhtml", p -> {
            JSONObject user = s.user(p);
            JSONObject info = new JSONObject();
            info.put("id", user.get("id"));
            info.put("uuid", user.get("uuid"));
            info.put("name", user.get("nurseName"));
            info.put("sex", user.get("nurseSex"));
            info.put("phone", user.get("nursePhone"));
            info.put("photo", user.get("nursePhoto"));
            for (String key : new String[]{"office", "homePlace", "homePlaceLat", "homePlaceLon", "workPlace", "workPlaceLat",
                    "workPlaceLon", "idcard", "company", "working_years", "jobLevel", "nurse_expertise_id"}) {
                info.put(key, user.get(key));
            }
            info.put("language", user.getString("language") == null ? "" : user.getString("language"));
            info.put("nurse_expertise_name", expertiseNames(s, user.getString("nurse_expertise_id")));
            // the licences as NurseInfoActivity reads them: a JSON array of full addresses
            JSONArray certificates = new JSONArray();
            String paths = user.getString("certificate");
            if (paths != null && !paths.isEmpty()) {
                for (String path : paths.split(",")) {
                    certificates.add(new JSONObject().fluentPut("certificate_url", path.startsWith("http") ? path : s.base() + path));
                }
            }
            info.put("certificate", certificates.toJSONString());
            info.put("mark", mark(s, "nurse_uuid", user, "star"));
            return info;
        });

        s.on("nurse/updateNurseExpertise.xhtml", p -> {
            JSONObject user = s.user(p);
            user.put("nurse_expertise_id", StubServer.need(p, "expertise"));
            user.put("working_years", (int) num(StubServer.need(p, "working_years")));
            user.put("language", StubServer.need(p, "language"));
            return new StubServer.Ok("保存成功", null);
        });
    }

    /** The user whose customer or nurse phone this is, or null. */
    static JSONObject byPhone(StubServer s, String phone) {
        JSONObject user = s.find("users", "customPhone", phone);
        return user != null ? user : s.find("users", "nursePhone", phone);
    }

    /** A registration's phone: not yet registered, and its SMS code right. */
    private static String newPhone(StubServer s, Map<String, String> p) {
        String phone = StubServer.need(p, "phone");
        if (byPhone(s, phone) != null) {
            throw new StubServer.Fail("0003", "该手机号已注册");
        }
        checkSms(s, p);
        return phone;
    }

    private static void checkSms(StubServer s, Map<String, String> p) {
        JSONObject sms = s.find("sms_codes", "phone", StubServer.need(p, "phone"));
        if (sms == null || !sms.getString("code").equals(p.get("verify_code"))) {
            throw new StubServer.Fail("0003", "验证码错误");
        }
    }

    private static void invited(JSONObject user, Map<String, String> p) {
        if (p.get("invitation_code") != null && !p.get("invitation_code").isEmpty()) {
            user.put("invited_by", p.get("invitation_code"));
        }
    }

    /** The user as the app's User reads it, with the counts that the login screens keep. */
    private static JSONObject account(StubServer s, JSONObject user) {
        JSONObject answer = (JSONObject) user.clone();
        answer.remove("password");
        String uuid = user.getString("uuid");
        int patients = 0;
        for (Object o : s.table("patients")) {
            if (uuid.equals(((JSONObject) o).getString("uuid"))) {
                patients++;
            }
        }
        int finished = 0;
        for (Object o : s.table("orders")) {
            JSONObject order = (JSONObject) o;
            if (uuid.equals(order.getString(user.getIntValue("type") == 2 ? "nurse_uuid" : "uuid"))
                    && "0000".equals(order.getString("order_status"))) {
                finished++;
            }
        }
        answer.put("patient_size", patients);
        answer.put("finished_order", String.valueOf(finished));
        return answer;
    }

    /** The mean of the ratings given in the user's orders (0 without any). */
    private static float mark(StubServer s, String owner, JSONObject user, String rating) {
        float sum = 0;
        int n = 0;
        for (Object o : s.table("orders")) {
            JSONObject order = (JSONObject) o;
            if (user.getString("uuid").equals(order.getString(owner)) && order.get(rating) != null) {
                sum += order.getFloatValue(rating);
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    private static String expertiseNames(StubServer s, String ids) {
        List<String> names = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                for (Object o : s.seed.getJSONArray("services")) {
                    if (id.equals(((JSONObject) o).getString("expertise_id"))) {
                        names.add(((JSONObject) o).getString("expertise_name"));
                    }
                }
            }
        }
        return String.join(",", names);
    }

    private static int sex(String sex) {
        return "2".equals(sex) ? 2 : 1;
    }

    private static double num(String value) {
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    /** The code's digits drawn as seven-segment figures on a light ground, with noise lines (no fonts needed). */
    private static byte[] captcha(String code) {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF0F4F8));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0xB0C4D8));
        for (int i = 0; i < 6; i++) {
            g.drawLine(RANDOM.nextInt(100), RANDOM.nextInt(40), RANDOM.nextInt(100), RANDOM.nextInt(40));
        }
        // segments a b c d e f g of each digit
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int i = 0; i < code.length(); i++) {
            int bits = segments[code.charAt(i) - '0'];
            int x = 10 + i * 22, y = 6 + RANDOM.nextInt(5), w = 14, h = 13, t = 3;
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
            if ((bits & 1) != 0) g.fillRect(x, y, w, t);
            if ((bits & 2) != 0) g.fillRect(x + w - t, y, t, h);
            if ((bits & 4) != 0) g.fillRect(x + w - t, y + h, t, h);
            if ((bits & 8) != 0) g.fillRect(x, y + 2 * h - t, w, t);
            if ((bits & 16) != 0) g.fillRect(x, y + h, t, h);
            if ((bits & 32) != 0) g.fillRect(x, y, t, h);
            if ((bits & 64) != 0) g.fillRect(x, y + h - 1, w, t);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
