/*
 * Manages one GATT link and a queue of operations run one at a time. The state goes from
 * disconnected to connecting in connect, to connected once services are discovered, and back
 * through connectionLost. Fields shared between caller threads and GATT callbacks are guarded by
 * lock, while listener and GATT calls run outside it. Each connection attempt gets a new
 * GattCallback, and events from a replaced callback are ignored. Operations are started from the
 * main-looper handler: scheduleNextOperation waits out the interval, executeNextOperation starts
 * the head of the queue and arms a timeout, and the matching GATT answer or the timeout ends it
 * and schedules the next.
 */
package com.mimenix.okble.client.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mimenix.okble.client.scan.BLEScanResult;
import com.mimenix.okble.common.LogUtils;
import com.mimenix.okble.common.OKBLEDataUtils;
import com.mimenix.okble.common.OKBLEServiceModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One BLE device: connects over GATT, discovers the services, then runs the queued operations
 * (write, enable notify/indicate, change MTU) one at a time, waiting the operation interval
 * between two of them. Characteristics are named by a full UUID or a short one like "feea".
 */
@SuppressWarnings("deprecation")
public class OKBLEDeviceImp {

    /**
     * Expands a 16-bit short UUID into the Bluetooth base UUID: "feea" becomes
     * 0000feea-0000-1000-8000-00805f9b34fb.
     */
    private static final String UUID_BASE_FORMAT = "0000%s-0000-1000-8000-00805f9b34fb";
    /**
     * The client characteristic configuration descriptor (0x2902), written to turn notifications
     * or indications on and off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // onFail codes
    private static final int FAIL_DEVICE_NOT_CONNECTED = 1;
    private static final int FAIL_CHARACTERISTIC_NOT_FOUND = 2;
    private static final int FAIL_PROPERTY_NOT_SUPPORTED = 3;
    private static final int FAIL_VALUE_INVALID = 4;
    /**
     * The BluetoothGatt call returned false, so no answer will come.
     */
    private static final int FAIL_GATT_REFUSED = 5;
    /**
     * Reported by overTimeRunnable when no answer arrives within operationOverTime.
     */
    private static final int FAIL_OVER_TIME = 6;
    /**
     * The answer callback arrived with a status other than GATT_SUCCESS.
     */
    private static final int FAIL_GATT_STATUS = 7;

    private static final int STATE_DISCONNECTED = 0;
    /**
     * Between connectGatt and the end of service discovery; connect() refuses while in this state.
     */
    private static final int STATE_CONNECTING = 1;
    /**
     * Connected and services discovered.
     */
    private static final int STATE_CONNECTED = 2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards the device, gatt, callback, state, queue, current operation, end time and service
     * list.
     */
    private final Object lock = new Object();
    /**
     * A copy-on-write list, so callbacks can loop over the listeners while other threads add or
     * remove them.
     */
    private final List<OKBLEDeviceListener> deviceListeners = new CopyOnWriteArrayList<>();
    /**
     * FIFO: add appends and poll takes the oldest.
     */
    private final LinkedList<OKBLEOperation> operations = new LinkedList<>();
    private final List<OKBLEServiceModel> serviceModels = new ArrayList<>();

    private String deviceTAG;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    /**
     * The callback of the current connection attempt; events of older ones are ignored.
     */
    private GattCallback gattCallback;
    private int state = STATE_DISCONNECTED;
    private boolean autoReconnect;
    /**
     * At most one operation waits for a GATT answer; null when none is running.
     */
    private OKBLEOperation currentOperation;
    /**
     * In uptime milliseconds; starts at 0, so the first operation has no wait.
     */
    private long lastOperationEndTime;
    /**
     * Defaults are a 50 ms gap and a 3000 ms timeout; neither setter checks its value.
     */
    private int operationInterval = 50;
    private int operationOverTime = 3000;

    public OKBLEDeviceImp(Context context) {
        this.context = context;
    }

    public void setDeviceTAG(String deviceTAG) {
        this.deviceTAG = deviceTAG;
    }

    public String getDeviceTAG() {
        return deviceTAG;
    }

    public void setBleScanResult(BLEScanResult bleScanResult) {
        synchronized (lock) {
            // A null scan result clears the device, and connect() then does nothing.
            bluetoothDevice = bleScanResult == null ? null : bleScanResult.getBluetoothDevice();
        }
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        synchronized (lock) {
            this.bluetoothDevice = bluetoothDevice;
        }
    }

    public BluetoothDevice getBluetoothDevice() {
        synchronized (lock) {
            return bluetoothDevice;
        }
    }

    public String getMacAddress() {
        BluetoothDevice device = getBluetoothDevice();
        return device == null ? null : device.getAddress();
    }

    public void addDeviceListener(OKBLEDeviceListener listener) {
        // Null and duplicate listeners are ignored, so each listener is told at most once per
        // event.
        if (listener != null && !deviceListeners.contains(listener)) {
            deviceListeners.add(listener);
        }
    }

    public void removeDeviceListener(OKBLEDeviceListener listener) {
        deviceListeners.remove(listener);
    }

    /**
     * True once connected and the services are discovered, until the link ends.
     */
    public boolean isConnected() {
        synchronized (lock) {
            return state == STATE_CONNECTED;
        }
    }

    public List<OKBLEServiceModel> getServiceModels() {
        synchronized (lock) {
            // Returns a copy taken under the lock, so the caller can neither change nor race the
            // internal list.
            return new ArrayList<>(serviceModels);
        }
    }

    /**
     * Milliseconds to wait after an operation ends before the next one starts.
     */
    public void setOperationInterval(int operationInterval) {
        this.operationInterval = operationInterval;
    }

    /**
     * Milliseconds an operation may wait for the device's answer before it fails with code 6.
     */
    public void setOperationOverTime(int operationOverTime) {
        this.operationOverTime = operationOverTime;
    }

    /**
     * Connects to the device set by setBleScanResult/setBluetoothDevice. With autoReconnect, a
     * lost link is connected again until disConnect(false) or remove().
     */
    public void connect(boolean autoReconnect) {
        BluetoothDevice device;
        GattCallback callback;
        synchronized (lock) {
            // The flag is stored even when connect returns early, so a later reconnect decision
            // uses it.
            this.autoReconnect = autoReconnect;
            // Only starts from the disconnected state with a device set; repeated calls while
            // connecting or connected do nothing.
            if (bluetoothDevice == null || state != STATE_DISCONNECTED) {
                return;
            }
            state = STATE_CONNECTING;
            device = bluetoothDevice;
            // The new callback marks this attempt as the current one; events from any earlier
            // callback are ignored.
            callback = new GattCallback();
            gattCallback = callback;
        }
        LogUtils.e("connect " + device.getAddress());
        // Called outside the lock because the callback may already run during this call;
        // autoConnect false asks for a direct connection over LE transport.
        BluetoothGatt gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        synchronized (lock) {
            // A disConnect, remove or newer connect replaced this attempt during the call, so the
            // GATT client it returned is closed and dropped.
            if (gattCallback != callback) {
                if (gatt != null) {
                    gatt.close();
                }
                return;
            }
            if (gatt == null) {
                // Bluetooth is off: the attempt ends here.
                gattCallback = null;
                state = STATE_DISCONNECTED;
            } else if (bluetoothGatt == null) {
                // onConnectionStateChange may have stored the gatt already; that value is kept.
                bluetoothGatt = gatt;
            }
        }
    }

    public void disConnect(boolean autoReconnect) {
        BluetoothGatt gatt;
        GattCallback callback;
        synchronized (lock) {
            this.autoReconnect = autoReconnect;
            gatt = bluetoothGatt;
            callback = gattCallback;
        }
        // No attempt or link is active, so there is nothing to end.
        if (callback == null) {
            return;
        }
        if (gatt != null) {
            gatt.disconnect();
        }
        // The link is ended at once instead of waiting for the disconnect event; that later event
        // comes from a replaced callback and is ignored. With autoReconnect true this reconnects
        // immediately.
        connectionLost(callback, gatt);
    }

    /**
     * Drops the device: the link is closed without any event, pending operations are discarded
     * and the device is forgotten; the listeners stay.
     */
    public void remove() {
        BluetoothGatt gatt;
        synchronized (lock) {
            // Cleared first so nothing reconnects after the device is dropped.
            autoReconnect = false;
            gatt = bluetoothGatt;
            bluetoothGatt = null;
            gattCallback = null;
            bluetoothDevice = null;
            state = STATE_DISCONNECTED;
            operations.clear();
            currentOperation = null;
            serviceModels.clear();
        }
        // Removes any pending start or timeout, so no operation runs on the dropped link.
        handler.removeCallbacks(nextOperationRunnable);
        handler.removeCallbacks(overTimeRunnable);
        if (gatt != null) {
            // Disconnects and then closes outside the lock; clearing gattCallback earlier means
            // the callbacks from this link are ignored.
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Discards the operations still waiting; the one running finishes.
     */
    public void clearOperations() {
        synchronized (lock) {
            // currentOperation is left alone, so its answer or its timeout still ends it normally.
            operations.clear();
        }
    }

    /**
     * Writes the bytes of a hex string like "EA05" to the characteristic.
     */
    public void addWriteOperation(String characteristicUUID, String value, OKBLEOperation.WriteOperationListener listener) {
        byte[] bytes = OKBLEDataUtils.hexStringToBytes(value);
        // An invalid value fails at once and is never queued.
        if (bytes == null) {
            if (listener != null) {
                listener.onFail(FAIL_VALUE_INVALID, "not a hex string: " + value);
            }
            return;
        }
        // The enable flag and mtu 0 are not used by writes.
        addOperation(new OKBLEOperation(OKBLEOperation.OperationType.OperationType_Write,
                characteristicUUID, bytes, true, 0, listener));
    }

    /**
     * Turns notifications (or indications, if the characteristic only indicates) on or off through
     * its client configuration descriptor.
     */
    public void addNotifyOrIndicateOperation(String characteristicUUID, boolean enable, OKBLEOperation.NotifyOrIndicateOperationListener listener) {
        // The queued type is always a notify variant; executeNotifyOrIndicate decides between
        // notify and indicate from the characteristic's properties.
        OKBLEOperation.OperationType type = enable ? OKBLEOperation.OperationType.OperationType_Enable_Notify
                : OKBLEOperation.OperationType.OperationType_Disable_Notify;
        addOperation(new OKBLEOperation(type, characteristicUUID, null, enable, 0, listener));
    }

    public void addChangeMTUOperation(int mtu, OKBLEOperation.ChangeMTUListener listener) {
        addOperation(new OKBLEOperation(OKBLEOperation.OperationType.OperationType_Change_MTU,
                null, null, true, mtu, listener));
    }

    private void addOperation(OKBLEOperation operation) {
        boolean connected;
        synchronized (lock) {
            connected = state == STATE_CONNECTED;
            if (connected) {
                // Checking the state and queuing under one lock means an operation is never queued
                // on a link that has just been lost.
                operations.add(operation);
            }
        }
        if (!connected) {
            // The listener is told outside the lock, so it may queue again without deadlocking.
            notifyFail(operation, FAIL_DEVICE_NOT_CONNECTED, "device not connected");
            return;
        }
        scheduleNextOperation();
    }

    private void scheduleNextOperation() {
        long delay;
        synchronized (lock) {
            // Nothing is scheduled unless connected, idle and with queued work, so several callers
            // cannot start two operations.
            if (state != STATE_CONNECTED || currentOperation != null || operations.isEmpty()) {
                return;
            }
            // Example: the last operation ended at 1000, the interval is 50 and it is now 1020, so
            // the delay is 30; at 1100 it would be -50, which is raised to 0.
            delay = lastOperationEndTime + operationInterval - SystemClock.uptimeMillis();
        }
        // Replaces any pending start, so there is never more than one.
        handler.removeCallbacks(nextOperationRunnable);
        handler.postDelayed(nextOperationRunnable, Math.max(0, delay));
    }

    private final Runnable nextOperationRunnable = new Runnable() {
        @Override
        public void run() {
            executeNextOperation();
        }
    };

    private final Runnable overTimeRunnable = new Runnable() {
        @Override
        public void run() {
            OKBLEOperation operation;
            // The timed-out operation is cleared and its end time stamped, so a late answer finds
            // no matching operation and only reaches the device listeners.
            synchronized (lock) {
                operation = currentOperation;
                currentOperation = null;
                lastOperationEndTime = SystemClock.uptimeMillis();
            }
            if (operation != null) {
                notifyFail(operation, FAIL_OVER_TIME, "over time");
            }
            scheduleNextOperation();
        }
    };

    private void executeNextOperation() {
        OKBLEOperation operation;
        BluetoothGatt gatt;
        synchronized (lock) {
            // Checked again because the link or the queue may have changed since the start was
            // posted.
            if (state != STATE_CONNECTED || currentOperation != null || operations.isEmpty()) {
                return;
            }
            // The operation becomes current under the lock before any GATT call, so
            // scheduleNextOperation cannot start another one.
            operation = operations.poll();
            currentOperation = operation;
            gatt = bluetoothGatt;
        }
        // The timeout is armed before the GATT call, so even an answer that arrives straight away
        // finds it ready to be removed by finishOperation.
        handler.postDelayed(overTimeRunnable, operationOverTime);
        switch (operation.operationType) {
            case OperationType_Write:
                executeWrite(gatt, operation);
                break;
            case OperationType_Change_MTU:
                // onExecuteSuccess only means the request is being sent; a refused requestMtu then
                // also reports onFail.
                notifyExecuteSuccess(operation, operation.operationType);
                if (!gatt.requestMtu(operation.mtu)) {
                    failOperation(operation, FAIL_GATT_REFUSED, "requestMtu refused");
                }
                break;
            default:
                executeNotifyOrIndicate(gatt, operation);
                break;
        }
    }

    private void executeWrite(BluetoothGatt gatt, OKBLEOperation operation) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, operation.uuid);
        if (characteristic == null) {
            failOperation(operation, FAIL_CHARACTERISTIC_NOT_FOUND, "characteristic not found: " + operation.uuid);
            return;
        }
        int properties = characteristic.getProperties();
        // When a characteristic allows both, a write with response is preferred.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        } else if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        } else {
            failOperation(operation, FAIL_PROPERTY_NOT_SUPPORTED, "characteristic not writable: " + operation.uuid);
            return;
        }
        characteristic.setValue(operation.value);
        notifyExecuteSuccess(operation, operation.operationType);
        // On success the operation stays current until onCharacteristicWrite or the timeout ends
        // it.
        if (!gatt.writeCharacteristic(characteristic)) {
            failOperation(operation, FAIL_GATT_REFUSED, "writeCharacteristic refused");
        }
    }

    private void executeNotifyOrIndicate(BluetoothGatt gatt, OKBLEOperation operation) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, operation.uuid);
        if (characteristic == null) {
            failOperation(operation, FAIL_CHARACTERISTIC_NOT_FOUND, "characteristic not found: " + operation.uuid);
            return;
        }
        int properties = characteristic.getProperties();
        boolean notify;
        // When a characteristic supports both, notification is preferred over indication.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            notify = true;
        } else if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            notify = false;
        } else {
            failOperation(operation, FAIL_PROPERTY_NOT_SUPPORTED, "characteristic cannot notify or indicate: " + operation.uuid);
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            failOperation(operation, FAIL_CHARACTERISTIC_NOT_FOUND, "descriptor 2902 not found: " + operation.uuid);
            return;
        }
        // Local delivery is switched first; the descriptor write below then tells the device.
        if (!gatt.setCharacteristicNotification(characteristic, operation.enable)) {
            failOperation(operation, FAIL_GATT_REFUSED, "setCharacteristicNotification refused");
            return;
        }
        OKBLEOperation.OperationType type;
        if (operation.enable) {
            // Disabling writes the same value for notify and indicate; only enabling differs.
            descriptor.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            type = notify ? OKBLEOperation.OperationType.OperationType_Enable_Notify
                    : OKBLEOperation.OperationType.OperationType_Enable_Indicate;
        } else {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            type = notify ? OKBLEOperation.OperationType.OperationType_Disable_Notify
                    : OKBLEOperation.OperationType.OperationType_Disable_Indicate;
        }
        // The type reports what was actually chosen, for example Enable_Indicate for a
        // characteristic that only indicates.
        notifyExecuteSuccess(operation, type);
        if (!gatt.writeDescriptor(descriptor)) {
            failOperation(operation, FAIL_GATT_REFUSED, "writeDescriptor refused");
        }
    }

    private BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, String uuidString) {
        if (gatt == null || uuidString == null) {
            return null;
        }
        // Four-character strings are expanded with the base format, and any other length is parsed
        // as a full UUID; a malformed string makes UUID.fromString throw IllegalArgumentException.
        UUID uuid = UUID.fromString(uuidString.length() == 4 ? String.format(UUID_BASE_FORMAT, uuidString) : uuidString);
        // Services are searched in GATT order, and the first one holding the UUID wins.
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    /**
     * Ends the running operation if it is this one. Returns false when it already ended.
     */
    private boolean finishOperation(OKBLEOperation operation) {
        synchronized (lock) {
            // The identity check lets only one of the timeout and a GATT answer end a given
            // operation.
            if (operation == null || currentOperation != operation) {
                return false;
            }
            currentOperation = null;
            // Stamping the end time starts the interval that scheduleNextOperation waits out.
            lastOperationEndTime = SystemClock.uptimeMillis();
        }
        handler.removeCallbacks(overTimeRunnable);
        return true;
    }

    private void failOperation(OKBLEOperation operation, int code, String message) {
        // Only the caller that actually ended the operation reports the failure and moves the
        // queue on.
        if (finishOperation(operation)) {
            notifyFail(operation, code, message);
            scheduleNextOperation();
        }
    }

    /**
     * Ends and returns the running operation when the answer of the given kind arrives.
     */
    private OKBLEOperation takeCurrentOperation(boolean write, boolean mtu) {
        OKBLEOperation operation;
        synchronized (lock) {
            // Read under the lock, then checked against the kind of answer; finishOperation checks
            // again, so a change in between makes it return null.
            operation = currentOperation;
        }
        if (operation == null) {
            return null;
        }
        boolean isWrite = operation.operationType == OKBLEOperation.OperationType.OperationType_Write;
        boolean isMtu = operation.operationType == OKBLEOperation.OperationType.OperationType_Change_MTU;
        // Write answers only end writes, MTU answers only end MTU changes, and descriptor answers
        // (false, false) end only notify or indicate operations.
        if (isWrite != write || isMtu != mtu) {
            return null;
        }
        return finishOperation(operation) ? operation : null;
    }

    private void notifyExecuteSuccess(OKBLEOperation operation, OKBLEOperation.OperationType type) {
        if (operation.listener != null) {
            operation.listener.onExecuteSuccess(type);
        }
    }

    private void notifyFail(OKBLEOperation operation, int code, String message) {
        LogUtils.e("operation " + operation.operationType + " failed: " + code + " " + message);
        if (operation.listener != null) {
            operation.listener.onFail(code, message);
        }
    }

    /**
     * Ends the link of this callback: closes the GATT client, fails the pending operations,
     * tells the listeners, and reconnects when auto reconnect is on.
     */
    private void connectionLost(GattCallback callback, BluetoothGatt gatt) {
        List<OKBLEOperation> failed = new ArrayList<>();
        boolean reconnect;
        synchronized (lock) {
            // A callback that was already replaced by disConnect, remove or a new attempt ends
            // nothing.
            if (callback != gattCallback) {
                return;
            }
            // disConnect may pass a null gatt while connecting; the stored one, if any, is closed
            // instead.
            if (gatt == null) {
                gatt = bluetoothGatt;
            }
            bluetoothGatt = null;
            gattCallback = null;
            state = STATE_DISCONNECTED;
            serviceModels.clear();
            // The running operation fails first, then the queued ones in their order.
            if (currentOperation != null) {
                failed.add(currentOperation);
                currentOperation = null;
            }
            failed.addAll(operations);
            operations.clear();
            // Read under the lock together with the state change, so a concurrent
            // disConnect(false) is seen consistently.
            reconnect = autoReconnect;
        }
        // Pending starts and timeouts are removed, since the operations they refer to were just
        // failed.
        handler.removeCallbacks(nextOperationRunnable);
        handler.removeCallbacks(overTimeRunnable);
        if (gatt != null) {
            gatt.close();
        }
        LogUtils.e("disconnected " + deviceTAG);
        for (OKBLEOperation operation : failed) {
            notifyFail(operation, FAIL_DEVICE_NOT_CONNECTED, "device disconnected");
        }
        for (OKBLEDeviceListener listener : deviceListeners) {
            listener.onDisconnected(deviceTAG);
        }
        if (reconnect) {
            // Starts a new attempt with a new callback; the state is already disconnected, so
            // connect() accepts it.
            connect(true);
        }
    }

    private class GattCallback extends BluetoothGattCallback {

        /**
         * True only for the callback of the live attempt; every event handler checks this first.
         */
        private boolean isCurrent() {
            synchronized (lock) {
                return gattCallback == this;
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (!isCurrent()) {
                return;
            }
            // The link is up but the state stays connecting until discovery succeeds, so
            // operations are still refused.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (lock) {
                    bluetoothGatt = gatt;
                }
                // Discovery that cannot start ends the link, which may reconnect when auto
                // reconnect is on.
                if (!gatt.discoverServices()) {
                    gatt.disconnect();
                    connectionLost(this, gatt);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                // Any failure status, or a disconnect, ends the link.
                connectionLost(this, gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (!isCurrent()) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                connectionLost(this, gatt);
                return;
            }
            boolean newlyConnected;
            synchronized (lock) {
                // Checked again under the lock, because connectionLost may have run since
                // isCurrent.
                if (gattCallback != this) {
                    return;
                }
                bluetoothGatt = gatt;
                serviceModels.clear();
                for (BluetoothGattService service : gatt.getServices()) {
                    serviceModels.add(new OKBLEServiceModel(service.getUuid().toString()));
                }
                // Discovery can happen again on the same link; listeners hear onConnected only the
                // first time.
                newlyConnected = state != STATE_CONNECTED;
                state = STATE_CONNECTED;
            }
            if (newlyConnected) {
                LogUtils.e("connected " + deviceTAG);
                for (OKBLEDeviceListener listener : deviceListeners) {
                    listener.onConnected(deviceTAG);
                }
            }
            // Resumes any queued operations now that the link is ready.
            scheduleNextOperation();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!isCurrent()) {
                return;
            }
            OKBLEOperation operation = takeCurrentOperation(true, false);
            // A write with no matching operation, for example one that already timed out, still
            // reaches the device listeners, with the characteristic's own value.
            byte[] value = operation != null ? operation.value : characteristic.getValue();
            boolean success = status == BluetoothGatt.GATT_SUCCESS;
            String uuid = characteristic.getUuid().toString();
            for (OKBLEDeviceListener listener : deviceListeners) {
                listener.onWriteValue(deviceTAG, uuid, value, success);
            }
            if (operation != null) {
                if (success) {
                    if (operation.listener != null) {
                        ((OKBLEOperation.WriteOperationListener) operation.listener).onWriteValue(value);
                    }
                } else {
                    notifyFail(operation, FAIL_GATT_STATUS, "write failed, status " + status);
                }
            }
            scheduleNextOperation();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only the 0x2902 descriptor is handled; other descriptor writes are ignored.
            if (!isCurrent() || !CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                return;
            }
            OKBLEOperation operation = takeCurrentOperation(false, false);
            boolean success = status == BluetoothGatt.GATT_SUCCESS;
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            // Taken from the properties, so a characteristic that supports notify reports true
            // even when notify was just disabled.
            boolean isNotify = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
            String uuid = characteristic.getUuid().toString();
            for (OKBLEDeviceListener listener : deviceListeners) {
                listener.onNotifyOrIndicateComplete(deviceTAG, uuid, success, isNotify);
            }
            if (operation != null) {
                if (success) {
                    if (operation.listener != null) {
                        ((OKBLEOperation.NotifyOrIndicateOperationListener) operation.listener).onNotifyOrIndicateComplete();
                    }
                } else {
                    notifyFail(operation, FAIL_GATT_STATUS, "descriptor write failed, status " + status);
                }
            }
            scheduleNextOperation();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (!isCurrent()) {
                return;
            }
            // An MTU change with no pending MTU operation is not reported to anyone.
            OKBLEOperation operation = takeCurrentOperation(false, true);
            if (operation != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (operation.listener != null) {
                        ((OKBLEOperation.ChangeMTUListener) operation.listener).onMtuChange(mtu);
                    }
                } else {
                    notifyFail(operation, FAIL_GATT_STATUS, "mtu change failed, status " + status);
                }
            }
            scheduleNextOperation();
        }

        /**
         * Older Android versions call this form, which reads the value from the characteristic.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            received(characteristic, characteristic.getValue());
        }

        /**
         * Newer Android versions pass the value directly; both forms end in received().
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(characteristic, value);
        }

        private void received(BluetoothGattCharacteristic characteristic, byte[] value) {
            // Notifications and indications go only to the device listeners and never touch the
            // operation queue.
            if (!isCurrent()) {
                return;
            }
            String uuid = characteristic.getUuid().toString();
            for (OKBLEDeviceListener listener : deviceListeners) {
                listener.onReceivedValue(deviceTAG, uuid, value);
            }
        }
    }
}
