/*
 * Runs one low-latency BLE scan at a time through the system scanner and wraps each result as a
 * BLEScanResult, whose manufacturer records come from the raw scan record bytes. The scanning flag
 * and the stored scanner are shared by startScan, stopScan, the timed stop posted on the
 * main-looper handler, and the system scan callback. Each of these keeps the two fields in step.
 * Set the callback and the duration before startScan, because the duration is read only when a
 * scan starts.
 */
package com.mimenix.okble.client.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * BLE scanning: every advertisement goes to the {@link DeviceScanCallBack}. A scan stops by itself
 * after the scan duration; a duration of 0 scans until stopScan.
 */
public class OKBLEScanManager {

    /**
     * onFailed code when Bluetooth is off; other codes are those of {@link ScanCallback}.
     */
    private static final int SCAN_FAILED_BLUETOOTH_DISABLED = -1;

    private final Context context;
    /**
     * Bound to the main looper, so the timed stop runs on the main thread whichever thread called
     * startScan.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceScanCallBack scanCallBack;
    /**
     * In milliseconds, as postDelayed takes it; it is read only in startScan, so a change applies
     * from the next scan, and zero or a negative value posts no timed stop.
     */
    private int scanDuration;
    /**
     * onScanResult checks this flag, so results that arrive after a stop are dropped.
     */
    private boolean scanning;
    /**
     * The scanner the current scan was started on, kept so stopScan stops that same scan; null
     * while not scanning.
     */
    private BluetoothLeScanner bluetoothLeScanner;

    public OKBLEScanManager(Context context) {
        // The application context is kept rather than the caller's, so an activity passed in is
        // not held.
        this.context = context.getApplicationContext();
    }

    public void setScanCallBack(DeviceScanCallBack scanCallBack) {
        this.scanCallBack = scanCallBack;
    }

    public void setScanDuration(int scanDuration) {
        this.scanDuration = scanDuration;
    }

    public boolean bluetoothIsEnable() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * A scan already running is restarted, so the duration counts from this call.
     */
    public void startScan() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // A null scanner covers no adapter, Bluetooth off, or the system giving no scanner; all
        // three report the same failure code.
        BluetoothLeScanner scanner = (adapter != null && adapter.isEnabled()) ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            if (scanCallBack != null) {
                scanCallBack.onFailed(SCAN_FAILED_BLUETOOTH_DISABLED);
            }
            return;
        }
        if (scanning) {
            // stopScan also removes the pending timed stop, so the old timer cannot end the new
            // scan early.
            stopScan();
        }
        bluetoothLeScanner = scanner;
        scanning = true;
        if (scanDuration > 0) {
            // With a duration of 10000 the scan stops 10 seconds after this call.
            handler.postDelayed(stopScanRunnable, scanDuration);
        }
        if (scanCallBack != null) {
            // This is reported before the system scan starts; a start that fails later arrives
            // through onScanFailed.
            scanCallBack.onStartSuccess();
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // A null filter list matches every advertisement.
        scanner.startScan(null, settings, leScanCallback);
    }

    public void stopScan() {
        // The timer is removed even when not scanning, so a stale stop can never fire later.
        handler.removeCallbacks(stopScanRunnable);
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothAdapter adapter = getBluetoothAdapter();
        // Android refuses stopScan while Bluetooth is off; the scan has ended anyway then.
        if (bluetoothLeScanner != null && adapter != null && adapter.isEnabled()) {
            bluetoothLeScanner.stopScan(leScanCallback);
        }
        bluetoothLeScanner = null;
    }

    private BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Without a callback no BLEScanResult is built at all.
            if (!scanning || scanCallBack == null) {
                return;
            }
            ScanRecord scanRecord = result.getScanRecord();
            // The scan record can be null; the BLEScanResult then has empty manufacturer data.
            BLEScanResult bleScanResult = new BLEScanResult(result.getDevice(), result.getRssi(),
                    scanRecord == null ? null : scanRecord.getBytes());
            scanCallBack.onBLEDeviceScan(bleScanResult, result.getRssi());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results take the same path as single ones, including the scanning check.
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Resets the same state stopScan does, without asking the system to stop a scan that
            // did not start.
            handler.removeCallbacks(stopScanRunnable);
            scanning = false;
            bluetoothLeScanner = null;
            if (scanCallBack != null) {
                scanCallBack.onFailed(errorCode);
            }
        }
    };
}
