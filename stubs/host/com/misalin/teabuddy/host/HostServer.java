// Stand-in for the app's backend (can't be had): an HTTP server on the loopback address serving
// /appadmin/server2.php, server.php and shop.php by their "type" (and "step") parameter, with JSON replies in the
// form the app's callers parse, from the in-memory HostState; it also serves the pages (server.php?html=NAME, the
// articles) and the pictures the seed names. A login binds the PHPSESSID session to the user;
// "not logged in" is rcode 5, which makes the app log in again. It also plays the SMS service (codes go to the log).
package com.misalin.teabuddy.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each exchange is answered in a fixed order. A firmware image or kept file at the path goes out
 * first, then a page, both before any session check. Otherwise the form or multipart body is
 * merged into the query parameters. The PHPSESSID cookie names a session, or a new one is made and
 * set as a cookie. Dispatch then runs while holding the lock on the shared HostState: its own
 * server.php or shop.php switch first, then each area in list order. The public test helpers take
 * the same lock, and brewComments and orders rely on TeaArea being second in that list and
 * OrderArea last.
 */
public class HostServer {

    /** types served without a logged-in session */
    private static final Set<String> OPEN_TYPES = new HashSet<>(Arrays.asList(
            "get_server_ip", "version", "login", "login_send_ver_code", "getsupportcountrycode", "ad",
            "registrationIDsave"));

    private final HostState state;
    /** the types of each area of the app, asked in turn for a type served above by none */
    private final List<HostArea> areas;
    private HttpServer server;
    private RequestLineFront front;
    private ExecutorService executor;
    private String baseUrl;

    public HostServer() {
        this(HostState.fromSeed());
    }

    HostServer(HostState state) {
        this.state = state;
        areas = Arrays.asList(new DeviceArea(state), new TeaArea(state), new VoiceArea(state), new SocialArea(state),
                new MineArea(state), new ShopArea(state), new OrderArea(state));
        orders().areas = areas;
    }

    /** Starts on a free port; returns the base URL, e.g. for the system property teabuddy.server. */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "host-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        // The app reaches the server through the front, which takes JSON in GET parameters as the real backend does.
        front = new RequestLineFront(loopback, port, server.getAddress(), executor);
        baseUrl = "http://" + loopback.getHostAddress() + ":" + front.port();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                front.close();
            } catch (IOException e) {
                // already closed
            }
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The last SMS code sent to this phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.lastSmsCodes.get(phone);
        }
    }

    /** A user as the stand-in keeps it, for a test to read back; null when there is none. */
    public JsonObject user(String userid) {
        synchronized (state) {
            HostState.User user = state.users.get(userid);
            return user == null ? null : new Gson().toJsonTree(user).getAsJsonObject();
        }
    }

    /** Brews a user made days ago of a brewing method, as the brewer's log would have saved them. */
    public void addDrinks(String userid, String pfId, int daysAgo, int count) {
        synchronized (state) {
            HostState.Paofa method = state.paofa.get(pfId);
            for (int i = 0; i < count; i++) {
                HostState.Drink drink = new HostState.Drink();
                drink.pf_id = method.pf_id;
                drink.pf_name = method.pf_name;
                drink.cz_id = method.cz_id;
                drink.cz_name = method.cz_name;
                drink.time = System.currentTimeMillis() - daysAgo * HostState.DAY;
                state.users.get(userid).drinks.add(drink);
            }
        }
    }

    /** The after-brew comments (score, labels, message) the stand-in holds, by brew id, for a test to read back. */
    public JsonObject brewComments() {
        synchronized (state) {
            return ((TeaArea) areas.get(1)).brewComments();
        }
    }

    /** The shop's back office after buying (orders, payments, parcels, memberships), as tests and runs use it. */
    public OrderArea orders() {
        return (OrderArea) areas.get(areas.size() - 1);
    }

    /** Standalone: port from the first argument, else 8080 (MConfig's default address). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String base = new HostServer().start(port);
        System.out.println("Stand-in backend on " + base + "  (app: -Dteabuddy.server=" + base + ")");
    }

    // ---- HTTP

    /** One request: its parameters (query and form), session and user, and the base URL it came in on. */
    static class Req {
        Map<String, String> params;
        /** the files of a multipart form: part name to its file name and bytes */
        Map<String, Upload> files;
        String sid;
        HostState.User user;
        String base;

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Seed paths ("/appadmin/...") become addresses on this server. */
        String abs(String path) {
            return path != null && path.startsWith("/") ? base + path : path;
        }
    }

    /** A file part of a multipart form. */
    static class Upload {
        String fileName;
        byte[] bytes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] image;
            String page;
            synchronized (state) {
                image = state.firmwareImage(path);
                if (image == null) {
                    image = state.files.get(path);
                }
                // Pages come before the login check: the web views open them without the app's session.
                page = state.page(path, params.get("html"));
            }
            if (image != null) {
                System.out.println("[host] GET " + path + " -> " + image.length + " bytes");
                send(exchange, 200, "application/octet-stream", image);
                return;
            }
            if (page != null) {
                System.out.println("[host] GET " + path + " " + params + " -> page");
                send(exchange, 200, "text/html; charset=utf-8", page);
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, Upload> files = new LinkedHashMap<>();
            if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(contentType, readAll(exchange.getRequestBody()), params, files);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String endpoint = path.substring(path.lastIndexOf('/') + 1);

            Req req = new Req();
            req.params = params;
            req.files = files;
            req.base = "http://" + (host != null ? host : baseUrl.substring("http://".length()));
            String newSid = null;
            JsonObject reply;
            synchronized (state) {
                req.sid = cookie(exchange, "PHPSESSID");
                if (req.sid == null || !state.sessions.containsKey(req.sid)) {
                    req.sid = newSid = state.newSession();
                }
                req.user = state.sessionUser(req.sid);
                reply = dispatch(path, endpoint, req);
            }
            if (reply == null) {
                System.out.println("[host] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 404");
                send(exchange, 404, "text/plain; charset=utf-8", "not found");
                return;
            }
            System.out.println("[host] " + exchange.getRequestMethod() + " " + path + " " + params
                    + " -> rcode " + reply.get("rcode"));
            if (newSid != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + newSid + "; path=/");
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private JsonObject dispatch(String path, String endpoint, Req req) {
        if (!path.startsWith("/appadmin/")) {
            return null;
        }
        boolean shop = endpoint.equals("shop.php");
        if (!shop && !endpoint.equals("server.php") && !endpoint.equals("server2.php")) {
            return null;
        }
        String type = req.get("type");
        if (req.user == null && (shop || !OPEN_TYPES.contains(type))) {
            return error(5, "未登录", "not logged in");
        }
        JsonObject reply = shop ? shop(type, req) : server(type, req);
        for (int i = 0; reply == null && i < areas.size(); i++) {
            reply = shop ? areas.get(i).shop(type, req) : areas.get(i).server(type, req);
        }
        if (reply == null) {
            System.out.println("[host] type not served: " + endpoint + "?type=" + type);
            return error(0, "fail: 接口未实现 " + type, "fail: type not served " + type);
        }
        return reply;
    }

    // ---- server.php / server2.php

    private JsonObject server(String type, Req req) {
        switch (type) {
            case "get_server_ip": return getServerIp(req);
            case "version": return version(req);
            case "login": return login(req);
            case "login_send_ver_code": return sendLoginCode(req);
            case "getsupportcountrycode": return countryCodes();
            case "loginout": return logout(req);
            case "registrationIDsave": return registrationIdSave(req);
            case "getuserinfo": return userInfo(req);
            case "saveuser": return saveUser(req);
            case "status": return "person".equals(req.get("step")) ? personStatus(req) : null;
            case "friends_get_userinfo": return friendUserInfo(req);
            case "nickname_need_reset": return nicknameNeedReset(req);
            case "getdevicelist": return deviceList(req);
            case "get_device_list_status": return deviceListStatus(req);
            case "newbinding": return newBinding(req);
            case "getLastName": return lastName(req);
            case "kz2": return "getczname".equals(req.get("step")) ? teaOnDevice(req) : null;
            case "pfdetail": return paofaDetail(req);
            case "getrecommtea": return recommendedTeas(req);
            case "hc2": return "save".equals(req.get("step")) ? saveTea(req) : null;
            case "gj": return firmware(req);
            case "geturl": return url(req);
            case "ad": return ads(req);
            case "get_question": return questions(req);
            case "getnotreadcount": return unreadCount(req);
            case "getmsg": return messages(req);
            case "setmsg": return setMessageRead(req);
            case "setmsgs": return setAllMessagesRead(req);
            case "uploadfile": return uploadFile(req);
            default: return null;
        }
    }

    /** The address the app reached us on; the app makes http://URL/appadmin/server2.php of it. */
    private JsonObject getServerIp(Req req) {
        JsonObject reply = ok();
        reply.addProperty("url", req.base.substring("http://".length()));
        return reply;
    }

    private JsonObject version(Req req) {
        JsonObject reply = ok();
        reply.add("obj", state.seed.version.deepCopy());
        return reply;
    }

    /**
     * step=user: mobile and password (the md5 the app keeps); no step: mobile and passwd (the app's re-login);
     * step=code: mobile and ver_code, an SMS code, registering a new phone; step=quick: the carrier's one-key
     * login, which can't be had here.
     */
    private JsonObject login(Req req) {
        String step = req.get("step");
        String mobile = req.get("mobile");
        HostState.User user = state.userByMobile(mobile);
        boolean isNew = false;
        switch (step) {
            case "user":
            case "":
                String password = step.isEmpty() ? req.get("passwd") : req.get("password");
                if (user == null || !HostState.passwordMatches(user, password)) {
                    return error(0, "手机号或密码错误", "wrong phone number or password");
                }
                break;
            case "code":
                if (!state.checkSmsCode(mobile, req.get("ver_code"))) {
                    return error(0, "验证码错误", "wrong verification code");
                }
                if (user == null) {
                    user = state.register(mobile, req.get("country_code"));
                    isNew = true;
                }
                break;
            case "quick":
                return error(0, "一键登录不可用，请用验证码登录", "one-key login is not available, log in with a code");
            default:
                return null;
        }
        state.sessions.put(req.sid, user.userid);
        HostState.Device device = state.currentDevice(user);
        JsonObject info = new JsonObject();
        info.addProperty("userid", user.userid);
        info.addProperty("mobile", user.mobile);
        info.addProperty("country_code", user.country_code);
        info.addProperty("password", user.password);
        info.addProperty("nickname", user.nickname);
        info.addProperty("mac", device == null ? "" : device.mac);
        info.addProperty("deviceid", device == null ? "" : device.deviceid);
        info.addProperty("is_new", isNew ? 1 : 0);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** The SMS service: a new 6-digit code for the phone, printed in the log. */
    private JsonObject sendLoginCode(Req req) {
        String mobile = req.get("mobile");
        if (!mobile.matches("\\d{5,15}")) {
            return error(2, "手机号码不正确", "invalid phone number");
        }
        state.sendSmsCode(mobile);
        return ok();
    }

    private JsonObject countryCodes() {
        JsonObject reply = ok();
        reply.add("supportinfo", state.seed.country_codes.deepCopy());
        return reply;
    }

    private JsonObject logout(Req req) {
        state.sessions.put(req.sid, "");
        return ok();
    }

    /**
     * status 2 tells the app the account was last logged in on another phone (its time and model follow). The
     * login screens post it after a refused login too: then there is nobody to save it for.
     */
    private JsonObject registrationIdSave(Req req) {
        HostState.User user = req.user;
        String registrationID = req.get("registrationID");
        JsonObject reply = ok();
        if (user == null) {
            reply.addProperty("status", 1);
            return reply;
        }
        boolean otherPhone = !user.registrationID.isEmpty() && !user.registrationID.equals(registrationID);
        reply.addProperty("status", otherPhone ? 2 : 1);
        reply.addProperty("lasttime", user.lasttime);
        reply.addProperty("mobiletype", user.mobiletype);
        reply.addProperty("mobiledesc", user.mobiledesc);
        user.registrationID = registrationID;
        user.mobiletype = req.get("mobiletype");
        user.mobiledesc = req.get("mobiledesc");
        user.lasttime = HostState.formatTime(System.currentTimeMillis());
        return reply;
    }

    /** step=mobile looks the user up by phone (value); otherwise the session's user. */
    private JsonObject userInfo(Req req) {
        HostState.User user = "mobile".equals(req.get("step")) ? state.userByMobile(req.get("value")) : req.user;
        if (user == null) {
            return error(0, "用户不存在", "no such user");
        }
        JsonObject info = new JsonObject();
        info.addProperty("userid", user.userid);
        info.addProperty("mobile", user.mobile);
        info.addProperty("country_code", user.country_code);
        info.addProperty("nickname", user.nickname);
        info.addProperty("sex", user.sex);
        info.addProperty("birthday", user.birthday);
        info.addProperty("tea_age", user.tea_age);
        info.addProperty("province", user.province);
        info.addProperty("city", user.city);
        info.addProperty("area0_id", user.area0_id);
        info.addProperty("area1_id", user.area1_id);
        info.addProperty("area2_id", user.area2_id);
        info.addProperty("area3_id", user.area3_id);
        info.addProperty("headimgurl", req.abs(user.headimgurl));
        info.addProperty("allow_device", user.allow_device);
        info.addProperty("is_health_answer", user.is_health_answer);
        info.addProperty("star_type", user.star_type);
        info.addProperty("star_href", req.abs(user.star_href));
        info.addProperty("applet_id", user.applet_id);
        JsonObject reply = ok();
        reply.add("userinfo", info);
        reply.addProperty("aiuistatus", user.aiuistatus);
        return reply;
    }

    /** step names the field, the form carries its value (step=area: area0_id to area3_id). */
    private JsonObject saveUser(Req req) {
        HostState.User user = req.user;
        String step = req.get("step");
        String value = req.get(step);
        switch (step) {
            case "sex": user.sex = value; break;
            case "nickname": user.nickname = value; break;
            case "birthday": user.birthday = value; break;
            case "tea_age": user.tea_age = value; break;
            case "headimg": user.headimgurl = value; break;
            case "area":
                user.area0_id = req.get("area0_id");
                user.area1_id = req.get("area1_id");
                user.area2_id = req.get("area2_id");
                user.area3_id = req.get("area3_id");
                user.province = MineArea.areaName(state, user.area1_id);
                user.city = MineArea.areaName(state, user.area2_id);
                break;
            default:
                return null;
        }
        return ok();
    }

    /** The "mine" header: name, picture, grade and cup counts. */
    private JsonObject personStatus(Req req) {
        HostState.User user = req.user;
        int[] cups = state.cupCounts(user);
        JsonObject obj = new JsonObject();
        obj.addProperty("userid", user.userid);
        obj.addProperty("nickname", user.nickname);
        obj.addProperty("headimgurl", req.abs(user.headimgurl));
        obj.addProperty("art_grade", user.art_grade);
        obj.addProperty("birthday", user.birthday);
        obj.addProperty("tea_age", user.tea_age);
        obj.addProperty("area0_id", user.area0_id);
        obj.addProperty("area1_id", user.area1_id);
        obj.addProperty("today", cups[0]);
        obj.addProperty("week", cups[1]);
        obj.addProperty("month", cups[2]);
        obj.addProperty("totalcups_30", cups[3]);
        JsonObject reply = ok();
        reply.add("obj", obj);
        return reply;
    }

    private JsonObject friendUserInfo(Req req) {
        HostState.User user = state.users.get(req.get("userid"));
        if (user == null) {
            return error(0, "用户不存在", "no such user");
        }
        int[] cups = state.cupCounts(user);
        HostState.Drink last = state.lastDrink(user);
        HostState.Drink often = state.oftenDrink(user);
        JsonObject info = new JsonObject();
        info.addProperty("userid", user.userid);
        info.addProperty("nickname", user.nickname);
        info.addProperty("headimgurl", req.abs(user.headimgurl));
        info.addProperty("art_grade", user.art_grade);
        info.addProperty("introduce", user.introduce);
        info.addProperty("follow_number", String.valueOf(user.follow_number));
        info.addProperty("fans_number", String.valueOf(user.fans_number));
        info.addProperty("today_total", String.valueOf(cups[0]));
        info.addProperty("week_total", String.valueOf(cups[1]));
        info.addProperty("total", String.valueOf(cups[4]));
        drinkFields(info, last, often);
        boolean myself = user == req.user;
        info.addProperty("is_myself", myself ? 1 : 0);
        info.addProperty("is_allow_drink_log", myself ? 1 : 0);
        info.addProperty("to_me_is_allow_drink_log", myself ? 1 : 0);
        info.addProperty("is_push_drink_status", 1);
        info.addProperty("follow_status", 0);
        // follows, remark and permissions between the two users, as the social area keeps them
        for (HostArea area : areas) {
            if (area instanceof SocialArea) {
                ((SocialArea) area).userInfo(info, user, req.user);
            }
        }
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** A user without a nickname is asked to set one. */
    private JsonObject nicknameNeedReset(Req req) {
        JsonObject json = new JsonObject();
        json.addProperty("is_need", req.user.nickname.trim().isEmpty() ? 1 : 0);
        JsonObject reply = ok();
        reply.add("json", json);
        return reply;
    }

    private JsonObject deviceList(Req req) {
        List<HostState.Device> list = state.devicesOf(req.user);
        int start = Math.max(0, req.getInt("start", 0));
        int count = req.getInt("count", list.size());
        JsonArray devicelist = new JsonArray();
        for (int i = start; i < list.size() && i < start + count; i++) {
            HostState.Device device = list.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("deviceid", device.deviceid);
            item.addProperty("sn", device.sn);
            item.addProperty("mac", device.mac);
            item.addProperty("alias", device.alias);
            item.addProperty("is_other_online_status", device.is_other_online_status);
            item.addProperty("is_other_online_message", device.is_other_online_message);
            devicelist.add(item);
        }
        JsonObject reply = ok();
        reply.add("devicelist", devicelist);
        return reply;
    }

    /** Binds the device (mac, devicetype, alias) to the user; obj carries the MAC as the device lists give it. */
    private JsonObject newBinding(Req req) {
        String deviceType = req.get("devicetype");
        if (!req.get("mac").replaceAll("[:-]", "").matches("[0-9a-fA-F]{12}") || !deviceType.matches("[A-Z]{2}")) {
            return error(0, "绑定失败", "binding failed");
        }
        HostState.Device device = state.bind(req.user, deviceType, req.get("mac"), req.get("alias"));
        JsonObject obj = new JsonObject();
        obj.addProperty("mac", device.mac);
        obj.addProperty("deviceid", device.deviceid);
        JsonObject reply = ok();
        reply.add("obj", obj);
        return reply;
    }

    /** The alias the device with this MAC was last given, "" for a device never bound. */
    private JsonObject lastName(Req req) {
        HostState.Device device = state.deviceByMac(req.get("mac"));
        JsonObject reply = ok();
        reply.addProperty("name", device == null ? "" : device.alias);
        return reply;
    }

    /** The device reports the brewing method it holds (id); type 1 tells the app that method is unknown. */
    private JsonObject teaOnDevice(Req req) {
        HostState.Paofa method = state.paofa.get(req.get("id"));
        JsonObject obj = new JsonObject();
        if (method == null) {
            obj.addProperty("type", 1);
        } else {
            obj.addProperty("type", 0);
            obj.addProperty("pf_id", method.pf_id);
        }
        JsonObject reply = ok();
        reply.add("obj", obj);
        return reply;
    }

    /** A brewing method (obj) and the time of each brew (data). */
    private JsonObject paofaDetail(Req req) {
        HostState.Paofa method = state.paofa.get(req.get("id"));
        if (method == null) {
            return error(0, "泡法不存在", "no such brewing method");
        }
        JsonObject obj = new Gson().toJsonTree(method).getAsJsonObject();
        obj.remove("times");
        obj.addProperty("headimgurl", req.abs(method.headimgurl));
        // 1: an official method, 2: one a user made
        obj.addProperty("type", method.userid.isEmpty() ? "1" : "2");
        JsonArray data = new JsonArray();
        for (int i = 0; i < method.times.size(); i++) {
            JsonObject time = new JsonObject();
            time.addProperty("name", "第" + (i + 1) + "泡");
            time.addProperty("name_en", "Brew " + (i + 1));
            time.addProperty("p_order", String.valueOf(i + 1));
            time.addProperty("p_second", String.valueOf(method.times.get(i)));
            // the same time in tenths of a second
            time.addProperty("p_hms", String.valueOf(method.times.get(i) * 10));
            time.addProperty("p_wd", method.wd);
            data.add(time);
        }
        JsonObject reply = ok();
        reply.add("obj", obj);
        reply.add("data", data);
        return reply;
    }

    /**
     * The select-tea screen: the user's teas (comteainfo, the last chosen first, at most nine) and the tea the
     * suggestion test gave (tjteainfo; none here, the user has taken no test).
     */
    private JsonObject recommendedTeas(Req req) {
        JsonArray teas = new JsonArray();
        for (String pfId : req.user.teas) {
            HostState.Paofa method = state.paofa.get(pfId);
            if (method == null || teas.size() == 9) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("cz_sys_id", method.cz_id);
            item.addProperty("czname", method.cz_name);
            item.addProperty("czname_en", method.cz_name_en);
            item.addProperty("pf_id", method.pf_id);
            teas.add(item);
        }
        JsonObject reply = ok();
        reply.add("comteainfo", teas);
        reply.add("tjteainfo", new JsonArray());
        return reply;
    }

    /** The method the user just sent to the device (id) goes to the front of the user's teas. */
    private JsonObject saveTea(Req req) {
        HostState.Paofa method = state.paofa.get(req.get("id"));
        if (method == null) {
            return error(0, "泡法不存在", "no such brewing method");
        }
        req.user.teas.remove(method.pf_id);
        req.user.teas.add(0, method.pf_id);
        return ok();
    }

    /** Asked when no bound device was found nearby: status 1 with a message when one is in use by another user. */
    private JsonObject deviceListStatus(Req req) {
        JsonObject info = new JsonObject();
        info.addProperty("status", 0);
        info.addProperty("message", "");
        for (HostState.Device device : state.devicesOf(req.user)) {
            if (device.is_other_online_status == 1) {
                info.addProperty("status", 1);
                info.addProperty("message", device.is_other_online_message);
                break;
            }
        }
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** Firmware newer than version for the device's kind (its id's first two letters); rcode 0 when up to date. */
    private JsonObject firmware(Req req) {
        String deviceid = req.get("deviceid").toUpperCase();
        float current;
        try {
            current = Float.parseFloat(req.get("version"));
        } catch (NumberFormatException e) {
            current = 0;
        }
        JsonArray obj = new JsonArray();
        for (JsonElement element : state.seed.firmware) {
            JsonObject item = element.getAsJsonObject();
            if (deviceid.startsWith(item.get("head").getAsString())
                    && Float.parseFloat(item.get("ver").getAsString()) > current) {
                JsonObject copy = item.deepCopy();
                copy.addProperty("url", req.abs(copy.get("url").getAsString()));
                obj.add(copy);
            }
        }
        if (obj.size() == 0) {
            return error(0, "已是最新版本", "up to date");
        }
        JsonObject reply = ok();
        reply.add("obj", obj);
        return reply;
    }

    private JsonObject url(Req req) {
        String url = state.seed.urls.get(req.get("step"));
        if (url == null) {
            return error(0, "fail: 无此链接", "fail: no such url");
        }
        JsonObject reply = ok();
        reply.addProperty("obj", req.abs(url));
        return reply;
    }

    /** The newest count launch ads, with their start and end times. */
    private JsonObject ads(Req req) {
        long now = System.currentTimeMillis();
        int count = req.getInt("count", state.seed.ads.size());
        JsonArray data = new JsonArray();
        for (int i = state.seed.ads.size() - 1; i >= 0 && data.size() < count; i--) {
            HostState.Ad ad = state.seed.ads.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("pic", req.abs(ad.pic));
            item.addProperty("url", req.abs(ad.url));
            item.addProperty("start_time", HostState.formatTime(now + ad.start_in_days * HostState.DAY));
            item.addProperty("end_time", HostState.formatTime(now + ad.end_in_days * HostState.DAY));
            data.add(item);
        }
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    private JsonObject questions(Req req) {
        JsonObject reply = ok();
        reply.add("data", state.seed.questions.deepCopy());
        return reply;
    }

    private JsonObject unreadCount(Req req) {
        JsonObject reply = ok();
        reply.addProperty("obj", String.valueOf(state.unreadCount(req.user)));
        return reply;
    }

    /** The user's messages, newest first, pagequantity a page. */
    private JsonObject messages(Req req) {
        List<HostState.Message> list = state.messagesOf(req.user);
        int page = Math.max(1, req.getInt("page", 1));
        int size = Math.max(1, req.getInt("pagequantity", 10));
        JsonArray obj = new JsonArray();
        Gson gson = new Gson();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            JsonObject item = gson.toJsonTree(list.get(i)).getAsJsonObject();
            item.remove("userid");
            item.addProperty("msg_id", list.get(i).mid);
            item.addProperty("url", req.abs(list.get(i).url));
            obj.add(item);
        }
        JsonObject reply = ok();
        reply.add("obj", obj);
        return reply;
    }

    private JsonObject setMessageRead(Req req) {
        for (HostState.Message message : state.messagesOf(req.user)) {
            if (message.mid.equals(req.get("mid"))) {
                message.isread = req.get("isread").isEmpty() ? "1" : req.get("isread");
                return ok();
            }
        }
        return error(0, "消息不存在", "no such message");
    }

    private JsonObject setAllMessagesRead(Req req) {
        for (HostState.Message message : state.messagesOf(req.user)) {
            message.isread = req.get("isread").isEmpty() ? "1" : req.get("isread");
        }
        return ok();
    }

    /** Keeps the form's file and answers the address it is served at. */
    private JsonObject uploadFile(Req req) {
        if (req.files.isEmpty()) {
            return error(0, "没有文件", "no file");
        }
        Upload upload = req.files.values().iterator().next();
        JsonObject reply = ok();
        reply.addProperty("url", req.abs(state.keepFile(upload.fileName, upload.bytes)));
        return reply;
    }

    // ---- shop.php

    private JsonObject shop(String type, Req req) {
        switch (type) {
            case "get_coupon_list": return couponList(req);
            case "get_coupon": return receiveCoupon(req);
            case "got_coupon_list": return receivedCoupons(req);
            case "get_ad_list": return listReply(absolute(state.seed.store_ads.deepCopy(), req));
            case "get_goods_group": return listReply(absolute(state.seed.goods_groups.deepCopy(), req));
            case "get_user_info": return vipInfo(req);
            case "get_user_tags": return userTags(req);
            default: return null;
        }
    }

    /** Coupons to receive, split into those the user has not received yet and those received. */
    private JsonObject couponList(Req req) {
        JsonArray notReceived = new JsonArray();
        JsonArray received = new JsonArray();
        Gson gson = new Gson();
        for (HostState.Coupon coupon : state.coupons.values()) {
            boolean got = false;
            for (HostState.ReceivedCoupon r : req.user.coupons) {
                got |= r.coupon_id.equals(coupon.id);
            }
            (got ? received : notReceived).add(gson.toJsonTree(coupon));
        }
        JsonObject reply = ok();
        reply.add("not_receive_list", notReceived);
        reply.add("receive_list", received);
        return reply;
    }

    private JsonObject receiveCoupon(Req req) {
        HostState.Coupon coupon = state.coupons.get(req.get("id"));
        if (coupon == null) {
            return error(0, "优惠券不存在", "no such coupon");
        }
        for (HostState.ReceivedCoupon r : req.user.coupons) {
            if (r.coupon_id.equals(coupon.id)) {
                return error(0, "您已领取过该优惠券", "coupon already received");
            }
        }
        if (coupon.is_limit_stock == 1 && coupon.rest_stock <= 0) {
            return error(0, "优惠券已领完", "no coupons left");
        }
        if (coupon.is_limit_stock == 1) {
            coupon.rest_stock--;
        }
        state.receiveCoupon(req.user, coupon);
        return ok();
    }

    /** step 1: coupons the user can use, step 2: used ones; 20 a page. */
    private JsonObject receivedCoupons(Req req) {
        boolean used = req.getInt("step", 1) == 2;
        int page = Math.max(1, req.getInt("page", 1));
        JsonArray data = new JsonArray();
        int index = 0;
        for (HostState.ReceivedCoupon r : req.user.coupons) {
            HostState.Coupon coupon = state.coupons.get(r.coupon_id);
            if (coupon == null || (r.use_status != 0) != used) {
                continue;
            }
            if (index++ / 20 + 1 != page) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", r.id);
            item.addProperty("coupon_id", coupon.id);
            item.addProperty("title", coupon.title);
            item.addProperty("use_start_time", HostState.formatTime(r.time));
            item.addProperty("use_end_time", HostState.formatTime(r.time + coupon.valid_days * HostState.DAY));
            item.addProperty("full_money", coupon.full_money);
            item.addProperty("reduce_money", coupon.reduce_money);
            item.addProperty("use_type", coupon.use_type);
            item.addProperty("is_superposition", coupon.is_superposition);
            item.addProperty("use_status", r.use_status);
            data.add(item);
        }
        return listReply(data);
    }

    private JsonObject vipInfo(Req req) {
        JsonObject info = new JsonObject();
        info.addProperty("integral", req.user.integral);
        info.addProperty("will_lose_integral", req.user.will_lose_integral);
        // the membership tiers (type_member_1 to 3) the orders' area keeps
        areas.stream().filter(OrderArea.class::isInstance).forEach(area -> ((OrderArea) area).addTiers(req.user, info));
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    private JsonObject userTags(Req req) {
        JsonArray data = new JsonArray();
        for (String tag : req.user.tags) {
            JsonObject item = new JsonObject();
            item.addProperty("tag", tag);
            data.add(item);
        }
        return listReply(data);
    }

    /** A user's tea drinking now (the last brew) and most often, as the user screens read them. */
    static void drinkFields(JsonObject info, HostState.Drink last, HostState.Drink often) {
        info.addProperty("drinking_cz_id", last == null ? "" : last.cz_id);
        info.addProperty("drinking_cz_name", last == null ? "" : last.cz_name);
        info.addProperty("drinking_pf_id", last == null ? "" : last.pf_id);
        info.addProperty("drinking_pf_name", last == null ? "" : last.pf_name);
        info.addProperty("often_cz_id", often == null ? "" : often.cz_id);
        info.addProperty("often_cz_name", often == null ? "" : often.cz_name);
        info.addProperty("often_pf_id", often == null ? "" : often.pf_id);
        info.addProperty("often_pf_name", often == null ? "" : often.pf_name);
        info.addProperty("last_drink_time", last == null ? "" : HostState.formatTime(last.time));
    }

    // ---- replies

    static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("rcode", 1);
        reply.addProperty("rmsg", "成功");
        reply.addProperty("rmsg_en", "success");
        return reply;
    }

    static JsonObject error(int rcode, String rmsg, String rmsgEn) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rcode", rcode);
        reply.addProperty("rmsg", rmsg);
        reply.addProperty("rmsg_en", rmsgEn);
        return reply;
    }

    static JsonObject listReply(JsonArray data) {
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    /** Makes every seed path in a catalogue an address on this server. */
    static JsonArray absolute(JsonArray array, Req req) {
        for (int i = 0; i < array.size(); i++) {
            JsonElement element = array.get(i);
            if (element.isJsonObject()) {
                absolute(element.getAsJsonObject(), req);
            } else if (element.isJsonArray()) {
                absolute(element.getAsJsonArray(), req);
            }
        }
        return array;
    }

    private static void absolute(JsonObject object, Req req) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                String text = value.getAsString();
                if (text.startsWith("/appadmin/")) {
                    entry.setValue(new com.google.gson.JsonPrimitive(req.abs(text)));
                }
            } else if (value.isJsonObject()) {
                absolute(value.getAsJsonObject(), req);
            } else if (value.isJsonArray()) {
                absolute(value.getAsJsonArray(), req);
            }
        }
    }

    // ---- HTTP helpers

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    /** The fields of a multipart form into params, its files into files. */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> params,
                                       Map<String, Upload> files) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher fileName = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (fileName.find()) {
                Upload upload = new Upload();
                upload.fileName = new String(fileName.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                upload.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                files.put(name.group(1), upload);
            } else {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
