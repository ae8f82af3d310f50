// Stand-in for the cloud understanding of the speech service (not served): turns the user's words
// (text) into the semantic result of the skill "OS7106331611.*" by keywords, plus the result of the
// post-processing where it needs no tea data from the server.
package standin.speech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Understanding {

    private static final String SKILL = "OS7106331611.";

    /**
     * Semantic result: {rc, service, answer, data, semantic:{intent, slots:[{name, value, normValue}], template}};
     * rc 4 and no service when nothing matches.
     */
    JSONObject semantic;
    /**
     * Post-processing result: {intent, type, json:{message, message_en, data}}; type 0 means no intent
     * (message is spoken), null when there is none.
     */
    JSONObject after;

    static Understanding of(String text) {
        Understanding u = new Understanding();
        try {
            u.understand(text == null ? "" : text.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return u;
    }

    private void understand(String text) throws JSONException {
        String t = text.replaceAll("[，。？！,.?!\\s]", "");
        // 第几个
        Integer ordinal = null;
        Matcher om = Pattern.compile("第([零一二两三四五六七八九十百\\d]+)").matcher(t);
        if (om.find()) {
            ordinal = parseNumber(om.group(1));
        }
        // 音量的数值：调到五十、百分之三十、50
        Integer level = null;
        if (t.matches(".*(调到|调成|设为|设置为|百分之|\\d).*")) {
            level = parseNumber(t);
        }

        // 健康问答等的简短回答
        if (t.equals("是") || t.equals("是的") || t.equals("对") || t.equals("对的") || t.equals("有") || t.equals("有的") || t.equals("嗯")) {
            set("health_qa", "answer_yes", null, "");
            after("yes", "", "");
        } else if (t.equals("不是") || t.equals("没有") || t.equals("不对") || t.equals("否") || t.contains("都不是")) {
            set("chami", "no", null, "");
            after("no", "", "");
        } else if (t.contains("下一题") || t.contains("下一步")) {
            set("health_qa", "next_step", null, "");
            after("next_step", "", "");
        } else if (t.contains("上一题") || t.contains("上一步")) {
            set("health_qa", "last_step", null, "");
            after("last_step", "", "");
        }
        // 退出、关机、查找
        else if (t.contains("退出") || t.contains("再见") || t.contains("没事了")) {
            set("exit_wakeup", "exit", null, "");
        } else if (t.contains("关机")) {
            set("turn_off_device", "turnoff_device", null, "");
        } else if (t.contains("找设备") || t.contains("找一下") || t.contains("你在哪") || t.contains("在哪里")) {
            set("find_device", "find_device", null, "");
        }
        // 灯光
        else if (t.contains("关灯") || t.contains("关闭灯") || t.contains("灯关")) {
            set("light_control", "light_off", null, "");
        } else if (t.contains("开灯") || t.contains("打开灯") || t.contains("灯打开")) {
            set("light_control", "light_open", null, "");
        } else if (t.contains("灯")) {
            Matcher m = Pattern.compile("(?:切换到|换成|换到|切换成)(.+?)(?:灯效|灯光)").matcher(t);
            if (ordinal != null) {
                set("light_control", "change_light_number", slots(slot("number", String.valueOf(ordinal))), "换成第{number}个灯光");
            } else if (m.find()) {
                set("light_control", "change_light_name", slots(slot("song", m.group(1))), "换成{song}灯光");
            } else {
                set("light_control", "change_light", null, "");
            }
        }
        // 音量
        else if ((t.contains("音量") || t.contains("声音")) && t.contains("最大")) {
            set("change_volume", "change_volume_norm", null, "音量调到{max}");
            after("change_volume_number", "", "100%");
        } else if ((t.contains("音量") || t.contains("声音")) && t.contains("最小")) {
            set("change_volume", "change_volume_norm", null, "音量调到{min}");
            after("change_volume_number", "", "0%");
        } else if ((t.contains("音量") || t.contains("声音")) && level != null) {
            set("change_volume", "change_volume_number", slots(slot("number", level + "%")), "音量调到{number}");
            after("change_volume_number", "", level + "%");
        } else if (t.contains("大声") || t.contains("大一点") || t.contains("大点") || t.contains("调高")) {
            set("change_volume", "turn_up_brew_volume", null, "");
            after("turn_up_brew_volume", "", "");
        } else if (t.contains("小声") || t.contains("小一点") || t.contains("小点") || t.contains("调低")) {
            set("change_volume", "turn_down_brew_volume", null, "");
            after("turn_down_brew_volume", "", "");
        }
        // 音乐
        else if (t.contains("换首") || t.contains("换一首") || t.contains("换音乐") || t.contains("换个音乐") || t.contains("下一首")) {
            set("chami", "change_one_brew_music", null, "");
        }
        // 再泡一次
        else if (t.contains("再泡") || t.contains("再来一杯")) {
            set("chami", "brew_again", null, "");
            after("brew_again", "", "");
        }
        // 选择第几个茶
        else if (t.contains("最后一个")) {
            set("chami", "select_tea_index", slots(slot("number", "100")), "第{number}个");
        } else if (ordinal != null) {
            set("chami", "select_tea_index", slots(slot("number", String.valueOf(ordinal))), "第{number}个");
        }
        // 支持服务
        else if (t.contains("引导视频") || t.contains("怎么用") || t.contains("使用教程")) {
            set("support_service", "guide_video", null, "");
        } else if (t.contains("固件") && (t.contains("更新") || t.contains("升级"))) {
            set("support_service", "firmware_update", null, "");
        } else if (t.contains("固件") || t.contains("版本号")) {
            set("support_service", "firmware_version", null, "");
        } else if (t.contains("泡好") || t.contains("泡茶状态") || t.contains("好了没")) {
            set("support_service", "query_tea_status", null, "");
        } else if (t.contains("什么茶")) {
            set("support_service", "current_tea_knowledge", null, "");
        }
        // 设备状态
        else if (t.contains("几杯")) {
            set("device_status", "teacount", null, "");
            after("teacount", "", "");
        } else if (t.contains("电量") || t.contains("多少电")) {
            set("device_status", "device_battery", null, "");
            after("device_battery", "", "");
        } else if (t.contains("名字") || t.contains("设备名")) {
            set("device_status", "device_name", null, "");
            after("device_name", "", "");
        } else if (t.contains("茶叶名")) {
            set("device_status", "teaname", null, "");
            after("teaname", "", "");
        }
        // 智能服务的问答：清洗、除垢，说了设备型号时带上它
        else if (t.contains("清洗") || t.contains("除垢")) {
            JSONArray type = t.contains("大师") ? slots(slot("t_master", "茶大师")) : t.toLowerCase().contains("nova") ? slots(slot("t_nova", "Nova")) : null;
            set("smart_service", t.contains("除垢") ? "descale_device" : "clean_device", type, "");
        }
        // 其余的：没有匹配的意图
        else {
            semantic = new JSONObject();
            semantic.put("rc", 4);
            semantic.put("answer", "");
            after = new JSONObject();
            after.put("intent", "");
            after.put("type", 0);
            JSONObject json = new JSONObject();
            json.put("message", "小密没有听懂，请换个说法试试");
            json.put("message_en", "Sorry, I didn't get that.");
            json.put("data", "");
            after.put("json", json);
        }
    }

    private void set(String service, String intent, JSONArray slots, String template) throws JSONException {
        semantic = new JSONObject();
        semantic.put("rc", 0);
        semantic.put("service", SKILL + service);
        semantic.put("answer", "");
        semantic.put("data", new JSONObject());
        JSONObject s = new JSONObject();
        s.put("intent", intent);
        s.put("slots", slots == null ? new JSONArray() : slots);
        s.put("template", template);
        semantic.put("semantic", s);
    }

    private void after(String intent, String message, String data) throws JSONException {
        after = new JSONObject();
        after.put("intent", intent);
        after.put("type", 1);
        JSONObject json = new JSONObject();
        json.put("message", message);
        json.put("message_en", message);
        json.put("data", data);
        after.put("json", json);
    }

    private static JSONArray slots(JSONObject... items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }

    private static JSONObject slot(String name, String normValue) throws JSONException {
        JSONObject slot = new JSONObject();
        slot.put("name", name);
        slot.put("value", normValue);
        slot.put("normValue", normValue);
        return slot;
    }

    /**
     * First number in the text, Arabic ("50") or Chinese ("第三个", "百分之五十", "二十五"), else null.
     */
    private static Integer parseNumber(String t) {
        Matcher digits = Pattern.compile("\\d+").matcher(t);
        if (digits.find()) {
            return Integer.valueOf(digits.group());
        }
        Matcher cn = Pattern.compile("[零一二两三四五六七八九十百]+").matcher(t.replace("百分之", ""));
        if (!cn.find()) {
            return null;
        }
        String s = cn.group();
        int result = 0;
        int current = 0;
        for (char c : s.toCharArray()) {
            int d = "零一二三四五六七八九".indexOf(c);
            if (c == '两') {
                d = 2;
            }
            if (d >= 0) {
                current = d;
            } else if (c == '十') {
                result += (current == 0 ? 1 : current) * 10;
                current = 0;
            } else if (c == '百') {
                result += (current == 0 ? 1 : current) * 100;
                current = 0;
            }
        }
        return result + current;
    }
}
