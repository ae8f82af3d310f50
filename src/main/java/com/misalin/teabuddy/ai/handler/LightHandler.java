/*
 * Light on and off, plus moving to the next effect or to a chosen one by zero-based index or by
 * name.
 */
package com.misalin.teabuddy.ai.handler;

/**
 * 灯光控制
 */
public interface LightHandler {
    void turnOnLight();

    void turnOffLight();

    //换一个灯效
    void changeLightEffect();

    //切换到第几个灯效，从0开始
    void changeLightEffectTo(int index);

    //按名字切换灯效
    void changeLightEffectTo(String effectName);
}
