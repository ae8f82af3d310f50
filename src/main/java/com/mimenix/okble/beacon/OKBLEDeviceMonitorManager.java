/*
 * Wraps an OKBLEScanManager and matches each scan result against the registered regions by MAC
 * address. lastSeenTimes holds only the regions currently in range, so the first sighting of a
 * region not in it counts as entering, and later sightings count as rssi updates. While a scan
 * runs, a main-looper Handler runs exitCheckRunnable once every scanDuration; it removes regions
 * unseen for at least that long and reports their exit. Pausing stops the checks but keeps the
 * in-range state, and reStart clears that state so devices in reach enter again.
 */
package com.mimenix.okble.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mimenix.okble.client.scan.BLEScanResult;
import com.mimenix.okble.client.scan.DeviceScanCallBack;
import com.mimenix.okble.client.scan.OKBLEScanManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches whether monitored devices are within reach. A device seen while out of range enters its
 * region; each later sighting updates its rssi; a device not seen for one scan duration exits.
 */
public class OKBLEDeviceMonitorManager {

    /**
     * Events reported for the registered regions; exits come from the periodic check, not from a
     * scan result.
     */
    public interface OKBLEDeviceMonitorRegionListener {
        void onEnterRegion(OKBLEDeviceRegion region, int rssi);

        void onExitRegion(OKBLEDeviceRegion region);

        void onUpdateRegionRssi(OKBLEDeviceRegion region, int rssi);
    }

    /**
     * Exit checks are posted to the main looper, so onExitRegion runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OKBLEScanManager scanManager;
    /**
     * Registered regions; duplicates are rejected through OKBLEDeviceRegion.equals, which ignores
     * letter case in the MAC.
     */
    private final List<OKBLEDeviceRegion> regions = new ArrayList<>();
    /**
     * Regions in range, with the time they were last seen.
     */
    private final Map<OKBLEDeviceRegion, Long> lastSeenTimes = new HashMap<>();
    /**
     * May stay null; scan sightings still update last-seen times, so exits keep being tracked.
     */
    private OKBLEDeviceMonitorRegionListener regionListener;
    /**
     * Also the period of the exit check, so a device exits between one and two durations after its
     * last sighting: last seen at 0.1 s, the check at 5 s finds 4.9 s and keeps it, and the check
     * at 10 s removes it.
     */
    private int scanDuration = 5000;

    public OKBLEDeviceMonitorManager(Context context) {
        scanManager = new OKBLEScanManager(context);
        scanManager.setScanCallBack(scanCallBack);
    }

    /**
     * How long a device may go unseen before it exits its region, in milliseconds.
     */
    public void setScanDuration(int scanDuration) {
        // A chain of checks already posted keeps its delay until its next repost, which reads the
        // new value.
        this.scanDuration = scanDuration;
    }

    public void setRegionListener(OKBLEDeviceMonitorRegionListener regionListener) {
        this.regionListener = regionListener;
    }

    public boolean bluetoothIsEnable() {
        return scanManager.bluetoothIsEnable();
    }

    public boolean isScanning() {
        return scanManager.isScanning();
    }

    public void startMonitoringForRegion(OKBLEDeviceRegion region) {
        // A region already registered, in any letter case, is not added twice.
        if (!regions.contains(region)) {
            regions.add(region);
        }
    }

    public void startScan() {
        // A scan already running keeps its existing exit-check chain.
        if (scanManager.isScanning()) {
            return;
        }
        scanManager.startScan();
        // Clears any pending check so only one chain of exit checks runs.
        handler.removeCallbacks(exitCheckRunnable);
        // Checks are posted only when the scan manager reports that the scan actually started.
        if (scanManager.isScanning()) {
            handler.postDelayed(exitCheckRunnable, scanDuration);
        }
    }

    /**
     * Stops scanning; the regions keep their state.
     */
    public void pause() {
        // The check is removed before stopping, so it cannot fire between the two calls.
        handler.removeCallbacks(exitCheckRunnable);
        scanManager.stopScan();
    }

    public void stopScan() {
        pause();
    }

    /**
     * Scans anew with every region out of range, so each device in reach enters again.
     */
    public void reStart() {
        pause();
        // Regions are dropped without any onExitRegion, so listeners only see the new enter
        // events.
        lastSeenTimes.clear();
        startScan();
    }

    private OKBLEDeviceRegion findRegion(String macAddress) {
        for (OKBLEDeviceRegion region : regions) {
            // Comparison ignores letter case; regions with a null MAC never match, and the first
            // match in registration order wins.
            if (region.getMacAddress() != null && region.getMacAddress().equalsIgnoreCase(macAddress)) {
                return region;
            }
        }
        return null;
    }

    private final DeviceScanCallBack scanCallBack = new DeviceScanCallBack() {
        @Override
        public void onBLEDeviceScan(BLEScanResult result, int rssi) {
            OKBLEDeviceRegion region = findRegion(result.getMacAddress());
            if (region == null) {
                return;
            }
            // Checked before the put below, because the put would always make the region present.
            boolean entered = !lastSeenTimes.containsKey(region);
            // Updated even without a listener, so the exit timing stays correct.
            lastSeenTimes.put(region, SystemClock.uptimeMillis());
            if (regionListener == null) {
                return;
            }
            if (entered) {
                regionListener.onEnterRegion(region, rssi);
            } else {
                regionListener.onUpdateRegionRssi(region, rssi);
            }
        }

        @Override
        public void onFailed(int code) {
            // A failed scan stops the exit checks; regions in lastSeenTimes stay in range until
            // reStart clears them.
            handler.removeCallbacks(exitCheckRunnable);
        }

        @Override
        public void onStartSuccess() {
        }
    };

    private final Runnable exitCheckRunnable = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Exits are collected first and removed afterwards, because removing during the
            // entrySet loop would throw ConcurrentModificationException.
            List<OKBLEDeviceRegion> exited = new ArrayList<>();
            for (Map.Entry<OKBLEDeviceRegion, Long> entry : lastSeenTimes.entrySet()) {
                // Uses >=, so a device unseen for exactly scanDuration exits.
                if (now - entry.getValue() >= scanDuration) {
                    exited.add(entry.getKey());
                }
            }
            for (OKBLEDeviceRegion region : exited) {
                lastSeenTimes.remove(region);
                if (regionListener != null) {
                    regionListener.onExitRegion(region);
                }
            }
            // The chain reposts itself only while scanning, so it ends on its own after the scan
            // stops.
            if (scanManager.isScanning()) {
                handler.postDelayed(this, scanDuration);
            }
        }
    };
}
