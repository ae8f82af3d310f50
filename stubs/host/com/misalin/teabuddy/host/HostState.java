// Stand-in backend's state (the real backend can't be had): users, sessions, devices, messages, ads, coupons and
// the shop's catalogue, kept in memory and seeded from seed.json on the class path, with the pages and pictures the
// seed names; callers hold its lock.
package com.misalin.teabuddy.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.misalin.teabuddy.host.brewer.FirmwareImage;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HostState {

    static final long DAY = 24L * 60 * 60 * 1000;

    static class User {
        String userid;
        String mobile;
        String country_code = "86";
        /** md5 of the password; the app keeps it and logs in with it again */
        String password = "";
        String nickname = "";
        String sex = "0";
        String birthday = "";
        String tea_age = "";
        String province = "";
        String city = "";
        String area0_id = "";
        String area1_id = "";
        String area2_id = "";
        String area3_id = "";
        String headimgurl = "";
        String introduce = "";
        String art_grade = "0";
        String allow_device = "";
        String star_type = "0";
        String star_href = "";
        String applet_id = "";
        int is_health_answer;
        int aiuistatus;
        int integral;
        int will_lose_integral;
        int follow_number;
        int fans_number;
        List<String> tags = new ArrayList<>();
        List<Drink> drinks = new ArrayList<>();
        List<ReceivedCoupon> coupons = new ArrayList<>();
        /** the brewing methods (pf_id) the user has sent to a device, the last first; from the drinks at start */
        transient List<String> teas = new ArrayList<>();
        /** the device the user uses now */
        String deviceid = "";
        String registrationID = "";
        String mobiletype = "";
        String mobiledesc = "";
        String lasttime = "";
    }

    static class Drink {
        int days_ago;
        String cz_id = "";
        String cz_name = "";
        String pf_id = "";
        String pf_name = "";
        transient long time;
    }

    static class ReceivedCoupon {
        String id;
        String coupon_id;
        int days_ago;
        /** 0 not used yet */
        int use_status;
        transient long time;
    }

    static class Device {
        String deviceid;
        String sn = "";
        String mac;
        String alias = "";
        String userid;
        String is_other_online_message = "";
        int is_other_online_status;
    }

    /** A brewing method of a tea (pf_id); times holds each brew's seconds. */
    static class Paofa {
        String pf_id;
        String pf_name = "";
        String pf_name_en = "";
        String cz_id = "";
        String cz_name = "";
        String cz_name_en = "";
        String brand = "";
        String brand_en = "";
        String wd = "";
        String tcl = "";
        String xc = "0";
        String headimgurl = "";
        List<Integer> times = new ArrayList<>();
        /** a method a user saved (TeaArea): its owner, review status (1 saved, 0 in review) and share code */
        String userid = "";
        String status = "1";
        String brcode = "";
    }

    static class Message {
        String mid;
        String userid;
        String tit = "";
        String tit_en = "";
        String txt = "";
        String txt_en = "";
        String url = "";
        String time = "";
        String isread = "0";
    }

    static class Ad {
        String pic;
        String url = "";
        int start_in_days;
        int end_in_days;
    }

    static class Coupon {
        String id;
        String title;
        float full_money;
        float reduce_money;
        int is_can_use = 1;
        int every_stock;
        int rest_stock;
        int is_limit_stock;
        int is_superposition;
        int use_type;
        int valid_days;
    }

    /** seed.json as read */
    static class Seed {
        JsonObject version;
        Map<String, String> urls = new HashMap<>();
        String ai_hello = "";
        List<User> users = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
        List<Paofa> paofa = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<Ad> ads = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        JsonArray firmware = new JsonArray();
        JsonArray questions = new JsonArray();
        JsonArray country_codes = new JsonArray();
        JsonArray store_ads = new JsonArray();
        JsonArray goods_groups = new JsonArray();
    }

    final Seed seed;
    /** seed.json as a tree, for the sections the areas read (HostArea.section) */
    JsonObject seedTree = new JsonObject();
    /** files uploaded or made by the areas, and the pictures seed.json names: path to bytes, served by HostServer */
    final Map<String, byte[]> files = new HashMap<>();
    private int nextFileId = 1;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Paofa> paofa = new LinkedHashMap<>();
    final List<Message> messages;
    final Map<String, Coupon> coupons = new LinkedHashMap<>();
    /** orderno to the orders made at checkout (ShopArea.Order), for the areas after buying */
    final Map<String, ShopArea.Order> orders = new LinkedHashMap<>();
    /** PHPSESSID to userid ("" while nobody is logged in on it) */
    final Map<String, String> sessions = new HashMap<>();
    /** phone to the SMS code waiting to be used */
    final Map<String, String> smsCodes = new HashMap<>();
    /** phone to the last SMS code sent to it, used or not */
    final Map<String, String> lastSmsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private int nextReceivedId = 1;

    HostState(Seed seed) {
        this.seed = seed;
        long now = System.currentTimeMillis();
        for (User user : seed.users) {
            for (Drink drink : user.drinks) {
                drink.time = now - drink.days_ago * DAY;
            }
            List<Drink> byTime = new ArrayList<>(user.drinks);
            byTime.sort((a, b) -> Long.compare(b.time, a.time));
            for (Drink drink : byTime) {
                if (!user.teas.contains(drink.pf_id)) {
                    user.teas.add(drink.pf_id);
                }
            }
            for (ReceivedCoupon received : user.coupons) {
                received.time = now - received.days_ago * DAY;
                nextReceivedId = Math.max(nextReceivedId, Integer.parseInt(received.id) + 1);
            }
            users.put(user.userid, user);
            nextUserId = Math.max(nextUserId, Integer.parseInt(user.userid) + 1);
        }
        for (Device device : seed.devices) {
            devices.put(device.deviceid, device);
        }
        for (Paofa method : seed.paofa) {
            paofa.put(method.pf_id, method);
        }
        messages = new ArrayList<>(seed.messages);
        for (Coupon coupon : seed.coupons) {
            coupons.put(coupon.id, coupon);
        }
    }

    /** Reads seed.json beside this class on the class path. */
    static HostState fromSeed() {
        try (InputStream in = HostState.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json not on the class path (com/misalin/teabuddy/host/seed.json)");
            }
            JsonObject tree = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            HostState state = new HostState(new Gson().fromJson(tree, Seed.class));
            state.seedTree = tree;
            try (InputStream placeholder = HostState.class.getResourceAsStream("placeholder.png")) {
                state.collectPictures(tree, placeholder.readAllBytes());
            }
            return state;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- sessions and users

    String newSession() {
        String sid = randomHex(13);
        sessions.put(sid, "");
        return sid;
    }

    User sessionUser(String sid) {
        String userid = sid == null ? null : sessions.get(sid);
        return userid == null || userid.isEmpty() ? null : users.get(userid);
    }

    User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /** A phone number not known yet registers on its first SMS login. */
    User register(String mobile, String countryCode) {
        User user = new User();
        user.userid = String.valueOf(nextUserId++);
        user.mobile = mobile;
        if (countryCode != null && !countryCode.isEmpty()) {
            user.country_code = countryCode;
        }
        user.password = md5(randomHex(8));
        user.nickname = "茶友" + mobile.substring(Math.max(0, mobile.length() - 4));
        users.put(user.userid, user);
        return user;
    }

    /** The posted password may be the md5 the app keeps or the typed password. */
    static boolean passwordMatches(User user, String posted) {
        return posted != null && !posted.isEmpty()
                && (posted.equalsIgnoreCase(user.password) || md5(posted).equalsIgnoreCase(user.password));
    }

    // ---- SMS

    String sendSmsCode(String mobile) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        lastSmsCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return code;
    }

    /** A right code is used up. */
    boolean checkSmsCode(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent != null && sent.equals(code)) {
            smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    // ---- devices

    List<Device> devicesOf(User user) {
        List<Device> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (user.userid.equals(device.userid)) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * The app sends a MAC as "aabbccddee01"; the backend keeps and answers it in that form (the app turns it into the
     * Bluetooth form with MyUtils.macStringToUpper).
     */
    static String mac(String sent) {
        return sent.replaceAll("[:-]", "").toLowerCase(Locale.US);
    }

    Device deviceByMac(String sent) {
        String mac = mac(sent);
        for (Device device : devices.values()) {
            if (mac.equalsIgnoreCase(device.mac)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Binds the device with this MAC to the user and makes it the user's current device. A device new to the backend
     * gets its id from its type (the first two letters, e.g. DA) and its address.
     */
    Device bind(User user, String deviceType, String sentMac, String alias) {
        Device device = deviceByMac(sentMac);
        if (device == null) {
            device = new Device();
            device.mac = mac(sentMac);
            device.deviceid = deviceType + device.mac.substring(2).toUpperCase(Locale.US);
            devices.put(device.deviceid, device);
        }
        device.userid = user.userid;
        device.alias = alias;
        user.deviceid = device.deviceid;
        return device;
    }

    /** The user's current device, else the first bound one, else null. */
    Device currentDevice(User user) {
        Device device = devices.get(user.deviceid);
        if (device != null && user.userid.equals(device.userid)) {
            return device;
        }
        List<Device> list = devicesOf(user);
        return list.isEmpty() ? null : list.get(0);
    }

    // ---- coupons

    void receiveCoupon(User user, Coupon coupon) {
        ReceivedCoupon received = new ReceivedCoupon();
        received.id = String.valueOf(nextReceivedId++);
        received.coupon_id = coupon.id;
        received.time = System.currentTimeMillis();
        user.coupons.add(received);
    }

    // ---- messages

    List<Message> messagesOf(User user) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (user.userid.equals(message.userid)) {
                list.add(message);
            }
        }
        list.sort((a, b) -> b.time.compareTo(a.time));
        return list;
    }

    int unreadCount(User user) {
        int count = 0;
        for (Message message : messagesOf(user)) {
            if ("0".equals(message.isread)) {
                count++;
            }
        }
        return count;
    }

    // ---- drinks

    /** Cups since midnight, in the last 7 days, this month, in the last 30 days and in all. */
    int[] cupCounts(User user) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long midnight = calendar.getTimeInMillis();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        long monthStart = calendar.getTimeInMillis();
        int[] counts = new int[5];
        for (Drink drink : user.drinks) {
            if (drink.time >= midnight) counts[0]++;
            if (drink.time > now - 7 * DAY) counts[1]++;
            if (drink.time >= monthStart) counts[2]++;
            if (drink.time > now - 30 * DAY) counts[3]++;
            counts[4]++;
        }
        return counts;
    }

    Drink lastDrink(User user) {
        Drink last = null;
        for (Drink drink : user.drinks) {
            if (last == null || drink.time > last.time) {
                last = drink;
            }
        }
        return last;
    }

    /** The tea and method drunk most often. */
    Drink oftenDrink(User user) {
        Map<String, Integer> counts = new HashMap<>();
        Drink often = null;
        int max = 0;
        for (Drink drink : user.drinks) {
            String key = drink.cz_id + "/" + drink.pf_id;
            int count = counts.merge(key, 1, Integer::sum);
            if (count > max) {
                max = count;
                often = drink;
            }
        }
        return often;
    }

    /**
     * The firmware image at a firmware entry's url path: made up in the brewer's image layout, of
     * the entry's version and its downloadsize in bytes.
     */
    byte[] firmwareImage(String path) {
        for (JsonElement element : seed.firmware) {
            JsonObject item = element.getAsJsonObject();
            if (path.equals(item.get("url").getAsString())) {
                return FirmwareImage.build(Math.round(Float.parseFloat(item.get("ver").getAsString()) * 100),
                        Integer.parseInt(item.get("downloadsize").getAsString()));
            }
        }
        return null;
    }

    /** Each picture seed.json names (a path ending in .jpg or .png) becomes a file of the placeholder's bytes. */
    private void collectPictures(JsonElement element, byte[] placeholder) {
        if (element.isJsonObject()) {
            element.getAsJsonObject().entrySet().forEach(entry -> collectPictures(entry.getValue(), placeholder));
        } else if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(item -> collectPictures(item, placeholder));
        } else if (element.isJsonPrimitive() && element.getAsString().matches("/.*\\.(jpg|png)")) {
            files.put(element.getAsString(), placeholder);
        }
    }

    /**
     * A page the app shows in a web view, from seed.json: server.php?html=NAME (its "pages"), or an article's own
     * url with the article's title and text; null for none.
     */
    String page(String path, String html) {
        JsonObject page = null;
        if (path.endsWith("/server.php") && html != null) {
            page = seedTree.getAsJsonObject("pages").getAsJsonObject(html);
        } else {
            for (JsonElement article : seedTree.getAsJsonObject("order_area").getAsJsonArray("articles")) {
                if (path.equals(article.getAsJsonObject().get("url").getAsString())) {
                    page = article.getAsJsonObject();
                }
            }
        }
        if (page == null) {
            return null;
        }
        String title = page.get("title").getAsString();
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + page.get("text").getAsString() + "</p></body></html>";
    }

    /** Keeps a file under a new path (its name's extension kept); returns the path. */
    String keepFile(String fileName, byte[] bytes) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String path = "/appadmin/upload/file" + nextFileId++ + (dot < 0 ? "" : fileName.substring(dot));
        files.put(path, bytes);
        return path;
    }

    // ---- helpers

    static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : digest) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
