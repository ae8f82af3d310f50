package com.mimenix.okble.common;

/**
 * A GATT service the connected device offers.
 */
public class OKBLEServiceModel {

    private final String uuid;

    public OKBLEServiceModel(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
