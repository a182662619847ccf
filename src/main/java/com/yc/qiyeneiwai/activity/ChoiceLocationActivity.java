/*
 * Lets the user pick a place on a Baidu map and returns it to the activity that launched this one.
 * A one-shot location fix, a map tap, a map POI tap or a result from SearchAllActivity all go
 * through setMapOverlay. setMapOverlay records the coordinate and, while isChange is true, starts
 * a reverse geocode that refills poiInfos with nearby POIs and checks the first one. Tapping a
 * list row checks that row and moves the marker with isChange set to false, so the list is not
 * rebuilt. Commit hands back the current coordinate plus the checked row's name and address
 * through the launching intent.
 */
package com.yc.qiyeneiwai.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.SearchAllActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own location listener, map click listener, view click listener and list item
 * listener, so every input path ends in setMapOverlay or onClick here.
 */
public class ChoiceLocationActivity extends ExpandBaseAcivity implements BDLocationListener, BaiduMap.OnMapClickListener, View.OnClickListener, BaseAdapter.OnItemClickListener {
    private MapView mMapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    /**
     * Permission request code, matched only in onRequestPermissionsResult; REQUEST_CODE_LOCATION
     * below is the separate code for the search screen result.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_CODE_LOCATION = 3;
    private EditText query;
    /**
     * Both start at 0.0, and commit treats a latitude of exactly 0 as "no position chosen yet".
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Passed to the search screen as the "city" extra; it stays null until the first successful
     * fix.
     */
    private String city;//定位到的城市
    /**
     * Shared list that backs the adapter; the reverse geocode callback clears and refills it and
     * then leaves only the first entry checked.
     */
    private List<LocationInfo> poiInfos = new ArrayList<>();
    private RecyclerView rec_location;
    private LocationAdapter locationAdapter;
    private LocationInfo mCurentInfo;
    /**
     * Place name returned by the search screen; it stays set for later geocodes and decides
     * whether sort() runs.
     */
    private String name;
    /**
     * One row of the nearby list; isCheck marks the row that commit returns and that the adapter
     * shows with a tick.
     */
    public static class LocationInfo implements Serializable{
        public String address;
        public String name;
        public LatLng latLng;
        public boolean isCheck = false;
    }

    @Override
    protected void initView() {
        hideTitle();
        // The SDK must be initialised before setContentView inflates the MapView in this layout.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_choice_location);
        findViewById(R.id.imageView_back).setOnClickListener(this);
        findViewById(R.id.textView_commit).setOnClickListener(this);
        mMapView = findViewById(R.id.bmapView);
        query = findViewById(R.id.query);
        query.setOnClickListener(this);
        rec_location = findViewById(R.id.rec_location);
        // The adapter holds the same poiInfos reference, so in-place changes appear after
        // notifyDataSetChanged.
        locationAdapter = new LocationAdapter(this,poiInfos,R.layout.location_info_item);
        rec_location.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        if (locationAdapter != null){
            rec_location.setAdapter(locationAdapter);
            locationAdapter.setOnItemClickListener(this);
        }
        findViewById(R.id.img_weizhi).setOnClickListener(this);
        baiduMap = mMapView.getMap();
        // Starts at zoom level 17; later position changes only recentre and keep this zoom.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
        baiduMap.setOnMapClickListener(this);
        // 去掉地图logo
        View c = mMapView.getChildAt(1);
        // Only the child at index 1 is hidden, and only when it is an ImageView or ZoomControls;
        // any other view is left visible.
        if (c != null && (c instanceof ImageView || c instanceof ZoomControls)) {
            c.setVisibility(View.INVISIBLE);
        }
        // 去掉标尺
        mMapView.showScaleControl(false);
        // 去掉缩放控件
        mMapView.showZoomControls(false);

        // The listener is registered and options set before initLocation, which may start the
        // client at once, so the first fix is not missed.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");// 设置百度坐标系
        option.setScanSpan(0); // 只定位一次
        option.setIsNeedAddress(true);// 是否需要返回位置信息
        option.setOpenGps(true); // 设置启用gps
        option.setAddrType("all");
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);// 是否需要位置语义描述
        option.setIsNeedLocationPoiList(true);// 是否需要位置POI的相关信息
        option.setIgnoreKillProcess(false);// 定位SDK内部是一个Service，并放到了独立进程。设置是否在stop的时候杀死这个进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);// 是否允许模拟GPS定位
        locationClient.setLocOption(option);
        initLocation();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result, for coarse location, is checked; on denial no fix arrives
        // and the map stays at its default position.
        if (requestCode == REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationClient.start();
            } else {
                Toast.makeText(ChoiceLocationActivity.this, "定位失败，请打开定位权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void initLocation() {// 检查定位权限，未授权时申请
        // Both coarse and fine location must already be granted to start immediately; otherwise
        // both are requested and the client starts from onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationClient.start();
        } else {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_LOCATION);
        }
    }
    /**
     * 添加定位标记
     */
    private void setMapOverlay(LatLng cenpt) {// 设置地图覆盖物
        // These fields are what commit returns, so every position change has to pass through here.
        latitude = cenpt.latitude;
        longitude = cenpt.longitude;
        // After a row tap isChange is false and the geocode is skipped, so the list and its
        // checked row survive the marker move.
        if (isChange){
            getInfoFromLAL(cenpt);
        }
        // Old overlays are removed; the marker is drawn through the my-location layer, and
        // FOLLOWING mode keeps the map centred on it.
        baiduMap.clear();
        baiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(latitude)
                .longitude(longitude)
                .build();
        baiduMap.setMyLocationData(locData);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.dingwei);
        MyLocationConfiguration mConfiguration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, bitmap);
        baiduMap.setMyLocationConfigeration(mConfiguration);
    }
    private void getInfoFromLAL(LatLng latLng){
        // A new GeoCoder is made for each lookup and destroyed first thing in its callback.
        final GeoCoder mSearch = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                mSearch.destroy();
                // On failure a toast is shown and the previous list stays as it was.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    showToastShort("无法查询到当前位置信息");
                } else {
                    // A null POI list returns before the clear, so the old rows and selection
                    // remain.
                    if (result.getPoiList() == null){
                        return;
                    }
                    if (poiInfos != null){
                        poiInfos.clear();
                    }
                    for (int i = 0; i < result.getPoiList().size(); i++) {
                        mCurentInfo = new LocationInfo();
                        mCurentInfo.address = ((PoiInfo) result.getPoiList().get(i)).address;
                        mCurentInfo.name = ((PoiInfo) result.getPoiList().get(i)).name;
                        mCurentInfo.latLng = ((PoiInfo) result.getPoiList().get(i)).location;
                        poiInfos.add(mCurentInfo);
                    }
                    // When the searched name equals this fixed place name, matching POIs are moved
                    // to the front, so one of them becomes the checked first row.
                    if ("奔驰大厦".equals(name)){
                        sort();
                    }
                    // Resets the selection so only index 0 is checked; an empty result leaves
                    // nothing checked and commit then does nothing.
                    for (int i = 0; i < poiInfos.size(); i++) {
                        if (i == 0){
                            poiInfos.get(i).isCheck = true;
                        }else {
                            poiInfos.get(i).isCheck = false;
                        }
                    }

                    locationAdapter.notifyDataSetChanged();
                }
            }
        };
        mSearch.setOnGetGeoCodeResultListener(listener);
        // Asks for up to 100 nearby POIs in one page.
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().pageSize(100);
        mSearch.reverseGeoCode(option.location(latLng));
    }
    /*
    * 自定义list排序方法
    */
    private void sort() {
        // Collections.sort is stable, so entries whose name matches move ahead and all others keep
        // their order: [A, X, B] with X matching becomes [X, A, B].
        Collections.sort(poiInfos, new Comparator<LocationInfo>() {
            @Override
            public int compare(LocationInfo o1, LocationInfo o2) {
                if (o1.name.equals("奔驰大厦")) {
                    return o2.name.equals("奔驰大厦") ? 0 : -1;
                } else if (o2.name.equals("奔驰大厦")) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }
    /*
     * 在应用的 Activity 生命周期事件 Activity#onResume() 中调用 mMapView. Activity#onResume ()，实现地图生命周期管理
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /*
     * 在应用的 Activity 生命周期事件Activity#onPause() 中调用 mMapView. Activity#onPause ()，实现地图生命周期管理
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();

    }

    /*
     * 在应用的 Activity 生命周期事件Activity#onDestroy() 中调用 mMapView. destroy()，实现地图生命周期管理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed and the client stopped before the map is destroyed, so no late
        // fix reaches this finished activity.
        locationClient.unRegisterLocationListener(this);
        locationClient.stop();
        mMapView.onDestroy();
    }

    /**
     * 定位结果回调
     **/
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The dialog is dismissed on every callback, whether the fix succeeded or not.
        dismissLoadingDialog();
        // Only GPS or network fix types count; a null location or any other type shows the
        // permission toast.
        if (bdLocation != null && (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation)) {
            isChange = true;
            city = bdLocation.getCity();
            double m_lat = bdLocation.getLatitude();
            double m_lng = bdLocation.getLongitude();
            LatLng latLng = new LatLng(m_lat, m_lng);
            // The overlay is set first, which also starts the POI lookup, and then the map is
            // centred on the fix.
            setMapOverlay(latLng);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        } else {
            Toast.makeText(ChoiceLocationActivity.this, "定位失败，请打开定位权限！",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 是否根据新坐标重新查询周边POI
     **/
    private boolean isChange = true;
    @Override
    public void onMapClick(LatLng latLng) {// 地图单击事件
        isChange = true;
        setMapOverlay(latLng);
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returning true consumes the POI tap, and its position is handled like a plain map tap.
        isChange = true;
        LatLng latLng = mapPoi.getPosition();
        setMapOverlay(latLng);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the search screen is used; it carries the "position" LatLng and
        // the "name" that controls sorting.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOCATION){
            if (data != null){
                LatLng latLng = data.getParcelableExtra("position");
                name = data.getStringExtra("name");
                isChange = true;
                setMapOverlay(latLng);

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_weizhi:
                // The client is started again if it has stopped, and then a fresh fix is
                // requested; a return value of 6 only produces the retry-later toast.
                if (!locationClient.isStarted()) {
                    locationClient.start();
                }
                if (locationClient.requestLocation() == 6) {
                    Toast.makeText(ChoiceLocationActivity.this, "请稍后再次定位", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imageView_back:
                finish();
                break;
            case R.id.query:
                Intent intent = new Intent(this,SearchAllActivity.class);
                intent.putExtra("from","location");
                intent.putExtra("city",city);
                startActivityForResult(intent,REQUEST_CODE_LOCATION);
                break;
            case R.id.textView_commit:
                // Until a fix, tap or search has supplied a position, latitude is still 0.0 and
                // nothing is returned.
                if (latitude == 0){
                    Toast.makeText(ChoiceLocationActivity.this, "无法查询到当前位置信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result is written into the launching intent and is set only for a checked
                // row; with no checked row the screen stays open.
                for (int i = 0; i < poiInfos.size(); i++) {
                    if (poiInfos.get(i).isCheck){
                        Intent intent1 = getIntent();
                        intent1.putExtra("latitude",latitude);
                        intent1.putExtra("longitude",longitude);
                        intent1.putExtra("address",poiInfos.get(i).address);
                        intent1.putExtra("name",poiInfos.get(i).name);
                        setResult(RESULT_OK,intent1);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClickListener(View view, int position) {
        if (poiInfos.get(position) == null){
            return;
        }
        // Tapping the row that is already checked leaves the flags alone but still moves the
        // marker to it.
        if (!poiInfos.get(position).isCheck){
            poiInfos.get(position).isCheck = true;
            for (int i = 0; i < poiInfos.size(); i++) {
                if (i != position){
                    poiInfos.get(i).isCheck = false;
                }
            }
        }
        locationAdapter.notifyDataSetChanged();
        // Setting isChange to false before setMapOverlay stops the reverse geocode, which would
        // otherwise refill the list and move the check back to row 0.
        isChange = false;
        setMapOverlay(poiInfos.get(position).latLng);
    }

    /**
     * Binds each LocationInfo to a row: name, address and a tick image shown only for the checked
     * entry.
     */
    static class LocationAdapter extends BaseAdapter<LocationInfo>
    {

        public LocationAdapter(Context context, List<LocationInfo> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
        }

        @Override
        protected void convert(BaseViewHolder holder, LocationInfo locationInfo, int position, List<Object> payloads) {
            if (holder != null && locationInfo != null){
                TextView tv_location_name = (TextView) holder.getView(R.id.tv_location_name);
                TextView tv_location_detail = (TextView) holder.getView(R.id.tv_location_detail);
                ImageView img_xuanzhong = (ImageView) holder.getView(R.id.img_xuanzhong);
                tv_location_name.setText(locationInfo.name);
                tv_location_detail.setText(locationInfo.address);
                // INVISIBLE rather than GONE keeps the tick's space, so rows line up whether or
                // not they are checked.
                img_xuanzhong.setVisibility(locationInfo.isCheck ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }


}
