// Stand-in backend (the real one can't be had): the types of voice packs, the assistant's requests, the health questionnaire and the suggestion test.
package com.misalin.teabuddy.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VoiceArea extends HostArea {

    private final JsonObject health;
    private final JsonObject suggestion;
    /** the text files of gettxtset (step to their path) */
    private final Map<String, String> texts = new HashMap<>();
    private final JsonObject assistant;
    /** userid to the greeting the user set (setbeforeAi) */
    final Map<String, String> greetings = new HashMap<>();
    /** userid to the speech service's id of the user's phone (aiuserToUser) */
    final Map<String, String> speechUserIds = new HashMap<>();
    /** userid to the answers of their last health questionnaire */
    final Map<String, JsonArray> healthAnswers = new HashMap<>();

    VoiceArea(HostState state) {
        super(state);
        JsonObject seed = section("voice_area");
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
