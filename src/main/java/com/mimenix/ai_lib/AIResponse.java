/*
 * Holder with mutable public fields: service, answer, slots, intent and template.
 */
package com.mimenix.ai_lib;

import org.json.JSONArray;

public class AIResponse {
    public String service;
    public String answer;
    public JSONArray slots;

    public String intent;

    public String template;
}
