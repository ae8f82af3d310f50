/*
 * Lets the user choose a delivery location on an AMap map and sends it back over EventBus. Each
 * location fix recentres the camera and starts a nearby POI search. After the first search with
 * results, camera moves are tracked: moving disables confirm, and finishing a move makes the
 * centre pin jump and searches around the new centre. The first result becomes the selection,
 * fills the label and detail field, and enables confirm. Confirm posts an AddressSureEvent with
 * the province and city text and the POI snippet, then closes the screen. Lifecycle callbacks are
 * forwarded to the MapView.
 */
package com.misalin.teabuddy.ui.activity.store.address;

import android.content.Context;
import android.graphics.Color;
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
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.message_event.AddressSureEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择地址
 */

public class SelectAddressActivity extends BaseAPPActivity implements AMap.OnMyLocationChangeListener, AMap.OnCameraChangeListener {


    MapView mMapView;
    AMap aMap;

    Marker marker;//设置地图上点的覆盖物
    /**
     * Created on the first queryPOI call and reused afterwards with only the location changed.
     * poiSearch is created and reused the same way.
     */
    PoiSearch.Query poiQuery;
    PoiSearch poiSearch;

    /**
     * First result of the latest POI search. It is null until a search returns results, and
     * confirm does nothing while it is null.
     */
    PoiItem selectedPoi;

    /**
     * 地址信息
     */
    TextView tv_poi;
    /**
     * 地址详细信息
     */
    EditText edit_detail;

    Button btn_sure;
            
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.mapView);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        //获取地图对象
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        /**
         * 关闭 (+) (-)按钮
         */
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // Shows the location dot with a custom icon centred on the fix and a transparent accuracy
        // circle. The camera is moved by onMyLocationChange rather than by this style.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mylocation_));//设置小蓝点的图标
        myLocationStyle.showMyLocation(true);
        //设置小蓝点的锚点
        myLocationStyle.anchor((float)0.5,0.5f);
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setMyLocationEnabled(true);// 启动显示定位蓝点

        // Each location fix moves the camera and starts a POI search.
        aMap.setOnMyLocationChangeListener(this);

        //绘制一个大头针，在地图界面的中央
        //绘制Marker
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The pin is added once, after the map loads, at the screen point of the camera
                // target. Anchor 0.5,1.0 puts its bottom tip on that point, and placing it by
                // pixels ties it to that screen spot rather than to a map coordinate.
                if (marker == null) {
                    LatLng latLng=aMap.getCameraPosition().target;
                    marker = aMap.addMarker(new MarkerOptions().anchor(0.5F,1.0F)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_my)));
                    Point point = aMap.getProjection().toScreenLocation(latLng);
                    marker.setPositionByPixels(point.x, point.y);
                }
            }
        });
        
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_select_address);
    }

    @Override
    public void beforeInitView() {
        setStatusBarColor(R.color.white);
    }

    @Override
    public void initView() {

        findViewById(R.id.left_title_icon).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.left_title_icon)).setImageDrawable(getResources().getDrawable(R.drawable.topbar_btn_bank));
        findViewById(R.id.left_title_line).setOnClickListener(this);

        findViewById(R.id.right_title_icon).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select_address));
        ((TextView) findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.black));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);

        btn_sure=findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        // Confirm stays disabled until a POI search returns at least one result.
        btn_sure.setEnabled(false);

        tv_poi=findViewById(R.id.tv_poi);
        edit_detail=findViewById(R.id.edit_detail);
    }

    @Override
    public void afterInitView() {

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.left_title_line:
                finish();
                break;
            case R.id.btn_sure:
                // A press before any search has produced a result is ignored.
                if(selectedPoi==null){
                    return;
                }
                String provinceName=selectedPoi.getProvinceName();
                String cityName=selectedPoi.getCityName();
                if(cityName==null){
                    cityName="";
                }
                if(provinceName==null){
                    provinceName="";
                }
                // Province and city names are merged unless the city name already appears in the
                // province name. "A" and "B" give "AB", while equal names or an empty city give
                // the province alone, since contains("") is true.
                String address=provinceName;
                if(!provinceName.contains(cityName)){
                    address=provinceName+cityName;
                }
                //发送选择的地址
                EventBus.getDefault().post(new AddressSureEvent(address,selectedPoi.getSnippet()));
                finish();

                break;
            default:
        }

    }


    /**
     * Each lifecycle override calls super first and then forwards the same event to mMapView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 监听 定位蓝点的 位置数据
     * @param location
     */
    @Override
    public void onMyLocationChange(Location location) {
        LogUtils.e(" onMyLocationChange:"+location.getLatitude()+" "+location.getLongitude());
        // Each fix recentres the map at zoom 17 and queries POIs around the fix itself.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()), 17);
        aMap.moveCamera(cu);
        queryPOI(location.getLatitude(), location.getLongitude());
        
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LogUtils.e(" onCameraChange:"+cameraPosition.target.latitude);
        LatLng latLng=new LatLng(cameraPosition.target.latitude,cameraPosition.target.longitude);
        // While the camera moves, confirm is disabled and the label shows a waiting text. Only a
        // later search with results enables it again.
        btn_sure.setEnabled(false);
        tv_poi.setText(getText(R.string.getting_location));
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LogUtils.e(" onCameraChangeFinish:"+cameraPosition.target.latitude);
        // The pin jumps, and the search uses the new camera target, which is the point under the
        // pin.
        startJumpAnimation();
        queryPOI(cameraPosition.target.latitude, cameraPosition.target.longitude);
    }

    private void queryPOI(double lat,double lon){
        // The first call builds the query and the search with its listener. Later calls reuse both
        // and only update the location before searching again.
        if(poiQuery==null){
            //按类型搜索指定位置附近的POI
            poiQuery = new PoiSearch.Query("", "商务住宅|小区|写字楼|学校", "");
            poiQuery.setLocation(new LatLonPoint(lat, lon));
            poiQuery.setPageSize(10);// 设置每页最多返回多少条poiitem
            poiQuery.setPageNum(0);//设置查询页码

            poiSearch = new PoiSearch(this, poiQuery);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int i) {
                    LogUtils.e(" onPoiSearched i:"+i);
                    // A null or empty result leaves the previous selection and texts as they were,
                    // so confirm stays disabled if a camera move had disabled it.
                    if(poiSearch!=null&&poiResult!=null&&poiResult.getPois().size()>0){
                        for (PoiItem item:poiResult.getPois()){
                            LogUtils.e(" PoiItem :"+item.getTitle()+" "+item.getSnippet()+" "+item.getDistance()   );
                        }
                        btn_sure.setEnabled(true);
                        // The first POI returned becomes the selection; the others are only
                        // logged.
                        selectedPoi=poiResult.getPois().get(0);
                        tv_poi.setText(selectedPoi.getTitle());
                        btn_sure.setEnabled(true);
                        edit_detail.setText(selectedPoi.getSnippet());
                        // Puts the cursor at the end of the prefilled snippet.
                        edit_detail.setSelection(edit_detail.getText().length());
                        //设置地图监听
                        aMap.setOnCameraChangeListener(SelectAddressActivity.this);
                        
                        
                    }


                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                    LogUtils.e(" onPoiItemSearched:"+poiItem.toString() +" i:"+i  );
                }
            });

            
            
            poiSearch.searchPOIAsyn();//开始异步搜索
            
        }else{
            poiQuery.setLocation(new LatLonPoint(lat, lon));//更新经纬度

            poiSearch.setQuery(poiQuery);// 设置查询参数
            poiSearch.searchPOIAsyn();//开始异步搜索
            
        }
        

        
        
    }

    /**
     * 开始进行跳动动画
     */
    public void startJumpAnimation() {

        // Does nothing until onMapLoaded has added the pin.
        if (marker != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = marker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // The target is 80dp above the pin's screen position, converted back to map
            // coordinates.
            point.y -= dip2px(this, 80);
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            // The fraction rises from 0 to 0.5 on a parabola and falls back to 0 along a circular
            // arc. Input 0 gives 0, 0.25 gives 0.375, 0.5 gives 0.5, and 1 gives 0.5 - sqrt(0.25)
            // = 0. The pin rises about half the 80dp offset and lands where it started.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if(input <= 0.5) {
                        return (float) (0.5f - 2 * ( 0.5 - input ) * ( 0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt( (input - 0.5f)*(1.5f - input)) );
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            marker.setAnimation(animation);
            //开始动画
            marker.startAnimation();

        }
    }

    /**
     * Converts dp to whole pixels by rounding. At density 2.75, 80dp gives 220 + 0.5 = 220.5,
     * which truncates to 220.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
}
