// Stand-in backend (the real one can't be had): the shop's types of buying: goods, cart, checkout, payment, addresses.
// Goods, comments, regions, delivery and points rules and the first addresses come from seed.json's "shop_area";
// carts, addresses and orders are kept per user, so a later read shows what a request wrote. Payment is only
// started: no type here makes an order paid.
package com.misalin.teabuddy.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ShopArea extends HostArea {

    static class Goods {
        String goods_id;
        String name;
        String spec_name = "";
        String pic = "";
        String content = "";
        int sales;
        int is_huabei;
        int type;
        List<String> images = new ArrayList<>();
        List<Spec> specs = new ArrayList<>();
    }

    static class Spec {
        String id;
        String name;
        String big_pic = "";
        float sell_price;
        float member_price;
        int stock;
        transient Goods goods;
    }

    static class Comment {
        String goods_id;
        String nickname = "";
        String headimgurl = "";
        String content = "";
        int grade;
        int days_ago;
        List<String> images = new ArrayList<>();
    }

    static class Region {
        String id;
        String parent;
        String name;
    }

    static class Address {
        String id;
        String userid;
        String name;
        String mobile;
        String province_id = "";
        String city_id = "";
        String district_id = "";
        String address = "";
        String tag = "";
        int is_default;
    }

    static class CartItem {
        String spec_id;
        int number;
    }

    /** One goods line of an order: the spec bought, how many, and the unit price charged. */
    static class OrderLine {
        String goods_id;
        String spec_id;
        String title;
        String spec_name;
        String pic;
        int number;
        float sell_price;
        float member_price;
        /** the unit price charged: member_price when the order uses the member price, else sell_price */
        float price;
    }

    /**
     * An order made at checkout (create_order_buy_now, create_order_cart), kept in {@code state.orders} by orderno.
     * Amounts are yuan: goods_price = the lines' price x number; pay_price = goods_price + deliver_price -
     * coupon_price - integral_price (not below 0). coupon_ids are the user's received coupons (ReceivedCoupon.id)
     * it used, now use_status 1; use_integral the points taken from the user. The address is a copy as at
     * checkout. state is "unpaid" until paid, which nothing here does (payment stand-ins answer unpaid); pay_type
     * is the way of payment last started ("wechat", "alipay"), "" before.
     */
    static class Order {
        String orderno;
        String userid;
        List<OrderLine> lines = new ArrayList<>();
        Address address;
        float goods_price;
        int deliver_price;
        float coupon_price;
        List<String> coupon_ids = new ArrayList<>();
        int use_integral;
        int integral_price;
        float pay_price;
        boolean is_use_member;
        String state = "unpaid";
        String pay_type = "";
        long create_time;
    }

    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Spec> specs = new HashMap<>();
    private final List<Comment> comments;
    private final List<Region> regions;
    /** coupon id to the goods ids it applies to (coupons of use_type 2) */
    private final Map<String, List<String>> couponGoods;
    private final JsonObject delivery;
    private final JsonObject integral;
    private final List<Address> addresses;
    /** userid to its cart */
    private final Map<String, List<CartItem>> carts = new HashMap<>();
    private int nextAddressId = 1;
    private int nextOrder = 1;

    ShopArea(HostState state) {
        super(state);
        JsonObject seed = section("shop_area");
        Gson gson = new Gson();
        for (Goods item : gson.fromJson(seed.get("goods"), Goods[].class)) {
            goods.put(item.goods_id, item);
            for (Spec spec : item.specs) {
                spec.goods = item;
                specs.put(spec.id, spec);
            }
        }
        comments = gson.fromJson(seed.get("comments"), new TypeToken<List<Comment>>() {}.getType());
        regions = gson.fromJson(seed.get("regions"), new TypeToken<List<Region>>() {}.getType());
        couponGoods = gson.fromJson(seed.get("coupon_goods"), new TypeToken<Map<String, List<String>>>() {}.getType());
        delivery = seed.getAsJsonObject("delivery");
        integral = seed.getAsJsonObject("integral");
        addresses = gson.fromJson(seed.get("addresses"), new TypeToken<List<Address>>() {}.getType());
        for (Address address : addresses) {
            nextAddressId = Math.max(nextAddressId, Integer.parseInt(address.id) + 1);
        }
    }

    @Override
    JsonObject shop(String type, HostServer.Req req) {
        switch (type) {
            case "get_goods_info": return goodsInfo(req);
            case "get_goods_list": return goodsList(req);
            case "get_goods_coupon_list": return goodsCoupons(req);
            case "get_comment_list": return commentList(req);
            case "add_cart": return addCart(req);
            case "get_cart_list": return cartList(req);
            case "update_cart_number": return updateCartNumber(req);
            case "update_cart_spec": return updateCartSpec(req);
            case "del_cart": return deleteCart(req);
            case "get_cart_can_use_coupon": return cartCoupons(req);
            case "get_goods_can_use_coupon": return buyNowCoupons(req);
            case "get_can_use_integral": return usableIntegral(req);
            case "get_deliver_price_buy_now": return deliverPrice(req, buyNowLines(req));
            case "get_deliver_price_cart": return deliverPrice(req, lines(req.get("data")));
            case "create_order_buy_now": return createOrder(req, buyNowLines(req), ids(req.get("coupons"), "id"));
            case "create_order_cart": return createOrder(req, lines(req.get("spec_data")), ids(req.get("coupons"), "coupon_list_id"));
            case "get_wechat_info": return wechatInfo(req);
            case "get_alipay_info": return alipayInfo(req);
            case "get_order_status": return orderStatus(req);
            case "get_default_address": return defaultAddress(req);
            case "get_address_list": return addressList(req);
            case "get_address_info": return addressInfo(req);
            case "add_address": return saveAddress(req, null);
            case "update_address": return updateAddress(req);
            case "del_address": return deleteAddress(req);
            case "get_region_list": return regionList(req);
            default: return null;
        }
    }

    // ---- goods

    private JsonObject goodsInfo(HostServer.Req req) {
        Goods item = goods.get(req.get("goods_id"));
        if (item == null) {
            return error(0, "商品不存在", "no such goods");
        }
        JsonObject info = new JsonObject();
        info.addProperty("goods_id", item.goods_id);
        info.addProperty("subtitle", item.name);
        info.addProperty("spec_name", item.spec_name);
        info.addProperty("content", item.content);
        info.addProperty("sell_price", lowest(item).sell_price);
        info.addProperty("member_price", lowest(item).member_price);
        info.addProperty("sales", item.sales);
        info.addProperty("status", 1);
        info.addProperty("comment_count", commentsOf(item.goods_id).size());
        info.addProperty("is_huabei", item.is_huabei);
        info.addProperty("type", item.type);
        JsonArray images = new JsonArray();
        for (String image : item.images) {
            JsonObject url = new JsonObject();
            url.addProperty("url", req.abs(image));
            images.add(url);
        }
        JsonArray specList = new JsonArray();
        for (Spec spec : item.specs) {
            JsonObject json = new Gson().toJsonTree(spec).getAsJsonObject();
            json.addProperty("big_pic", req.abs(spec.big_pic));
            specList.add(json);
        }
        JsonObject reply = ok();
        reply.add("goods_info", info);
        reply.add("images", images);
        reply.add("specs", specList);
        return reply;
    }

    /** The goods whose names hold every word of keyword, or those coupon_id applies to; 20 a page. */
    private JsonObject goodsList(HostServer.Req req) {
        String[] words = req.get("keyword").trim().toLowerCase(Locale.ROOT).split("\\s+");
        String couponId = req.get("coupon_id");
        HostState.Coupon coupon = state.coupons.get(couponId);
        List<Goods> found = new ArrayList<>();
        for (Goods item : goods.values()) {
            boolean matches = couponId.isEmpty() || (coupon != null && applies(coupon, item.goods_id));
            for (String word : words) {
                matches &= item.name.toLowerCase(Locale.ROOT).contains(word);
            }
            if (matches) {
                found.add(item);
            }
        }
        int page = Math.max(1, req.getInt("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * 20; i < found.size() && i < page * 20; i++) {
            Goods item = found.get(i);
            JsonObject json = new JsonObject();
            json.addProperty("goods_id", item.goods_id);
            json.addProperty("name", item.name);
            json.addProperty("pic", req.abs(item.pic));
            json.addProperty("sell_price", lowest(item).sell_price);
            json.addProperty("member_price", lowest(item).member_price);
            data.add(json);
        }
        return listReply(data);
    }

    /** The coupons that apply to a goods; is_can_use 1 when the user holds one of them unused. */
    private JsonObject goodsCoupons(HostServer.Req req) {
        JsonArray data = new JsonArray();
        for (HostState.Coupon coupon : state.coupons.values()) {
            if (!applies(coupon, req.get("goods_id"))) {
                continue;
            }
            JsonObject json = new Gson().toJsonTree(coupon).getAsJsonObject();
            json.addProperty("is_can_use", usable(req.user, coupon.id) == null ? 0 : 1);
            data.add(json);
        }
        return listReply(data);
    }

    /** A goods' comments, the newest first, limit a page. */
    private JsonObject commentList(HostServer.Req req) {
        List<Comment> list = commentsOf(req.get("goods_id"));
        int limit = Math.max(1, req.getInt("limit", 20));
        int page = Math.max(1, req.getInt("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < list.size() && i < page * limit; i++) {
            Comment comment = list.get(i);
            JsonObject json = new JsonObject();
            json.addProperty("content", comment.content);
            json.addProperty("create_date", HostState.formatTime(System.currentTimeMillis() - comment.days_ago * HostState.DAY));
            json.addProperty("nickname", comment.nickname);
            json.addProperty("headimgurl", req.abs(comment.headimgurl));
            json.addProperty("grade", comment.grade);
            JsonArray images = new JsonArray();
            for (String image : comment.images) {
                JsonObject url = new JsonObject();
                url.addProperty("url", req.abs(image));
                images.add(url);
            }
            json.add("image_list", images);
            data.add(json);
        }
        return listReply(data);
    }

    private List<Comment> commentsOf(String goodsId) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.goods_id.equals(goodsId)) {
                list.add(comment);
            }
        }
        list.sort((a, b) -> Integer.compare(a.days_ago, b.days_ago));
        return list;
    }

    private static Spec lowest(Goods item) {
        Spec low = item.specs.get(0);
        for (Spec spec : item.specs) {
            if (spec.sell_price < low.sell_price) {
                low = spec;
            }
        }
        return low;
    }

    // ---- cart

    private List<CartItem> cart(HostState.User user) {
        return carts.computeIfAbsent(user.userid, id -> new ArrayList<>());
    }

    private CartItem cartItem(HostState.User user, String specId) {
        for (CartItem item : cart(user)) {
            if (item.spec_id.equals(specId)) {
                return item;
            }
        }
        return null;
    }

    /** Adds number of a spec; a spec already in the cart gets more. */
    private JsonObject addCart(HostServer.Req req) {
        Spec spec = specs.get(req.get("spec_id"));
        int number = req.getInt("number", 0);
        if (spec == null || number < 1) {
            return error(0, "商品不存在", "no such goods");
        }
        CartItem item = cartItem(req.user, spec.id);
        int total = number + (item == null ? 0 : item.number);
        if (total > spec.stock) {
            return error(0, "库存不足", "not enough in stock");
        }
        if (item == null) {
            item = new CartItem();
            item.spec_id = spec.id;
            cart(req.user).add(item);
        }
        item.number = total;
        return ok();
    }

    private JsonObject cartList(HostServer.Req req) {
        JsonArray data = new JsonArray();
        for (CartItem item : cart(req.user)) {
            Spec spec = specs.get(item.spec_id);
            JsonObject json = new JsonObject();
            json.addProperty("goods_id", spec.goods.goods_id);
            json.addProperty("goods_name", spec.goods.name);
            json.addProperty("goods_image", req.abs(spec.big_pic));
            json.addProperty("spec_id", spec.id);
            json.addProperty("spec_name", spec.name);
            json.addProperty("sell_price", spec.sell_price);
            json.addProperty("member_price", spec.member_price);
            json.addProperty("number", item.number);
            json.addProperty("max_number", spec.stock);
            json.addProperty("status", 1);
            data.add(json);
        }
        return listReply(data);
    }

    private JsonObject updateCartNumber(HostServer.Req req) {
        CartItem item = cartItem(req.user, req.get("spec_id"));
        int number = req.getInt("number", 0);
        if (item == null || number < 1) {
            return error(0, "购物车中没有该商品", "not in the cart");
        }
        Spec spec = specs.get(item.spec_id);
        if (number > spec.stock) {
            return error(0, "库存不足", "not enough in stock");
        }
        item.number = number;
        JsonObject info = new JsonObject();
        info.addProperty("number", number);
        info.addProperty("max_number", spec.stock);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** Moves a cart line to another spec of the same goods; onto a spec already there, the numbers add up. */
    private JsonObject updateCartSpec(HostServer.Req req) {
        CartItem from = cartItem(req.user, req.get("from_spec_id"));
        Spec to = specs.get(req.get("to_spec_id"));
        if (from == null || to == null || specs.get(from.spec_id).goods != to.goods) {
            return error(0, "规格不存在", "no such spec");
        }
        CartItem there = cartItem(req.user, to.id);
        if (there != null && there != from) {
            there.number = Math.min(to.stock, there.number + from.number);
            cart(req.user).remove(from);
        } else {
            from.spec_id = to.id;
            from.number = Math.min(to.stock, from.number);
        }
        return ok();
    }

    private JsonObject deleteCart(HostServer.Req req) {
        List<String> ids = Arrays.asList(req.get("spec_ids").split(","));
        cart(req.user).removeIf(item -> ids.contains(item.spec_id));
        return ok();
    }

    // ---- coupons and points at checkout

    private boolean applies(HostState.Coupon coupon, String goodsId) {
        if (coupon.use_type == 1) {
            return true;
        }
        List<String> list = couponGoods.get(coupon.id);
        return list != null && list.contains(goodsId);
    }

    /** The user's received coupon of this coupon, unused and still valid, or null. */
    private HostState.ReceivedCoupon usable(HostState.User user, String couponId) {
        HostState.Coupon coupon = state.coupons.get(couponId);
        for (HostState.ReceivedCoupon received : user.coupons) {
            if (received.coupon_id.equals(couponId) && received.use_status == 0 && coupon != null
                    && received.time + coupon.valid_days * HostState.DAY > System.currentTimeMillis()) {
                return received;
            }
        }
        return null;
    }

    /** The amount of the lines a coupon applies to. */
    private float appliedAmount(HostState.Coupon coupon, List<OrderLine> lines) {
        float amount = 0;
        for (OrderLine line : lines) {
            if (applies(coupon, line.goods_id)) {
                amount += line.price * line.number;
            }
        }
        return amount;
    }

    /** The user's unused coupons whose threshold the lines reach. */
    private List<HostState.ReceivedCoupon> usableCoupons(HostState.User user, List<OrderLine> lines) {
        List<HostState.ReceivedCoupon> list = new ArrayList<>();
        for (HostState.ReceivedCoupon received : user.coupons) {
            HostState.Coupon coupon = state.coupons.get(received.coupon_id);
            if (usable(user, received.coupon_id) == received && appliedAmount(coupon, lines) >= coupon.full_money
                    && appliedAmount(coupon, lines) > 0) {
                list.add(received);
            }
        }
        return list;
    }

    private JsonObject cartCoupons(HostServer.Req req) {
        List<OrderLine> lines = lines(req.get("goods"));
        if (lines == null) {
            return error(0, "商品不存在", "no such goods");
        }
        JsonArray data = new JsonArray();
        for (HostState.ReceivedCoupon received : usableCoupons(req.user, lines)) {
            HostState.Coupon coupon = state.coupons.get(received.coupon_id);
            JsonObject json = couponJson(coupon);
            json.addProperty("coupon_list_id", received.id);
            json.addProperty("use_type", coupon.use_type);
            JsonArray goodsData = new JsonArray();
            for (OrderLine line : lines) {
                if (coupon.use_type != 1 && applies(coupon, line.goods_id)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("goods_id", line.goods_id);
                    item.addProperty("name", line.title);
                    goodsData.add(item);
                }
            }
            json.add("goods_data", goodsData);
            json.addProperty("is_check", 0);
            data.add(json);
        }
        return listReply(data);
    }

    /** The usable coupons of a buy-now; the one taking off most is checked. */
    private JsonObject buyNowCoupons(HostServer.Req req) {
        List<OrderLine> lines = buyNowLines(req);
        if (lines == null) {
            return error(0, "商品不存在", "no such goods");
        }
        List<HostState.ReceivedCoupon> list = usableCoupons(req.user, lines);
        HostState.ReceivedCoupon best = null;
        for (HostState.ReceivedCoupon received : list) {
            if (best == null || state.coupons.get(received.coupon_id).reduce_money > state.coupons.get(best.coupon_id).reduce_money) {
                best = received;
            }
        }
        JsonArray data = new JsonArray();
        for (HostState.ReceivedCoupon received : list) {
            JsonObject json = couponJson(state.coupons.get(received.coupon_id));
            json.addProperty("id", received.id);
            json.addProperty("is_check", received == best ? 1 : 0);
            data.add(json);
        }
        JsonObject info = new JsonObject();
        info.addProperty("is_use_member", 1);
        JsonObject reply = listReply(data);
        reply.add("info", info);
        return reply;
    }

    private static JsonObject couponJson(HostState.Coupon coupon) {
        JsonObject json = new JsonObject();
        json.addProperty("coupon_id", coupon.id);
        json.addProperty("title", coupon.title);
        json.addProperty("full_money", coupon.full_money);
        json.addProperty("reduce_money", coupon.reduce_money);
        json.addProperty("is_superposition", coupon.is_superposition);
        json.addProperty("is_allow_discount", 1);
        return json;
    }

    /** The most points the lines may use: the user's points, at most max_share of the goods amount. */
    private int integralCap(HostState.User user, List<OrderLine> lines) {
        float amount = 0;
        for (OrderLine line : lines) {
            amount += line.price * line.number;
        }
        int cap = (int) (amount * integral.get("max_share").getAsFloat() * integral.get("integral_rate").getAsInt());
        return Math.min(user.integral, cap);
    }

    private JsonObject usableIntegral(HostServer.Req req) {
        List<OrderLine> lines = lines(req.get("data"));
        if (lines == null) {
            return error(0, "商品不存在", "no such goods");
        }
        JsonObject info = new JsonObject();
        info.addProperty("integral", integralCap(req.user, lines));
        info.addProperty("min_unit", integral.get("min_unit").getAsInt());
        info.addProperty("integral_rate", integral.get("integral_rate").getAsInt());
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    // ---- delivery and orders

    /** The lines of a buy-now (spec_id, number), or null when the spec is unknown. */
    private List<OrderLine> buyNowLines(HostServer.Req req) {
        JsonArray array = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("spec_id", req.get("spec_id"));
        item.addProperty("number", req.get("number"));
        array.add(item);
        return lines(array.toString(), "1".equals(req.get("is_use_member")));
    }

    private List<OrderLine> lines(String json) {
        return lines(json, false);
    }

    /** Lines from a JSON array of {spec_id, number[, is_use_member]}, or null when one is not valid. */
    private List<OrderLine> lines(String json, boolean member) {
        List<OrderLine> lines = new ArrayList<>();
        try {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                Spec spec = specs.get(item.get("spec_id").getAsString());
                int number = item.get("number").getAsInt();
                if (spec == null || number < 1) {
                    return null;
                }
                OrderLine line = new OrderLine();
                line.goods_id = spec.goods.goods_id;
                line.spec_id = spec.id;
                line.title = spec.goods.name;
                line.spec_name = spec.name;
                line.pic = spec.big_pic;
                line.number = number;
                line.sell_price = spec.sell_price;
                line.member_price = spec.member_price;
                boolean useMember = member || (item.has("is_use_member") && "1".equals(item.get("is_use_member").getAsString()));
                line.price = useMember ? spec.member_price : spec.sell_price;
                lines.add(line);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return lines.isEmpty() ? null : lines;
    }

    /** The province's price for the first item and each further one; free from a goods amount. */
    private int deliverPrice(Address address, List<OrderLine> lines) {
        float amount = 0;
        int count = 0;
        for (OrderLine line : lines) {
            amount += line.price * line.number;
            count += line.number;
        }
        if (amount >= delivery.get("free_from").getAsFloat()) {
            return 0;
        }
        JsonObject rule = delivery.getAsJsonObject("provinces").getAsJsonObject(address.province_id);
        if (rule == null) {
            rule = delivery;
        }
        return rule.get("first").getAsInt() + rule.get("extra").getAsInt() * (count - 1);
    }

    private JsonObject deliverPrice(HostServer.Req req, List<OrderLine> lines) {
        Address address = address(req.user, req.get("address_id"));
        if (address == null || lines == null) {
            return error(0, address == null ? "收货地址不存在" : "商品不存在", address == null ? "no such address" : "no such goods");
        }
        JsonObject info = new JsonObject();
        info.addProperty("deliver_price", deliverPrice(address, lines));
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    private static List<String> ids(String json, String key) {
        List<String> ids = new ArrayList<>();
        if (!json.isEmpty()) {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                ids.add(element.getAsJsonObject().get(key).getAsString());
            }
        }
        return ids;
    }

    /**
     * Prices the lines for the address with the coupons (received ids) and use_integral points, all checked
     * here; the coupons are used and the points taken; a cart order's specs leave the cart. The order is unpaid.
     */
    private JsonObject createOrder(HostServer.Req req, List<OrderLine> lines, List<String> couponIds) {
        Address address = address(req.user, req.get("address_id"));
        if (address == null) {
            return error(0, "请选择收货地址", "choose an address");
        }
        if (lines == null) {
            return error(0, "商品不存在", "no such goods");
        }
        for (OrderLine line : lines) {
            if (line.number > specs.get(line.spec_id).stock) {
                return error(0, "库存不足", "not enough in stock");
            }
        }
        List<HostState.ReceivedCoupon> usable = usableCoupons(req.user, lines);
        Order order = new Order();
        int single = 0;
        for (String id : couponIds) {
            HostState.ReceivedCoupon received = null;
            for (HostState.ReceivedCoupon r : usable) {
                received = r.id.equals(id) ? r : received;
            }
            if (received == null || order.coupon_ids.contains(id)) {
                return error(0, "优惠券不可用", "coupon not usable");
            }
            HostState.Coupon coupon = state.coupons.get(received.coupon_id);
            single += coupon.is_superposition == 1 ? 0 : 1;
            order.coupon_ids.add(id);
            order.coupon_price += coupon.reduce_money;
        }
        int points = req.getInt("use_integral", 0);
        int unit = integral.get("min_unit").getAsInt();
        if (single > 1 || points < 0 || points % unit != 0 || points > integralCap(req.user, lines)) {
            return error(0, single > 1 ? "优惠券不可叠加" : "积分不可用", single > 1 ? "coupons do not add up" : "points not usable");
        }
        order.orderno = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(System.currentTimeMillis())
                + String.format(Locale.US, "%04d", nextOrder++);
        order.userid = req.user.userid;
        order.lines = lines;
        order.address = new Gson().fromJson(new Gson().toJson(address), Address.class);
        order.is_use_member = lines.get(0).price != lines.get(0).sell_price;
        for (OrderLine line : lines) {
            order.goods_price += line.price * line.number;
        }
        order.deliver_price = deliverPrice(address, lines);
        order.use_integral = points;
        order.integral_price = points / integral.get("integral_rate").getAsInt();
        order.pay_price = Math.max(0, order.goods_price + order.deliver_price - order.coupon_price - order.integral_price);
        order.create_time = System.currentTimeMillis();
        for (HostState.ReceivedCoupon received : usable) {
            if (order.coupon_ids.contains(received.id)) {
                received.use_status = 1;
            }
        }
        req.user.integral -= points;
        if ("create_order_cart".equals(req.get("type"))) {
            for (OrderLine line : lines) {
                cart(req.user).removeIf(item -> item.spec_id.equals(line.spec_id));
            }
        }
        state.orders.put(order.orderno, order);
        JsonObject info = new JsonObject();
        info.addProperty("orderno", order.orderno);
        info.addProperty("pay_price", order.pay_price);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** The user's order to pay, or null when it is not theirs or not unpaid. */
    private Order unpaidOrder(HostServer.Req req) {
        Order order = state.orders.get(req.get("orderno"));
        return order != null && order.userid.equals(req.user.userid) && "unpaid".equals(order.state) ? order : null;
    }

    /** WeChat's pay parameters for the order; paying them is the payment stand-in's, which answers unpaid. */
    private JsonObject wechatInfo(HostServer.Req req) {
        Order order = unpaidOrder(req);
        if (order == null) {
            return error(0, "订单不存在或已支付", "no such unpaid order");
        }
        order.pay_type = "wechat";
        JsonObject info = new JsonObject();
        info.addProperty("appid", "wx-standin");
        info.addProperty("partnerid", "standin");
        info.addProperty("prepayid", "wx" + order.orderno);
        info.addProperty("noncestr", state.randomHex(8));
        info.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        info.addProperty("sign", HostState.md5(order.orderno + order.pay_price));
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** Alipay's signed order string; paying it is the payment stand-in's, which answers unpaid. */
    private JsonObject alipayInfo(HostServer.Req req) {
        Order order = unpaidOrder(req);
        if (order == null) {
            return error(0, "订单不存在或已支付", "no such unpaid order");
        }
        order.pay_type = "alipay";
        String content = String.format(Locale.US, "out_trade_no=%s&total_amount=%.2f", order.orderno, order.pay_price);
        JsonObject info = new JsonObject();
        info.addProperty("text", content + "&sign=" + HostState.md5(content));
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** order_status 1 paid, 0 unpaid. */
    private JsonObject orderStatus(HostServer.Req req) {
        Order order = state.orders.get(req.get("orderno"));
        if (order == null || !order.userid.equals(req.user.userid)) {
            return error(0, "订单不存在", "no such order");
        }
        boolean paid = !"unpaid".equals(order.state);
        JsonObject info = new JsonObject();
        info.addProperty("orderno", order.orderno);
        info.addProperty("order_status", paid ? 1 : 0);
        info.addProperty("pay_price", order.pay_price);
        JsonObject reply = ok();
        reply.addProperty("rmsg", paid ? "已支付" : "未支付");
        reply.addProperty("rmsg_en", paid ? "paid" : "not paid");
        reply.add("info", info);
        return reply;
    }

    // ---- addresses

    private Address address(HostState.User user, String id) {
        for (Address address : addresses) {
            if (address.userid.equals(user.userid) && address.id.equals(id)) {
                return address;
            }
        }
        return null;
    }

    /** The user's addresses, the default first. */
    private List<Address> addressesOf(HostState.User user) {
        List<Address> list = new ArrayList<>();
        for (Address address : addresses) {
            if (address.userid.equals(user.userid)) {
                list.add(address);
            }
        }
        list.sort((a, b) -> Integer.compare(b.is_default, a.is_default));
        return list;
    }

    private String regionName(String id) {
        for (Region region : regions) {
            if (region.id.equals(id)) {
                return region.name;
            }
        }
        return "";
    }

    private JsonObject addressJson(Address address) {
        JsonObject json = new Gson().toJsonTree(address).getAsJsonObject();
        json.remove("userid");
        json.addProperty("merger_name", regionName(address.province_id) + regionName(address.city_id) + regionName(address.district_id));
        return json;
    }

    private JsonObject defaultAddress(HostServer.Req req) {
        for (Address address : addressesOf(req.user)) {
            if (address.is_default == 1) {
                JsonObject reply = ok();
                reply.add("info", addressJson(address));
                return reply;
            }
        }
        return error(0, "没有默认收货地址", "no default address");
    }

    private JsonObject addressList(HostServer.Req req) {
        List<Address> list = addressesOf(req.user);
        int page = Math.max(1, req.getInt("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * 20; i < list.size() && i < page * 20; i++) {
            data.add(addressJson(list.get(i)));
        }
        return listReply(data);
    }

    private JsonObject addressInfo(HostServer.Req req) {
        Address address = address(req.user, req.get("id"));
        if (address == null) {
            return error(0, "收货地址不存在", "no such address");
        }
        JsonObject reply = ok();
        reply.add("info", addressJson(address));
        return reply;
    }

    /**
     * Writes the form onto the address (a new one when null): a name, a phone number and a province of the region
     * list are needed. The first address, and one saved as default, is the default; the others then are not.
     */
    private JsonObject saveAddress(HostServer.Req req, Address address) {
        if (req.get("name").trim().isEmpty() || !req.get("mobile").matches("\\d{11}")
                || regionName(req.get("province_id")).isEmpty() || req.get("address").trim().isEmpty()) {
            return error(0, "请填写收货人、手机号码、所在地区和详细地址", "name, phone number, region and address needed");
        }
        if (address == null) {
            address = new Address();
            address.id = String.valueOf(nextAddressId++);
            address.userid = req.user.userid;
            address.is_default = addressesOf(req.user).isEmpty() ? 1 : 0;
            addresses.add(address);
        }
        address.name = req.get("name").trim();
        address.mobile = req.get("mobile");
        address.province_id = req.get("province_id");
        address.city_id = req.get("city_id");
        address.district_id = req.get("district_id");
        address.address = req.get("address").trim();
        address.tag = req.get("tag");
        if (req.getInt("is_default", 0) == 1) {
            for (Address other : addressesOf(req.user)) {
                other.is_default = 0;
            }
            address.is_default = 1;
        } else if ("update_address".equals(req.get("type"))) {
            address.is_default = 0;
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", address.id);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    private JsonObject updateAddress(HostServer.Req req) {
        Address address = address(req.user, req.get("id"));
        return address == null ? error(0, "收货地址不存在", "no such address") : saveAddress(req, address);
    }

    private JsonObject deleteAddress(HostServer.Req req) {
        Address address = address(req.user, req.get("id"));
        if (address == null) {
            return error(0, "收货地址不存在", "no such address");
        }
        addresses.remove(address);
        return ok();
    }

    /** The regions under a parent region (1: the provinces). */
    private JsonObject regionList(HostServer.Req req) {
        JsonArray data = new JsonArray();
        for (Region region : regions) {
            if (region.parent.equals(req.get("id"))) {
                JsonObject json = new JsonObject();
                json.addProperty("id", region.id);
                json.addProperty("name", region.name);
                data.add(json);
            }
        }
        return listReply(data);
    }
}
