package com.mimenix.okble.client.scan;

/**
 * Scan events of {@link OKBLEScanManager}.
 */
public interface DeviceScanCallBack {

    /**
     * Called for every advertisement seen while scanning.
     */
    void onBLEDeviceScan(BLEScanResult result, int rssi);

    /**
     * The scan could not start or stopped with an error.
     */
    void onFailed(int code);

    void onStartSuccess();
}
