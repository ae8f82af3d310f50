// Stand-in backend (the real one can't be had): the types of teas, brewing methods, brew history and comments.
// The teas (czinfo) are this area's seed section, and any other tea HostState's paofa catalogue names; their brewing
// methods are that catalogue, where the methods users save (pfsave) go too, with their owner.
package com.misalin.teabuddy.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class TeaArea extends HostArea {

    /** the teas of this area's seed by cz_id (czinfo objects) */
    private final Map<String, JsonObject> seedTeas = new LinkedHashMap<>();
    /** the brew step tags (get_pf_tags) */
    private final JsonArray pfTags;
    /** the feedback users sent (getadvice), kept in order */
    private final List<String> advice = new ArrayList<>();
    /** each user's favourite teas (cz_id), in the order added */
    private final Map<String, Set<String>> favs = new HashMap<>();
    /** the tags a brew's comment may carry (getCommentTag) */
    private final JsonArray commentTags;
    /** words the comments may not hold (check_sensitive_words) */
    private final List<String> sensitiveWords = new ArrayList<>();
    /** the review requests of users' methods (submitexamine): pf_id to the request */
    private final Map<String, JsonObject> reviews = new HashMap<>();
    /** the id of each brew (a drink of a user) in the history, given when first listed */
    private final Map<HostState.Drink, String> drinkIds = new IdentityHashMap<>();
    /** the brews of the seed: only those the brewer reports later are asked to be commented on */
    private final Set<HostState.Drink> seedDrinks = Collections.newSetFromMap(new IdentityHashMap<>());
    /** the after-brew comments (evaluation) by brew id, and the brews already asked about */
    private final Map<String, JsonObject> evaluations = new HashMap<>();
    private final Set<String> alerted = new HashSet<>();
    /** the comments of teas and methods, the oldest first */
    private final List<Comment> comments = new ArrayList<>();
    private int nextId = 1;

    /** A comment of a tea (type 2) or of a method (type 3), with its scores and its brews' notes. */
    private static class Comment {
        String id;
        String userid;
        String type;
        HostState.Paofa method;
        JsonObject tea;
        long time;
        JsonObject scores;
        JsonArray brews;
        String score;
    }

    TeaArea(HostState state) {
        super(state);
        JsonObject seed = section("tea_area");
        for (JsonElement tea : seed.getAsJsonArray("teas")) {
            seedTeas.put(tea.getAsJsonObject().get("id").getAsString(), tea.getAsJsonObject());
        }
        pfTags = seed.getAsJsonArray("pf_tags");
        commentTags = seed.getAsJsonArray("comment_tags");
        for (JsonElement word : seed.getAsJsonArray("sensitive_words")) {
            sensitiveWords.add(word.getAsString());
        }
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("favs").entrySet()) {
            for (JsonElement czId : entry.getValue().getAsJsonArray()) {
                favsOf(entry.getKey()).add(czId.getAsString());
            }
        }
        for (HostState.User user : state.users.values()) {
            seedDrinks.addAll(user.drinks);
        }
        long now = System.currentTimeMillis();
        for (JsonElement element : seed.getAsJsonArray("comments")) {
            JsonObject item = element.getAsJsonObject();
            Comment comment = new Comment();
            comment.id = String.valueOf(nextId++);
            comment.userid = str(item, "userid");
            comment.type = str(item, "type");
            comment.method = state.paofa.get(str(item, "pf_id"));
            comment.tea = teas().get(comment.method == null ? str(item, "cz_id") : comment.method.cz_id);
            comment.time = now - num(item, "days_ago") * HostState.DAY;
            comment.scores = item.getAsJsonObject("scores");
            comment.brews = item.getAsJsonArray("brews");
            comment.score = scoreOf(comment.scores);
            comments.add(comment);
        }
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
            case "scantea": return "cyid".equals(req.get("step")) ? teaInfo(req) : null;
            case "czfav": return setFavourite(req);
            case "favlist2": return favourites(req);
            case "getczphb2": return ranking(req);
            case "submitexamine": return submitReview(req);
            case "getdrinklog": return history(req);
            case "getCommentTag": return brewFor(req.user, req.get("hc_id")) == null
                    ? error(0, "记录不存在", "no such brew") : listReply(commentTags.deepCopy());
            case "evaluation": return evaluate(req);
            case "get_is_alert_comment": return askComment(req);
            case "get_comment": return comment(req);
            case "comment_cz": return saveComment(req, "2");
            case "comment_pf": return saveComment(req, "3");
            case "check_sensitive_words": return checkWords(req);
            default: return null;
        }
    }

    // ---- teas and their methods

    /**
     * The teas: this area's seed, and for each other tea the method catalogue names, one made of its first official
     * method.
     */
    private Map<String, JsonObject> teas() {
        Map<String, JsonObject> all = new LinkedHashMap<>(seedTeas);
        for (HostState.Paofa method : state.paofa.values()) {
            if (method.userid.isEmpty() && !all.containsKey(method.cz_id)) {
                JsonObject tea = new JsonObject();
                tea.addProperty("id", method.cz_id);
                tea.addProperty("czsharecode", "CZSHARE" + method.cz_id);
                tea.addProperty("cz_name", method.cz_name);
                tea.addProperty("cz_name_en", method.cz_name_en);
                tea.addProperty("brand", method.brand);
                tea.addProperty("brand_en", method.brand_en);
                tea.addProperty("headimgurl", method.headimgurl);
                all.put(method.cz_id, tea);
            }
        }
        return all;
    }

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

    /** How many brews the users reported that are of this method (pf_id) or this tea (cz_id). */
    private int drinksOf(Predicate<HostState.Drink> which) {
        int count = 0;
        for (HostState.User user : state.users.values()) {
            for (HostState.Drink drink : user.drinks) {
                if (which.test(drink)) {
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
        for (JsonObject tea : teas().values()) {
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
                child.addProperty("used_count", String.valueOf(drinksOf(drink -> method.pf_id.equals(drink.pf_id))));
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
                tea = teas().get(value);
                break;
            case "czname":
            case "czcode":
            case "czsharecode":
                String field = req.get("step").equals("czname") ? "cz_name" : req.get("step").equals("czcode")
                        ? "cz_code" : "czsharecode";
                for (JsonObject candidate : teas().values()) {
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
                        tea = teas().get(candidate.cz_id);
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
        czinfo.addProperty("cz_sys_detail_id", str(tea, "id"));
        czinfo.addProperty("fav_flag", favsOf(req.user.userid).contains(str(tea, "id")) ? "1" : "0");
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
        pfinfo.addProperty("renshu", String.valueOf(drinksOf(drink -> method.pf_id.equals(drink.pf_id))));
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
        JsonObject tea = teas().get(str(obj1, "cz_id"));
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

    // ---- favourites and ranking

    private Set<String> favsOf(String userid) {
        return favs.computeIfAbsent(userid, k -> new LinkedHashSet<>());
    }

    /** A tea by its id (scantea step cyid), in the older teainfo form. */
    private JsonObject teaInfo(HostServer.Req req) {
        JsonObject tea = teas().get(req.get("value"));
        if (tea == null) {
            return error(0, "茶叶不存在", "no such tea");
        }
        JsonObject teainfo = tea.deepCopy();
        teainfo.addProperty("cz_sys_id", str(tea, "id"));
        teainfo.addProperty("cz_sys_detail_id", str(tea, "id"));
        teainfo.addProperty("cz_headimgurl", req.abs(str(tea, "headimgurl")));
        teainfo.addProperty("cz_company", str(tea, "brand"));
        teainfo.addProperty("cz_renshu", String.valueOf(drinksOf(drink -> str(tea, "id").equals(drink.cz_id))));
        teainfo.addProperty("fav_flag", favsOf(req.user.userid).contains(str(tea, "id")) ? "1" : "0");
        JsonObject reply = ok();
        reply.add("teainfo", teainfo);
        return reply;
    }

    /** step set adds the tea (cz_sys_detail_id) to the user's favourites, unset removes it. */
    private JsonObject setFavourite(HostServer.Req req) {
        String czId = req.get("cz_sys_detail_id");
        if (!teas().containsKey(czId)) {
            return error(0, "茶叶不存在", "no such tea");
        }
        switch (req.get("step")) {
            case "set":
                favsOf(req.user.userid).add(czId);
                return ok();
            case "unset":
                return favsOf(req.user.userid).remove(czId) ? ok() : error(0, "未收藏", "not a favourite");
            default:
                return null;
        }
    }

    /** The user's favourite teas, the last added first; start and count page them. */
    private JsonObject favourites(HostServer.Req req) {
        List<String> ids = new ArrayList<>(favsOf(req.user.userid));
        Collections.reverse(ids);
        int start = Math.max(0, req.getInt("start", 0));
        int count = req.getInt("count", ids.size());
        JsonArray favinfo = new JsonArray();
        for (int i = start; i < ids.size() && i < start + count; i++) {
            JsonObject tea = teas().get(ids.get(i));
            JsonObject item = new JsonObject();
            item.addProperty("id", str(tea, "id"));
            item.addProperty("cz_sys_detail_id", str(tea, "id"));
            item.addProperty("cz_name", str(tea, "cz_name"));
            item.addProperty("cz_name_en", str(tea, "cz_name_en"));
            item.addProperty("cz_type", str(tea, "cz_type"));
            item.addProperty("cz_type_en", str(tea, "cz_type_en"));
            item.addProperty("brand", str(tea, "brand"));
            item.addProperty("brand_en", str(tea, "brand_en"));
            item.addProperty("cz_imgurl", req.abs(str(tea, "headimgurl")));
            favinfo.add(item);
        }
        JsonObject reply = ok();
        reply.add("favinfo", favinfo);
        return reply;
    }

    /** The teas by how often the users brewed them (totaltimes), the most first; start and count page them. */
    private JsonObject ranking(HostServer.Req req) {
        List<JsonObject> ranked = new ArrayList<>(teas().values());
        ranked.sort((a, b) -> Integer.compare(drinksOf(drink -> str(b, "id").equals(drink.cz_id)),
                drinksOf(drink -> str(a, "id").equals(drink.cz_id))));
        int start = Math.max(0, req.getInt("start", 0));
        int count = req.getInt("count", ranked.size());
        JsonArray searchinfo = new JsonArray();
        for (int i = start; i < ranked.size() && i < start + count; i++) {
            JsonObject tea = ranked.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("cz_sys_id", str(tea, "id"));
            item.addProperty("cz_sys_detail_id", str(tea, "id"));
            item.addProperty("czname", str(tea, "cz_name"));
            item.addProperty("czname_en", str(tea, "cz_name_en"));
            item.addProperty("cz_type", str(tea, "cz_type"));
            item.addProperty("cz_type_en", str(tea, "cz_type_en"));
            item.addProperty("cz_headimgurl", req.abs(str(tea, "headimgurl")));
            item.addProperty("totaltimes", String.valueOf(drinksOf(drink -> str(tea, "id").equals(drink.cz_id))));
            item.addProperty("isfav", favsOf(req.user.userid).contains(str(tea, "id")) ? "1" : "0");
            searchinfo.add(item);
        }
        JsonObject reply = ok();
        reply.addProperty("returncount", searchinfo.size());
        reply.add("searchinfo", searchinfo);
        return reply;
    }

    /** A review request of the user's own method (obj1: pf_id, examine_detail, examine_mobile): it goes in review. */
    private JsonObject submitReview(HostServer.Req req) {
        JsonObject obj1;
        try {
            obj1 = JsonParser.parseString(req.get("obj1")).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(0, "参数错误", "bad parameters");
        }
        HostState.Paofa method = state.paofa.get(str(obj1, "pf_id"));
        if (method == null || !req.user.userid.equals(method.userid)) {
            return error(0, "泡法不存在", "no such method of yours");
        }
        if (!"1".equals(method.status)) {
            return error(0, "已提交审核", "already in review");
        }
        if (str(obj1, "examine_detail").trim().isEmpty() || str(obj1, "examine_mobile").trim().isEmpty()) {
            return error(0, "请填写介绍和手机号", "please enter the introduction and the phone number");
        }
        method.status = "0";
        reviews.put(method.pf_id, obj1);
        return ok();
    }

    // ---- brew history and comments

    private String idOf(HostState.Drink drink) {
        return drinkIds.computeIfAbsent(drink, d -> String.valueOf(nextId++));
    }

    private HostState.Drink brewFor(HostState.User user, String id) {
        for (HostState.Drink drink : user.drinks) {
            if (idOf(drink).equals(id)) {
                return drink;
            }
        }
        return null;
    }

    /**
     * The user's brews (type 1) and comments of teas (2) and methods (3), the newest first; hc_log_type 0 gives all,
     * else that type; start and count page them. A brew's comment_status is 1 once commented on.
     */
    private JsonObject history(HostServer.Req req) {
        String wanted = req.get("hc_log_type").isEmpty() ? "0" : req.get("hc_log_type");
        List<JsonObject> items = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        if (wanted.equals("0") || wanted.equals("1")) {
            for (HostState.Drink drink : req.user.drinks) {
                JsonObject tea = teas().get(drink.cz_id);
                HostState.Paofa method = state.paofa.get(drink.pf_id);
                JsonObject item = new JsonObject();
                item.addProperty("id", idOf(drink));
                item.addProperty("type", "1");
                item.addProperty("cz_name", drink.cz_name);
                item.addProperty("cz_name_en", tea == null ? drink.cz_name : str(tea, "cz_name_en"));
                item.addProperty("brand", tea == null ? "" : str(tea, "brand"));
                item.addProperty("brand_en", tea == null ? "" : str(tea, "brand_en"));
                item.addProperty("pf_name", drink.pf_name);
                item.addProperty("pf_name_en", method == null ? drink.pf_name : method.pf_name_en);
                item.addProperty("create_time", HostState.formatTime(drink.time));
                item.addProperty("comment_status", evaluations.containsKey(idOf(drink)) ? "1" : "0");
                items.add(item);
                times.add(drink.time);
            }
        }
        for (Comment comment : comments) {
            if (comment.userid.equals(req.user.userid) && (wanted.equals("0") || wanted.equals(comment.type))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", comment.id);
                item.addProperty("type", comment.type);
                item.addProperty("cz_name", str(comment.tea, "cz_name"));
                item.addProperty("cz_name_en", str(comment.tea, "cz_name_en"));
                item.addProperty("brand", str(comment.tea, "brand"));
                item.addProperty("brand_en", str(comment.tea, "brand_en"));
                item.addProperty("pf_name", comment.method == null ? "" : comment.method.pf_name);
                item.addProperty("pf_name_en", comment.method == null ? "" : comment.method.pf_name_en);
                item.addProperty("create_time", HostState.formatTime(comment.time));
                item.addProperty("comment_status", "1");
                items.add(item);
                times.add(comment.time);
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        order.sort((a, b) -> Long.compare(times.get(b), times.get(a)));
        int start = Math.max(0, req.getInt("start", 0));
        int count = req.getInt("count", items.size());
        JsonArray data = new JsonArray();
        for (int i = start; i < order.size() && i < start + count; i++) {
            data.add(items.get(order.get(i)));
        }
        return listReply(data);
    }

    /** The comment of a brew (logid): stars (score), tags (labels, of getCommentTag) and text (message); once. */
    private JsonObject evaluate(HostServer.Req req) {
        String id = req.get("logid");
        if (brewFor(req.user, id) == null) {
            return error(0, "记录不存在", "no such brew");
        }
        if (evaluations.containsKey(id)) {
            return error(0, "已评论", "already commented");
        }
        int score = req.getInt("score", 0);
        // the app sends its 1 to 5 stars as 20 to 100
        if (score < 1 || score > 100) {
            return error(0, "请评分", "please give stars");
        }
        JsonArray labels;
        try {
            labels = JsonParser.parseString(req.get("labels").isEmpty() ? "[]" : req.get("labels")).getAsJsonArray();
        } catch (RuntimeException e) {
            return error(0, "参数错误", "bad parameters");
        }
        JsonObject evaluation = new JsonObject();
        evaluation.addProperty("score", score);
        evaluation.add("labels", labels);
        evaluation.addProperty("message", req.get("message"));
        evaluations.put(id, evaluation);
        return ok();
    }

    JsonObject brewComments() {
        JsonObject all = new JsonObject();
        evaluations.forEach((id, evaluation) -> all.add(id, evaluation.deepCopy()));
        return all;
    }

    /**
     * Asked after the brewer's method changes: the user's newest brew reported since the start (not one of the seed),
     * not commented on and not asked about yet, is_alert 1 with its tea and method; else is_alert 0.
     */
    private JsonObject askComment(HostServer.Req req) {
        HostState.Drink last = null;
        for (HostState.Drink drink : req.user.drinks) {
            if (!seedDrinks.contains(drink) && (last == null || drink.time >= last.time)) {
                last = drink;
            }
        }
        JsonObject info = new JsonObject();
        if (last == null || evaluations.containsKey(idOf(last)) || !alerted.add(idOf(last))) {
            info.addProperty("is_alert", 0);
        } else {
            JsonObject tea = teas().get(last.cz_id);
            HostState.Paofa method = state.paofa.get(last.pf_id);
            info.addProperty("is_alert", 1);
            info.addProperty("logid", idOf(last));
            info.addProperty("cz_name", last.cz_name);
            info.addProperty("cz_name_en", tea == null ? "" : str(tea, "cz_name_en"));
            info.addProperty("pf_name", last.pf_name);
            info.addProperty("pf_name_en", method == null ? "" : method.pf_name_en);
        }
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** A comment of a tea or method (log_id): its scores (json, with the total score) and its brews' notes (data). */
    private JsonObject comment(HostServer.Req req) {
        for (Comment comment : comments) {
            if (comment.id.equals(req.get("log_id"))) {
                JsonObject json = comment.scores.deepCopy();
                json.addProperty("score", comment.score);
                JsonObject reply = ok();
                reply.add("json", json);
                reply.add("data", comment.brews.deepCopy());
                return reply;
            }
        }
        return error(0, "评论不存在", "no such comment");
    }

    /**
     * A comment of a tea (type 2, cz_id) or of a method (type 3, pfid): comment holds the scores (0 to 100 each),
     * every_comment each brew's aroma, taste and note. The total score is the scores' mean; notes holding a
     * sensitive word are refused.
     */
    private JsonObject saveComment(HostServer.Req req, String type) {
        Comment comment = new Comment();
        if (type.equals("2")) {
            comment.tea = teas().get(req.get("cz_id"));
        } else {
            comment.method = state.paofa.get(req.get("pfid"));
            comment.tea = comment.method == null ? null : teas().get(comment.method.cz_id);
        }
        if (comment.tea == null) {
            return error(0, "茶叶或泡法不存在", "no such tea or method");
        }
        try {
            comment.scores = JsonParser.parseString(req.get("comment")).getAsJsonObject();
            comment.brews = JsonParser.parseString(req.get("every_comment")).getAsJsonArray();
        } catch (RuntimeException e) {
            return error(0, "参数错误", "bad parameters");
        }
        if (comment.brews.size() == 0) {
            return error(0, "请评论每一泡", "please comment the brews");
        }
        for (JsonElement brew : comment.brews) {
            if (!foundWords(str(brew.getAsJsonObject(), "note")).isEmpty()) {
                return error(0, "评论含有敏感词", "the comment holds a sensitive word");
            }
        }
        comment.scores.remove("device_id");
        comment.score = scoreOf(comment.scores);
        comment.id = String.valueOf(nextId++);
        comment.userid = req.user.userid;
        comment.type = type;
        comment.time = System.currentTimeMillis();
        comments.add(comment);
        JsonObject reply = ok();
        reply.addProperty("score", comment.score);
        return reply;
    }

    /** The mean of the scores, to one decimal. */
    private static String scoreOf(JsonObject scores) {
        int sum = 0;
        for (Map.Entry<String, JsonElement> entry : scores.entrySet()) {
            sum += num(scores, entry.getKey());
        }
        return String.format(Locale.US, "%.1f", scores.size() == 0 ? 0f : sum / (float) scores.size());
    }

    private List<String> foundWords(String text) {
        List<String> found = new ArrayList<>();
        for (String word : sensitiveWords) {
            if (text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) {
                found.add(word);
            }
        }
        return found;
    }

    /**
     * The sensitive words in a text (string): each as [word, its stars, where it is]; type 2 tells the app the text is
     * refused as it stands.
     */
    private JsonObject checkWords(HostServer.Req req) {
        String text = req.get("string");
        JsonArray words = new JsonArray();
        for (String word : foundWords(text)) {
            JsonArray item = new JsonArray();
            int at = text.toLowerCase(Locale.ROOT).indexOf(word.toLowerCase(Locale.ROOT));
            item.add(text.substring(at, at + word.length()));
            item.add(word.replaceAll(".", "*"));
            item.add(at);
            words.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("is_sensitive", words.size() == 0 ? 0 : 1);
        json.addProperty("type", words.size() == 0 ? 0 : 2);
        json.add("sensitive_words", words);
        JsonObject reply = ok();
        reply.add("json", json);
        return reply;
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
