// Stand-in backend (the real one can't be had): the types of friends and social lists. Follows, friends, friend
// requests, remarks, the permissions one user gives another, friend tags, uploaded phone contacts and the comments on
// drinks are kept here by userid, seeded from seed.json's "social_area"; the drinks are the users' own.
package com.misalin.teabuddy.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class SocialArea extends HostArea {

    /** A drink counts as "drinking now" for this long after it (as the app's lists count it). */
    private static final long DRINKING = 5L * 60 * 1000;

    /** A friend request; remarks, tags and permissions are what the asker sets for the other. */
    static class Apply {
        String id;
        String from;
        String to;
        String message = "";
        String source = "";
        String remarks = "";
        List<String> tags = new ArrayList<>();
        int[] auth = {1, 1, 1};
        int status;
        long time;
    }

    /** A friend tag (group) of one user, with the friends in it. */
    static class Tag {
        String id;
        String name;
        Set<String> members = new LinkedHashSet<>();
    }

    /** userid to the userids the user follows */
    private final Map<String, Set<String>> follows = new HashMap<>();
    /** userid to the user's friends (kept on both sides) */
    private final Map<String, Set<String>> friends = new HashMap<>();
    /** userid to the remark the user gives each other user */
    private final Map<String, Map<String, String>> remarks = new HashMap<>();
    /** userid to what the user allows each other user: drink log, push drink status, receive drink status */
    private final Map<String, Map<String, int[]>> auth = new HashMap<>();
    /** userid to the user's friend tags */
    private final Map<String, List<Tag>> tags = new HashMap<>();
    /** userid to the phone contacts the user uploaded: mobile to name */
    private final Map<String, Map<String, String>> mailLists = new HashMap<>();
    private final List<Apply> applies = new ArrayList<>();
    /** drink log id ("userid-index") to its comment: type, score, comment, tags */
    private final JsonObject comments;
    private int nextId = 1;

    SocialArea(HostState state) {
        super(state);
        JsonObject seed = section("social_area");
        for (Map.Entry<String, JsonElement> e : object(seed, "follows").entrySet()) {
            for (JsonElement to : e.getValue().getAsJsonArray()) {
                set(follows, e.getKey()).add(to.getAsString());
            }
        }
        for (Map.Entry<String, JsonElement> e : object(seed, "friends").entrySet()) {
            for (JsonElement to : e.getValue().getAsJsonArray()) {
                befriend(e.getKey(), to.getAsString());
            }
        }
        for (Map.Entry<String, JsonElement> e : object(seed, "remarks").entrySet()) {
            for (Map.Entry<String, JsonElement> r : e.getValue().getAsJsonObject().entrySet()) {
                remarks.computeIfAbsent(e.getKey(), k -> new HashMap<>()).put(r.getKey(), r.getValue().getAsString());
            }
        }
        for (Map.Entry<String, JsonElement> e : object(seed, "auth").entrySet()) {
            for (Map.Entry<String, JsonElement> a : e.getValue().getAsJsonObject().entrySet()) {
                JsonObject given = a.getValue().getAsJsonObject();
                int[] value = authSet(e.getKey(), a.getKey());
                value[0] = given.get("is_allow_drink_log").getAsInt();
                value[1] = given.get("is_push_drink_status").getAsInt();
                value[2] = given.get("is_receive_drink_status").getAsInt();
            }
        }
        for (Map.Entry<String, JsonElement> e : object(seed, "tags").entrySet()) {
            for (JsonElement t : e.getValue().getAsJsonArray()) {
                Tag tag = newTag(e.getKey(), t.getAsJsonObject().get("name").getAsString());
                for (JsonElement member : t.getAsJsonObject().getAsJsonArray("members")) {
                    tag.members.add(member.getAsString());
                }
            }
        }
        for (JsonElement a : seed.has("applies") ? seed.getAsJsonArray("applies") : new JsonArray()) {
            JsonObject given = a.getAsJsonObject();
            Apply apply = new Apply();
            apply.id = String.valueOf(nextId++);
            apply.from = given.get("from").getAsString();
            apply.to = given.get("to").getAsString();
            apply.message = given.get("message").getAsString();
            apply.source = given.get("source").getAsString();
            apply.status = given.get("status").getAsInt();
            apply.time = System.currentTimeMillis() - given.get("days_ago").getAsInt() * HostState.DAY;
            applies.add(apply);
        }
        comments = object(seed, "comments");
        counts();
    }

    @Override
    JsonObject server(String type, HostServer.Req req) {
        switch (type) {
            case "friends_follow": return follow(req, true);
            case "friends_unfollow": return follow(req, false);
            case "friends_get_follow": return followList(req, req.user, true);
            case "friends_get_fans": return followList(req, req.user, false);
            case "friends_get_others_follow": return others(req, true);
            case "friends_get_others_fans": return others(req, false);
            case "friends_search_user": return search(req);
            case "friends_get_recommend_user": return recommend(req);
            case "friends_upload_mail_list": return uploadMailList(req);
            case "friends_get_mail_list": return mailList(req);
            case "friends_update_remark": return updateRemark(req);
            case "friends_update_auth":
            case "friends_update_info": return updateInfo(req);
            case "friends_get_auth": return getAuth(req);
            case "friends_get_info": return info(req);
            case "friends_del": return deleteFriend(req);
            case "friends_send_apply": return sendApply(req);
            case "friends_get_apply_list": return applyList(req);
            case "friends_get_apply_info": return applyInfo(req);
            case "friends_agree_apply": return agreeApply(req);
            case "friends_get_tag": return friendTags(req);
            case "friends_get_tag_list": return tagList(req);
            case "friends_add_tag": return addTag(req);
            case "friends_del_tag": return deleteTag(req);
            case "friends_get_tag_friends_list": return tagFriends(req);
            case "friends_update_tag_friends": return updateTagFriends(req);
            case "friends_get_list": return friendList(req);
            case "friends_get_drink_log": return drinkLog(req);
            case "friends_get_common_comment": return commonComment(req);
            default: return null;
        }
    }

    /**
     * What friends_get_userinfo (HostServer) tells the viewer about a user: counts, follow state, remark and the
     * permissions the two give each other.
     */
    void userInfo(JsonObject info, HostState.User user, HostState.User viewer) {
        info.addProperty("follow_number", String.valueOf(user.follow_number));
        info.addProperty("fans_number", String.valueOf(user.fans_number));
        if (user == viewer) {
            return;
        }
        info.addProperty("follow_status", followStatus(viewer.userid, user.userid));
        info.addProperty("remarks", remarkOf(viewer.userid, user.userid));
        info.addProperty("is_allow_drink_log", authOf(viewer.userid, user.userid)[0]);
        info.addProperty("is_push_drink_status", authOf(viewer.userid, user.userid)[1]);
        info.addProperty("to_me_is_allow_drink_log", authOf(user.userid, viewer.userid)[0]);
    }

    // ---- follows and fans

    private JsonObject follow(HostServer.Req req, boolean on) {
        HostState.User other = state.users.get(req.get("userid"));
        if (other == null || other == req.user) {
            return error(0, "用户不存在", "no such user");
        }
        if (on) {
            set(follows, req.user.userid).add(other.userid);
        } else {
            set(follows, req.user.userid).remove(other.userid);
        }
        counts();
        return ok();
    }

    /** The users the user follows (or the user's fans), as the viewer sees them; status=1: only those drinking. */
    private JsonObject followList(HostServer.Req req, HostState.User of, boolean following) {
        String search = req.get("search");
        JsonArray data = new JsonArray();
        for (HostState.User user : state.users.values()) {
            boolean listed = following ? follows(of.userid, user.userid) : follows(user.userid, of.userid);
            if (!listed || ("1".equals(req.get("status")) && !drinking(user))
                    || !(user.nickname.contains(search) || remarkOf(req.user.userid, user.userid).contains(search))) {
                continue;
            }
            data.add(socialUser(req, user));
        }
        return listReply(data);
    }

    private JsonObject others(HostServer.Req req, boolean following) {
        HostState.User user = state.users.get(req.get("userid"));
        if (user == null) {
            return error(0, "用户不存在", "no such user");
        }
        return followList(req, user, following);
    }

    /** Users whose nickname holds the text, or whose phone is the text. */
    private JsonObject search(HostServer.Req req) {
        String search = req.get("search").trim();
        JsonArray data = new JsonArray();
        for (HostState.User user : state.users.values()) {
            if (!search.isEmpty() && user != req.user && (user.nickname.contains(search) || user.mobile.equals(search))) {
                data.add(socialUser(req, user));
            }
        }
        return listReply(data);
    }

    /**
     * art_data: users of a tea-art grade the user does not follow yet; user_data: users followed by those the user
     * follows (count and pictures of those), then users among the user's phone contacts (count 0).
     */
    private JsonObject recommend(HostServer.Req req) {
        String me = req.user.userid;
        JsonArray art = new JsonArray();
        JsonArray users = new JsonArray();
        for (HostState.User user : state.users.values()) {
            if (user == req.user || follows(me, user.userid)) {
                continue;
            }
            if (!"0".equals(user.art_grade)) {
                JsonObject item = brief(req, user);
                item.addProperty("art_grade", user.art_grade);
                art.add(item);
            }
            JsonArray mutual = new JsonArray();
            for (String followed : set(follows, me)) {
                if (follows(followed, user.userid)) {
                    mutual.add(brief(req, state.users.get(followed)));
                }
            }
            boolean contact = mailLists.getOrDefault(me, new HashMap<>()).containsKey(user.mobile);
            if (mutual.size() > 0 || contact) {
                JsonObject item = brief(req, user);
                item.addProperty("count", mutual.size());
                item.add("headimgurl_list", mutual);
                users.add(item);
            }
        }
        JsonObject reply = ok();
        reply.add("art_data", art);
        reply.add("user_data", users);
        return reply;
    }

    // ---- phone contacts

    /** data: [{"mobile", "truename"}], replacing what the user uploaded before. */
    private JsonObject uploadMailList(HostServer.Req req) {
        Map<String, String> list = new LinkedHashMap<>();
        for (JsonElement element : JsonParser.parseString(req.get("data")).getAsJsonArray()) {
            JsonObject contact = element.getAsJsonObject();
            list.put(contact.get("mobile").getAsString().replaceAll("[^0-9]", ""), contact.get("truename").getAsString());
        }
        mailLists.put(req.user.userid, list);
        return ok();
    }

    /** The user's contacts that are users of the app, those whose name or nickname holds search. */
    private JsonObject mailList(HostServer.Req req) {
        String search = req.get("search");
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> contact : mailLists.getOrDefault(req.user.userid, new HashMap<>()).entrySet()) {
            HostState.User user = state.userByMobile(contact.getKey());
            if (user == null || user == req.user || !(contact.getValue().contains(search) || user.nickname.contains(search))) {
                continue;
            }
            JsonObject item = socialUser(req, user);
            item.addProperty("name", contact.getValue());
            item.addProperty("remark", remarkOf(req.user.userid, user.userid));
            data.add(item);
        }
        return listReply(data);
    }

    // ---- remarks and permissions

    /** userid in the query, remark in the form. */
    private JsonObject updateRemark(HostServer.Req req) {
        HostState.User other = state.users.get(req.get("userid"));
        if (other == null) {
            return error(0, "用户不存在", "no such user");
        }
        remarks.computeIfAbsent(req.user.userid, k -> new HashMap<>()).put(other.userid, req.get("remark"));
        return ok();
    }

    /** What the form carries of remarks, tag (a JSON object of names) and the three permissions. */
    private JsonObject updateInfo(HostServer.Req req) {
        HostState.User other = state.users.get(req.get("userid"));
        if (other == null) {
            return error(0, "用户不存在", "no such user");
        }
        applySettings(req.user.userid, other.userid, req);
        return ok();
    }

    private JsonObject getAuth(HostServer.Req req) {
        int[] given = authOf(req.user.userid, req.get("userid"));
        JsonObject info = new JsonObject();
        info.addProperty("is_allow_drink_log", given[0]);
        info.addProperty("is_push_drink_status", given[1]);
        info.addProperty("is_receive_drink_status", given[2]);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    // ---- friends and friend requests

    private JsonObject info(HostServer.Req req) {
        HostState.User user = state.users.get(req.get("userid"));
        if (user == null) {
            return error(0, "用户不存在", "no such user");
        }
        int[] cups = state.cupCounts(user);
        HostState.Drink last = state.lastDrink(user);
        HostState.Drink often = state.oftenDrink(user);
        JsonObject info = brief(req, user);
        info.addProperty("friends_status", friends(req.user.userid, user.userid) ? 1 : 0);
        info.addProperty("art_grade", user.art_grade);
        info.addProperty("introduce", user.introduce);
        info.addProperty("source", sourceOf(req.user.userid, user.userid));
        info.addProperty("remarks", remarkOf(req.user.userid, user.userid));
        info.addProperty("today_cup", String.valueOf(cups[0]));
        info.addProperty("week_cup", String.valueOf(cups[1]));
        info.addProperty("total_cup", String.valueOf(cups[4]));
        HostServer.drinkFields(info, last, often);
        info.addProperty("last_online_time", user.lasttime);
        info.addProperty("is_allow_drink_log", authOf(user.userid, req.user.userid)[0]);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    private JsonObject deleteFriend(HostServer.Req req) {
        String other = req.get("userid");
        if (!friends(req.user.userid, other)) {
            return error(0, "不是好友", "not a friend");
        }
        set(friends, req.user.userid).remove(other);
        set(friends, other).remove(req.user.userid);
        for (Tag tag : tags.getOrDefault(req.user.userid, new ArrayList<>())) {
            tag.members.remove(other);
        }
        return ok();
    }

    private JsonObject sendApply(HostServer.Req req) {
        HostState.User other = state.users.get(req.get("to_userid"));
        if (other == null || other == req.user) {
            return error(0, "用户不存在", "no such user");
        }
        if (friends(req.user.userid, other.userid)) {
            return error(0, "你们已经是好友", "already friends");
        }
        Apply apply = new Apply();
        apply.id = String.valueOf(nextId++);
        apply.from = req.user.userid;
        apply.to = other.userid;
        apply.message = req.get("message");
        apply.source = req.get("source");
        apply.remarks = req.get("remarks");
        apply.tags = tagNames(req.get("tag"));
        apply.auth = new int[]{req.getInt("is_allow_drink_log", 1), req.getInt("is_push_drink_status", 1),
                req.getInt("is_receive_drink_status", 1)};
        apply.time = System.currentTimeMillis();
        applies.add(apply);
        return ok();
    }

    /** The requests to the user, the newest first. */
    private JsonObject applyList(HostServer.Req req) {
        List<Apply> list = new ArrayList<>();
        for (Apply apply : applies) {
            if (apply.to.equals(req.user.userid)) {
                list.add(apply);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        int start = Math.max(0, req.getInt("start", 0));
        int count = req.getInt("count", list.size());
        JsonArray data = new JsonArray();
        for (int i = start; i < list.size() && i - start < count; i++) {
            Apply apply = list.get(i);
            JsonObject item = brief(req, state.users.get(apply.from));
            item.addProperty("id", apply.id);
            item.addProperty("status", apply.status);
            item.addProperty("create_time", HostState.formatTime(apply.time));
            data.add(item);
        }
        return listReply(data);
    }

    private JsonObject applyInfo(HostServer.Req req) {
        Apply apply = applyTo(req);
        if (apply == null) {
            return error(0, "申请不存在", "no such request");
        }
        JsonObject info = new JsonObject();
        info.addProperty("message", apply.message);
        info.addProperty("source", apply.source);
        info.addProperty("userid", apply.from);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    /** Both become friends, each with the remark, tags and permissions they set. */
    private JsonObject agreeApply(HostServer.Req req) {
        Apply apply = applyTo(req);
        if (apply == null || apply.status == 1) {
            return error(0, "申请不存在", "no such request");
        }
        apply.status = 1;
        befriend(apply.from, apply.to);
        remarks.computeIfAbsent(apply.from, k -> new HashMap<>()).put(apply.to, apply.remarks);
        for (String name : apply.tags) {
            tagNamed(apply.from, name).members.add(apply.to);
        }
        System.arraycopy(apply.auth, 0, authSet(apply.from, apply.to), 0, 3);
        applySettings(apply.to, apply.from, req);
        return ok();
    }

    /** The user's friends grouped by the first letter of the name shown (remark or nickname), "#" for others. */
    private JsonObject friendList(HostServer.Req req) {
        return groupedReply(req, set(friends, req.user.userid));
    }

    // ---- friend tags

    private JsonObject friendTags(HostServer.Req req) {
        JsonArray data = new JsonArray();
        for (Tag tag : tags.getOrDefault(req.user.userid, new ArrayList<>())) {
            if (tag.members.contains(req.get("userid"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", tag.id);
                item.addProperty("title", tag.name);
                data.add(item);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("remarks", remarkOf(req.user.userid, req.get("userid")));
        JsonObject reply = listReply(data);
        reply.add("info", info);
        return reply;
    }

    /** The user's tags, each with its friends' names in remarks. */
    private JsonObject tagList(HostServer.Req req) {
        JsonArray data = new JsonArray();
        for (Tag tag : tags.getOrDefault(req.user.userid, new ArrayList<>())) {
            List<String> names = new ArrayList<>();
            for (String member : tag.members) {
                names.add(shownName(req.user.userid, member));
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", tag.id);
            item.addProperty("name", tag.name);
            item.addProperty("remarks", String.join("，", names));
            item.addProperty("friendsCount", tag.members.size());
            data.add(item);
        }
        return listReply(data);
    }

    private JsonObject addTag(HostServer.Req req) {
        String name = req.get("tag").trim();
        if (name.isEmpty()) {
            return error(0, "标签名不能为空", "empty tag name");
        }
        for (Tag tag : tags.getOrDefault(req.user.userid, new ArrayList<>())) {
            if (tag.name.equals(name)) {
                return error(0, "标签已存在", "tag exists");
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", newTag(req.user.userid, name).id);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    private JsonObject deleteTag(HostServer.Req req) {
        Tag tag = tagById(req.user.userid, req.get("id"));
        if (tag == null) {
            return error(0, "标签不存在", "no such tag");
        }
        tags.get(req.user.userid).remove(tag);
        return ok();
    }

    private JsonObject tagFriends(HostServer.Req req) {
        Tag tag = tagById(req.user.userid, req.get("tag_id"));
        if (tag == null) {
            return error(0, "标签不存在", "no such tag");
        }
        return groupedReply(req, tag.members);
    }

    /** tag_id (a new tag when empty), tag_name and user_data: [{"userid"}], the friends now in it. */
    private JsonObject updateTagFriends(HostServer.Req req) {
        Tag tag = req.get("tag_id").isEmpty() ? tagNamed(req.user.userid, req.get("tag_name"))
                : tagById(req.user.userid, req.get("tag_id"));
        if (tag == null) {
            return error(0, "标签不存在", "no such tag");
        }
        if (!req.get("tag_name").trim().isEmpty()) {
            tag.name = req.get("tag_name").trim();
        }
        tag.members.clear();
        for (JsonElement element : JsonParser.parseString(req.get("user_data")).getAsJsonArray()) {
            tag.members.add(element.getAsJsonObject().get("userid").getAsString());
        }
        return ok();
    }

    // ---- drink log and comments

    /**
     * The user's drinks, the latest first, if the user lets the asker see them; hc_log_type 0 all kinds, else that
     * kind of comment; comment_status 1 only those commented.
     */
    private JsonObject drinkLog(HostServer.Req req) {
        HostState.User user = state.users.get(req.get("userid"));
        if (user == null) {
            return error(0, "用户不存在", "no such user");
        }
        if (user != req.user && authOf(user.userid, req.user.userid)[0] == 0) {
            return error(0, "好友没有开放饮茶记录", "the drink log is not open to you");
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < user.drinks.size(); i++) {
            order.add(i);
        }
        order.sort((a, b) -> Long.compare(user.drinks.get(b).time, user.drinks.get(a).time));
        String kind = req.get("hc_log_type");
        boolean commented = "1".equals(req.get("comment_status"));
        JsonArray list = new JsonArray();
        for (int i : order) {
            String id = user.userid + "-" + i;
            JsonObject comment = comments.getAsJsonObject(id);
            String type = comment == null ? "1" : comment.get("type").getAsString();
            if ((commented && comment == null) || !(kind.isEmpty() || "0".equals(kind) || kind.equals(type))) {
                continue;
            }
            HostState.Drink drink = user.drinks.get(i);
            HostState.Paofa method = state.paofa.get(drink.pf_id);
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("cz_name", drink.cz_name);
            item.addProperty("cz_name_en", method == null ? drink.cz_name : method.cz_name_en);
            item.addProperty("brand", method == null ? "" : method.brand);
            item.addProperty("brand_en", method == null ? "" : method.brand_en);
            item.addProperty("pf_name", drink.pf_name);
            item.addProperty("pf_name_en", method == null ? drink.pf_name : method.pf_name_en);
            item.addProperty("type", type);
            item.addProperty("create_time", HostState.formatTime(drink.time));
            item.addProperty("comment_status", comment == null ? "0" : "1");
            list.add(item);
        }
        int start = Math.max(0, req.getInt("start", 0));
        int count = req.getInt("count", list.size());
        JsonArray data = new JsonArray();
        for (int i = start; i < list.size() && i - start < count; i++) {
            data.add(list.get(i));
        }
        return listReply(data);
    }

    /** The comment on a plain drink (log_id), if its drinker lets the asker see the drink log. */
    private JsonObject commonComment(HostServer.Req req) {
        String logId = req.get("log_id");
        JsonObject comment = comments.getAsJsonObject(logId);
        String owner = logId.contains("-") ? logId.substring(0, logId.indexOf('-')) : "";
        if (comment == null || (!owner.equals(req.user.userid) && authOf(owner, req.user.userid)[0] == 0)) {
            return error(0, "没有评论", "no comment");
        }
        JsonObject info = new JsonObject();
        info.addProperty("score", comment.get("score").getAsInt());
        info.addProperty("comment", comment.get("comment").getAsString());
        JsonArray data = new JsonArray();
        for (JsonElement name : comment.getAsJsonArray("tags")) {
            JsonObject item = new JsonObject();
            item.addProperty("name", name.getAsString());
            data.add(item);
        }
        JsonObject reply = listReply(data);
        reply.add("info", info);
        return reply;
    }

    // ---- helpers

    /** Keeps the users' follow and fans numbers (read by friends_get_userinfo) as the follows stand. */
    private void counts() {
        for (HostState.User user : state.users.values()) {
            user.follow_number = set(follows, user.userid).size();
            int fans = 0;
            for (HostState.User other : state.users.values()) {
                fans += follows(other.userid, user.userid) ? 1 : 0;
            }
            user.fans_number = fans;
        }
    }

    private boolean follows(String from, String to) {
        return set(follows, from).contains(to);
    }

    private boolean friends(String a, String b) {
        return set(friends, a).contains(b);
    }

    private void befriend(String a, String b) {
        set(friends, a).add(b);
        set(friends, b).add(a);
    }

    /** 0 neither follows, 1 the other follows me, 2 I follow the other, 3 both. */
    private int followStatus(String me, String other) {
        return (follows(me, other) ? 2 : 0) + (follows(other, me) ? 1 : 0);
    }

    private static Set<String> set(Map<String, Set<String>> map, String userid) {
        return map.computeIfAbsent(userid, k -> new LinkedHashSet<>());
    }

    private static JsonObject object(JsonObject seed, String name) {
        return seed.has(name) ? seed.getAsJsonObject(name) : new JsonObject();
    }

    private String remarkOf(String me, String other) {
        return remarks.getOrDefault(me, new HashMap<>()).getOrDefault(other, "");
    }

    private String shownName(String me, String other) {
        String remark = remarkOf(me, other);
        return remark.isEmpty() ? state.users.get(other).nickname : remark;
    }

    /**
     * What the owner allows the other; unless set, friends and users following each other may see the drink log,
     * others not.
     */
    private int[] authOf(String owner, String other) {
        int[] given = auth.getOrDefault(owner, new HashMap<>()).get(other);
        return given != null ? given
                : new int[]{friends(owner, other) || (follows(owner, other) && follows(other, owner)) ? 1 : 0, 1, 1};
    }

    /** What the owner allows the other, to be set: kept from now on. */
    private int[] authSet(String owner, String other) {
        int[] given = authOf(owner, other);
        auth.computeIfAbsent(owner, k -> new HashMap<>()).put(other, given);
        return given;
    }

    /** Where the user met the friend: the request between them. */
    private String sourceOf(String me, String other) {
        for (Apply apply : applies) {
            if (apply.status == 1 && ((apply.from.equals(me) && apply.to.equals(other))
                    || (apply.from.equals(other) && apply.to.equals(me)))) {
                return apply.source;
            }
        }
        return "";
    }

    private boolean drinking(HostState.User user) {
        HostState.Drink last = state.lastDrink(user);
        return last != null && last.time > System.currentTimeMillis() - DRINKING;
    }

    /** The request to the asking user with the posted id. */
    private Apply applyTo(HostServer.Req req) {
        for (Apply apply : applies) {
            if (apply.id.equals(req.get("id")) && apply.to.equals(req.user.userid)) {
                return apply;
            }
        }
        return null;
    }

    /** The remarks, tag and permissions of a form, those it carries, as the owner's for the other. */
    private void applySettings(String owner, String other, HostServer.Req req) {
        if (req.params.containsKey("remarks")) {
            remarks.computeIfAbsent(owner, k -> new HashMap<>()).put(other, req.get("remarks"));
        }
        if (req.params.containsKey("tag")) {
            List<String> names = tagNames(req.get("tag"));
            for (Tag tag : tags.getOrDefault(owner, new ArrayList<>())) {
                tag.members.remove(other);
            }
            for (String name : names) {
                tagNamed(owner, name).members.add(other);
            }
        }
        String[] keys = {"is_allow_drink_log", "is_push_drink_status", "is_receive_drink_status"};
        for (int i = 0; i < keys.length; i++) {
            if (req.params.containsKey(keys[i])) {
                authSet(owner, other)[i] = req.getInt(keys[i], 1);
            }
        }
    }

    /** The names of a tag field: a JSON object keyed by index, or "". */
    private static List<String> tagNames(String tag) {
        List<String> names = new ArrayList<>();
        if (!tag.trim().isEmpty()) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(tag).getAsJsonObject().entrySet()) {
                names.add(entry.getValue().getAsString());
            }
        }
        return names;
    }

    private Tag newTag(String owner, String name) {
        Tag tag = new Tag();
        tag.id = String.valueOf(nextId++);
        tag.name = name;
        tags.computeIfAbsent(owner, k -> new ArrayList<>()).add(tag);
        return tag;
    }

    private Tag tagNamed(String owner, String name) {
        for (Tag tag : tags.getOrDefault(owner, new ArrayList<>())) {
            if (tag.name.equals(name)) {
                return tag;
            }
        }
        return newTag(owner, name);
    }

    private Tag tagById(String owner, String id) {
        for (Tag tag : tags.getOrDefault(owner, new ArrayList<>())) {
            if (tag.id.equals(id)) {
                return tag;
            }
        }
        return null;
    }

    private JsonObject brief(HostServer.Req req, HostState.User user) {
        JsonObject item = new JsonObject();
        item.addProperty("userid", user.userid);
        item.addProperty("nickname", user.nickname);
        item.addProperty("headimgurl", req.abs(user.headimgurl));
        return item;
    }

    /** A user in a social list, as the asker sees them. */
    private JsonObject socialUser(HostServer.Req req, HostState.User user) {
        HostState.Drink last = state.lastDrink(user);
        JsonObject item = brief(req, user);
        item.addProperty("remarks", remarkOf(req.user.userid, user.userid));
        item.addProperty("last_drink_time", last == null ? "" : HostState.formatTime(last.time));
        item.addProperty("follow_status", followStatus(req.user.userid, user.userid));
        item.addProperty("mail_list_name", mailLists.getOrDefault(req.user.userid, new HashMap<>()).getOrDefault(user.mobile, ""));
        item.addProperty("is_myself", user == req.user ? 1 : 0);
        return item;
    }

    /** Friends grouped under the first letter of the name shown, "#" for names not starting with a letter. */
    private JsonObject groupedReply(HostServer.Req req, Set<String> userids) {
        Map<String, JsonArray> groups = new TreeMap<>();
        for (String userid : userids) {
            HostState.User user = state.users.get(userid);
            String name = shownName(req.user.userid, userid);
            HostState.Drink last = state.lastDrink(user);
            String first = name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.US);
            JsonObject item = new JsonObject();
            item.addProperty("to_userid", userid);
            item.addProperty("remarks", name);
            item.addProperty("headimgurl", req.abs(user.headimgurl));
            item.addProperty("last_online_time", user.lasttime);
            item.addProperty("last_drink_time", last == null ? "" : HostState.formatTime(last.time));
            groups.computeIfAbsent(first.matches("[A-Z]") ? first : "#", k -> new JsonArray()).add(item);
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            data.add(group.getKey(), group.getValue());
        }
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }
}
