package com.misalin.teabuddy.message_event;

/**
 * Posted when an address is confirmed on the map, with the region (province and city) and the
 * detail; no subscriber reads them.
 */
public class AddressSureEvent {

    public AddressSureEvent(String region, String detail) {
    }
}
