/*
 * Watches Bluetooth, network and location-service state and passes each change on to every
 * registered AppStateCallback. getInstance stores the application context in a static field and
 * returns one shared instance held by a nested holder class. init then reads that context to build
 * a NetworkManager and to register one receiver for Bluetooth-state and location-provider
 * broadcasts. Those listeners call the static callback methods, which loop over the static list
 * kept by addStateCallback and removeStateCallback. The is methods answer the same questions on
 * demand by polling the adapter, the permissions and helper utilities.
 */
package com.misalin.teabuddy.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class AppStateMonitor {
    /**
     * The constructor is private and getInstance sets this before returning the instance, so it is
     * non-null whenever an instance method runs. Holding the application context rather than the
     * caller's keeps a static reference from pinning an Activity.
     */
    private static Context mContext;
    static NetworkManager networkManager;

    public void init() {
        LogUtils.e("--- AppStateMonitor.getInstance init-----:" + this);
        // Each call creates a fresh NetworkManager and replaces the static reference; its two
        // listener methods feed callbackNetworkState.
        networkManager = new NetworkManager(mContext);
        networkManager.setListener(new NetworkManager.NetworkListener() {
            @Override
            public void onNetworkAvailable() {
                callbackNetworkState(true);
            }

            @Override
            public void onNetworkDisable() {
                LogUtils.e("---- onNetworkDisable----");
                callbackNetworkState(false);
            }
        });
        // One receiver serves both broadcasts, and onReceive branches on the action string.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.e("----- monitor: " + intent.getAction());
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing extra reads as 0, which matches neither STATE_ON nor STATE_OFF.
                    // Transitional states such as turning on also fall through the switch, so
                    // listeners hear only settled states.
                    int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (adapterState) {
                        case BluetoothAdapter.STATE_ON:
                            callbackBluetoothState(true);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            callbackBluetoothState(false);
                            break;
                    }
                } else if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    // The providers-changed broadcast carries no on/off value, so the current
                    // location-service state is read again and reported, possibly unchanged from
                    // last time.
                    callbackLocationServiceState(LocationServiceUtils.isLocServiceEnable(context));
                }
            }
        }, filter);
    }

    /**
     * Evaluates left to right and stops at the first false, so a disabled adapter ends the check
     * before network, location service or permission are queried.
     */
    public boolean isAllReady() {
        return isBluetoothEnabled() && isNetworkEnabled() && isLocationServiceEnable()&&hasLocationPermission();
    }

    /**
     * Either the coarse or the fine permission alone counts as granted.
     */
    public boolean hasLocationPermission() {
        return (PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) || PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Hardware without Bluetooth has no default adapter and is reported as disabled.
        if (adapter == null) {
            return false;
        }
        boolean enabled = adapter.isEnabled();
        LogUtils.e(" bluetooth enabled:" + enabled);
        return enabled;
    }

    public boolean isNetworkEnabled() {
        return MyUtils.hasNetwork(mContext);
    }

    public boolean isLocationServiceEnable() {
        return LocationServiceUtils.isLocServiceEnable(mContext);
    }


    /**
     * Static and shared, so every caller of the single instance notifies the same listeners, in
     * the order they were added.
     */
    private static List<AppStateCallback> appStateCallbackList = new ArrayList<>();

    public void addStateCallback(AppStateCallback callback) {
        // contains uses equals, so adding the same callback twice has no effect and it is notified
        // once per change.
        if (!appStateCallbackList.contains(callback)) {
            appStateCallbackList.add(callback);
        }
    }

    public void removeStateCallback(AppStateCallback callback) {
        if (appStateCallbackList.contains(callback)) {
            appStateCallbackList.remove(callback);
        }
    }

    private static void callbackNetworkState(boolean canUse) {
        for (AppStateCallback stateCallback : appStateCallbackList) {
            stateCallback.onNetworkStateChanged(canUse);
        }
    }

    private static void callbackBluetoothState(boolean available) {
        for (AppStateCallback stateCallback : appStateCallbackList) {
            stateCallback.onBluetoothStateChanged(available);
        }
    }

    private static void callbackLocationServiceState(boolean enable) {
        for (AppStateCallback stateCallback : appStateCallbackList) {
            stateCallback.onLocationServiceChanged(enable);
        }
    }

    /**
     * The holder class builds INSTANCE on its first access, so every call returns the same object
     * while still refreshing mContext.
     */
    public static AppStateMonitor getInstance(Context context) {
        mContext = context.getApplicationContext();
        return AppStatusMonitorHold.INSTANCE;
    }

    private AppStateMonitor() {

    }

    private Object readResolve() {
        return getInstance(mContext);
    }


    private static class AppStatusMonitorHold {
        static final AppStateMonitor INSTANCE = new AppStateMonitor();
    }

    public interface AppStateCallback {
        void onNetworkStateChanged(boolean canUse);

        void onBluetoothStateChanged(boolean available);

        void onLocationServiceChanged(boolean available);
    }
}
