package com.mimenix.okble.client.scan;

import android.bluetooth.BluetoothDevice;
import android.util.SparseArray;

/**
 * One advertisement: the device, its signal strength and the raw advertising bytes.
 */
public class BLEScanResult {

    private static final int AD_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xff;

    private final BluetoothDevice bluetoothDevice;
    private final int rssi;
    private final SparseArray<byte[]> manufacturerSpecificData;

    public BLEScanResult(BluetoothDevice bluetoothDevice, int rssi, byte[] advertisingData) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
        this.manufacturerSpecificData = parseManufacturerSpecificData(advertisingData);
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getMacAddress() {
        return bluetoothDevice == null ? null : bluetoothDevice.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Manufacturer records keyed by company id; each value is the data after the 2-byte id.
     */
    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    /**
     * The advertising bytes are a run of structures: length, type, then length - 1 bytes of data.
     * A length of 0 ends the run.
     */
    private static SparseArray<byte[]> parseManufacturerSpecificData(byte[] data) {
        SparseArray<byte[]> result = new SparseArray<>();
        if (data == null) {
            return result;
        }
        int index = 0;
        while (index < data.length) {
            int length = data[index] & 0xff;
            if (length == 0 || index + 1 + length > data.length) {
                break;
            }
            int type = data[index + 1] & 0xff;
            if (type == AD_TYPE_MANUFACTURER_SPECIFIC_DATA && length >= 3) {
                int companyId = ((data[index + 3] & 0xff) << 8) | (data[index + 2] & 0xff);
                byte[] value = new byte[length - 3];
                System.arraycopy(data, index + 4, value, 0, value.length);
                result.put(companyId, value);
            }
            index += length + 1;
        }
        return result;
    }
}
