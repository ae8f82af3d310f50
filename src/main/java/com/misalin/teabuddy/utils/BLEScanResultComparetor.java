/*
 * Orders scan results by the absolute value of their RSSI, ascending, so a result at -40 sorts
 * before one at -70 and the strongest signals come first.
 */
package com.misalin.teabuddy.utils;

import com.mimenix.okble.client.scan.BLEScanResult;

import java.util.Comparator;

public class BLEScanResultComparetor implements Comparator<BLEScanResult> {
    @Override
    public int compare(BLEScanResult o1, BLEScanResult o2) {
        if (Math.abs(o1.getRssi()) > Math.abs(o2.getRssi())) {
            return 1;
        } else if (Math.abs(o1.getRssi()) == Math.abs(o2.getRssi())) {
            return 0;
        } else {
            return -1;
        }
    }
}
