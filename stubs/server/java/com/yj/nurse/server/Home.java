/*
 * Registers handlers on the given StubServer that answer from the seed's "home" section and from
 * its tables. Banner and news image paths all map to one fixed picture. Notices are filtered by
 * type and city, sorted newest first and paged ten at a time. Feedback rows go into the opinions
 * table. Nurse users whose work place lies within NEAR_KM are listed nearest first, each with her
 * next free day. A separate /ap/ context builds small HTML pages for login, patients and
 * evaluation records while holding the server's lock.
 */
package com.yj.nurse.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's paths for the home and content screens (see StubServer): banners, news
 * and notices, the cities' status, feedback, the nurses near a position, and the few pages of the
 * assessment web app (under /ap/, at the base the setting "nurse.grade" names).
 */
class Home {

    /** Notices per page of newsContent/pageListNoticesToPhone. */
    static final int PAGE_SIZE = 10;
    /** Nurses farther than this (km) are not "near". */
    static final double NEAR_KM = 20;

    /** A plain 1x1 picture, served for each banner's and news item's image path. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static void register(StubServer s) {
        JSONObject home = s.seed.getJSONObject("home");
        for (Object url : home.getJSONArray("banners")) {
            s.files.put((String) url, PICTURE);
        }
        for (Object o : home.getJSONArray("news")) {
            String img = ((JSONObject) o).getString("newsImgUrl");
            if (img != null && !img.isEmpty()) {
                s.files.put(img, PICTURE);
            }
        }

        s.on("newsContent/getBannerPic.xhtml", p -> home.getJSONArray("banners"));

        s.on("newsContent/getSingleNews.xhtml", p -> {
            JSONObject news = news(home, StubServer.need(p, "newsId"));
            if (news == null) {
                throw new StubServer.Fail("0003", "该资讯不存在");
            }
            return news;
        });

        s.on("newsContent/pageListNoticesToPhone.xhtml", p -> {
            String type = StubServer.need(p, "newsTypeid");
            String city = p.getOrDefault("cityCode", "0");
            int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
            List<JSONObject> notices = new ArrayList<>();
            for (Object o : home.getJSONArray("news")) {
                JSONObject news = (JSONObject) o;
                if (type.equals(news.getString("newsTypeid"))
                        && (news.getIntValue("cityCode") == 0 || news.getString("cityCode").equals(city))) {
                    notices.add(news);
                }
            }
            notices.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(notices.size(), page * PAGE_SIZE); i++) {
                list.add(notices.get(i));
            }
            JSONObject result = new JSONObject(new LinkedHashMap<>());
            result.put("newsList", list);
            result.put("page", page);
            result.put("total", notices.size());
            return result;
        });

        s.on("city/findCityStatus.xhtml", p -> {
            String name = home.getJSONObject("cities").getString(StubServer.need(p, "city_code"));
            if (name == null) {
                throw new StubServer.Fail("0003", "该城市暂未开通服务，敬请期待");
            }
            return new StubServer.Ok(name + "已开通服务", null);
        });

        s.on("opinion/saveOpinion.xhtml", p -> {
            JSONObject user = s.user(p);
            JSONObject row = new JSONObject(new LinkedHashMap<>());
            row.put("id", s.newId());
            row.put("uuid", user.getString("uuid"));
            row.put("content", StubServer.need(p, "content"));
            row.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            s.table("opinions").add(row);
            return new StubServer.Ok("提交成功，感谢您的反馈", null);
        });

        s.on("nurse/nearNurseList.xhtml", p -> {
            double lat = Double.parseDouble(StubServer.need(p, "lat"));
            double lon = Double.parseDouble(StubServer.need(p, "lon"));
            List<JSONObject> near = new ArrayList<>();
            for (Object o : s.table("users")) {
                JSONObject user = (JSONObject) o;
                if (user.getIntValue("type") != 2 || !user.containsKey("workPlaceLat")) {
                    continue;
                }
                double km = km(lat, lon, user.getDoubleValue("workPlaceLat"), user.getDoubleValue("workPlaceLon"));
                if (km <= NEAR_KM) {
                    JSONObject nurse = nurseInfo(s, user);
                    nurse.put("distance", km);
                    next(s, user, nurse);
                    near.add(nurse);
                }
            }
            near.sort((a, b) -> Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance")));
            return new JSONArray(new ArrayList<>(near));
        });

        s.http().createContext("/ap/", ex -> assessment(s, ex));
    }

    private static JSONObject news(JSONObject home, String id) {
        for (Object o : home.getJSONArray("news")) {
            if (id.equals(((JSONObject) o).getString("newsId"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Her next day, from tomorrow on, with slots free among those she serves (her service times
     * with an address): "nextDate" and "nextTime", the free slots' digits ("13": morning, evening).
     */
    private static void next(StubServer s, JSONObject user, JSONObject nurse) {
        StringBuilder served = new StringBuilder();
        for (JSONObject time : NurseOrders.owned(s, "nurse_times", user.getString("uuid"))) {
            if (!NurseOrders.empty(time.getString("address"))) {
                served.append(Arrays.asList(NurseOrders.TIMES).indexOf(time.getString("time")) + 1);
            }
        }
        for (int plus = 1; plus <= 30 && served.length() > 0; plus++) {
            String day = LocalDate.now().plusDays(plus).toString();
            StringBuilder free = new StringBuilder(served);
            for (Object o : s.table("orders")) {
                JSONObject order = (JSONObject) o;
                int at = free.indexOf(String.valueOf(order.get("book_time")));
                if (at >= 0 && user.getString("uuid").equals(order.getString("nurse_uuid")) && day.equals(order.getString("book_date"))) {
                    free.deleteCharAt(at);
                }
            }
            if (free.length() > 0) {
                nurse.put("nextDate", day);
                nurse.put("nextTime", free.toString());
                return;
            }
        }
    }

    /** A nurse user's row in the shape of the app's NurseInfo; her skill the names of her services. */
    private static JSONObject nurseInfo(StubServer s, JSONObject user) {
        JSONObject nurse = new JSONObject(new LinkedHashMap<>());
        nurse.put("id", user.getString("id"));
        nurse.put("uuid", user.getString("uuid"));
        nurse.put("name", user.getString("nurseName"));
        nurse.put("sex", user.getIntValue("nurseSex"));
        nurse.put("photo", user.containsKey("nursePhoto") ? user.getString("nursePhoto") : user.getString("photo"));
        for (String key : new String[]{"company", "jobLevel", "skill", "office", "workPlace", "workPlaceLat",
                "workPlaceLon", "working_years", "nurse_expertise_name", "mark"}) {
            if (user.containsKey(key)) {
                nurse.put(key, user.get(key));
            }
        }
        if (!nurse.containsKey("skill") && user.getString("nurse_expertise_id") != null) {
            List<String> names = new ArrayList<>();
            for (String id : user.getString("nurse_expertise_id").split(",")) {
                for (Object o : s.seed.getJSONArray("services")) {
                    if (id.equals(((JSONObject) o).getString("expertise_id"))) {
                        names.add(((JSONObject) o).getString("expertise_name"));
                    }
                }
            }
            nurse.put("skill", String.join("、", names));
        }
        return nurse;
    }

    /** Distance in km on the earth's surface. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- the assessment web app (护理评估) ----

    private static void assessment(StubServer s, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String body;
        synchronized (s) {
            switch (path) {
                case "/ap/Login/LoginView":
                    body = page("护理评估登录", "<form action=\"/ap/Login/checkIdentity\" method=\"get\">"
                            + "<p>手机号 <input name=\"phone\" type=\"tel\"></p>"
                            + "<p>密码 <input name=\"password\" type=\"password\"></p>"
                            + "<p><input type=\"submit\" value=\"登录\"></p></form>");
                    break;
                case "/ap/Login/checkIdentity":
                    body = identity(s, p);
                    break;
                case "/ap/Apply/AddPatientView":
                    body = page("添加被评估人", "<p>请在应用中添加被服务人。</p>");
                    break;
                case "/ap/Apply/PatientInfo": {
                    JSONObject patient = s.find("patients", "patient_id", p.get("uid"));
                    body = patient == null ? page("被评估人", "<p>没有这个被评估人。</p>")
                            : page("被评估人", "<p>姓名：" + esc(patient.getString("patient_name")) + "</p><p>年龄："
                            + esc(patient.getString("patient_age")) + "</p><p>护理需求：" + esc(patient.getString("nursing_needs")) + "</p>");
                    break;
                }
                case "/ap/Apply/EvaluateRecord": {
                    StringBuilder records = new StringBuilder();
                    for (Object o : s.table("nurse_logs")) {
                        JSONObject log = (JSONObject) o;
                        JSONObject order = s.find("orders", "order_id", log.getString("order_id"));
                        if (order != null && order.getString("patient_id").equals(p.get("uid")) && log.getString("evaluate") != null) {
                            records.append("<p>").append(esc(log.getString("helptime"))).append("：")
                                    .append(esc(log.getString("evaluate"))).append("</p>");
                        }
                    }
                    body = page("评估记录", records.length() == 0 ? "<p>暂无评估记录。</p>" : records.toString());
                    break;
                }
                case "/ap/Apply/PatientExplain":
                    body = page("评估说明", "<p>护理评估由护士根据被评估人的身体状况、生活能力和护理需求进行，评估结果用于制定护理方案。</p>");
                    break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The identity check: a customer's phone and password (as stored, MD5, or plain); then the patients to assess. */
    private static String identity(StubServer s, Map<String, String> p) {
        JSONObject user = s.find("users", "customPhone", p.get("phone"));
        String password = p.get("password");
        boolean ok = user != null && password != null
                && (password.equalsIgnoreCase(user.getString("password")) || md5(password).equalsIgnoreCase(user.getString("password")))
                && (p.get("uuid") == null || p.get("uuid").equals(user.getString("uuid")));
        if (!ok) {
            return page("身份验证失败", "<p>手机号或密码不正确。</p><p><a href=\"/ap/Login/LoginView\">重新登录</a></p>");
        }
        StringBuilder list = new StringBuilder("<ul>");
        for (Object o : s.table("patients")) {
            JSONObject patient = (JSONObject) o;
            if (user.getString("uuid").equals(patient.getString("uuid"))) {
                list.append("<li><a href=\"/ap/Apply/PatientInfo?uid=").append(esc(patient.getString("patient_id")))
                        .append("\">").append(esc(patient.getString("patient_name"))).append("</a></li>");
            }
        }
        list.append("</ul>");
        return page("护理评估", "<p>" + esc(user.getString("customName")) + "，请选择被评估人：</p>" + list
                + "<p><a href=\"/ap/Apply/AddPatientView\">添加被评估人</a></p>"
                + "<p><a href=\"/ap/Apply/PatientExplain\">评估说明</a></p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
