// Stand-in backend (the real one can't be had): the shop's types after buying: orders, deliveries, after-sales, articles, membership, points.
package com.misalin.teabuddy.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class OrderArea extends HostArea {

    /** A change of a user's points, shown in the points list. */
    static class PointsLog {
        String message;
        int integral;
        long time;
    }

    /** A membership tier (1 paid, 2 VIP, 3 senior) a user holds from start to end. */
    static class Tier {
        int tier;
        long start;
        long end;
    }

    /** A membership code the shop sold; used once. */
    static class MemberCode {
        String code;
        String pwd;
        int tier;
        int days;
        String usedBy;
        String addressId;
    }

    /** A membership bought in the app: a payment of its own, unpaid until the payment service says otherwise. */
    static class MemberOrder {
        String orderno;
        String userid;
        float price;
        boolean paid;
    }

    private final JsonObject seed;
    private final Map<String, List<PointsLog>> points = new HashMap<>();
    private final Map<String, List<Tier>> tiers = new HashMap<>();
    /** userid to the days ("yyyy-MM-dd") signed in on */
    private final Map<String, Set<String>> signIns = new HashMap<>();
    private final Map<String, MemberCode> memberCodes = new LinkedHashMap<>();
    final Map<String, MemberOrder> memberOrders = new LinkedHashMap<>();
    /** userid to the ids of the articles listed to them */
    private final Map<String, Set<String>> articlesRead = new HashMap<>();
    private int nextNumber = 1;

    OrderArea(HostState state) {
        super(state);
        seed = section("order_area");
        long now = System.currentTimeMillis();
        for (JsonElement element : array("points")) {
            JsonObject item = element.getAsJsonObject();
            addPoints(item.get("userid").getAsString(), item.get("message").getAsString(), item.get("integral").getAsInt(),
                    now - item.get("days_ago").getAsInt() * HostState.DAY);
        }
        for (JsonElement element : array("members")) {
            JsonObject item = element.getAsJsonObject();
            long start = now - item.get("days_ago").getAsInt() * HostState.DAY;
            addTier(item.get("userid").getAsString(), item.get("tier").getAsInt(), start, item.get("days").getAsInt());
        }
        for (JsonElement element : array("member_codes")) {
            JsonObject item = element.getAsJsonObject();
            MemberCode code = new MemberCode();
            code.code = item.get("code").getAsString();
            code.pwd = item.get("pwd").getAsString();
            code.tier = item.get("tier").getAsInt();
            code.days = item.get("days").getAsInt();
            memberCodes.put(code.code, code);
        }
        for (JsonElement element : array("articles_read")) {
            JsonObject item = element.getAsJsonObject();
            articlesRead.computeIfAbsent(item.get("userid").getAsString(), k -> new HashSet<>()).add(item.get("id").getAsString());
        }
    }

    @Override
    JsonObject shop(String type, HostServer.Req req) {
        switch (type) {
            case "get_sign_in_list": return signInList(req);
            case "sign_in": return signIn(req);
            case "get_integral_list": return pointsList(req);
            case "get_share_code": return shareCode(req);
            case "activation_vip": return activateMembership(req);
            case "create_member_order": return createMemberOrder(req);
            case "get_article_list": return articleList(req);
            case "get_unread_article_count": return unreadArticleCount(req);
            default: return null;
        }
    }

    // ---- membership, points, sign-in

    /** get_user_info's type_member_1 to 3 for this user. */
    void addTiers(HostState.User user, JsonObject info) {
        long now = System.currentTimeMillis();
        for (int tier = 1; tier <= 3; tier++) {
            JsonObject item = new JsonObject();
            item.addProperty("is_have", 0);
            item.addProperty("start_time", "");
            item.addProperty("end_time", "");
            for (Tier held : tiers.getOrDefault(user.userid, new ArrayList<>())) {
                if (held.tier == tier && held.start <= now && now < held.end) {
                    item.addProperty("is_have", 1);
                    item.addProperty("start_time", day(held.start));
                    item.addProperty("end_time", day(held.end));
                }
            }
            info.add("type_member_" + tier, item);
        }
    }

    /** The days of this week, Monday first, each with its points and whether the user signed in on it. */
    private JsonObject signInList(HostServer.Req req) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        JsonArray data = new JsonArray();
        JsonArray dayPoints = array("sign_in_points");
        Set<String> signed = signIns.getOrDefault(req.user.userid, new HashSet<>());
        for (int i = 0; i < 7; i++) {
            String date = day(calendar.getTimeInMillis());
            JsonObject item = new JsonObject();
            item.addProperty("date", date);
            item.addProperty("status", signed.contains(date) ? 1 : 0);
            item.addProperty("integral", dayPoints.get(i).getAsInt());
            data.add(item);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return listReply(data);
    }

    private JsonObject signIn(HostServer.Req req) {
        long now = System.currentTimeMillis();
        Set<String> signed = signIns.computeIfAbsent(req.user.userid, k -> new HashSet<>());
        if (!signed.add(day(now))) {
            return error(0, "今天已经签到过了", "already signed in today");
        }
        Calendar calendar = Calendar.getInstance();
        int integral = array("sign_in_points").get((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7).getAsInt();
        req.user.integral += integral;
        addPoints(req.user.userid, "每日签到", integral, now);
        JsonObject reply = ok();
        reply.addProperty("integral", integral);
        return reply;
    }

    /** integral_type 0: all, 1: gained, -1: spent; newest first, 20 a page. */
    private JsonObject pointsList(HostServer.Req req) {
        int type = req.getInt("integral_type", 0);
        List<PointsLog> logs = new ArrayList<>();
        for (PointsLog log : points.getOrDefault(req.user.userid, new ArrayList<>())) {
            if (type == 0 || Integer.signum(log.integral) == type) {
                logs.add(0, log);
            }
        }
        JsonArray data = new JsonArray();
        int page = Math.max(1, req.getInt("page", 1));
        for (int i = (page - 1) * 20; i < logs.size() && i < page * 20; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("message", logs.get(i).message);
            item.addProperty("integral", logs.get(i).integral);
            item.addProperty("create_time", HostState.formatTime(logs.get(i).time));
            data.add(item);
        }
        return listReply(data);
    }

    /** The user's invitation code, made of their user id. */
    private JsonObject shareCode(HostServer.Req req) {
        JsonObject info = new JsonObject();
        info.addProperty("share_code", "TB" + req.user.userid);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    private JsonObject activateMembership(HostServer.Req req) {
        MemberCode code = memberCodes.get(req.get("code"));
        if (code == null || code.usedBy != null || !code.pwd.equals(req.get("pwd"))) {
            return error(0, "激活码或密码错误", "wrong or used membership code or password");
        }
        if (req.get("address_id").isEmpty()) {
            return error(0, "请填写收货信息", "no address");
        }
        code.usedBy = req.user.userid;
        code.addressId = req.get("address_id");
        addTier(req.user.userid, code.tier, System.currentTimeMillis(), code.days);
        return ok();
    }

    private JsonObject createMemberOrder(HostServer.Req req) {
        MemberOrder order = new MemberOrder();
        order.orderno = "M" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(System.currentTimeMillis())
                + String.format(Locale.US, "%04d", nextNumber++);
        order.userid = req.user.userid;
        order.price = seed.get("member_price").getAsFloat();
        memberOrders.put(order.orderno, order);
        JsonObject info = new JsonObject();
        info.addProperty("orderno", order.orderno);
        info.addProperty("price", order.price);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    private void addPoints(String userid, String message, int integral, long time) {
        PointsLog log = new PointsLog();
        log.message = message;
        log.integral = integral;
        log.time = time;
        points.computeIfAbsent(userid, k -> new ArrayList<>()).add(log);
    }

    private void addTier(String userid, int tier, long start, int days) {
        Tier held = new Tier();
        held.tier = tier;
        held.start = start;
        held.end = start + days * HostState.DAY;
        tiers.computeIfAbsent(userid, k -> new ArrayList<>()).add(held);
    }

    // ---- articles

    /** Newest first, limit a page; the articles listed count as read by the user. */
    private JsonObject articleList(HostServer.Req req) {
        JsonArray articles = array("articles");
        int limit = Math.max(1, req.getInt("limit", 20));
        int page = Math.max(1, req.getInt("page", 1));
        long now = System.currentTimeMillis();
        Set<String> read = articlesRead.computeIfAbsent(req.user.userid, k -> new HashSet<>());
        JsonArray data = new JsonArray();
        for (int i = articles.size() - 1 - (page - 1) * limit; i >= 0 && data.size() < limit; i--) {
            JsonObject article = articles.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", article.get("id").getAsString());
            item.addProperty("title", article.get("title").getAsString());
            item.addProperty("create_time", HostState.formatTime(now - article.get("days_ago").getAsInt() * HostState.DAY));
            item.addProperty("pic_url", req.abs(article.get("pic_url").getAsString()));
            item.addProperty("url", req.abs(article.get("url").getAsString()));
            data.add(item);
            read.add(article.get("id").getAsString());
        }
        return listReply(data);
    }

    private JsonObject unreadArticleCount(HostServer.Req req) {
        int count = 0;
        for (JsonElement article : array("articles")) {
            if (!articlesRead.getOrDefault(req.user.userid, new HashSet<>()).contains(article.getAsJsonObject().get("id").getAsString())) {
                count++;
            }
        }
        JsonObject reply = ok();
        reply.addProperty("count", count);
        return reply;
    }

    // ---- the back office, for tests and runs

    /** Whether this membership order was paid. */
    public boolean memberOrderPaid(String orderno) {
        synchronized (state) {
            return memberOrders.get(orderno).paid;
        }
    }

    /** The membership orders made, oldest first. */
    public List<String> memberOrderNumbers() {
        synchronized (state) {
            return new ArrayList<>(memberOrders.keySet());
        }
    }

    /** Who activated this membership code, or null. */
    public String memberCodeUser(String code) {
        synchronized (state) {
            return memberCodes.get(code).usedBy;
        }
    }

    // ---- helpers

    private JsonArray array(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
    }
}
