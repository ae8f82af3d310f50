// Stand-in backend (the real one can't be had): the types of the "mine" tab and the account: profile, password, tags, invite code, Q&A, rankings, guide.
package com.misalin.teabuddy.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers the server and shop request types of the profile and account screens from the mine_area
 * section of the seed and from the shared HostState, and returns null for any type it does not
 * handle so that another area can be asked. Nickname checks, the area tree, password changes,
 * tags, invite codes, Q&A, rankings, likes and guide videos are handled by private methods that
 * each build an ok, error or list reply. Invite codes, bound codes and ranking likes live only in
 * this object's maps, and the share codes start from the seed. A password change needs a code from
 * update_password_send_ver_code first, because checkSmsCode uses up the code that sendSmsCode
 * stored for the user's phone. Rankings count drinks from each user's drink list, this calendar
 * month or in all, and the cup rankings are paged twenty rows at a time unless pagequantity sets
 * another size.
 */
class MineArea extends HostArea {

    /** a ranking page */
    private static final int RANK_PAGE = 20;

    private final JsonObject seed = section("mine_area");
    /** userid to the user's own invite code */
    private final Map<String, String> shareCodes = new HashMap<>();
    /** userid to the invite code the user bound */
    private final Map<String, String> boundCodes = new HashMap<>();
    /** userid to the users who liked them in the rankings */
    private final Map<String, Set<String>> likes = new HashMap<>();

    MineArea(HostState state) {
        super(state);
        for (Map.Entry<String, JsonElement> code : seed.getAsJsonObject("share_codes").entrySet()) {
            shareCodes.put(code.getKey(), code.getValue().getAsString());
        }
    }

    @Override
    JsonObject server(String type, HostServer.Req req) {
        switch (type) {
            case "nickname_check_require": return nicknameCheck(req);
            case "getarea": return areas(req);
            case "update_password_send_ver_code": return sendPasswordCode(req);
            case "update_password": return updatePassword(req);
            case "getQAtypeinfo": return qaTypes();
            case "getQAdetailinfo": return qaDetails(req);
            case "phb": return "list".equals(req.get("step")) ? cupRankingPage(req)
                    : "praise".equals(req.get("step")) ? like(req) : null;
            case "getvideolist": return videos(req);
            default: return null;
        }
    }

    @Override
    JsonObject shop(String type, HostServer.Req req) {
        switch (type) {
            case "get_binding_share_code": return boundCode(req);
            case "binding_share_code": return bindCode(req);
            case "save_user_tags": return saveTags(req);
            case "get_cups_month_ranking": return cupRanking(req, true);
            case "get_cups_count_ranking": return cupRanking(req, false);
            case "get_tea_month_ranking": return drinkRanking(req, true, true);
            case "get_tea_count_ranking": return drinkRanking(req, true, false);
            case "get_brewing_month_ranking": return drinkRanking(req, false, true);
            case "get_brewing_count_ranking": return drinkRanking(req, false, false);
            default: return null;
        }
    }

    // ---- profile

    /** A nickname another user has, or holding a word the seed refuses, is not usable. */
    private JsonObject nicknameCheck(HostServer.Req req) {
        String nickname = req.get("nickname").trim();
        boolean usable = !nickname.isEmpty();
        for (HostState.User user : state.users.values()) {
            usable &= user == req.user || !user.nickname.equalsIgnoreCase(nickname);
        }
        for (JsonElement word : seed.getAsJsonArray("refused_nickname_words")) {
            usable &= !nickname.toLowerCase(Locale.ROOT).contains(word.getAsString().toLowerCase(Locale.ROOT));
        }
        JsonObject json = new JsonObject();
        json.addProperty("is_usable", usable ? 1 : 0);
        JsonObject reply = ok();
        reply.add("json", json);
        return reply;
    }

    /** level 1: the provinces; level 2 and 3: the children of the area pid. */
    private JsonObject areas(HostServer.Req req) {
        JsonArray children = req.getInt("level", 1) == 1 ? seed.getAsJsonArray("areas") : null;
        JsonObject parent = area(state, req.get("pid"));
        if (parent != null && parent.has("children")) {
            children = parent.getAsJsonArray("children");
        }
        JsonArray list = new JsonArray();
        for (JsonElement child : children == null ? new JsonArray() : children) {
            JsonObject item = child.getAsJsonObject().deepCopy();
            item.remove("children");
            list.add(item);
        }
        JsonObject reply = ok();
        reply.add("list", list);
        return reply;
    }

    /** The name of the area with this id in the seed's tree, "" when there is none (saveuser keeps it). */
    static String areaName(HostState state, String id) {
        JsonObject area = area(state, id);
        return area == null ? "" : area.get("name").getAsString();
    }

    private static JsonObject area(HostState state, String id) {
        JsonObject section = state.seedTree.getAsJsonObject("mine_area");
        return section == null ? null : find(section.getAsJsonArray("areas"), id);
    }

    private static JsonObject find(JsonArray areas, String id) {
        for (JsonElement element : areas) {
            JsonObject area = element.getAsJsonObject();
            JsonObject found = area.get("id").getAsString().equals(id) ? area
                    : area.has("children") ? find(area.getAsJsonArray("children"), id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- password

    /** The code goes by SMS to the logged-in user's phone. */
    private JsonObject sendPasswordCode(HostServer.Req req) {
        state.sendSmsCode(req.user.mobile);
        return ok();
    }

    private JsonObject updatePassword(HostServer.Req req) {
        if (req.get("password").isEmpty()) {
            return error(0, "请输入密码", "enter a password");
        }
        if (!state.checkSmsCode(req.user.mobile, req.get("ver_code"))) {
            return error(0, "验证码错误", "wrong verification code");
        }
        req.user.password = HostState.md5(req.get("password"));
        return ok();
    }

    // ---- tags

    /** tags: a JSON object of the tags by position, {"0":"A","1":"B"}. */
    private JsonObject saveTags(HostServer.Req req) {
        JsonObject tags;
        try {
            tags = com.google.gson.JsonParser.parseString(req.get("tags")).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(0, "标签格式错误", "malformed tags");
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; tags.has(String.valueOf(i)); i++) {
            list.add(tags.get(String.valueOf(i)).getAsString());
        }
        req.user.tags = list;
        return ok();
    }

    // ---- invite code

    private String shareCode(HostState.User user) {
        return shareCodes.computeIfAbsent(user.userid, id -> "TB" + id);
    }

    /** The code the user bound, "" while none. */
    private JsonObject boundCode(HostServer.Req req) {
        JsonObject info = new JsonObject();
        info.addProperty("binding_share_code", boundCodes.getOrDefault(req.user.userid, ""));
        info.addProperty("share_code", shareCode(req.user));
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** Another user's code, bound once. */
    private JsonObject bindCode(HostServer.Req req) {
        String code = req.get("code").trim();
        if (boundCodes.containsKey(req.user.userid)) {
            return error(0, "您已绑定过邀请码", "an invite code is already bound");
        }
        String owner = null;
        for (HostState.User user : state.users.values()) {
            if (shareCode(user).equalsIgnoreCase(code)) {
                owner = user.userid;
            }
        }
        if (owner == null || owner.equals(req.user.userid)) {
            return error(0, "邀请码无效", "invalid invite code");
        }
        boundCodes.put(req.user.userid, shareCode(state.users.get(owner)));
        return ok();
    }

    // ---- Q&A

    private JsonObject qaTypes() {
        JsonArray types = new JsonArray();
        for (JsonElement type : seed.getAsJsonArray("qa_types")) {
            types.add(type);
        }
        JsonObject reply = ok();
        reply.add("qatypeinfo", types);
        return reply;
    }

    /** The entries of qatype holding the keyword in the question or answer, count from start. */
    private JsonObject qaDetails(HostServer.Req req) {
        String keyword = req.get("keyword").toLowerCase(Locale.ROOT);
        int start = Math.max(0, req.getInt("start", 0));
        int count = req.getInt("count", 20);
        JsonArray found = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("qa")) {
            JsonObject qa = element.getAsJsonObject();
            String text = (qa.get("q_desc").getAsString() + " " + qa.get("a_desc").getAsString() + " "
                    + qa.get("q_desc_en").getAsString() + " " + qa.get("a_desc_en").getAsString()).toLowerCase(Locale.ROOT);
            if (qa.get("qatype").getAsString().equals(req.get("qatype")) && text.contains(keyword)) {
                found.add(qa);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < found.size() && page.size() < count; i++) {
            page.add(found.get(i));
        }
        JsonObject reply = ok();
        reply.add("qadetailinfo", page);
        return reply;
    }

    // ---- rankings

    /** The cups each user drank, this calendar month or in all, the most first (then by userid). */
    private List<Map.Entry<HostState.User, Integer>> cupCounts(boolean month) {
        long monthStart = monthStart();
        List<Map.Entry<HostState.User, Integer>> counts = new ArrayList<>();
        for (HostState.User user : state.users.values()) {
            int cups = 0;
            for (HostState.Drink drink : user.drinks) {
                cups += !month || drink.time >= monthStart ? 1 : 0;
            }
            if (cups > 0) {
                counts.add(Map.entry(user, cups));
            }
        }
        counts.sort((a, b) -> a.getValue().equals(b.getValue())
                ? a.getKey().userid.compareTo(b.getKey().userid) : b.getValue() - a.getValue());
        return counts;
    }

    private static long monthStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** One user's row: rank, name, picture, cups and likes, and whether the asking user liked them. */
    private JsonObject rankRow(HostServer.Req req, HostState.User user, int rank, int cups) {
        Set<String> liked = likes.getOrDefault(user.userid, new HashSet<>());
        JsonObject row = new JsonObject();
        row.addProperty("userid", user.userid);
        row.addProperty("nickname", user.nickname);
        row.addProperty("headimgurl", req.abs(user.headimgurl));
        row.addProperty("orderNo", String.valueOf(rank));
        row.addProperty("fav", liked.size());
        row.addProperty("isclicked", liked.contains(req.user.userid) ? 1 : 0);
        row.addProperty("totalcups", cups);
        return row;
    }

    /** The user's own row, its cups also under cups ("" rank while the user drank none). */
    private JsonObject ownRow(HostServer.Req req, List<Map.Entry<HostState.User, Integer>> counts) {
        int rank = 0;
        int cups = 0;
        for (int i = 0; i < counts.size(); i++) {
            if (counts.get(i).getKey() == req.user) {
                rank = i + 1;
                cups = counts.get(i).getValue();
            }
        }
        JsonObject row = rankRow(req, req.user, rank, cups);
        row.addProperty("orderNo", rank == 0 ? "" : String.valueOf(rank));
        row.addProperty("cups", cups);
        return row;
    }

    /** shop.php: the month or all-time cup ranking, 20 a page; info is the user's own row. */
    private JsonObject cupRanking(HostServer.Req req, boolean month) {
        List<Map.Entry<HostState.User, Integer>> counts = cupCounts(month);
        int page = Math.max(1, req.getInt("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * RANK_PAGE; i < counts.size() && i < page * RANK_PAGE; i++) {
            data.add(rankRow(req, counts.get(i).getKey(), i + 1, counts.get(i).getValue()));
        }
        JsonObject reply = listReply(data);
        reply.add("info", ownRow(req, counts));
        return reply;
    }

    /** phb step=list: the all-time cup ranking, pagequantity a page; the first page starts with the user's own row. */
    private JsonObject cupRankingPage(HostServer.Req req) {
        List<Map.Entry<HostState.User, Integer>> counts = cupCounts(false);
        int page = Math.max(1, req.getInt("page", 1));
        int size = Math.max(1, req.getInt("pagequantity", RANK_PAGE));
        JsonArray obj = new JsonArray();
        if (page == 1) {
            obj.add(ownRow(req, counts));
        }
        for (int i = (page - 1) * size; i < counts.size() && i < page * size; i++) {
            obj.add(rankRow(req, counts.get(i).getKey(), i + 1, counts.get(i).getValue()));
        }
        JsonObject reply = ok();
        reply.add("obj", obj);
        return reply;
    }

    /** userid likes touserid once; rcode 2 with the reason in obj otherwise. */
    private JsonObject like(HostServer.Req req) {
        HostState.User to = state.users.get(req.get("touserid"));
        if (to == null || to == req.user) {
            return likeRefused("不能给自己点赞", "you can't like yourself");
        }
        if (!likes.computeIfAbsent(to.userid, id -> new HashSet<>()).add(req.user.userid)) {
            return likeRefused("您已点过赞", "already liked");
        }
        return ok();
    }

    private static JsonObject likeRefused(String rmsg, String rmsgEn) {
        JsonObject reply = error(2, rmsg, rmsgEn);
        reply.addProperty("obj", rmsgEn);
        return reply;
    }

    /**
     * The teas (or brewing methods) ranked by how many users drank them, this calendar month or in all; c is that
     * number of users.
     */
    private JsonObject drinkRanking(HostServer.Req req, boolean teas, boolean month) {
        long monthStart = monthStart();
        Map<String, Set<String>> drinkers = new LinkedHashMap<>();
        Map<String, HostState.Drink> names = new HashMap<>();
        for (HostState.User user : state.users.values()) {
            for (HostState.Drink drink : user.drinks) {
                if (!month || drink.time >= monthStart) {
                    String id = teas ? drink.cz_id : drink.pf_id;
                    drinkers.computeIfAbsent(id, key -> new HashSet<>()).add(user.userid);
                    names.put(id, drink);
                }
            }
        }
        List<String> ids = new ArrayList<>(drinkers.keySet());
        ids.sort((a, b) -> drinkers.get(a).size() == drinkers.get(b).size() ? a.compareTo(b)
                : drinkers.get(b).size() - drinkers.get(a).size());
        JsonArray data = new JsonArray();
        for (String id : ids) {
            HostState.Drink drink = names.get(id);
            HostState.Paofa method = state.paofa.get(drink.pf_id);
            JsonObject row = new JsonObject();
            row.addProperty(teas ? "cz_id" : "pf_id", id);
            row.addProperty(teas ? "cz" : "pf", teas ? drink.cz_name : drink.pf_name);
            row.addProperty("orderNo", String.valueOf(data.size() + 1));
            row.addProperty("c", drinkers.get(id).size());
            row.addProperty("headimgurl", method == null ? "" : req.abs(method.headimgurl));
            data.add(row);
        }
        return listReply(data);
    }

    // ---- guide

    /** The guide videos, count from start; count in the reply is how many this page holds, total of all. */
    private JsonObject videos(HostServer.Req req) {
        JsonArray all = seed.getAsJsonArray("videos");
        int start = Math.max(0, req.getInt("start", 0));
        int count = req.getInt("count", 10);
        JsonArray page = new JsonArray();
        for (int i = start; i < all.size() && page.size() < count; i++) {
            JsonObject video = all.get(i).getAsJsonObject().deepCopy();
            video.addProperty("videourl", req.abs(video.get("videourl").getAsString()));
            video.addProperty("videoheadimg", req.abs(video.get("videoheadimg").getAsString()));
            page.add(video);
        }
        JsonObject reply = ok();
        reply.addProperty("count", page.size());
        reply.addProperty("total", all.size());
        reply.add("videolist", page);
        return reply;
    }
}
