package com.misalin.teabuddy.ai.handler;

/**
 * 健康问答中的回答
 */
public interface HealthQAHandler {
    //下一题
    void nextStep();

    //上一题
    void previousStep();

    //回答是
    void answerYes();

    //回答不是
    void answerNo();

    //没有听懂
    void noIntent();
}
