/*
 * Carries one value of the nested TeaStatus enum, given to the constructor and stored in a public
 * field.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 茶状态改变
 */
public class TeaStatusChangedEvent {

    public enum TeaStatus {
        TeaStatus_XiCha,//没加水，也没有进行冲泡
        TeaStatus_Brewing,//有开水，正在冲泡中
        TeaStatus_Ready,//冲泡好之后，且未冲第二杯
        TeaStatus_NoWater,//有杯子，但无水
        TeaStatus_Water,//有杯子，且有水
    }

    /**
     * Public and non-final, so receivers read it directly; the constructor does not reject null.
     */
    public TeaStatus status;


    public TeaStatusChangedEvent(TeaStatus status) {
        this.status = status;
    }
}
