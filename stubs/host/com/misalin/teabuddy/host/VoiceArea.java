// Stand-in backend (the real one can't be had): the types of voice packs, the assistant's requests, the health questionnaire and the suggestion test.
package com.misalin.teabuddy.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves a fake backend's voice-pack, assistant, health-questionnaire and tea-suggestion requests:
 * server maps each request type to a handler, and each handler returns an ok() or error() JSON
 * reply, or null for a type or step it does not know. The constructor seeds the official packs,
 * with made-up audio files stored through state.keepFile, along with the assistant tips, Q&A,
 * health scoring and suggestion data from the seed's voice_area section, and sets nextPack past
 * the highest seeded index so that new packs get fresh indexes. Packs, favourites, greetings,
 * speech ids and health answers are kept in memory per userid, and deleting a pack also removes it
 * from each user's favourites. The health score is 100 minus the points of each answer, and the
 * first result whose min_score the score reaches is chosen. The suggested tea is the one that has
 * an answered taste and none of the answered conditions, and that suits more of the answered
 * drinking times than any tea before it.
 */
class VoiceArea extends HostArea {

    /** the voice files of a pack: voice3 to voice11 */
    static final int FIRST_VOICE = 3;
    static final int VOICES = 9;

    /** A voice pack: an official one (userid empty) or one a user made; files holds its nine served paths. */
    static class Pack {
        String voicefile_index;
        String voicefile_title = "";
        String voicefile_title_en = "";
        String is_default = "0";
        String sys_headurl = "";
        String userid = "";
        final String[] files = new String[VOICES];
        /** where each file came from: "1" the library, "2" recorded */
        final String[] properties = new String[VOICES];
    }

    /** voicefile_index to the pack, the official ones first */
    final Map<String, Pack> packs = new LinkedHashMap<>();
    /** userid to the indexes of the packs the user collected */
    final Map<String, Set<String>> favourites = new HashMap<>();
    private int nextPack = 1;
    private final JsonObject assistant;
    /** userid to the greeting the user set (setbeforeAi) */
    final Map<String, String> greetings = new HashMap<>();
    /** userid to the speech service's id of the user's phone (aiuserToUser) */
    final Map<String, String> speechUserIds = new HashMap<>();
    private final JsonObject health;
    /** userid to the answers of their last health questionnaire */
    final Map<String, JsonArray> healthAnswers = new HashMap<>();
    private final JsonObject suggestion;
    /** the text files of gettxtset (step to their path) */
    private final Map<String, String> texts = new HashMap<>();

    VoiceArea(HostState state) {
        super(state);
        JsonObject seed = section("voice_area");
        for (JsonElement element : seed.getAsJsonObject("voice").getAsJsonArray("packs")) {
            Pack pack = new Gson().fromJson(element, Pack.class);
            for (int i = 0; i < VOICES; i++) {
                pack.files[i] = state.keepFile(".mp3", audio(pack.voicefile_index, i));
                pack.properties[i] = "1";
            }
            packs.put(pack.voicefile_index, pack);
            nextPack = Math.max(nextPack, Integer.parseInt(pack.voicefile_index) + 1);
        }
        assistant = seed.getAsJsonObject("assistant");
        health = seed.getAsJsonObject("health");
        suggestion = seed.getAsJsonObject("suggestion");
        for (Map.Entry<String, JsonElement> text : suggestion.getAsJsonObject("texts").entrySet()) {
            texts.put(text.getKey(), state.keepFile(text.getKey() + ".txt", text.getValue().getAsString().getBytes(StandardCharsets.UTF_8)));
        }
    }

    @Override
    JsonObject server(String type, HostServer.Req req) {
        switch (type) {
            case "voice": return voice(req);
            case "new": return savePack(req, null);
            case "update": return savePack(req, packs.get(req.get("voicefile_index")));
            case "beforeAi": return greeting(req);
            case "setbeforeAi": return setGreeting(req);
            case "aiuserToUser": return bindSpeechUser(req);
            case "getAiRemind": return assistantTips(req);
            case "getAiQaDetail": return assistantAnswer(req);
            case "submit_question": return submitHealthAnswers(req);
            case "getquestion": return suggestionQuestion(req);
            case "calccz2": return suggestTea(req);
            case "gettxtset": return text(req);
            default: return null;
        }
    }

    // ---- voice packs

    private JsonObject voice(HostServer.Req req) {
        Pack pack = packs.get(req.get("voicefile_index"));
        Set<String> favs = favourites.computeIfAbsent(req.user.userid, k -> new LinkedHashSet<>());
        switch (req.get("step")) {
            case "gff": return packList(req, candidate -> candidate.userid.isEmpty());
            case "fav": return packList(req, candidate -> favs.contains(candidate.voicefile_index));
            case "my": return packList(req, candidate -> candidate.userid.equals(req.user.userid));
            case "setfav":
            case "delfav":
                if (pack == null) {
                    return error(0, "语音不存在", "no such voice pack");
                }
                if (req.get("step").equals("setfav") ? !favs.add(pack.voicefile_index) : !favs.remove(pack.voicefile_index)) {
                    return error(0, req.get("step").equals("setfav") ? "已收藏" : "未收藏", req.get("step").equals("setfav") ? "already collected" : "not collected");
                }
                return ok();
            case "del":
                if (pack == null || !pack.userid.equals(req.user.userid)) {
                    return error(0, "只能删除自己的语音", "only your own voice pack can be deleted");
                }
                packs.remove(pack.voicefile_index);
                for (Set<String> collected : favourites.values()) {
                    collected.remove(pack.voicefile_index);
                }
                return ok();
            case "detail": return packDetail(req, pack);
            case "defaultvoice": return defaultVoices(req);
            case "dblist": return library(req);
            default: return null;
        }
    }

    private JsonObject packList(HostServer.Req req, java.util.function.Predicate<Pack> which) {
        Set<String> favs = favourites.getOrDefault(req.user.userid, new HashSet<>());
        JsonArray obj = new JsonArray();
        for (Pack pack : packs.values()) {
            if (which.test(pack)) {
                JsonObject item = new JsonObject();
                item.addProperty("voicefile_index", pack.voicefile_index);
                item.addProperty("is_default", pack.is_default);
                item.addProperty("fav", favs.contains(pack.voicefile_index) ? "1" : "0");
                item.addProperty("unionid", pack.userid);
                item.addProperty("sys_headurl", req.abs(pack.sys_headurl));
                item.addProperty("voicefile_title", pack.voicefile_title);
                item.addProperty("voicefile_title_en", pack.voicefile_title_en);
                item.addProperty("gougou", "0");
                obj.add(item);
            }
        }
        JsonObject reply = ok();
        reply.add("obj", obj);
        return reply;
    }

    /** head: the pack; rows: its nine files in order, where each came from. */
    private JsonObject packDetail(HostServer.Req req, Pack pack) {
        if (pack == null) {
            return error(0, "语音不存在", "no such voice pack");
        }
        JsonObject head = new JsonObject();
        head.addProperty("voicefile_index", pack.voicefile_index);
        head.addProperty("voicefile_title", pack.voicefile_title);
        head.addProperty("voicefile_title_en", pack.voicefile_title_en);
        head.addProperty("is_sys", pack.userid.isEmpty() ? "1" : "0");
        head.addProperty("unionid", pack.userid);
        head.addProperty("sys_headurl", req.abs(pack.sys_headurl));
        JsonArray rows = new JsonArray();
        for (int i = 0; i < VOICES; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("voicefile_url", req.abs(pack.files[i]));
            row.addProperty("voicefile_property", pack.properties[i]);
            rows.add(row);
        }
        JsonObject reply = ok();
        reply.add("head", head);
        reply.add("rows", rows);
        return reply;
    }

    /** The default pack's files, which a new pack starts from. */
    private JsonObject defaultVoices(HostServer.Req req) {
        JsonArray obj = new JsonArray();
        for (Pack pack : packs.values()) {
            if (pack.is_default.equals("1")) {
                for (int i = 0; i < VOICES; i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("voicefile_no", String.valueOf(FIRST_VOICE + i));
                    item.addProperty("voicefile_title", pack.voicefile_title);
                    item.addProperty("voicefile_url", req.abs(pack.files[i]));
                    item.addProperty("sys_headurl", req.abs(pack.sys_headurl));
                    obj.add(item);
                }
                break;
            }
        }
        JsonObject reply = ok();
        reply.add("obj", obj);
        return reply;
    }

    /** The library for one file (voicefile_no): that file of every official pack. */
    private JsonObject library(HostServer.Req req) {
        int i = req.getInt("voicefile_no", 0) - FIRST_VOICE;
        if (i < 0 || i >= VOICES) {
            return error(0, "fail: 无此语音", "fail: no such voice");
        }
        JsonArray obj = new JsonArray();
        for (Pack pack : packs.values()) {
            if (pack.userid.isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("voicefile_index", pack.voicefile_index);
                item.addProperty("voicefile_title", pack.voicefile_title);
                item.addProperty("voicefile_title_en", pack.voicefile_title_en);
                item.addProperty("voicefile_url", req.abs(pack.files[i]));
                item.addProperty("sys_headurl", req.abs(pack.sys_headurl));
                obj.add(item);
            }
        }
        JsonObject reply = ok();
        reply.add("obj", obj);
        return reply;
    }

    /** new (pack null) or update of the user's own pack: a title, the nine files voice3 to voice11, an optional head image. */
    private JsonObject savePack(HostServer.Req req, Pack pack) {
        if (pack == null && req.get("type").equals("update") || pack != null && !pack.userid.equals(req.user.userid)) {
            return error(0, "只能修改自己的语音", "only your own voice pack can be changed");
        }
        if (req.get("voicefile_title").trim().isEmpty()) {
            return error(0, "请输入语音名称", "the voice pack needs a name");
        }
        for (int i = 0; i < VOICES; i++) {
            if (!req.files.containsKey("voice" + (FIRST_VOICE + i))) {
                return error(0, "请先录制全部语音", "all nine voices are needed");
            }
        }
        JsonObject properties;
        try {
            properties = JsonParser.parseString(req.get("voicefile_property")).getAsJsonObject();
        } catch (RuntimeException e) {
            properties = new JsonObject();
        }
        if (pack == null) {
            pack = new Pack();
            pack.voicefile_index = String.valueOf(nextPack++);
            pack.userid = req.user.userid;
            // a pack without a picture of its own shows its maker's
            pack.sys_headurl = req.user.headimgurl;
            packs.put(pack.voicefile_index, pack);
        }
        pack.voicefile_title = req.get("voicefile_title");
        pack.voicefile_title_en = req.get("voicefile_title_en");
        for (int i = 0; i < VOICES; i++) {
            String name = "voice" + (FIRST_VOICE + i);
            HostServer.Upload upload = req.files.get(name);
            pack.files[i] = state.keepFile(upload.fileName, upload.bytes);
            // a file the form does not say of keeps where it came from; a new one was recorded
            pack.properties[i] = properties.has(name) ? properties.get(name).getAsString() : pack.properties[i] != null ? pack.properties[i] : "2";
        }
        HostServer.Upload head = req.files.get("headurl");
        if (head != null) {
            pack.sys_headurl = state.keepFile(".jpg", head.bytes);
        }
        JsonObject reply = ok();
        reply.addProperty("voicefile_index", pack.voicefile_index);
        return reply;
    }

    /** A made-up audio file of a seed pack, a few hundred bytes that tell the pack and the file. */
    private static byte[] audio(String pack, int file) {
        StringBuilder text = new StringBuilder("ID3");
        while (text.length() < 300) {
            text.append(" pack ").append(pack).append(" voice ").append(FIRST_VOICE + file);
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- the assistant

    /** The greeting the user set, else the seed's with their nickname. */
    private JsonObject greeting(HostServer.Req req) {
        JsonObject item = new JsonObject();
        item.addProperty("content", greetings.getOrDefault(req.user.userid, state.seed.ai_hello.replace("{nickname}", req.user.nickname)));
        JsonArray data = new JsonArray();
        data.add(item);
        return listReply(data);
    }

    private JsonObject setGreeting(HostServer.Req req) {
        if (req.get("info").trim().isEmpty()) {
            return error(0, "问候语不能为空", "the greeting is empty");
        }
        greetings.put(req.user.userid, req.get("info"));
        return ok();
    }

    private JsonObject bindSpeechUser(HostServer.Req req) {
        if (req.get("aiui_userid").isEmpty()) {
            return error(0, "fail: 没有语音用户", "fail: no speech user");
        }
        speechUserIds.put(req.user.userid, req.get("aiui_userid"));
        return ok();
    }

    /** What the user may say: first to ask for the tea they drank last, then the seed's tips. */
    private JsonObject assistantTips(HostServer.Req req) {
        JsonArray cn = new JsonArray();
        JsonArray en = new JsonArray();
        HostState.Drink last = state.lastDrink(req.user);
        if (last != null) {
            cn.add("我想喝" + last.cz_name + "。");
            en.add("I'd like some " + last.cz_name + ".");
        }
        for (JsonElement tip : assistant.getAsJsonArray("tips")) {
            cn.add(tip.getAsJsonObject().get("CN"));
            en.add(tip.getAsJsonObject().get("EN"));
        }
        JsonObject data = new JsonObject();
        data.add("CN", cn);
        data.add("EN", en);
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    /**
     * The answer to a question (intent) from the Q&A data: need_devicetype 1 when it differs by device type and
     * devicetype (DA, EA) is not given, else need_devicetype 0 and a_desc.
     */
    private JsonObject assistantAnswer(HostServer.Req req) {
        JsonObject qa = assistant.getAsJsonObject("qa").getAsJsonObject(req.get("intent"));
        if (qa == null) {
            return error(0, "fail: 无此问题", "fail: no such question");
        }
        JsonObject reply = ok();
        JsonObject byType = qa.getAsJsonObject("a_desc_by_devicetype");
        if (byType != null && !byType.has(req.get("devicetype"))) {
            reply.addProperty("need_devicetype", 1);
            return reply;
        }
        reply.addProperty("need_devicetype", 0);
        reply.add("a_desc", byType != null ? byType.get(req.get("devicetype")) : qa.get("a_desc"));
        return reply;
    }

    // ---- health questionnaire

    /** data: the answers [{qid, step, aid}]; each answer takes its points off 100, the score picks the result and tea. */
    private JsonObject submitHealthAnswers(HostServer.Req req) {
        JsonArray answers;
        try {
            answers = JsonParser.parseString(req.get("data")).getAsJsonArray();
        } catch (RuntimeException e) {
            return error(0, "答案格式错误", "answers unreadable");
        }
        if (answers.size() == 0) {
            return error(0, "没有答案", "no answers");
        }
        int score = 100;
        JsonObject points = health.getAsJsonObject("points");
        for (JsonElement answer : answers) {
            JsonElement point = points.get(answer.getAsJsonObject().get("aid").getAsString());
            score -= point == null ? 0 : point.getAsInt();
        }
        JsonObject result = null;
        for (JsonElement element : health.getAsJsonArray("results")) {
            if (score >= element.getAsJsonObject().get("min_score").getAsInt()) {
                result = element.getAsJsonObject();
                break;
            }
        }
        healthAnswers.put(req.user.userid, answers);
        req.user.is_health_answer = 1;
        JsonObject info = new JsonObject();
        info.addProperty("id", result.get("cz_id").getAsInt());
        info.addProperty("health_msg", result.get("health_msg").getAsString());
        info.addProperty("score", score);
        JsonObject reply = ok();
        reply.add("info", info);
        return reply;
    }

    // ---- suggestion test

    private JsonObject suggestionQuestion(HostServer.Req req) {
        JsonArray choices = suggestion.getAsJsonObject("questions").getAsJsonArray(req.get("number"));
        if (choices == null) {
            return error(0, "fail: 无此问题", "fail: no such question");
        }
        JsonObject reply = ok();
        reply.add("datainfo", choices.deepCopy());
        return reply;
    }

    /**
     * ques_ans_info: [{number, answer}]. A tea fits when it has the taste (9), is to be avoided with none of
     * the conditions (8) and suits one of the drinking times (7); the fit with the most times wins. None: rcode 2.
     */
    private JsonObject suggestTea(HostServer.Req req) {
        Map<String, List<String>> answers = new HashMap<>();
        try {
            for (JsonElement element : JsonParser.parseString(req.get("ques_ans_info")).getAsJsonArray()) {
                JsonObject answer = element.getAsJsonObject();
                answers.put(answer.get("number").getAsString(), Arrays.asList(answer.get("answer").getAsString().split("\\|")));
            }
        } catch (RuntimeException e) {
            return error(0, "答案格式错误", "answers unreadable");
        }
        List<String> times = answers.getOrDefault("7", Arrays.asList());
        JsonObject best = null;
        int bestTimes = 0;
        for (JsonElement element : suggestion.getAsJsonArray("teas")) {
            JsonObject tea = element.getAsJsonObject();
            if (!contains(tea.getAsJsonArray("tastes"), answers.getOrDefault("9", Arrays.asList()))
                    || contains(tea.getAsJsonArray("avoid"), answers.getOrDefault("8", Arrays.asList()))) {
                continue;
            }
            int suited = 0;
            for (JsonElement time : tea.getAsJsonArray("times")) {
                suited += times.contains(time.getAsString()) ? 1 : 0;
            }
            if (suited > bestTimes) {
                best = tea;
                bestTimes = suited;
            }
        }
        if (best == null) {
            return error(2, "没有适合您的茶", "no tea fits your answers");
        }
        JsonObject info = new JsonObject();
        for (String key : new String[]{"cz_sys_id", "cz_sys_detail_id", "cz_name", "cz_name_en"}) {
            info.add(key, best.get(key));
        }
        info.addProperty("headimgurl", req.abs(best.get("headimgurl").getAsString()));
        info.addProperty("cz_buyurl", "");
        info.addProperty("fav_flag", "0");
        JsonObject reply = ok();
        reply.add("info", info);
        reply.add("content", suggestionText(best, times, ""));
        reply.add("content_en", suggestionText(best, times, "_en"));
        return reply;
    }

    /** "1": why the tea, "2": the chosen drinking times it suits. */
    private JsonObject suggestionText(JsonObject tea, List<String> times, String language) {
        StringBuilder suited = new StringBuilder();
        for (JsonElement choice : suggestion.getAsJsonObject("questions").getAsJsonArray("7")) {
            JsonObject time = choice.getAsJsonObject();
            if (times.contains(time.get("data_type").getAsString())
                    && contains(tea.getAsJsonArray("times"), Arrays.asList(time.get("data_type").getAsString()))) {
                suited.append(suited.length() == 0 ? "" : ", ").append(time.get("data" + language).getAsString());
            }
        }
        JsonObject content = new JsonObject();
        content.add("1", tea.get("reason" + language));
        content.addProperty("2", (language.isEmpty() ? "适合饮用时段：" : "Best drunk: ") + suited);
        return content;
    }

    private static boolean contains(JsonArray array, List<String> values) {
        for (JsonElement element : array) {
            if (values.contains(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** step names a text; obj is the address of its file. */
    private JsonObject text(HostServer.Req req) {
        String path = texts.get(req.get("step"));
        if (path == null) {
            return error(0, "fail: 无此文本", "fail: no such text");
        }
        JsonObject reply = ok();
        reply.addProperty("obj", req.abs(path));
        return reply;
    }
}
