package com.misalin.teabuddy.message_event;

/**
 * Posted by the older map screen with the chosen region (province and city) and detail.
 */
public class AddressMessageEvent {
    public final String region;
    public final String detail;

    public AddressMessageEvent(String region, String detail) {
        this.region = region;
        this.detail = detail;
    }
}
