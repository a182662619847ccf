/*
 * Lets the user pick an address starting from the province list, or accept the device's current
 * location instead. On start it loads the area tree from the network into the list. It also starts
 * a location client, asking for location permissions first if needed, and the
 * province-city-district text it returns fills txt_add. Tapping a province hands its children to
 * SelectCityActivity for a result, and whatever data comes back is passed on as this screen's
 * result before it closes. Tapping the location row returns the located text directly. The client
 * is unregistered and stopped in onDestroy.
 */
package com.yc.qiyeneiwai.activity.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.adapter.AddressAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.Address;
import com.yc.qiyeneiwai.bean.db.Area;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.DividerItemDecoration;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

/**
 * 选择省份
 */
public class SelectProvinceActivity extends ExpandBaseAcivity implements BDLocationListener{
    private RecyclerView mRecycler;
    private TextView txt_add;
    private LinearLayout lay_loc;
    private AddressAdapter adapter;
    /**
     * Last area tree loaded from the network. Item clicks index into it by adapter position, so it
     * must stay the same list the adapter shows.
     */
    private Address address;
    private String from;
    // 选择地址的请求码和结果码
    public final static int SELECT_PROVINCE=65299;
    /**
     * SELECT_PROVINCE serves both as the request code for the city screen and as the result code
     * this screen returns.
     */
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_select_province);
        txt_add=(TextView)findViewById(R.id.txt_add);
        // Prefilled from the caller's "add" extra. A successful location fix later overwrites it.
        txt_add.setText(getIntent().getStringExtra("add"));
        from = getIntent().getStringExtra("from");
        mRecycler=(RecyclerView)findViewById(R.id.mRecycler);
        lay_loc=(LinearLayout)findViewById(R.id.lay_loc);
        adapter=new AddressAdapter(this);
        setTile("选择省份");
        // The Baidu SDK is initialized before initMapConfig creates and starts the location
        // client.
        SDKInitializer.initialize(getApplicationContext());
        initMapConfig();
        // The request is asynchronous. The adapter attached below stays empty until _onNext calls
        // setNewData.
        getData();
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(adapter);
        mRecycler.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));//画分隔符
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The city screen opens only when NoDoubleUtils.isFastClick() returns true.
                if (NoDoubleUtils.getInstance().isFastClick()){
                    Intent intent=new Intent(SelectProvinceActivity.this,SelectCityActivity.class);
                    // The province's children list goes through the Intent via a Serializable
                    // cast, so the list returned by getChildren must be serializable at runtime or
                    // putExtra fails.
                    intent.putExtra("list",(Serializable) address.getArea().get(position).getChildren());
                    intent.putExtra("add",address.getArea().get(position).getText());
                    // The city screen's answer arrives in onActivityResult.
                    startActivityForResult(intent, SELECT_PROVINCE);

                }
            }
        });
        lay_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the location row is ignored while the text is empty, for example before
                // any fix arrives or after a failed one.
                if (StringUtils.isEmpty(txt_add.getText().toString()))
                    return;
                // Returns only the located text under "add", with the same SELECT_PROVINCE code
                // used when forwarding the city screen's result.
                setResult(SELECT_PROVINCE,new Intent().putExtra("add",txt_add.getText().toString()));
                finish();
            }
        });
    }

    /**
     * Reads an asset file line by line and joins the lines with no separators. On IOException it
     * returns whatever was read so far, possibly an empty string.
     */
    public String getJson(String fileName) {
        showLoadingDialog("加载中...");
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 从网络上拿城市选择的数据
     *
     * */
    private void getData(){
        // Both callbacks dismiss this loading dialog.
        showLoadingDialog("加载中...");
        addSubscribe(HttpHelper.createApi().getArea().map(new BaseFunc<Address>()).compose(RxSchedulers.<Address>io_main())
                .subscribe(new RxSubscriber<Address>() {
                    @Override
                    public void _onNext(Address address) {
                        dismissLoadingDialog();
                        // A null response leaves the list empty and the field unchanged.
                        if (address==null)
                            return;
                        // The field is stored before setNewData, so clicks index the same list the
                        // adapter shows.
                        SelectProvinceActivity.this.address=address;
                        adapter.setNewData(SelectProvinceActivity.this.address.getArea());
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissLoadingDialog();
                        // Network errors only show a toast; the list stays as it was.
                        showToastShort(msg);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early only for request code 0.
        if (requestCode == 0 || requestCode == 0)
            return;
        // A result with no data, such as the city screen closed with back, is ignored and this
        // screen stays open.
        if (data==null)
            return;
        if (data == null)
            return;
        // The child's Intent is passed on unchanged, so the caller receives whatever extras the
        // city screen set, under SELECT_PROVINCE.
        setResult(SELECT_PROVINCE,data);
        finish();
    }
    /**************************************************************************/

    private final static int REQUEST_LOCATION = 1;
    /**
     * Created in initMapConfig and released in onDestroy.
     */
    private LocationClient locationClient;

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Only GPS or network fixes are used; a null location or any other result type just shows
        // the failure toast.
        if (bdLocation != null && (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation)) {
            // Dashes are added only before the city and the district. For example, province A and
            // city B with no district give "A-B"; an empty province with city B gives "-B".
            StringBuffer locationStr = new StringBuffer();

            if (!StringUtils.isEmpty(bdLocation.getAddress().province)){
                locationStr.append(bdLocation.getAddress().province);
            }
            if (!StringUtils.isEmpty(bdLocation.getAddress().city)){
                locationStr.append("-");
                locationStr.append(bdLocation.getAddress().city);
            }
            if (!StringUtils.isEmpty(bdLocation.getAddress().district)){
                locationStr.append("-");
                locationStr.append(bdLocation.getAddress().district);
            }
            txt_add.setText(locationStr.toString());
        }else {
            showToastShort("定位失败，请打开定位权限！");
        }
    }

    /**
     * 设置地图属性
     */
    private void initMapConfig() {
        // Uses the application context, so the client does not hold a reference to this activity.
        locationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        locationClient.registerLocationListener(this);
        //注册监听函数

        LocationClientOption option = new LocationClientOption();
        // The client returns bd09ll coordinates with address fields filled in. A scan span of 0 is
        // below the 1000 ms threshold, so it locates once per start instead of repeatedly.
        option.setCoorType("bd09ll");
        // 设置百度坐标类型
        option.setScanSpan(0);
        // 设置扫描间隔，单位是毫秒 当<1000(1s)时，定时定位无效
        option.setIsNeedAddress(true);
        // 设置是否需要地址信息，默认为无地址
        option.setOpenGps(true);
        // 设置是否使用gps
        option.setAddrType("all");
        // 返回的定位结果包含地址信息
        option.setLocationNotify(true);
        // 设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);
        // 设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);
        // 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);
        // 定位SDK内部是一个SERVICE，并放到了独立进程。
        // 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.SetIgnoreCacheException(false);
        // 設置是否收集Crash信息，默认收集，即参数为false
        option.setEnableSimulateGps(false);
        // 设置是否允许模拟GPS结果，false表示不允许
        locationClient.setLocOption(option);
        // Called only after setLocOption, so start() runs with these options.
        initLocation();
    }

    private void initLocation() {
        // Both coarse and fine permissions must already be granted to start at once; otherwise
        // they are requested and the flow continues in onRequestPermissionsResult.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationClient.start();
            // 启动定位SDK
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION:
                // 请求被中断时grantResults为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationClient.start();
                }
                else {
                    showToastShort("定位失败，请打开定位权限！");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initView created the client.
        if (locationClient != null) {
            // The listener is removed before stopping, so no location callback reaches a destroyed
            // activity.
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
        super.onDestroy();
    }

}
