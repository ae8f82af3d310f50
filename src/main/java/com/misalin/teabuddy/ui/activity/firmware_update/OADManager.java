/*
 * Drives a firmware transfer over BLE. begin loads the image and, if needed, connects the app's
 * shared device; startTransfer then checks for the OAD service, enables notifications and writes
 * the 16-byte header. After that the device pulls the data: each block number arriving on ffc2
 * makes sendBlock write that block and report progress, and a successful write of the final block
 * completes the update. Several paths end in fail(): the main-thread timeout re-armed at each
 * step, write errors, a disconnect and rejection notices. The shared finished flag stops any
 * outcome from being reported after the process has ended.
 */
package com.misalin.teabuddy.ui.activity.firmware_update;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mimenix.okble.client.core.OKBLEDeviceListener;
import com.mimenix.okble.client.core.OKBLEOperation;
import com.mimenix.okble.common.LogUtils;
import com.mimenix.okble.common.OKBLEDataUtils;
import com.mimenix.okble.common.OKBLEServiceModel;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.utils.MyUtils;

import java.util.Arrays;

/**
 * 固件空中升级(OAD)。设备重启进入OAD模式后，连接设备，通过OAD服务传输固件:
 * 1. 打开 ffc1(Image Identify) 和 ffc2(Image Block) 的通知
 * 2. 把固件头(文件前16字节)写到 ffc1
 * 3. 设备通过 ffc2 通知请求块号(2字节,低位在前)，APP回复 块号(2字节) + 16字节数据，不足补0xFF
 * 4. 最后一块写入成功即升级完成；ffc1 有通知表示设备拒绝了固件
 */
public class OADManager implements OKBLEDeviceListener {
    private static final String TAG = "OADManager";
    private static final String OAD_SERVICE = "f000ffc0-0451-4000-b000-000000000000";
    private static final String IMAGE_IDENTIFY = "f000ffc1-0451-4000-b000-000000000000";
    private static final String IMAGE_BLOCK = "f000ffc2-0451-4000-b000-000000000000";
    /**
     * The header is the first 16 bytes of the image; each block carries 16 data bytes after its
     * 2-byte number.
     */
    private static final int HEADER_SIZE = 16;
    private static final int BLOCK_SIZE = 16;
    //连接或等待设备请求的超时
    private static final int TIMEOUT = 20 * 1000;

    public interface OADListener {
        //设备没有OAD服务
        void noOADFunction();

        void failed();

        //progress 0-1, secondLeft 预计剩余秒数
        void onUpdatingProgress(float progress, int secondLeft);

        void onComplete();
    }

    private Context context;
    private OADListener oadListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private MyDevice device;
    /**
     * Whole firmware file, read once in begin; sendBlock slices it by block number.
     */
    private byte[] image;
    private int blockCount;
    /**
     * Time of the first block write, used for the remaining-time estimate; 0 means no block has
     * been sent yet.
     */
    private long startTime;
    /**
     * Set by the first startTransfer call and never cleared, so setup runs at most once per
     * instance.
     */
    private boolean started;
    /**
     * Once true, received values, reconnects and write successes are ignored, and fail() reports
     * nothing more.
     */
    private boolean finished;

    public OADManager(Context context) {
        this.context = context;
    }

    public void setOADListener(OADListener oadListener) {
        this.oadListener = oadListener;
    }

    /**
     * Runs on the main looper when 20 seconds pass without resetTimeout being called.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.e(TAG, "OAD超时");
            fail();
        }
    };

    /**
     * 开始升级
     *
     * @param binFilePath 固件文件
     * @param targetMac   处于OAD模式的设备地址
     */
    public void begin(String binFilePath, String targetMac) {
        image = MyUtils.getBytes(binFilePath);
        // An image shorter than the header fails at once, before any connection attempt.
        if (image.length < HEADER_SIZE) {
            fail();
            return;
        }
        // Ceiling division: a 100-byte image gives (100 + 15) / 16 = 7 blocks, and the last block
        // holds 4 data bytes.
        blockCount = (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        LogUtils.e(TAG, "固件大小:" + image.length + " 块数:" + blockCount);

        device = App.getInstance().bleDevice;
        device.setInOADMode(true);
        // The listener is registered before connecting so that onConnected is not missed.
        device.addDeviceListener(this);
        resetTimeout();
        if (device.isConnected()) {
            startTransfer();
        } else {
            // The stored device is replaced only when none is set or its address differs from
            // targetMac. Connecting then leads to onConnected, which starts the transfer.
            if (device.getBluetoothDevice() == null || !targetMac.equals(device.getBluetoothDevice().getAddress())) {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                device.setBluetoothDevice(bluetoothManager.getAdapter().getRemoteDevice(targetMac));
            }
            device.connect(false);
        }
    }

    public void stopOAD() {
        finished = true;
        handler.removeCallbacks(timeoutRunnable);
        if (device != null) {
            device.removeDeviceListener(this);
        }
    }

    private void startTransfer() {
        // Both begin and onConnected can call this; the guard keeps the notifications and header
        // from being sent twice.
        if (started) {
            return;
        }
        started = true;
        boolean hasOAD = false;
        for (OKBLEServiceModel model : device.getServiceModels()) {
            // Service UUIDs are lower-cased before being compared with the lowercase constant.
            if (model.getUuid().toLowerCase().equals(OAD_SERVICE)) {
                hasOAD = true;
                break;
            }
        }
        if (!hasOAD) {
            LogUtils.e(TAG, "设备没有OAD服务");
            finished = true;
            handler.removeCallbacks(timeoutRunnable);
            if (oadListener != null) {
                oadListener.noOADFunction();
            }
            return;
        }
        // Both notifications are requested before the header write, so the device's block requests
        // and rejection notices can reach onReceivedValue.
        device.addNotifyOrIndicateOperation(IMAGE_IDENTIFY, true, null);
        device.addNotifyOrIndicateOperation(IMAGE_BLOCK, true, null);
        String header = OKBLEDataUtils.BytesToHexString(Arrays.copyOfRange(image, 0, HEADER_SIZE));
        LogUtils.e(TAG, "发送固件头:" + header);
        // The header uses a non-final listener, so its success never completes the update, while
        // its failure still calls fail().
        device.addWriteOperation(IMAGE_IDENTIFY, header, writeListener(false));
        resetTimeout();
    }

    private void sendBlock(int blockNo) {
        // Block numbers past the end get no reply; the caller has already reset the timeout.
        if (blockNo >= blockCount) {
            return;
        }
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        byte[] block = new byte[2 + BLOCK_SIZE];
        // Prefilling with 0xFF pads the unused bytes of a short final block.
        Arrays.fill(block, (byte) 0xFF);
        // The block number goes in little-endian order: block 300 (0x012C) gives 0x2C, 0x01, and
        // its data starts at offset 300 * 16 = 4800.
        block[0] = (byte) (blockNo & 0xFF);
        block[1] = (byte) ((blockNo >> 8) & 0xFF);
        int from = blockNo * BLOCK_SIZE;
        // Copies at most 16 bytes; in the 100-byte image, block 6 starts at offset 96 and copies 4
        // bytes.
        System.arraycopy(image, from, block, 2, Math.min(BLOCK_SIZE, image.length - from));
        device.addWriteOperation(IMAGE_BLOCK, OKBLEDataUtils.BytesToHexString(block), writeListener(blockNo == blockCount - 1));

        int done = blockNo + 1;
        long elapsed = System.currentTimeMillis() - startTime;
        // Scales the average time per block: 100 of 1000 blocks done in 5000 ms gives 5000 * 900 /
        // 100 / 1000 = 45 s. Progress comes from the requested block number when the write is
        // handed over, not when it succeeds.
        int secondLeft = (int) (elapsed * (blockCount - done) / done / 1000);
        if (oadListener != null) {
            oadListener.onUpdatingProgress((float) done / blockCount, secondLeft);
        }
    }

    private OKBLEOperation.WriteOperationListener writeListener(final boolean lastBlock) {
        return new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {
                // Completion is reported at most once, and not after a failure or stop.
                if (lastBlock && !finished) {
                    LogUtils.e(TAG, "OAD完成");
                    finished = true;
                    handler.removeCallbacks(timeoutRunnable);
                    if (oadListener != null) {
                        oadListener.onComplete();
                    }
                }
            }

            @Override
            public void onFail(int errCode, String message) {
                LogUtils.e(TAG, "写入失败:" + errCode + " " + message);
                // A failed write of the header or of any block ends the update.
                fail();
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {

            }
        };
    }

    private void resetTimeout() {
        // Removing first leaves at most one pending timeout.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, TIMEOUT);
    }

    private void fail() {
        // Timeouts, disconnects or write errors that arrive after the end are dropped.
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(timeoutRunnable);
        if (oadListener != null) {
            oadListener.failed();
        }
    }

    @Override
    public void onConnected(String deviceTAG) {
        LogUtils.e(TAG, "OAD模式设备已连接");
        // A reconnect after the update has ended does not restart it.
        if (!finished) {
            startTransfer();
        }
    }

    @Override
    public void onDisconnected(String deviceTAG) {
        LogUtils.e(TAG, "OAD中设备断开");
        // Any disconnect fails the update unless it has already finished, for example after
        // completion.
        fail();
    }

    @Override
    public void onReceivedValue(String serviceUUID, String charUUID, byte[] data) {
        if (finished || data == null) {
            return;
        }
        // A request needs at least two bytes: data {0x2C, 0x01} asks for block 300. Each request
        // re-arms the timeout.
        if (charUUID.toLowerCase().contains("ffc2") && data.length >= 2) {
            resetTimeout();
            sendBlock((data[0] & 0xFF) | ((data[1] & 0xFF) << 8));
        } else if (charUUID.toLowerCase().contains("ffc1")) {
            // Any ffc1 notification is taken as the device rejecting the image.
            LogUtils.e(TAG, "设备拒绝了固件:" + OKBLEDataUtils.BytesToHexString(data));
            fail();
        }
    }

    @Override
    public void onReadValue(String serviceUUID, String charUUID, byte[] data, boolean success) {

    }

    @Override
    public void onWriteValue(String serviceUUID, String charUUID, byte[] data, boolean success) {

    }

    @Override
    public void onNotifyOrIndicateComplete(String serviceUUID, String charUUID, boolean notify, boolean success) {

    }

    @Override
    public void onReadBattery(String macAddress, int battery) {

    }
}
