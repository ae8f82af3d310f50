/*
 * Lets the user pick a delivery address on an AMap map and sends it back over EventBus. When the
 * device location is reported, the camera moves there at zoom 17 and a nearby POI search runs for
 * business residences, residential communities, office buildings and schools. The first result
 * fills the title and detail views and enables confirm. The camera-change listener is attached
 * only after a non-empty result. From then on, each pan disables confirm, plays the pin animation
 * once the map settles, and searches again at the new map centre.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.message_event.AddressMessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择位置 并且有搜索
 *
 * 地图定位成功后 开始搜索周边POI
 */
public class SelectAddressActivity extends BaseAPPActivity implements AMap.OnMyLocationChangeListener, AMap.OnCameraChangeListener {

    /**
     * The map view's lifecycle calls are forwarded from this activity's own lifecycle methods.
     */
    MapView mapView;
    AMap aMap;

    /**
     * Pin placed by screen pixels at the camera target once the map has loaded. It is null until
     * then, and centerMarker() skips the animation while it is null.
     */
    Marker centerMarker;
    /**
     * Search and query are created by the first searchPoi call and reused afterwards. Later calls
     * only change the query location.
     */
    PoiSearch poiSearch;
    PoiSearch.Query poiQuery;

    Button confirmButton;
    EditText addressDetailEdit;
    TextView addressTitleView;

    /**
     * First POI of the latest non-empty search, and the only value confirm reads. An empty result
     * leaves the previous one in place.
     */
    PoiItem selectedPoi;

    @Override
    public void setContentLayout() {
        setContentView( R.layout.activity_select_address2);
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void initView() {
        ImageView leftBtu = findViewById(( R.id.left_btu));
        leftBtu.setVisibility(View.VISIBLE);
        leftBtu.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow_big));
        // This raw id is the same one onClickEvent matches in order to finish the activity.
        findViewById(2131296953).setOnClickListener(this);
        findViewById(R.id.right_btu).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.submitOrder_addressTitle));
        title.setTextColor(getResources().getColor(R.color.black_333));
        findViewById(R.id.right_btu_layout).setVisibility(View.GONE);
        confirmButton = (Button)findViewById(R.id.confirm_btu);
        confirmButton.setOnClickListener(this);
        // Confirm stays disabled until a search result sets selectedPoi.
        confirmButton.setEnabled(false);
        addressTitleView = findViewById(R.id.address_name_textView);
        addressDetailEdit = findViewById(R.id.address_edittext);
    }

    @Override
    public boolean isDarkStatusBar() {
        return false;
    }

    @Override
    public void initWindow() {
        setDefaultWindow(2131100038);
    }

    @Override
    public void initData() {

    }
    @Override
    public void onClickEvent(View v) {
        switch (v.getId()){
            case 2131296953:
                finish();
                break;
            case R.id.confirm_btu:
                if(selectedPoi != null){
                    // Builds the region text from province plus city, skipping the city when the
                    // province text already contains it. For example, "Guangdong" and "Shenzhen"
                    // give "GuangdongShenzhen", while "Beijing" and "Beijing" stay "Beijing". A
                    // null province becomes "", so only the city is used.
                    String province = selectedPoi.getProvinceName();
                    String city = selectedPoi.getCityName();
                    if(province == null){province = "";}
                    if(!province.contains(city)){
                        province += city;
                    }
                    // The event carries that region plus the POI snippet, which was also shown in
                    // the detail field.
                    AddressMessageEvent addressMessageEvent = new AddressMessageEvent(province,selectedPoi.getSnippet());
                    EventBus.getDefault().post(addressMessageEvent);
                    finish();
                }

                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This lookup needs the content view to be set already, so it must stay after
        // super.onCreate.
        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView must receive onCreate before getMap is used.
        mapView.onCreate(savedInstanceState);
        if ( aMap == null) {
            aMap = mapView.getMap();

        }

        aMap.getUiSettings().setZoomControlsEnabled(false);
        //设置定位样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource( R.drawable.current_position_icon));
        myLocationStyle.showMyLocation(true);
        myLocationStyle.anchor(0.5f,0.5f);
        // Colour 0 is fully transparent, so together with the fill colour below no accuracy circle
        // is drawn around the location icon.
        myLocationStyle.strokeColor(0);
        myLocationStyle.radiusFillColor(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
        //获取中间视角坐标
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Anchor (0.5, 1) puts the bottom tip of the pin on the target point. The null
                // check keeps a second load event from adding a second pin.
                if(centerMarker == null){
                    CameraPosition cameraPosition = aMap.getCameraPosition();
                    LatLng originLatLng = cameraPosition.target;
                    centerMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,1f).icon(BitmapDescriptorFactory.fromResource(R.drawable.littlepin)));
                    Point centerImpactPoint = aMap.getProjection().toScreenLocation(originLatLng);
                    centerMarker.setPositionByPixels(centerImpactPoint.x,centerImpactPoint.y);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    //0 当前位置
    @Override
    public void onMyLocationChange(Location location) {
        LogUtils.e(" onMyLocationChange:"+location.getLatitude()+" "+location.getLongitude());
        // The first call happens before the camera-change listener exists, so this jump neither
        // disables confirm nor starts a duplicate search.
        CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()), 17);
        aMap.moveCamera(mCameraUpdate);
        searchPoi(location.getLatitude(),location.getLongitude());
    }

    /**
     * 视角转化的时候会调用
     */
    //1 视角变化 让按钮变灰色
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LogUtils.e(" onCameraChange:"+cameraPosition.target.latitude);
        LatLng tempLatLng = cameraPosition.target;
        LatLng latLng = new LatLng(tempLatLng.latitude,tempLatLng.longitude);
        // The previously chosen POI belongs to the old centre, so confirm is blocked and a
        // placeholder is shown until the next search answers.
        confirmButton.setEnabled(false);
        addressTitleView.setText(getText(R.string.spaceAddress));
    }

    //1 视角改变完成 播放标记动画并且重新search
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LogUtils.e(" onCameraChangeFinish:"+cameraPosition.target.latitude);
        centerMarker();
        searchPoi(cameraPosition.target.latitude,cameraPosition.target.longitude);
    }

    public void centerMarker(){
        if(centerMarker != null){
            //将标记位置转换为屏幕坐标，并对Y轴做处理
            TranslateAnimation updatePostion;
            // Converts the pin to screen space, moves it 80dp up, and converts back to map
            // coordinates to get the animation target.
            LatLng ll = centerMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(ll);
            point.y = point.y - dpToPx(SelectAddressActivity.this,80);
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            updatePostion = new TranslateAnimation(target);
            updatePostion.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // Produces a hop that rises and falls, never reaching the target. Progress
                    // goes 0 to 0.5 to 0. Input 0.25 gives 0.375, 0.5 gives 0.5, 0.75 gives about
                    // 0.067, and 1 gives 0. The pin therefore peaks about 40dp up and lands back
                    // at its start.
                    double a = 0.5;
                    //前半段动画
                    if(input <= 0.5){
                        a = 0.5 -2*(0.5-input)*(0.5-input);
                    }else{
                        //后半段动画
                        float w = 1.5f - input;
                        float x = input - 0.5f;
                        a = 0.5 - Math.sqrt(w*x);
                    }
                    return (float) a;
                }
            });
            // The animation lasts 600 ms.
            updatePostion.setDuration(600);
            centerMarker.setAnimation(updatePostion);
            centerMarker.startAnimation();
        }
    }

    private void searchPoi(double lat,double lng){
        if(poiQuery == null){
            // The query uses the four category types, 10 results per page, and starts at page 0.
            poiQuery = new PoiSearch.Query("", "商务住宅|小区|写字楼|学校", "");
            poiQuery.setLocation( new LatLonPoint(lat,lng));
            poiQuery.setPageSize(10);
            poiQuery.setPageNum(0);
            poiSearch = new PoiSearch(this,poiQuery);
            poiSearch.setOnPoiSearchListener( new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int i) {
                    LogUtils.e(" onPoiSearched i:"+ i );
                    // The poiSearch check lets callbacks that arrive with no search object fall
                    // through without touching the views.
                    if(poiSearch != null && poiResult != null && poiResult.getPois().size()>0){
                        for(PoiItem poiItem:poiResult.getPois()){
                            LogUtils.e(" PoiItem :"+poiItem.getTitle()+" "+poiItem.getSnippet()+" "+poiItem.getDistance());
                        }
                        confirmButton.setEnabled(true);
                        // Always the nearest-listed first POI. No user choice among the 10 results
                        // happens here.
                        selectedPoi = poiResult.getPois().get(0);
                        addressTitleView.setText(selectedPoi.getTitle());
                        confirmButton.setEnabled(true);
                        addressDetailEdit.setText(selectedPoi.getSnippet());
                        addressDetailEdit.setSelection(addressDetailEdit.getText().length());
                        // Attaching the camera listener only here means pans made before any
                        // result neither disable confirm nor trigger searches.
                        aMap.setOnCameraChangeListener(SelectAddressActivity.this);
                    }

                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                    LogUtils.e(" onPoiItemSearched:"+poiItem.toString()+" i:"+i);

                }
            });

            poiSearch.searchPOIAsyn();
        }else{
            // Reuses the same query object and only moves its centre before searching again
            // asynchronously.
            poiQuery.setLocation( new LatLonPoint(lat,lng));
            poiSearch.setQuery(poiQuery);
            poiSearch.searchPOIAsyn();
        }
    }

    private int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel. For example, 80dp at density 3.0 gives 240.5,
        // which becomes 240.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
