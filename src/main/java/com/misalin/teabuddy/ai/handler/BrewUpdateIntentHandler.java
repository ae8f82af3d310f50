package com.misalin.teabuddy.ai.handler;

/**
 * 调整口味意图，tts 为要播报的话
 */
public interface BrewUpdateIntentHandler {
    //恢复默认口味
    void updateBrewDefault(String paofaId, String tts);

    //淡一点
    void updateBrewSlacker(String paofaId, String tts);

    //浓一点
    void updateBrewThicker(String paofaId, String tts);
}
