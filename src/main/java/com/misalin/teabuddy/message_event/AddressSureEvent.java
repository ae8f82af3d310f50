package com.misalin.teabuddy.message_event;

/**
 * Posted when an address is confirmed on the map: the region (province and city) and the detail.
 */
public class AddressSureEvent {
    private final String region;
    private final String detail;

    public AddressSureEvent(String region, String detail) {
        this.region = region;
        this.detail = detail;
    }

    public String getRegion() {
        return region;
    }

    public String getDetail() {
        return detail;
    }
}
