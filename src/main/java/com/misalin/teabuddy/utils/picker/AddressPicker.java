/*
 * Opens a region picker popup over the activity and turns the chosen province, city and district
 * into an AddressInfo. The AddressInfo is handed to the listener on the UI thread. A missing level
 * becomes an empty string, so picks made here never put "null" into getDetail or toString.
 */
package com.misalin.teabuddy.utils.picker;

import android.app.Activity;

import com.lxj.xpopup.XPopup;
import com.misalin.teabuddy.object.CityInfo;
import com.misalin.teabuddy.ui.activity.store.address.SelectCityPop;

/**
 * 省市区选择：弹出 SelectCityPop（数据来自服务器 get_region_list），选完后在主线程回调
 * AddressPickerListener.onAddressSelected。
 */
public class AddressPicker {
    private Activity activity;
    private AddressPickerListener listener;

    public AddressPicker(Activity activity, AddressPickerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        new XPopup.Builder(activity).asCustom(new SelectCityPop(activity).setListener(new SelectCityPop.Listener() {
            @Override
            public void onSelect(CityInfo info0, CityInfo info1, CityInfo info2) {
                // A level with no children ends the pick early, so the lower levels may be null.
                AddressInfo info = new AddressInfo(name(info0), name(info1), name(info2));
                // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
                // the listener is on the UI thread either way.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked when the runnable runs, since the constructor
                        // accepts null.
                        if (listener != null) {
                            listener.onAddressSelected(info);
                        }
                    }
                });
            }
        })).show();
    }

    private static String name(CityInfo info) {
        // Example: info0 named "广东省" and info1 null give province "广东省" and city "".
        return info != null && info.name != null ? info.name : "";
    }

    public static class AddressInfo {
        private String province;
        private String city;
        private String district;

        public AddressInfo(String province, String city, String district) {
            this.province = province;
            this.city = city;
            this.district = district;
        }

        /** 省市区连在一起，例如 "广东省深圳市南山区" */
        public String getDetail() {
            // Empty levels add nothing: with no district, the result is "广东省深圳市".
            return province + city + district;
        }

        @Override
        public String toString() {
            return "AddressInfo{province='" + province + "', city='" + city + "', district='" + district + "'}";
        }
    }

    /**
     * pickAddress is part of the contract, but nothing in this class calls it; only
     * onAddressSelected is called back here.
     */
    public interface AddressPickerListener {
        void onAddressSelected(AddressInfo info);

        /** The host's entry for opening the picker. */
        void pickAddress();
    }
}
