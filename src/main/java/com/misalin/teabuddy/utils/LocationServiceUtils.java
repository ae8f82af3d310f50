package com.misalin.teabuddy.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位服务是否打开（BLE 扫描需要）
 */
public class LocationServiceUtils {

    /**
     * Either the GPS or the network provider being on counts as enabled.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
