/*
 * Shows a bottom-anchored dialog where the user picks a province, then a city, then a county from
 * three linked wheel pickers. Each level is fetched from the server only when needed, with a
 * "getarea" GET request keyed by the parent's id. show() starts the chain: loadProvinceData fills
 * provinceList, resetProvinceData fills the first picker and loads the picked province's cities,
 * and resetCityData in turn loads the picked city's counties. Each fetched list is cached on its
 * parent object, so going back to a province or city redraws from memory without a request.
 * Replies touch the views only through runOnUiThread and are dropped when the user has already
 * scrolled elsewhere.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityDialog extends Dialog {

    Activity context;
    View view;
    NumberPickerView pickerview_province;
    NumberPickerView pickerview_city;
    NumberPickerView pickerview_county;
    ProgressBar progressbar0;
    ProgressBar progressbar1;
    ProgressBar progressbar2;

    /**
     * Set once in the constructor from the device language, and read by every Area.getName call to
     * choose between the native name and the pinyin.
     */
    public boolean isChinese;

    /**
     * Sent as pid for the level 1 request, and given as pid to every ProvinceObj, so provinces
     * hang under this root id.
     */
    public final String ChinaID = "99999999";

    /**
     * One node of the area tree; pid holds the parent node's id, so a city's pid is its province's
     * id. It is an inner class so getName can read the dialog's isChinese.
     */
    public class Area {
        private String name;
        public String pid;
        public String id;
        public String pinyin;

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns the server's "name" when the device language is Chinese, otherwise its "pinyin".
         * Both come from optString, which gives an empty string when the key is missing.
         */
        public String getName() {
            if (isChinese) {
                return name;
            }
            return pinyin;
        }
    }

    public class ProvinceObj extends Area {
        /**
         * null means not fetched yet, while an empty list means the server returned no cities;
         * loadCityData relies on this difference to decide whether to send a request.
         */
        List<CityObj> cityList;

        public List<CityObj> getCityList() {
            return cityList;
        }

        public void setCityList(List<CityObj> cityList) {
            this.cityList = cityList;
        }

        public ProvinceObj() {
            this.pid = ChinaID;
        }
    }

    public class CityObj extends Area {
        /**
         * Same rule as cityList: null means the county list has not been fetched, and empty means
         * the city has no counties.
         */
        List<CountyObj> countyList;

        public List<CountyObj> getCountyList() {
            return countyList;
        }

        public void setCountyList(List<CountyObj> countyList) {
            this.countyList = countyList;
        }
    }

    public class CountyObj extends Area {
    }

    /**
     * Stays null until the first level 1 reply is parsed, then is kept for the dialog's lifetime.
     * Its indexes match pickerview_province values.
     */
    List<ProvinceObj> provinceList;

    public SelectCityDialog(Activity context) {
        super(context, R.style.MyDialog_2);
        setCancelable(true);
        this.context = context;
        isChinese = MyUtils.isChineseLanguage(context);
        view = LayoutInflater.from(context).inflate(R.layout.layout_select_city, null);
        // cancel btn
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // ok btn
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                // The dialog is dismissed before the checks, so OK still closes it when there is
                // nothing to report, for example while provinces are still loading.
                if (onCitySelect == null || provinceList == null) {
                    return;
                }
                // Picker values work as list indexes because every reset sets min 0 and max
                // count-1 over the same list it displays.
                ProvinceObj province = provinceList.get(pickerview_province.getValue());
                // A level whose list is null (still loading) or empty is reported as null,
                // together with every level below it. For example, a province with 0 cities gives
                // onSelect(province, null, null).
                if (province.getCityList() != null && province.getCityList().size() > 0) {
                    CityObj city = province.getCityList().get(pickerview_city.getValue());
                    if (city.getCountyList() != null && city.getCountyList().size() > 0) {
                        CountyObj county = city.getCountyList().get(pickerview_county.getValue());
                        onCitySelect.onSelect(province, city, county);
                    } else {
                        onCitySelect.onSelect(province, city, null);
                    }
                } else {
                    onCitySelect.onSelect(province, null, null);
                }
            }
        });
        pickerview_province = (NumberPickerView) view.findViewById(R.id.pickerview_province);
        pickerview_city = (NumberPickerView) view.findViewById(R.id.pickerview_city);
        pickerview_county = (NumberPickerView) view.findViewById(R.id.pickerview_county);
        progressbar0 = (ProgressBar) view.findViewById(R.id.progressbar0);
        progressbar1 = (ProgressBar) view.findViewById(R.id.progressbar1);
        progressbar2 = (ProgressBar) view.findViewById(R.id.progressbar2);
        // province changed
        pickerview_province.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                LogUtils.e("--- pickerview_province newVal:" + newVal);
                // Either redraws the new province's cached cities or hides the lower pickers and
                // fetches them.
                loadCityData(provinceList.get(newVal));
            }
        });
        // city changed
        pickerview_city.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                LogUtils.e("--- pickerview_city newVal:" + newVal);
                // The new city index is looked up in the city list of the province currently
                // picked.
                loadCountyData(provinceList.get(pickerview_province.getValue()).getCityList().get(newVal));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        // Pins the window to the bottom edge, then stretches the content to the full screen width
        // in pixels with height wrapping the pickers.
        getWindow().setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }

    // load province
    private void loadProvinceData() {
        // Only the first show sends a request; later shows reuse the cached list and go straight
        // to resetProvinceData, which resets the pick to index 0.
        if (provinceList == null) {
            // hide the pickerview before load data from server
            pickerview_province.setVisibility(View.GONE);
            pickerview_city.setVisibility(View.GONE);
            pickerview_county.setVisibility(View.GONE);
            progressbar0.setVisibility(View.VISIBLE);
            progressbar1.setVisibility(View.GONE);
            progressbar2.setVisibility(View.GONE);
            // request from server
            Map<String, String> data = new HashMap<>();
            data.put("type", "getarea");
            data.put("level", "1");
            // Level 1 uses the root id as parent; levels 2 and 3 pass the id of the picked
            // province or city.
            data.put("pid", ChinaID);
            MyHttpUtil.doGet(MConfig.server, data, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    // An invalid reply, an rcode other than 1, a missing "list", a JSON error, no
                    // network or a failure is ignored without any message, so the progress bar
                    // simply stays visible.
                    if (!MyUtils.isValidString(response)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.getInt("rcode");
                        if (rcode == 1) {
                            JSONArray listArray = jsonObject.optJSONArray("list");
                            if (listArray == null) {
                                return;
                            }
                            final int listCount = listArray.length();
                            // The full list is built before the UI reset is posted, so
                            // resetProvinceData never sees a half-filled list.
                            provinceList = new ArrayList<>();
                            for (int i = 0; i < listCount; i++) {
                                JSONObject userJsonObj = listArray.getJSONObject(i);
                                ProvinceObj item = new ProvinceObj();
                                item.setName(userJsonObj.optString("name"));
                                item.id = userJsonObj.optString("id");
                                item.pinyin = userJsonObj.optString("pinyin");
                                provinceList.add(item);
                            }
                            // Pickers and progress bars are changed only through the Activity's UI
                            // thread.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetProvinceData();
                                }
                            });
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void noNetwork() {
                }

                @Override
                public void onFailure(Exception e) {
                }
            });
        } else {
            resetProvinceData();
        }
    }

    private void loadCityData(final ProvinceObj provinceObj) {
        // The county picker is hidden too, because its contents belong to the previous province
        // until new cities and counties arrive.
        if (provinceObj.getCityList() == null) {
            pickerview_city.setVisibility(View.GONE);
            pickerview_county.setVisibility(View.GONE);
            progressbar1.setVisibility(View.VISIBLE);
            progressbar2.setVisibility(View.GONE);
            Map<String, String> data = new HashMap<>();
            data.put("type", "getarea");
            data.put("level", "2");
            data.put("pid", provinceObj.id);
            MyHttpUtil.doGet(MConfig.server, data, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    if (!MyUtils.isValidString(response)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.getInt("rcode");
                        if (rcode == 1) {
                            JSONArray listArray = jsonObject.optJSONArray("list");
                            if (listArray == null) {
                                return;
                            }
                            final int listCount = listArray.length();
                            List<CityObj> cityList = new ArrayList<>();
                            for (int i = 0; i < listCount; i++) {
                                JSONObject userJsonObj = listArray.getJSONObject(i);
                                CityObj item = new CityObj();
                                // Links each city to its province; the province id also served as
                                // pid in the request.
                                item.pid = provinceObj.id;
                                item.setName(userJsonObj.optString("name"));
                                item.id = userJsonObj.optString("id");
                                item.pinyin = userJsonObj.optString("pinyin");
                                cityList.add(item);
                            }
                            // save
                            provinceObj.setCityList(cityList);
                            // reset
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops a stale reply. For example, the user scrolls from
                                    // province 3 to 5 while 3's cities load; when 3's reply
                                    // arrives the picker value is 5, so the city picker is not
                                    // overwritten with province 3's cities.
                                    if (provinceList.get(pickerview_province.getValue()) != provinceObj) {
                                        return;
                                    }
                                    resetCityData(provinceObj.getCityList());
                                }
                            });
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void noNetwork() {
                }

                @Override
                public void onFailure(Exception e) {
                }
            });
        } else {
            resetCityData(provinceObj.getCityList());
        }
    }

    private void loadCountyData(final CityObj cityObj) {
        // Only the county picker is hidden; the city picker stays usable while counties load.
        if (cityObj.getCountyList() == null) {
            pickerview_county.setVisibility(View.GONE);
            progressbar2.setVisibility(View.VISIBLE);
            Map<String, String> data = new HashMap<>();
            data.put("type", "getarea");
            data.put("level", "3");
            data.put("pid", cityObj.id);
            MyHttpUtil.doGet(MConfig.server, data, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    if (!MyUtils.isValidString(response)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.getInt("rcode");
                        if (rcode == 1) {
                            JSONArray listArray = jsonObject.optJSONArray("list");
                            if (listArray == null) {
                                return;
                            }
                            final int listCount = listArray.length();
                            List<CountyObj> countyList = new ArrayList<>();
                            for (int i = 0; i < listCount; i++) {
                                JSONObject userJsonObj = listArray.getJSONObject(i);
                                CountyObj item = new CountyObj();
                                item.pid = cityObj.id;
                                item.setName(userJsonObj.optString("name"));
                                item.id = userJsonObj.optString("id");
                                item.pinyin = userJsonObj.optString("pinyin");
                                countyList.add(item);
                            }
                            // save
                            cityObj.setCountyList(countyList);
                            // reset
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    List<CityObj> cities = provinceList.get(pickerview_province.getValue()).getCityList();
                                    // The city must sit at the picked city index within the picked
                                    // province. indexOf gives -1 when the user has switched
                                    // province, and a different index when another city is picked;
                                    // either case drops the reply.
                                    if (cities == null || cities.indexOf(cityObj) != pickerview_city.getValue()) {
                                        return;
                                    }
                                    resetCountyData(cityObj.getCountyList());
                                }
                            });
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void noNetwork() {

                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        } else {
            resetCountyData(cityObj.getCountyList());
        }
    }

    // reset province data and show
    private void resetProvinceData() {
        // The progress bar is swapped for the picker even when the list is empty.
        progressbar0.setVisibility(View.GONE);
        pickerview_province.setVisibility(View.VISIBLE);
        final int count = provinceList.size();
        String[] pickerItemData = new String[count];
        for (int i = 0; i < count; i++) {
            pickerItemData[i] = provinceList.get(i).getName();
        }
        // With 0 provinces the picker is shown but left unchanged and no city load starts.
        // Otherwise setDisplayedValuesAndPickedIndex picks index 0, so the cities of the first
        // province are loaded next.
        if (count > 0) {
            pickerview_province.setDisplayedValuesAndPickedIndex(pickerItemData, 0, true);
            pickerview_province.setMinValue(0);
            pickerview_province.setMaxValue(count - 1);
            loadCityData(provinceList.get(pickerview_province.getValue()));// load city data
        }
    }

    // reset city data and show
    private void resetCityData(final List<CityObj> cityList) {
        progressbar1.setVisibility(View.GONE);
        pickerview_city.setVisibility(View.VISIBLE);
        final int count = cityList.size();
        String[] pickerItemData = new String[count];
        for (int i = 0; i < count; i++) {
            pickerItemData[i] = cityList.get(i).getName();
        }
        // With 0 cities both lower pickers become INVISIBLE rather than GONE, which keeps their
        // layout space; OK then reports a null city.
        if (count > 0) {
            pickerview_city.setDisplayedValuesAndPickedIndex(pickerItemData, 0, true);
            pickerview_city.setMinValue(0);
            pickerview_city.setMaxValue(count - 1);
            loadCountyData(cityList.get(pickerview_city.getValue()));// load county data
        } else {
            pickerview_city.setVisibility(View.INVISIBLE);
            pickerview_county.setVisibility(View.INVISIBLE);
        }

    }

    // reset county data and show
    private void resetCountyData(final List<CountyObj> countyList) {
        progressbar2.setVisibility(View.GONE);
        pickerview_county.setVisibility(View.VISIBLE);
        final int count = countyList.size();
        String[] pickerItemData = new String[count];
        for (int i = 0; i < count; i++) {
            pickerItemData[i] = countyList.get(i).getName();
        }
        // An empty county list hides the county picker, and the OK handler then reports a null
        // county.
        if (count > 0) {
            pickerview_county.setDisplayedValuesAndPickedIndex(pickerItemData, 0, true);
            pickerview_county.setMinValue(0);
            pickerview_county.setMaxValue(count - 1);
        } else {
            pickerview_county.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        // Every show restarts loading from the province level, which resets all three picks to the
        // first entry.
        super.show();
        loadProvinceData();
    }


    /**
     * Optional; when it is unset, OK only dismisses the dialog.
     */
    private OnCitySelect onCitySelect;

    public void setOnCitySelect(OnCitySelect onCitySelect) {
        this.onCitySelect = onCitySelect;
    }

    public interface OnCitySelect {
        /**
         * city and county may be null when that level has not loaded or has no entries.
         */
        void onSelect(ProvinceObj province, CityObj city, CountyObj county);
    }
}
