/*
 * Shows a map that places a position fetched from the server against a fixed point carried in the
 * launching intent, along with a time range, a name, a photo and a call button for the record.
 * onCreate reads the MapBean extra, builds the views and the map, then configures the location
 * client and starts it once both location permissions are granted. Each successful device fix in
 * onReceiveLocation clears all overlays and asks the server for a location. The reply feeds
 * initOverlay, which draws the location layer, the marker and two info windows, and then setData,
 * which fills the text fields. The call button goes through the CALL_PHONE permission check and a
 * confirmation dialog before dialing.
 */
package com.yc.qiyeneiwai.activity.map;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.map.LocationBean;
import com.yc.qiyeneiwai.bean.map.MapBean;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.DateUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the location listener, so fixes arrive in onReceiveLocation on
 * this instance until onDestroy unregisters it.
 */
public class OverlayMapActivity extends Activity implements BDLocationListener {

    private BaiduMap mBaiduMap;
    private MapView mMapView;
    /**
     * Both descriptors come from the same drawable in initView. bdA is the location-layer icon and
     * bdB is the marker icon, and both are recycled in onDestroy.
     */
    BitmapDescriptor bdA;
    BitmapDescriptor bdB;
    private Marker mMarkerA;
    private Marker mMarkerB;
    private InfoWindow mInfoWindow;
    /**
     * Info windows collected by initOverlay and shown together. clearOverlay empties it, so a
     * redraw starts from zero instead of stacking old windows.
     */
    private List<InfoWindow> list = new ArrayList<>();
    //定位服务客户端，使用前需申请定位权限
    private LocationClient locationClient;
    //获取定位权限相关的Request_code
    private static final int REQUEST_LOCATION = 1;
    /**
     * Comes from the intent extra "data". getLocation and initOverlay dereference it without a
     * null check, while setData and callPhone return early when it is null.
     */
    private MapBean mapBean;
    private TextView txt_start;
    private LinearLayout dian;
    private TextView txt_end;
    private LinearLayout lay_time;
    private ImageView img_photo;
    private TextView txt_name;
    private TextView txt_callPhone;
    private LinearLayout lay_end;
    private LatLng point;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, because every later callback depends on it.
        mapBean= (MapBean) getIntent().getSerializableExtra("data");
        ImmersionBar.with(this)
                .reset()
                .statusBarDarkFont(true, 0.2f)
                .init();
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_overlay);
        initView();
        // Runs after initView, because the location path that it starts uses mBaiduMap.
        initMapConfig();

    }

    private void initMapConfig() {
        //初始化定位
        locationClient = new LocationClient(getApplicationContext());
        //初始化定位参数
        LocationClientOption locationClientOption = new LocationClientOption();
        //设置坐标系为bd09ll
        locationClientOption.setCoorType("bd09ll");
        //设置扫描间隔(单位为毫秒)，此处为5分钟
        locationClientOption.setScanSpan(5 * 60 * 1000);

        //是否需要地址信息
        locationClientOption.setIsNeedAddress(true);

        //是否打开GPS
        locationClientOption.setOpenGps(true);

        //设置地址类型
        locationClientOption.setAddrType("all");

        //设置定位结果变化时，通知定位结果
        locationClientOption.setLocationNotify(true);

        //设置是否需要获取描述信息
        locationClientOption.setIsNeedLocationDescribe(true);

        //设置是否需要获取POI信息
        locationClientOption.setIsNeedLocationPoiList(true);

        //设置是否不杀死定位服务进程
        locationClientOption.setIgnoreKillProcess(false);

        //设置是否忽略缓存异常
        locationClientOption.SetIgnoreCacheException(false);

        //设置是否需要过滤GPS仿真结果
        locationClientOption.setEnableSimulateGps(false);
        // Options take effect only if they are set before the client is started.
        locationClient.setLocOption(locationClientOption);

        //注册位置监听器
        locationClient.registerLocationListener(this);
        // Either starts the client now or defers the start to onRequestPermissionsResult.
        initLocation();
    }

    private void initLocation() {
        int isPermission = PackageManager.PERMISSION_GRANTED;
        // If either permission is missing, both are requested together under REQUEST_LOCATION.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != isPermission || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != isPermission) {
            //申请权限
            ActivityCompat.requestPermissions(this, new
                    String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            locationClient.start();
        }

    }

    /**
     * pt is the position returned by the server and ptA is the bean's fixed point. The location
     * layer and the distance window go at pt, while the marker and the "我的位置" window go at ptA.
     * The list must already be empty, as resetOverlay ensures, or older windows would be shown
     * again.
     */
    public void initOverlay(LatLng pt) {
        // add marker overlay
        LatLng ptA = new LatLng(mapBean.getLatitude(), mapBean.getLongitude());
        mBaiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(pt.latitude)
                .longitude(pt.longitude)
                .build();
        mBaiduMap.setMyLocationData(locData);
        // FOLLOWING mode keeps the map centred on the location data set just above.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, bdA);
        mBaiduMap.setMyLocationConfigeration(config);

        OverlayOptions ooA = new MarkerOptions().position(ptA).icon(bdB)
                .zIndex(5);
        // zIndex 5 decides how this marker stacks against other overlays.
        mMarkerB = (Marker) (mBaiduMap.addOverlay(ooA));

        //自定义infoView
        View location = View.inflate(this, R.layout.map_overlay, null);
        ImageView img = (ImageView) location.findViewById(R.id.img);
        img.setBackgroundResource(R.drawable.icon_me);
        TextView txt = (TextView) location.findViewById(R.id.txt);
        txt.setText("我的位置");
        // The -10 is a vertical pixel offset from the point, and the null listener leaves the
        // window without a click handler.
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(location), ptA, -10, null);
        list.add(mInfoWindow);

        // add info window overlay
        View distance = View.inflate(this, R.layout.map_overlay, null);
        TextView txt_distance = (TextView) distance.findViewById(R.id.txt);
        // The distance is in metres, rounded to a whole number. For example, 2650.4 becomes 2650,
        // which is above 1000, so integer division shows "2千米". Exactly 1000 shows "1000米".
        long distance1 = Math.round(DistanceUtil.getDistance(pt, ptA));
        if (distance1 > 1000) {
            txt_distance.setText(distance1 / 1000 + "千米");
        } else {
            txt_distance.setText(distance1 + "米");
        }
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(distance), pt, -10, null);
        list.add(mInfoWindow);
        mBaiduMap.showInfoWindows(list);

    }


    /**
     * Removes every overlay, empties the window list and drops the marker references. The view
     * argument is never read, so callers pass null.
     */
    public void clearOverlay(View view) {
        mBaiduMap.clear();
        list.clear();
        mMarkerA = null;
        mMarkerB = null;
    }

    /**
     * 重置地图Overlay
     */
    public void resetOverlay(View view) {
        clearOverlay(null);
        // The overlay is only redrawn when the asynchronous reply arrives, so the map stays empty
        // until then.
        getLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // Only the first result is checked, which for REQUEST_LOCATION is the coarse-location
            // grant.
            if (permissions.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationClient.start();
            } else {
                AppUtil.showToast(this,"定位失败，请打开定位权限！");
            }
        }else if(requestCode == 65300){
            if (permissions.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone();
            }else {
                AppUtil.showToast(this,"请允许拨号权限后再试");
            }
        }

    }

    /**
     * 定位
     */
    private void getLocation() {
        // The company id is read from shared preferences and falls back to an empty string when it
        // is absent.
        String company_id = SPUtil.getString(OverlayMapActivity.this, "COMPANY_ID", "");
        HttpHelper.createApi().get_location(company_id,mapBean.getApp_id(),mapBean.get_id(),mapBean.getWorker_id())
                .map(new BaseFunc<LocationBean>())
                .compose(RxSchedulers.<LocationBean>io_main())
                .subscribe(new RxSubscriber<LocationBean>() {
                    @Override
                    public void _onNext(LocationBean locationBean) {
                        // A null reply leaves the map cleared. _onError does nothing either, so on
                        // failure the map stays empty until the next fix.
                        if (locationBean==null)return;
                        LatLng ll = new LatLng(locationBean.getLatitude(),locationBean.getLongitude());
                        initOverlay(ll);
                        // The panel is refilled from mapBean on every successful reply.
                        setData();
                    }

                    @Override
                    public void _onError(String msg) {

                    }
                });

    }

    private void getcallPhonePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // This is true when the user has denied the permission before without blocking further
            // prompts.
            boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE);

            // When a rationale is due, a toast is shown and the permission is requested again.
            if (flag) {
                AppUtil.showToast(this,"请授权");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        65300);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        65300);
                return;
            }
        }else {
            // With the permission already granted, the code goes straight to the confirmation
            // dialog.
            callPhone();
        }

    }

    @Override
    public void onReceiveLocation(BDLocation loc) {
        // A null location maps to code 0, which fails the success check below.
        int errCode = loc == null ? 0 : loc.getLocType();

            //61 ： GPS定位结果，GPS定位成功
            //161: 网络定位结果，网络定位成功
            if (loc != null && (errCode == 161 || errCode == 61)) {
                double latitude = loc.getLatitude();
                double longitude = loc.getLongitude();
                // The coordinates of this fix are not passed on, and the redraw uses the position
                // the server returns.
                resetOverlay(null);

            }



    }

    @Override
    protected void onPause() {
        // The MapView needs the activity's lifecycle events forwarded to it to pause and resume
        // rendering.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        // Stopping and unregistering keeps the client from calling back into a destroyed activity.
        locationClient.stop();
        locationClient.unRegisterLocationListener(this);
        super.onDestroy();
        // 回收 bitmap 资源
        bdA.recycle();
        bdB.recycle();
    }

    private void initView() {
        txt_start = (TextView) findViewById(R.id.txt_start);
        dian = (LinearLayout) findViewById(R.id.dian);
        txt_end = (TextView) findViewById(R.id.txt_end);
        lay_time = (LinearLayout) findViewById(R.id.lay_time);
        img_photo = (ImageView) findViewById(R.id.img_photo);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_callPhone = (TextView) findViewById(R.id.txt_callPhone);
        lay_end = (LinearLayout) findViewById(R.id.lay_end);


        bdA = BitmapDescriptorFactory
                .fromResource(R.drawable.dingwei1);
        bdB = BitmapDescriptorFactory
                .fromResource(R.drawable.dingwei1);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //设置地图放大比列
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(19.0f);
        mBaiduMap.setMapStatus(msu);
        txt_callPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getcallPhonePermission();
            }
        });


    }

    private void setData() {
        if (mapBean==null)return;
        // With a single time, only the start text is shown, and the separator dot and end layout
        // are hidden. Otherwise both start and end are shown, each formatted like "2020-01-02
        // 08:30".
        if (mapBean.getTime()!=null){
            txt_start.setText(DateUtils.getFormatDate(mapBean.getTime(), "yyyy-MM-dd HH:mm"));
            dian.setVisibility(View.GONE);
            lay_end.setVisibility(View.GONE);
        }else {
            txt_end.setText( DateUtils.getFormatDate(mapBean.getEnd_time(), "yyyy-MM-dd HH:mm"));
            txt_start.setText(DateUtils.getFormatDate(mapBean.getStart_time(), "yyyy-MM-dd HH:mm"));
        }
        txt_name.setText(mapBean.getName());
        // The photo loads into img_photo as a circular user image.
        GlideUtils.withCricleUser(this,mapBean.getPhoto(),img_photo);

    }

    /**
     * 拨打电话
     */
    private void callPhone() {
        if (mapBean==null)return;
        // An empty phone number means no dialog is shown at all.
        if (StringUtils.isEmpty(mapBean.getPhone()))return;
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确认拨打电话吗?")
                .positiveText("确认")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // A "tel:" prefix is added unless the number already has one, so "12345"
                        // becomes "tel:12345".
                        if (!StringUtils.isEmpty(mapBean.getPhone())) {
                            // ACTION_CALL dials without further confirmation from the system. It
                            // needs CALL_PHONE, which every path into callPhone has granted.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(mapBean.getPhone().startsWith("tel:") ? Uri.parse(mapBean.getPhone()) : Uri.parse("tel:" + mapBean.getPhone()));
                            startActivity(intent);
                        }
                    }
                }).dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        }).show();
    }

}
