// Stand-in backend (the real one can't be had): the types of teas, brewing methods, brew history and comments.
// The teas (czinfo) are this area's seed section; their brewing methods are HostState's paofa catalogue, where the
// methods users save (pfsave) go too, with their owner.
package com.misalin.teabuddy.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class TeaArea extends HostArea {

    /** the teas by cz_id (the seed's czinfo objects) */
    private final Map<String, JsonObject> teas = new LinkedHashMap<>();
    /** the brew step tags (get_pf_tags) */
    private final JsonArray pfTags;
    /** the feedback users sent (getadvice), kept in order */
    final List<String> advice = new ArrayList<>();

    TeaArea(HostState state) {
        super(state);
        JsonObject seed = section("tea_area");
        for (JsonElement tea : seed.getAsJsonArray("teas")) {
            teas.put(tea.getAsJsonObject().get("id").getAsString(), tea.getAsJsonObject());
        }
        pfTags = seed.getAsJsonArray("pf_tags");
    }

    @Override
    JsonObject server(String type, HostServer.Req req) {
        switch (type) {
            case "getfuzzytea2": return searchTeas(req);
            case "scantea2": return teaDetail(req);
            case "pfsave": return saveMethod(req);
            case "hc2": return "del".equals(req.get("step")) ? deleteMethod(req) : null;
            case "get_pf_tags": return listReply(pfTags.deepCopy());
            case "getadvice": return saveAdvice(req);
            default: return null;
        }
    }

    // ---- teas and their methods

    /** The methods of a tea the user sees: the official ones and the user's own. */
    private List<HostState.Paofa> methodsOf(String czId, HostState.User user) {
        List<HostState.Paofa> list = new ArrayList<>();
        for (HostState.Paofa method : state.paofa.values()) {
            if (method.cz_id.equals(czId) && (method.userid.isEmpty() || method.userid.equals(user.userid))) {
                list.add(method);
            }
        }
        return list;
    }

    /** How many brews of this method the users reported. */
    private int usedCount(String pfId) {
        int count = 0;
        for (HostState.User user : state.users.values()) {
            for (HostState.Drink drink : user.drinks) {
                if (pfId.equals(drink.pf_id)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Teas whose name (Chinese or English) or brand holds the keyword, each with its methods (children; the user's own
     * have pf_type 2); start and count page them. An empty keyword lists all teas.
     */
    private JsonObject searchTeas(HostServer.Req req) {
        String keyword = req.get("keyword").trim().toLowerCase(Locale.ROOT);
        int start = Math.max(0, req.getInt("start", 0));
        int count = req.getInt("count", 20);
        JsonArray teainfo = new JsonArray();
        int index = 0;
        for (JsonObject tea : teas.values()) {
            String text = (str(tea, "cz_name") + "\n" + str(tea, "cz_name_en") + "\n" + str(tea, "brand") + "\n"
                    + str(tea, "brand_en")).toLowerCase(Locale.ROOT);
            if (!text.contains(keyword) || index++ < start || teainfo.size() >= count) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("cz_id", str(tea, "id"));
            item.addProperty("cz_type", str(tea, "cz_type"));
            item.addProperty("cz_type_en", str(tea, "cz_type_en"));
            item.addProperty("cz_headimgurl", req.abs(str(tea, "headimgurl")));
            item.addProperty("cz_name", str(tea, "cz_name"));
            item.addProperty("cz_name_en", str(tea, "cz_name_en"));
            item.addProperty("cz_company", str(tea, "brand"));
            item.addProperty("cz_company_en", str(tea, "brand_en"));
            // a search opens its groups, the full list keeps them closed
            item.addProperty("zktype", keyword.isEmpty() ? 0 : 1);
            JsonArray children = new JsonArray();
            for (HostState.Paofa method : methodsOf(str(tea, "id"), req.user)) {
                JsonObject child = new JsonObject();
                child.addProperty("pf_id", method.pf_id);
                child.addProperty("pf_name", method.pf_name);
                child.addProperty("pf_name_en", method.pf_name_en);
                child.addProperty("pf_headimgurl", req.abs(method.headimgurl));
                child.addProperty("pf_type", method.userid.isEmpty() ? "1" : "2");
                child.addProperty("used_count", String.valueOf(usedCount(method.pf_id)));
                children.add(child);
            }
            item.add("children", children);
            teainfo.add(item);
        }
        JsonObject reply = ok();
        reply.addProperty("returncount", teainfo.size());
        reply.add("teainfo", teainfo);
        return reply;
    }

    /**
     * A tea (czinfo) and a method of it (pfinfo), looked up by step: czid, czname, czcode (the tea's code), czsharecode
     * (the tea's share code, its first official method) or pfsharecode (a method's share code).
     */
    private JsonObject teaDetail(HostServer.Req req) {
        String value = req.get("value");
        JsonObject tea = null;
        HostState.Paofa method = null;
        switch (req.get("step")) {
            case "czid":
                tea = teas.get(value);
                break;
            case "czname":
            case "czcode":
            case "czsharecode":
                String field = req.get("step").equals("czname") ? "cz_name" : req.get("step").equals("czcode")
                        ? "cz_code" : "czsharecode";
                for (JsonObject candidate : teas.values()) {
                    if (value.equals(str(candidate, field)) || field.equals("cz_name")
                            && value.equalsIgnoreCase(str(candidate, "cz_name_en"))) {
                        tea = candidate;
                    }
                }
                break;
            case "pfsharecode":
                // a shared code opens the method to whoever has it, a user's own method too
                for (HostState.Paofa candidate : state.paofa.values()) {
                    if (value.equals(shareCode(candidate))) {
                        method = candidate;
                        tea = teas.get(candidate.cz_id);
                    }
                }
                break;
            default:
                break;
        }
        if (tea == null) {
            return error(0, "茶叶不存在", "no such tea");
        }
        if (method == null) {
            List<HostState.Paofa> methods = methodsOf(str(tea, "id"), req.user);
            method = methods.isEmpty() ? null : methods.get(0);
        }
        JsonObject czinfo = tea.deepCopy();
        czinfo.addProperty("headimgurl", req.abs(str(tea, "headimgurl")));
        czinfo.addProperty("fav_flag", "0");
        JsonObject reply = ok();
        reply.add("czinfo", czinfo);
        if (method != null) {
            reply.add("pfinfo", methodInfo(method, req));
        }
        return reply;
    }

    /** A method as pfinfo (PaofaInfo). */
    private JsonObject methodInfo(HostState.Paofa method, HostServer.Req req) {
        JsonObject pfinfo = new JsonObject();
        pfinfo.addProperty("id", method.pf_id);
        pfinfo.addProperty("cz_id", method.cz_id);
        pfinfo.addProperty("pf", method.pf_name);
        pfinfo.addProperty("pf_en", method.pf_name_en);
        pfinfo.addProperty("num", String.valueOf(method.times.size()));
        pfinfo.addProperty("type", method.userid.isEmpty() ? "1" : "2");
        pfinfo.addProperty("wd", method.wd);
        pfinfo.addProperty("xc", method.xc);
        pfinfo.addProperty("tcl", method.tcl);
        pfinfo.addProperty("recomm_status", "0");
        pfinfo.addProperty("headimgurl", req.abs(method.headimgurl));
        pfinfo.addProperty("status", method.status);
        pfinfo.addProperty("renshu", String.valueOf(usedCount(method.pf_id)));
        pfinfo.addProperty("userid", method.userid);
        pfinfo.addProperty("pfsharecode", shareCode(method));
        return pfinfo;
    }

    private static String shareCode(HostState.Paofa method) {
        return "PFSHARE" + method.pf_id;
    }

    /**
     * Saves a method (obj1: its details, obj2: its brews' seconds in p_order order) for a tea of the catalogue. An
     * empty pf_id makes a new method of the user's own; a pf_id of the user's own method updates it. Answers obj1 with
     * the pf_id and the method's share code (brcode).
     */
    private JsonObject saveMethod(HostServer.Req req) {
        JsonObject obj1;
        JsonArray obj2;
        try {
            obj1 = JsonParser.parseString(req.get("obj1")).getAsJsonObject();
            obj2 = JsonParser.parseString(req.get("obj2")).getAsJsonArray();
        } catch (RuntimeException e) {
            return error(0, "参数错误", "bad parameters");
        }
        String name = str(obj1, "pf_name").trim();
        JsonObject tea = teas.get(str(obj1, "cz_id"));
        if (name.isEmpty()) {
            return error(0, "请输入泡法名称", "please enter the method's name");
        }
        if (tea == null) {
            return error(0, "茶叶不存在", "no such tea");
        }
        List<Integer> times = new ArrayList<>();
        List<JsonObject> brews = new ArrayList<>();
        for (JsonElement element : obj2) {
            brews.add(element.getAsJsonObject());
        }
        brews.sort((a, b) -> Integer.compare(num(a, "p_order"), num(b, "p_order")));
        for (JsonObject brew : brews) {
            int seconds = num(brew, "p_second");
            if (seconds <= 0) {
                return error(0, "冲泡时间不正确", "wrong brewing time");
            }
            times.add(seconds);
        }
        if (times.isEmpty()) {
            return error(0, "请设置冲泡时间", "please set the brewing times");
        }
        String pfId = str(obj1, "pf_id");
        HostState.Paofa method = state.paofa.get(pfId);
        if (!pfId.isEmpty() && (method == null || !req.user.userid.equals(method.userid))) {
            return error(0, "不能修改此泡法", "this method can't be changed");
        }
        if (method == null) {
            method = new HostState.Paofa();
            int next = 1;
            for (String id : state.paofa.keySet()) {
                next = Math.max(next, Integer.parseInt(id) + 1);
            }
            method.pf_id = String.valueOf(next);
            method.userid = req.user.userid;
            method.brcode = shareCode(method);
            state.paofa.put(method.pf_id, method);
        }
        method.pf_name = name;
        method.pf_name_en = str(obj1, "pf_name_en").trim().isEmpty() ? name : str(obj1, "pf_name_en").trim();
        method.cz_id = str(tea, "id");
        method.cz_name = str(tea, "cz_name");
        method.cz_name_en = str(tea, "cz_name_en");
        method.brand = str(tea, "brand");
        method.brand_en = str(tea, "brand_en");
        method.wd = str(obj1, "wd");
        method.tcl = str(obj1, "tcl");
        method.xc = str(obj1, "xc").isEmpty() ? "0" : str(obj1, "xc");
        String picture = str(obj1, "headimgurl");
        method.headimgurl = picture.startsWith(req.base) ? picture.substring(req.base.length()) : picture;
        if (method.headimgurl.isEmpty()) {
            method.headimgurl = str(tea, "headimgurl");
        }
        method.times = times;
        JsonObject saved = new JsonObject();
        saved.addProperty("pf_id", method.pf_id);
        saved.addProperty("brcode", shareCode(method));
        JsonObject reply = ok();
        reply.add("obj1", saved);
        return reply;
    }

    /** Deletes a method of the user's own (id); official methods and others' stay. */
    private JsonObject deleteMethod(HostServer.Req req) {
        String pfId = req.get("id");
        HostState.Paofa method = state.paofa.get(pfId);
        if (method == null || !req.user.userid.equals(method.userid)) {
            return error(0, "不能删除此泡法", "this method can't be deleted");
        }
        state.paofa.remove(pfId);
        req.user.teas.remove(pfId);
        return ok();
    }

    /** Feedback (advice): kept; an empty text is refused. */
    private JsonObject saveAdvice(HostServer.Req req) {
        String text = req.get("advice").trim();
        if (text.isEmpty()) {
            return error(0, "请输入内容", "please enter your feedback");
        }
        advice.add(req.user.userid + ": " + text);
        return ok();
    }

    // ---- helpers

    static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int num(JsonObject object, String name) {
        try {
            return Integer.parseInt(str(object, name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
