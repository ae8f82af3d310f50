/*
 * Holder with public fields: a return code, service, text answer and JSON details.
 */
package com.mimenix.ai_lib.xunfei;

import org.json.JSONObject;

public class SemanticResult {
    public int rc;//返回结果
    public String service;
    public String answer;//文本结果
    public JSONObject data;//详细信息
    public JSONObject semantic;//结构化数据
}
