/*
 * Shows one location on a Baidu map and lets the user move it. initView reads latitude, longitude
 * and address from the launching Intent and configures a one-shot LocationClient. It then draws
 * the point with the my-location layer and a marker, and starts a reverse geocode to fill the
 * detail line. Map taps, POI taps and device fixes all go through setMapOverlay, which rewrites
 * the shared latitude and longitude fields; once isChange is true, each move also reverse-geocodes
 * the new point. The go button hands those current fields to MapGoHelper, and onDestroy detaches
 * and stops the client before destroying the map view.
 */
package com.yc.qiyeneiwai.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.helper.MapGoHelper;

/**
 * 描述: 显示地图的界面
 */
public class ShowMapActivity extends ExpandBaseAcivity implements
        View.OnClickListener, BaiduMap.OnMapClickListener, BDLocationListener {

    private MapView mMapView;
    private BaiduMap baiduMap;
    private LinearLayout lea_fanhui, lea_gengduo;
    private TextView tv_location_detail, tv_location_name;
    private ImageView img_dingwei, img_go;
    /**
     * Place name from the Intent; it is shown as the title line and passed to MapGoHelper, and is
     * never updated when the point moves.
     */
    private String address;
    /**
     * Coordinates of the point currently shown; they start from the Intent and are overwritten by
     * setMapOverlay on every tap or accepted fix.
     */
    private double latitude, longitude;
    private LocationClient locationClient;//定位用的
    /**
     * Request code that links the permission prompt in initClient to its result in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 3;
    /**
     * Set true by a map tap, a POI tap or the locate button, and never reset to false afterwards.
     */
    private boolean isChange = false;//是否改变了定位位置

    @Override
    protected void initView() {
        //初始化百度地图
        SDKInitializer.initialize(getApplicationContext());
        // The SDK is initialized first because the layout being inflated contains the MapView.
        setContentLayout(R.layout.activity_show_map);
        hideTitle();
        mMapView = (MapView) findViewById(R.id.bmapView);
        lea_fanhui = (LinearLayout) findViewById(R.id.lea_fanhui);
        lea_gengduo = (LinearLayout) findViewById(R.id.lea_gengduo);
        img_dingwei = (ImageView) findViewById(R.id.img_dingwei);
        img_go = (ImageView) findViewById(R.id.img_go);
        tv_location_detail = (TextView) findViewById(R.id.tv_location_detail);
        tv_location_name = (TextView) findViewById(R.id.tv_location_name);
        img_dingwei.setOnClickListener(this);
        img_go.setOnClickListener(this);
        lea_gengduo.setOnClickListener(this);
        lea_fanhui.setOnClickListener(this);

        baiduMap = mMapView.getMap();
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
        //去掉百度logo
        View child = mMapView.getChildAt(1);
        // Index 1 is taken as the logo view; the type check leaves any other kind of child at that
        // index visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        //去掉比例尺控件
        mMapView.showScaleControl(false);
        //去掉百度地图默认的缩放按钮
        mMapView.showZoomControls(false);

        Intent intent = getIntent();
        // Missing extras default to 0.0, so without them the map opens on latitude 0, longitude 0.
        latitude = intent.getDoubleExtra("latitude", 0.0);
        longitude = intent.getDoubleExtra("longitude", 0.0);
        address = intent.getStringExtra("address");

        //初始化定位连接对象
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption locationClientOption = new LocationClientOption();
        //使用百度经纬度坐标系，这样转出来的结果才与百度地图相符合
        locationClientOption.setCoorType("bd09ll");
        //设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位  设置为小于1秒，就执行一次
        locationClientOption.setScanSpan(0);
        //是否需要返回地址信息 需要则返回详细的地址信息
        locationClientOption.setIsNeedAddress(true);
        //是否获取GPS优先的定位方式
        locationClientOption.setOpenGps(true);
        //设置是否当GPS有效时按照1S/1次频率输出GPS结果
        locationClientOption.setLocationNotify(true);
        //设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        locationClientOption.setIsNeedLocationDescribe(true);
        //设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        locationClientOption.setIsNeedLocationPoiList(true);
        //设置是否在stop的时候杀死定位进程
        locationClientOption.setIgnoreKillProcess(false);
        //设置是否收集Crash信息，参数为false则收集
        locationClientOption.SetIgnoreCacheException(false);
        //设置是否开启定位模拟功能
        locationClientOption.setEnableSimulateGps(false);

        locationClient.setLocOption(locationClientOption);

        // isChange is still false here, so this only draws the my-location icon; setUpdateView
        // does the first reverse geocode instead.
        setMapOverlay(new LatLng(latitude, longitude));

        setUpdateView();
        //请求位置权限
        initClient();
        // Adds the marker and centers the map; it runs after setMapOverlay because setMapOverlay
        // clears overlays and would remove the marker.
        initLocation();

        baiduMap.setOnMapClickListener(this);
    }

    private void getInfoFromLAL(LatLng latLng) {
        // A new GeoCoder is made for each lookup and destroyed in its own callback, so separate
        // lookups never share one instance.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A null result or any error code shows a network toast and leaves the detail text
                // unchanged; success replaces it with the formatted address.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult
                        .error != SearchResult.ERRORNO.NO_ERROR) {
                    showToastShort("定位失败，请检查网络！");
                } else {
                    tv_location_detail.setText(reverseGeoCodeResult.getAddress());
                }
                // Reached in both branches, so each lookup releases its coder once its result has
                // arrived.
                geoCoder.destroy();
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    private void setUpdateView() {
        tv_location_name.setText(address);
        // The initial coordinates are reverse-geocoded here directly because setMapOverlay skips
        // that while isChange is false.
        getInfoFromLAL(new LatLng(latitude, longitude));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // Only the first result decides, which is coarse location given the request order; an
            // empty array from a dismissed prompt falls to the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意权限,执行我们的操作
                locationClient.start();
            } else {
                //用户拒绝之后,提示手动开启
                Toast.makeText(this, "获取位置权限失败，请手动开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initClient() {
        // If either permission is missing, both are requested; the client starts here only when
        // both are already granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION);
        } else {
            locationClient.start();
        }
    }

    private void initLocation() {


        LatLng ll = new LatLng(latitude, longitude);
        baiduMap.clear();
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.dingwei);

        OverlayOptions options = new MarkerOptions().position(ll).icon(bitmapDescriptor);
        //在地图中添加Marker,并显示
        baiduMap.addOverlay(options);
        // Centers on the point while keeping the zoom level 17 set earlier in initView.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationClient.unRegisterLocationListener(this);
        locationClient.stop();
        mMapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_dingwei:
                //改变定位到当前位置
                isChange = true;
                // This is the only place the activity registers as the location listener, and
                // isChange is already true, so the next fix moves the point.
                locationClient.registerLocationListener(this);

                //重新定位
                if (!locationClient.isStarted()) {
                    locationClient.start();
                }
                int flg = locationClient.requestLocation();
                // A return value of 6 prompts the user to retry later; other values give no
                // feedback here.
                if (flg == 6) {
                    Toast.makeText(ShowMapActivity.this, "请稍后再次定位", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lea_fanhui:
                finish();
                break;
            case R.id.img_go:
                // Passes the current coordinates, which may come from a tap or a fix, together
                // with the Intent's original address.
                MapGoHelper.showMapGo(this, latitude, longitude, address);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Only GPS and network fix types are accepted; a null location or any other type shows the
        // permission toast.
        if (bdLocation != null && (bdLocation.getLocType() == BDLocation
                .TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation)) {
            // A fix moves the point only after a change was requested; otherwise it is dropped
            // silently.
            if (isChange) {
                //定位当前地址
                double newLatitude = bdLocation.getLatitude();
                double newLongitude = bdLocation.getLongitude();
                LatLng newLatLng = new LatLng(newLatitude, newLongitude);
                setMapOverlay(newLatLng);
                // setMapOverlay does not move the camera, so the map is recentered on the fix
                // here.
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(newLatLng));
            }
        } else {
            Toast.makeText(ShowMapActivity.this, "定位失败，请打开定位权限！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 根据经纬度数据显示具体的位置
     *
     * @param latLng
     */
    private void setMapOverlay(LatLng latLng) {
        // Example: a tap at 39.9, 116.4 stores those values, reverse-geocodes them into
        // tv_location_detail because isChange is true, then redraws the my-location icon there.
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        if (isChange) {//位置改变后刷新地理详情
            getInfoFromLAL(latLng);
        }
        // Removes overlays such as the initLocation marker before the my-location layer is redrawn
        // at the new point.
        baiduMap.clear();
        //开启定位图层
        baiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder().latitude(latitude)
                .longitude(longitude).build();
        baiduMap.setMyLocationData(locData);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.dingwei);
        //设置定位图层配置信息，只有先允许定位图层后设置定位图层配置信息才会生效
        MyLocationConfiguration myLocationConfiguration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING,
                true, bitmap);
        // The location layer uses the same dingwei icon as the marker drawn by initLocation.
        baiduMap.setMyLocationConfigeration(myLocationConfiguration);
    }


    @Override
    public void onMapClick(LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        // isChange must be set before setMapOverlay runs, or the tapped point would not be
        // reverse-geocoded.
        isChange = true;//改变定位位置
        setMapOverlay(latLng);
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        //如果用户点击了地图地标，想获取标注经纬度，在此处获取
        latitude = mapPoi.getPosition().latitude;
        longitude = mapPoi.getPosition().longitude;
        isChange = true;//改变定位位置
        setMapOverlay(mapPoi.getPosition());
        // Reports the POI tap as handled after the point has moved to the POI's position.
        return true;
    }
}
