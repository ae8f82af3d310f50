// Part of the stand-in tea brewer: sits between Robolectric's BluetoothGatt shadow and the app's
// BluetoothGattCallback, passes every event on unchanged and tells the brewer of link changes and of
// the bytes the app wrote (the shadow itself calls back on writes but has no hook for the device side).
package com.misalin.teabuddy.host.brewer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

@SuppressWarnings("deprecation")
class ForwardingGattCallback extends BluetoothGattCallback {

    interface Device {
        void onLinkDown(BluetoothGatt gatt);

        /**
         * The app's write to the characteristic went through; value is a copy of what was written.
         */
        void onWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value);
    }

    private final BluetoothGattCallback app;
    private final Device device;

    ForwardingGattCallback(BluetoothGattCallback app, Device device) {
        this.app = app;
        this.device = device;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Unlike BluetoothGattCallback, whose methods do nothing, this one tells the device of a
        // disconnect before the app hears of it, so the device no longer counts the link by the
        // time the app's callback runs.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            device.onLinkDown(gatt);
        }
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The value is copied before the app's callback runs, so the device gets the bytes as
        // written even if the app sets a new value there; only successful writes with a value
        // reach the device.
        byte[] value = characteristic.getValue();
        value = value == null ? null : value.clone();
        app.onCharacteristicWrite(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS && value != null) {
            device.onWritten(gatt, characteristic, value);
        }
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        app.onPhyUpdate(gatt, txPhy, rxPhy, status);
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        app.onPhyRead(gatt, txPhy, rxPhy, status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        app.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        app.onCharacteristicRead(gatt, characteristic, value, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        app.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        app.onCharacteristicChanged(gatt, characteristic, value);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        app.onDescriptorRead(gatt, descriptor, status, value);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        app.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        app.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        app.onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onServiceChanged(BluetoothGatt gatt) {
        app.onServiceChanged(gatt);
    }

    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        app.onConnectionUpdated(gatt, interval, latency, timeout, status);
    }

    @Override
    public void onSubrateChange(BluetoothGatt gatt, int subrateFactor, int latency, int contNum, int timeout, int status) {
        app.onSubrateChange(gatt, subrateFactor, latency, contNum, timeout, status);
    }
}
