// Stand-in backend (the real one can't be had): the types of the brewer's other screens: device manager, the home screen's and MainService's requests, learning mode.
package com.misalin.teabuddy.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Devices (rename, switch, unbind), the light themes of each kind of brewer, the logs the brewers
 * report, who is online and drinking, the methods of a tea, and the study notices sent to friends.
 * Seed: seed.json's "device_area" (themes by the device id's first two letters, users online
 * some minutes ago).
 */
class DeviceArea extends HostArea {

    /** online: a report in the last five minutes */
    private static final long ONLINE_MS = 5 * 60 * 1000;

    /** the light themes of each kind of device (DA, FA, ...), in the device's effect order */
    private final JsonObject themes;
    /** deviceid to the frames and records its app uploaded (logsave2), oldest first */
    final Map<String, List<String>> logs = new HashMap<>();
    /** userid to the time of its last online report, and whether it was drinking then */
    final Map<String, Long> onlineAt = new LinkedHashMap<>();
    final Map<String, Boolean> drinking = new HashMap<>();
    /** userid to the times it told its friends it is learning a method on its brewer */
    final Map<String, List<Long>> studyNotices = new HashMap<>();

    DeviceArea(HostState state) {
        super(state);
        JsonObject seed = section("device_area");
        themes = seed.has("themes") ? seed.getAsJsonObject("themes") : new JsonObject();
        long now = System.currentTimeMillis();
        if (seed.has("online")) {
            for (JsonElement element : seed.getAsJsonArray("online")) {
                JsonObject item = element.getAsJsonObject();
                String userid = item.get("userid").getAsString();
                onlineAt.put(userid, now - item.get("minutes_ago").getAsLong() * 60 * 1000);
                drinking.put(userid, item.get("is_drinking").getAsInt() == 1);
            }
        }
    }

    @Override
    JsonObject server(String type, HostServer.Req req) {
        switch (type) {
            case "changedevice": return changeDevice(req);
            case "modifydevicealias": return modifyAlias(req);
            case "delhisbindingdevice": return unbind(req);
            case "getthemename": return themeNames(req);
            case "logsave2": return saveLog(req);
            case "friends_update_online_status": return updateOnlineStatus(req);
            case "curonline": return currentOnline(req);
            case "get_cz_pf_list": return methodsOfTea(req);
            case "czgl": return "get".equals(req.get("step")) ? brewTimes(req) : null;
            case "friends_send_study_notice": return sendStudyNotice(req);
            default: return null;
        }
    }

    /** The user's own bound device with this id, or null. */
    private HostState.Device ownDevice(HostServer.Req req) {
        HostState.Device device = state.devices.get(req.get("deviceid"));
        return device != null && req.user.userid.equals(device.userid) ? device : null;
    }

    /** The user's bound device (deviceid, mac) becomes the one the user uses now. */
    private JsonObject changeDevice(HostServer.Req req) {
        HostState.Device device = ownDevice(req);
        if (device == null || !device.mac.equalsIgnoreCase(HostState.mac(req.get("mac")))) {
            return error(0, "设备未绑定", "device not bound");
        }
        req.user.deviceid = device.deviceid;
        return ok();
    }

    private JsonObject modifyAlias(HostServer.Req req) {
        HostState.Device device = ownDevice(req);
        String alias = req.get("newalias").trim();
        if (device == null) {
            return error(0, "设备未绑定", "device not bound");
        }
        if (alias.isEmpty()) {
            return error(0, "名称不能为空", "the name is empty");
        }
        device.alias = alias;
        return ok();
    }

    /** The device leaves the user's list (its alias is kept for getLastName); the current one is cleared. */
    private JsonObject unbind(HostServer.Req req) {
        HostState.Device device = ownDevice(req);
        if (device == null) {
            return error(0, "设备未绑定", "device not bound");
        }
        device.userid = "";
        if (device.deviceid.equals(req.user.deviceid)) {
            req.user.deviceid = "";
        }
        return ok();
    }

    /** The light themes of the device's kind (its id's first two letters). */
    private JsonObject themeNames(HostServer.Req req) {
        String deviceid = req.get("deviceid").toUpperCase();
        JsonArray info = new JsonArray();
        if (deviceid.length() >= 2 && themes.has(deviceid.substring(0, 2))) {
            info = HostServer.absolute(themes.getAsJsonArray(deviceid.substring(0, 2)).deepCopy(), req);
        }
        JsonObject reply = ok();
        reply.add("info", info);
        reply.addProperty("totalcount", info.size());
        return reply;
    }

    /**
     * A frame the device reported, kept under the device. A brew record ("EC02", the 5-byte method id, the cups, 5
     * bytes, a 4-byte serial number) is a cup drunk by the device's user; a record kept before answers rcode 0.
     */
    private JsonObject saveLog(HostServer.Req req) {
        HostState.Device device = state.devices.get(req.get("deviceid"));
        String bytes = req.get("bytes").toUpperCase();
        if (device == null || !bytes.matches("([0-9A-F]{2})+")) {
            return error(2, "参数错误", "bad parameters");
        }
        List<String> kept = logs.computeIfAbsent(device.deviceid, k -> new ArrayList<>());
        boolean record = bytes.startsWith("EC02") && bytes.length() == 36;
        if (record) {
            for (String old : kept) {
                if (old.startsWith("EC02") && old.endsWith(bytes.substring(28))) {
                    return error(0, "记录已保存", "record already saved");
                }
            }
        }
        kept.add(bytes);
        HostState.User user = state.users.get(device.userid);
        if (record && user != null) {
            HostState.Drink drink = new HostState.Drink();
            drink.pf_id = String.valueOf(Long.parseLong(bytes.substring(4, 14), 16));
            HostState.Paofa method = state.paofa.get(drink.pf_id);
            if (method != null) {
                drink.cz_id = method.cz_id;
                drink.cz_name = method.cz_name;
                drink.pf_name = method.pf_name;
            }
            drink.time = System.currentTimeMillis();
            user.drinks.add(drink);
        }
        return ok();
    }

    private JsonObject updateOnlineStatus(HostServer.Req req) {
        onlineAt.remove(req.user.userid);
        onlineAt.put(req.user.userid, System.currentTimeMillis());
        drinking.put(req.user.userid, "1".equals(req.get("is_drinking")));
        return ok();
    }

    /** Users online now, and the user's place among them by cups today (by who came first on a tie); "-" offline. */
    private JsonObject currentOnline(HostServer.Req req) {
        long now = System.currentTimeMillis();
        List<String> online = new ArrayList<>();
        for (Map.Entry<String, Long> entry : onlineAt.entrySet()) {
            if (now - entry.getValue() < ONLINE_MS && state.users.containsKey(entry.getKey())) {
                online.add(entry.getKey());
            }
        }
        online.sort((a, b) -> state.cupCounts(state.users.get(b))[0] - state.cupCounts(state.users.get(a))[0]);
        int place = online.indexOf(req.user.userid);
        JsonObject info = new JsonObject();
        info.addProperty("curonlinenum", String.valueOf(online.size()));
        info.addProperty("curranking", place < 0 ? "-" : String.valueOf(place + 1));
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** The brewing methods of a tea (cz_id): the official ones and the user's own. */
    private JsonObject methodsOfTea(HostServer.Req req) {
        JsonArray data = new JsonArray();
        for (HostState.Paofa method : state.paofa.values()) {
            if (method.cz_id.equals(req.get("cz_id")) && (method.userid.isEmpty() || method.userid.equals(req.user.userid))) {
                JsonObject item = new JsonObject();
                item.addProperty("pf_id", method.pf_id);
                item.addProperty("pf_name", method.pf_name);
                item.addProperty("pf_name_en", method.pf_name_en);
                data.add(item);
            }
        }
        return listReply(data);
    }

    /** A method (id): its tea (obj) and the time of each brew (obj2). */
    private JsonObject brewTimes(HostServer.Req req) {
        HostState.Paofa method = state.paofa.get(req.get("id"));
        if (method == null) {
            return error(0, "泡法不存在", "no such brewing method");
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("id", method.pf_id);
        obj.addProperty("cz_id", method.cz_id);
        obj.addProperty("cz", method.cz_name);
        obj.addProperty("cz_en", method.cz_name_en);
        obj.addProperty("wd", method.wd);
        obj.addProperty("tcl", method.tcl);
        obj.addProperty("xc", method.xc);
        JsonArray obj2 = new JsonArray();
        for (int i = 0; i < method.times.size(); i++) {
            JsonObject time = new JsonObject();
            time.addProperty("id", method.pf_id + "-" + (i + 1));
            time.addProperty("czid", method.cz_id);
            time.addProperty("p_order", String.valueOf(i + 1));
            time.addProperty("p_second", String.valueOf(method.times.get(i)));
            obj2.add(time);
        }
        JsonObject reply = ok();
        reply.add("obj", obj);
        reply.add("obj2", obj2);
        return reply;
    }

    /** The user started learning a method on the brewer: the friends are told (the time is kept; friends are SocialArea's). */
    private JsonObject sendStudyNotice(HostServer.Req req) {
        studyNotices.computeIfAbsent(req.user.userid, k -> new ArrayList<>()).add(System.currentTimeMillis());
        return ok();
    }
}
