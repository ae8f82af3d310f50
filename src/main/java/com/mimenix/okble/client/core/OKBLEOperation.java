package com.mimenix.okble.client.core;

/**
 * One queued request to the connected device. {@link OKBLEDeviceImp} runs them one at a time.
 */
public class OKBLEOperation {

    public enum OperationType {
        OperationType_Write,
        OperationType_Enable_Notify,
        OperationType_Enable_Indicate,
        OperationType_Disable_Notify,
        OperationType_Disable_Indicate,
        OperationType_Change_MTU,
    }

    public interface BaseOperationListener {
        /**
         * The operation failed; code 6 means no answer came within the operation over time.
         */
        void onFail(int code, String errMsg);

        /**
         * The operation was checked and is being sent to the device.
         */
        void onExecuteSuccess(OperationType type);
    }

    public interface WriteOperationListener extends BaseOperationListener {
        /**
         * The device accepted the written bytes.
         */
        void onWriteValue(byte[] value);
    }

    public interface NotifyOrIndicateOperationListener extends BaseOperationListener {
        void onNotifyOrIndicateComplete();
    }

    public interface ChangeMTUListener extends BaseOperationListener {
        void onMtuChange(int mtu);
    }

    final OperationType operationType;
    final String uuid;
    final byte[] value;
    final boolean enable;
    final int mtu;
    final BaseOperationListener listener;

    OKBLEOperation(OperationType operationType, String uuid, byte[] value, boolean enable, int mtu,
                   BaseOperationListener listener) {
        this.operationType = operationType;
        this.uuid = uuid;
        this.value = value;
        this.enable = enable;
        this.mtu = mtu;
        this.listener = listener;
    }
}
