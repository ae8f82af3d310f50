package com.mimenix.okble.client.core;

/**
 * Connection and data events of an {@link OKBLEDeviceImp}. Each event carries the device's TAG.
 * The events come on the thread Android delivers the Bluetooth callback on, which need not be the
 * main thread.
 */
public interface OKBLEDeviceListener {

    /**
     * Connected, and the services are discovered: operations can be added.
     */
    void onConnected(String deviceTAG);

    /**
     * The link ended, or a connection attempt failed.
     */
    void onDisconnected(String deviceTAG);

    void onReadBattery(String deviceTAG, int battery);

    /**
     * A notification or indication arrived on characteristic uuid.
     */
    void onReceivedValue(String deviceTAG, String uuid, byte[] value);

    void onWriteValue(String deviceTAG, String uuid, byte[] value, boolean success);

    void onReadValue(String deviceTAG, String uuid, byte[] value, boolean success);

    void onNotifyOrIndicateComplete(String deviceTAG, String uuid, boolean success, boolean isNotify);
}
