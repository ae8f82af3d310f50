// Stand-in backend (the real one can't be had): the shop's types after buying: orders, deliveries, after-sales, articles, membership, points.
// Orders are those checkout made (ShopArea.Order in state.orders); this area keeps their payment time, parcels and
// after-sales. It also plays the shop's back office and the payment service's notice (public methods, for tests and
// runs): a paid order, a parcel shipped with its tracking steps, an after-sales application approved.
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

    /** A membership bought in the app; its payment is kept among the shop's orders (state.orders) by the same number. */
    static class MemberOrder {
        String orderno;
        String userid;
        float price;
    }

    /** A parcel of an order: its company and number, the spec ids it holds, its tracking steps (oldest first). */
    static class Parcel {
        String id;
        String company;
        String number;
        long time;
        List<String> specIds = new ArrayList<>();
        List<String> steps = new ArrayList<>();
    }

    /**
     * An after-sales application for one goods line of an order; type 1 refund, 2 return, 3 exchange, 4 repair.
     * status 1 open, 0 cancelled by the user; examine 0 waiting, 1 approved, 2 refused; speed 1 to send the goods
     * back, 2 sent back (express_*), 6 done.
     */
    static class AfterSale {
        String number;
        String orderno;
        String specId;
        int type;
        String reason;
        String message;
        int goodsNumber;
        long time;
        int status = 1;
        int examine;
        int speed;
        String expressCompany = "";
        String expressNumber = "";
        String exchangeSpecId = "";
    }

    private final JsonObject seed;
    /** the areas of the backend, whose types this one asks (an address by its id) */
    List<HostArea> areas = new ArrayList<>();
    /** orderno to when the payment service said it was paid */
    private final Map<String, Long> paidTimes = new HashMap<>();
    private final Map<String, List<Parcel>> parcels = new HashMap<>();
    private final Map<String, AfterSale> afterSales = new LinkedHashMap<>();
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
            case "get_order_info": return orderInfo(req);
            case "update_order_address": return updateOrderAddress(req);
            case "get_order_express_list": return parcelList(req);
            case "get_express_synquery": return trackingSteps(req);
            case "get_express_company": return listReply(array("express_companies").deepCopy());
            case "apply_refund": return apply(req, 1);
            case "apply_return_goods": return apply(req, 2);
            case "apply_exchange_goods": return apply(req, 3);
            case "apply_repair": return apply(req, 4);
            case "aftermarket_order_info": return afterSaleInfo(req);
            case "cancel_aftermarket": return cancelAfterSale(req);
            case "update_aftermarket_express": return afterSaleParcel(req);
            case "return_device": return returnDevice(req);
            case "get_qiniu_token": return uploadToken(req);
            case "get_article_list": return articleList(req);
            case "get_unread_article_count": return unreadArticleCount(req);
            default: return null;
        }
    }

    // ---- orders

    /** The user's order, or null. */
    private ShopArea.Order order(HostServer.Req req) {
        ShopArea.Order order = state.orders.get(req.get("orderno"));
        return order != null && order.userid.equals(req.user.userid) ? order : null;
    }

    /** 0 unpaid, 1 paid, 2 shipped, 4 refunded: the order detail screens' text_status. */
    private static int textStatus(ShopArea.Order order) {
        switch (order.state) {
            case "paid": return 1;
            case "shipped": return 2;
            case "refunded": return 4;
            default: return 0;
        }
    }

    private JsonObject orderInfo(HostServer.Req req) {
        ShopArea.Order order = order(req);
        if (order == null || order.lines.isEmpty()) {
            return error(0, "订单不存在", "no such order");
        }
        long now = System.currentTimeMillis();
        JsonObject info = new JsonObject();
        info.addProperty("order_type", order.pay_type.equals("wechat") ? "WX_PAY" : order.pay_type.equals("alipay") ? "ALI_PAY" : "");
        info.addProperty("text_status", textStatus(order));
        info.addProperty("rest_second", Math.max(0, (order.create_time + HostState.DAY - now) / 1000));
        info.addProperty("create_time", HostState.formatTime(order.create_time));
        info.addProperty("pay_time", paidTimes.containsKey(order.orderno) ? HostState.formatTime(paidTimes.get(order.orderno)) : "");
        info.addProperty("total_price", order.goods_price);
        info.addProperty("true_price", order.pay_price);
        info.addProperty("express_price", order.deliver_price);
        info.addProperty("coupon_discount", order.coupon_price);
        info.addProperty("integral_discount", order.integral_price);
        info.addProperty("member_discount", "0");
        info.addProperty("get_integral", (int) order.pay_price);
        info.addProperty("pay_type", order.pay_type);
        JsonArray stageTeas = stageTeas(order);
        info.addProperty("stages", stageTeas.size());
        addAddress(info, order);
        JsonArray goods = new JsonArray();
        for (ShopArea.OrderLine line : order.lines) {
            JsonObject item = new JsonObject();
            item.addProperty("goods_id", line.goods_id);
            item.addProperty("name", line.title);
            item.addProperty("pic_url", req.abs(line.pic));
            item.addProperty("spec_name", line.spec_name);
            item.addProperty("spec_id", line.spec_id);
            item.addProperty("goods_number", line.number);
            item.addProperty("sell_price", line.sell_price);
            item.addProperty("member_price", line.member_price);
            AfterSale afterSale = openAfterSale(order.orderno, line.spec_id);
            item.addProperty("aftermarket_type", afterSale == null ? 0 : afterSale.type);
            item.addProperty("aftermarket_examine_status", afterSale == null ? 0 : afterSale.examine);
            item.addProperty("aftermarket_speed_status", afterSale == null ? 0 : afterSale.speed);
            item.addProperty("aftermarket_orderno", afterSale == null ? "" : afterSale.number);
            item.addProperty("is_repair", array("repairable_goods").contains(new com.google.gson.JsonPrimitive(line.goods_id)) ? 1 : 0);
            goods.add(item);
        }
        // A special order's deliveries are its stages, each of a tea (1 being prepared, 2 on its way); others' its parcels.
        JsonArray express = new JsonArray();
        List<Parcel> shipped = parcels.getOrDefault(order.orderno, new ArrayList<>());
        for (int i = 0; i < Math.max(shipped.size(), stageTeas.size()); i++) {
            Parcel parcel = i < shipped.size() ? shipped.get(i) : null;
            JsonObject item = new JsonObject();
            item.addProperty("id", order.orderno + "-" + (i + 1));
            item.addProperty("express_number", parcel == null ? "" : parcel.number);
            item.addProperty("express_company_name", parcel == null ? "" : parcel.company);
            item.addProperty("status", stageTeas.size() == 0 ? "4" : parcel == null ? "1" : "2");
            item.addProperty("delivery_time", parcel == null ? "0000-00-00 00:00:00" : HostState.formatTime(parcel.time));
            long from = paidTimes.getOrDefault(order.orderno, order.create_time);
            item.addProperty("recommend_delivery_time", day(from + (i * 30L + 2) * HostState.DAY));
            if (i < stageTeas.size()) {
                item.addProperty("cz_id", stageTeas.get(i).getAsJsonObject().get("cz_id").getAsString());
                item.addProperty("cz_name", stageTeas.get(i).getAsJsonObject().get("cz_name").getAsString());
            }
            addAddress(item, order);
            express.add(item);
        }
        JsonObject reply = ok();
        reply.add("order_info", info);
        reply.add("goods_data", goods);
        reply.add("express_data", express);
        return reply;
    }

    /** The teas a special order (goods of type 2) brings, one a stage; none for other orders. */
    private JsonArray stageTeas(ShopArea.Order order) {
        JsonObject teas = seed.has("stage_teas") ? seed.getAsJsonObject("stage_teas") : new JsonObject();
        String goodsId = order.lines.get(0).goods_id;
        return teas.has(goodsId) ? teas.getAsJsonArray(goodsId) : new JsonArray();
    }

    private void addAddress(JsonObject item, ShopArea.Order order) {
        item.addProperty("address_name", order.address.name);
        item.addProperty("address_mobile", order.address.mobile);
        item.addProperty("address_tag", order.address.tag);
        item.addProperty("address_address", regionNames(order.address) + order.address.address);
    }

    /** The province, city and district of an address, by the shop's regions. */
    private String regionNames(ShopArea.Address address) {
        StringBuilder names = new StringBuilder();
        for (String id : new String[]{address.province_id, address.city_id, address.district_id}) {
            for (JsonElement region : section("shop_area").getAsJsonArray("regions")) {
                if (region.getAsJsonObject().get("id").getAsString().equals(id)) {
                    names.append(region.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        return names.toString();
    }

    /** A paid order, not yet received, goes to another of the user's addresses. */
    private JsonObject updateOrderAddress(HostServer.Req req) {
        ShopArea.Order order = order(req);
        if (order == null || textStatus(order) < 1 || textStatus(order) > 3) {
            return error(0, "订单不存在或不能修改地址", "no such order or its address can't change");
        }
        JsonObject address = ask(req, "get_address_info", "id", req.get("address_id"));
        if (address.get("rcode").getAsInt() != 1) {
            return address;
        }
        order.address = new com.google.gson.Gson().fromJson(address.get("info"), ShopArea.Address.class);
        order.address.userid = req.user.userid;
        return ok();
    }

    /** What another area answers to this type with these parameters, for this request's user. */
    private JsonObject ask(HostServer.Req req, String type, String... params) {
        HostServer.Req asked = new HostServer.Req();
        asked.params = new HashMap<>();
        asked.params.put("type", type);
        for (int i = 0; i < params.length; i += 2) {
            asked.params.put(params[i], params[i + 1]);
        }
        asked.files = new HashMap<>();
        asked.user = req.user;
        asked.sid = req.sid;
        asked.base = req.base;
        for (HostArea area : areas) {
            JsonObject reply = area.shop(type, asked);
            if (reply != null) {
                return reply;
            }
        }
        return error(0, "fail: type not served " + type, "fail: type not served " + type);
    }

    // ---- deliveries

    private JsonObject parcelList(HostServer.Req req) {
        ShopArea.Order order = order(req);
        if (order == null) {
            return error(0, "订单不存在", "no such order");
        }
        JsonArray data = new JsonArray();
        for (Parcel parcel : parcels.getOrDefault(order.orderno, new ArrayList<>())) {
            JsonObject item = new JsonObject();
            item.addProperty("id", parcel.id);
            item.addProperty("status", 4);
            item.addProperty("express_company_name", parcel.company);
            item.addProperty("express_company_code", companyCode(parcel.company));
            item.addProperty("express_number", parcel.number);
            item.addProperty("delivery_time", HostState.formatTime(parcel.time));
            JsonArray pictures = new JsonArray();
            for (ShopArea.OrderLine line : order.lines) {
                if (parcel.specIds.contains(line.spec_id)) {
                    JsonObject picture = new JsonObject();
                    picture.addProperty("url", req.abs(line.pic));
                    pictures.add(picture);
                }
            }
            item.add("goods_list", pictures);
            data.add(item);
        }
        JsonObject info = new JsonObject();
        info.addProperty("pay_time", paidTimes.containsKey(order.orderno) ? HostState.formatTime(paidTimes.get(order.orderno)) : "");
        JsonObject reply = listReply(data);
        reply.add("info", info);
        return reply;
    }

    /** A parcel's tracking steps, the latest first, by its number and its company's name or code. */
    private JsonObject trackingSteps(HostServer.Req req) {
        for (List<Parcel> list : parcels.values()) {
            for (Parcel parcel : list) {
                if (parcel.number.equals(req.get("express_number")) && (parcel.company.equals(req.get("express_company_name"))
                        || companyCode(parcel.company).equals(req.get("express_company_code")))) {
                    JsonArray data = new JsonArray();
                    for (int i = parcel.steps.size() - 1; i >= 0; i--) {
                        JsonObject step = new JsonObject();
                        step.addProperty("context", parcel.steps.get(i));
                        step.addProperty("ftime", HostState.formatTime(parcel.time + i * HOUR));
                        data.add(step);
                    }
                    return listReply(data);
                }
            }
        }
        return error(0, "没有查到物流信息", "no such parcel");
    }

    private String companyCode(String name) {
        for (JsonElement company : array("express_companies")) {
            if (company.getAsJsonObject().get("name").getAsString().equals(name)) {
                return company.getAsJsonObject().get("code").getAsString();
            }
        }
        return "";
    }

    // ---- after-sales

    /** The line's application that is not cancelled, or null. */
    private AfterSale openAfterSale(String orderno, String specId) {
        AfterSale found = null;
        for (AfterSale afterSale : afterSales.values()) {
            if (afterSale.orderno.equals(orderno) && afterSale.specId.equals(specId) && afterSale.status == 1) {
                found = afterSale;
            }
        }
        return found;
    }

    /** A refund of a paid order, or a return, exchange or repair of a shipped one, for one goods line. */
    private JsonObject apply(HostServer.Req req, int type) {
        ShopArea.Order order = order(req);
        ShopArea.OrderLine line = null;
        for (int i = 0; order != null && i < order.lines.size(); i++) {
            line = order.lines.get(i).spec_id.equals(req.get("spec_id")) ? order.lines.get(i) : line;
        }
        if (line == null) {
            return error(0, "订单商品不存在", "no such goods in the order");
        }
        if (req.get("reason").isEmpty()) {
            return error(0, "请选择原因", "no reason given");
        }
        if (type == 1 ? textStatus(order) < 1 || textStatus(order) > 2 : textStatus(order) != 2) {
            return error(0, type == 1 ? "订单未支付" : "订单未发货", type == 1 ? "order not paid" : "order not shipped");
        }
        int number = req.getInt("goods_number", 1);
        if (number < 1 || number > line.number) {
            return error(0, "数量不正确", "wrong number of goods");
        }
        if (openAfterSale(order.orderno, line.spec_id) != null) {
            return error(0, "该商品已在售后中", "an application for these goods is open");
        }
        AfterSale afterSale = new AfterSale();
        afterSale.number = "S" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(System.currentTimeMillis())
                + String.format(Locale.US, "%04d", nextNumber++);
        afterSale.orderno = order.orderno;
        afterSale.specId = line.spec_id;
        afterSale.type = type;
        afterSale.reason = req.get("reason");
        afterSale.message = req.get("message");
        afterSale.goodsNumber = number;
        afterSale.exchangeSpecId = req.get("exchange_spec_id");
        afterSale.time = System.currentTimeMillis();
        afterSales.put(afterSale.number, afterSale);
        JsonObject info = new JsonObject();
        info.addProperty("aftermarket_orderno", afterSale.number);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** The user's application, or null. */
    private AfterSale afterSale(HostServer.Req req) {
        AfterSale afterSale = afterSales.get(req.get("aftermarket_orderno"));
        return afterSale != null && state.orders.get(afterSale.orderno).userid.equals(req.user.userid) ? afterSale : null;
    }

    private JsonObject afterSaleInfo(HostServer.Req req) {
        AfterSale afterSale = afterSale(req);
        if (afterSale == null) {
            return error(0, "售后单不存在", "no such application");
        }
        ShopArea.OrderLine line = null;
        for (ShopArea.OrderLine each : state.orders.get(afterSale.orderno).lines) {
            line = each.spec_id.equals(afterSale.specId) ? each : line;
        }
        JsonObject info = new JsonObject();
        info.addProperty("aftermarket_orderno", afterSale.number);
        info.addProperty("type", afterSale.type);
        info.addProperty("goods_name", line.title);
        info.addProperty("spec_name", line.spec_name);
        info.addProperty("spec_pic", req.abs(line.pic));
        info.addProperty("sell_price", line.sell_price);
        info.addProperty("member_price", line.member_price);
        info.addProperty("reason", afterSale.reason);
        info.addProperty("create_time", HostState.formatTime(afterSale.time));
        info.addProperty("number", afterSale.goodsNumber);
        info.addProperty("status", afterSale.status);
        info.addProperty("examine_status", afterSale.examine);
        info.addProperty("speed_status", afterSale.speed);
        info.addProperty("express_company_name", afterSale.expressCompany);
        info.addProperty("express_company_code", companyCode(afterSale.expressCompany));
        info.addProperty("express_number", afterSale.expressNumber);
        info.add("repair_project", new JsonArray());
        info.addProperty("repair_price", 0);
        info.addProperty("repair_message", afterSale.message);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** An application not yet done, whose goods are not yet sent back, is cancelled. */
    private JsonObject cancelAfterSale(HostServer.Req req) {
        AfterSale afterSale = afterSale(req);
        if (afterSale == null || afterSale.status != 1 || afterSale.speed > 1) {
            return error(0, "售后单不能取消", "the application can't be cancelled");
        }
        afterSale.status = 0;
        return ok();
    }

    /** The parcel the user sends the goods back in, once the application is approved. */
    private JsonObject afterSaleParcel(HostServer.Req req) {
        AfterSale afterSale = afterSale(req);
        if (afterSale == null || afterSale.status != 1 || afterSale.examine != 1 || afterSale.speed != 1) {
            return error(0, "售后单不需要寄回商品", "no goods to send back for this application");
        }
        if (req.get("express_company").isEmpty() || req.get("express_number").isEmpty()) {
            return error(0, "请填写快递公司和单号", "no parcel company or number");
        }
        afterSale.expressCompany = req.get("express_company");
        afterSale.expressNumber = req.get("express_number");
        afterSale.speed = 2;
        return ok();
    }

    /** The repaired device is sent back to the user: the repair is done. */
    private JsonObject returnDevice(HostServer.Req req) {
        AfterSale afterSale = afterSale(req);
        if (afterSale == null || afterSale.type != 4 || afterSale.status != 1 || afterSale.speed < 2) {
            return error(0, "维修单不能寄回", "the device of this application can't be sent back");
        }
        afterSale.speed = 6;
        return ok();
    }

    /** A token and key for the photo cloud (Qiniu), which can't be had here. */
    private JsonObject uploadToken(HostServer.Req req) {
        JsonObject info = new JsonObject();
        info.addProperty("token", state.randomHex(16));
        info.addProperty("key", "aftermarket/" + req.user.userid + "/" + state.randomHex(8) + ".jpg");
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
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
        // Paid as the shop's orders are: the payment types find it among them.
        ShopArea.Order payment = new ShopArea.Order();
        payment.orderno = order.orderno;
        payment.userid = order.userid;
        payment.goods_price = order.price;
        payment.pay_price = order.price;
        payment.create_time = System.currentTimeMillis();
        state.orders.put(payment.orderno, payment);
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

    // ---- the back office and the payment service, for tests and runs

    /** The payment service's notice: this order, or membership order, is paid. */
    public void paid(String orderno) {
        synchronized (state) {
            ShopArea.Order order = state.orders.get(orderno);
            if (order == null || !"unpaid".equals(order.state)) {
                return;
            }
            order.state = "paid";
            paidTimes.put(orderno, System.currentTimeMillis());
            MemberOrder memberOrder = memberOrders.get(orderno);
            if (memberOrder != null) {
                addTier(memberOrder.userid, 1, System.currentTimeMillis(), 365);
            }
        }
    }

    /**
     * Ships a paid order's goods not yet shipped (or, all shipped, its last; for a special order, its next stage) in a
     * parcel with these tracking steps.
     */
    public void ship(String orderno, String company, String number, String... steps) {
        synchronized (state) {
            ShopArea.Order order = state.orders.get(orderno);
            if (order == null || order.lines.isEmpty() || textStatus(order) < 1 || textStatus(order) > 2) {
                throw new IllegalStateException("order " + orderno + " is not a paid order of goods");
            }
            List<Parcel> list = parcels.computeIfAbsent(orderno, k -> new ArrayList<>());
            Parcel parcel = new Parcel();
            parcel.id = String.valueOf(nextNumber++);
            parcel.company = company;
            parcel.number = number;
            parcel.time = System.currentTimeMillis() - steps.length * HOUR;
            parcel.steps.addAll(java.util.Arrays.asList(steps));
            for (ShopArea.OrderLine line : order.lines) {
                boolean shipped = false;
                for (Parcel other : list) {
                    shipped |= other.specIds.contains(line.spec_id);
                }
                if (!shipped) {
                    parcel.specIds.add(line.spec_id);
                }
            }
            if (parcel.specIds.isEmpty()) {
                parcel.specIds.add(order.lines.get(order.lines.size() - 1).spec_id);
            }
            list.add(parcel);
            order.state = "shipped";
        }
    }

    /** Approves the open application for this order's goods: a refund is paid back, other goods are to be sent back. */
    public String approve(String orderno, String specId) {
        synchronized (state) {
            AfterSale afterSale = openAfterSale(orderno, specId);
            afterSale.examine = 1;
            afterSale.speed = afterSale.type == 1 ? 6 : 1;
            return afterSale.number;
        }
    }

    /** An after-sales application as the shop sees it: type, status, examine, speed, return parcel. */
    public String afterSale(String number) {
        synchronized (state) {
            AfterSale a = afterSales.get(number);
            return a.type + " " + a.status + " " + a.examine + " " + a.speed + " " + a.expressCompany + " " + a.expressNumber;
        }
    }

    /** The after-sales applications made, oldest first. */
    public List<String> afterSaleNumbers() {
        synchronized (state) {
            return new ArrayList<>(afterSales.keySet());
        }
    }

    /** An order's state (unpaid, paid, shipped, refunded) and address as the shop holds them. */
    public String order(String orderno) {
        synchronized (state) {
            ShopArea.Order order = state.orders.get(orderno);
            return order.state + " " + order.address.name + " " + order.address.address;
        }
    }

    /** An order's payment: its state (unpaid, paid, ...) and the way of payment last started ("" before). */
    public String payment(String orderno) {
        synchronized (state) {
            ShopArea.Order order = state.orders.get(orderno);
            return order.state + " " + order.pay_type;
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

    private static final long HOUR = 60 * 60 * 1000;

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
    }
}
