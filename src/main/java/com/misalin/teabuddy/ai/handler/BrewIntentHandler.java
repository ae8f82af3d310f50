package com.misalin.teabuddy.ai.handler;

/**
 * 泡茶意图
 */
public interface BrewIntentHandler {
    //按泡法id开始泡茶
    void startBrew(String paofaId);

    //再泡一次
    void brewAgain();
}
