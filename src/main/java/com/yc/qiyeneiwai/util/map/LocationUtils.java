/*
 * Holds one shared Baidu LocationClient for the process and configures it on first use. init
 * creates, configures and starts the client once, and getInstance and requestLocation read it.
 * unRegisterLocationListener stops the client and clears the field, so a later init builds a fresh
 * one.
 */
package com.yc.qiyeneiwai.util.map;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位工具类
 * 使用前在设置了权限的基础上使用
 */

public class LocationUtils {


    /**
     * volatile, so the unsynchronized null check in init sees a client fully published by another
     * thread.
     */
    private static volatile LocationClient locationClient = null;

    private LocationUtils() {
    }


    /**
     * Double-checked lock: only the call that finds the field null creates the client and
     * registers its listener. Later calls return the existing client and ignore both arguments
     * until the client is cleared.
     */
    public static LocationClient init(Context context, BDAbstractLocationListener abstractLocationListener) {
            if (locationClient == null) {
                synchronized (LocationUtils.class) {
                    if (locationClient == null) {
                        locationClient = new LocationClient(context);
                        initMapConfig(abstractLocationListener);
                    }
                }
            }
            return locationClient;
    }

    /**
     * Registers the listener before starting. It then requests bd09ll coordinates with address,
     * description and nearby POI data at a 5 * 60 * 1000 = 300000 ms interval, which is five
     * minutes, and starts the client.
     */
    private static void initMapConfig(BDAbstractLocationListener abstractLocationListener) {
        locationClient.registerLocationListener(abstractLocationListener);
        LocationClientOption option = new LocationClientOption();

        option.setCoorType("bd09ll");//可选，设置定位结果的坐标类型
        option.setScanSpan(5 * 60 * 1000);//可选，设置发起定位请求的间隔，int类型，单位ms

        option.setIsNeedAddress(true);//可选，设置是否需要地址信息
        option.setOpenGps(true);//可选，设置是否使用gps
        option.setAddrType("all");//可选，设置地址信息类型
        option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息
        option.setIsNeedLocationPoiList(true);//可选，是否需要地址周边POI相关信息
        option.setIgnoreKillProcess(false);//可选，设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果
        locationClient.setLocOption(option);
        locationClient.start();
    }


    /**
     * 定位相关
     */
    private void initMapConfig(BDLocationListener listener) {
        // Instance variant that registers a listener on the shared static client and applies the
        // same options through initConfig.
        locationClient.registerLocationListener(listener); //注册监听函数
        initConfig(locationClient);
    }


    /**
     * The parameter shadows the static field, so the options and start go to whichever client is
     * passed in.
     */
    private void initConfig(LocationClient locationClient) {
        LocationClientOption option = new LocationClientOption();

        option.setCoorType("bd09ll");//可选，设置定位结果的坐标类型
        option.setScanSpan(5 * 60 * 1000);//可选，设置发起定位请求的间隔，int类型，单位ms

        option.setIsNeedAddress(true);//可选，设置是否需要地址信息
        option.setOpenGps(true);//可选，设置是否使用gps
        option.setAddrType("all");//可选，设置地址信息类型
        option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息
        option.setIsNeedLocationPoiList(true);//可选，是否需要地址周边POI相关信息
        option.setIgnoreKillProcess(false);//可选，设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Returns null before init and after unRegisterLocationListener.
     */
    public static LocationClient getInstance() {
        return locationClient;
    }

    /**
     * Stops the client if one exists and drops it, so the next init starts a new one. The listener
     * argument is not used.
     */
    public static void unRegisterLocationListener(BDAbstractLocationListener locationListener) {
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
    }


    /**
     * Silently does nothing before init or after the client has been cleared.
     */
    public static void requestLocation() {
        if (locationClient != null)
            locationClient.requestLocation();
    }
}
