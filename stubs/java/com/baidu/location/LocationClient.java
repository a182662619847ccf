// Stand-in for the Baidu location SDK (com.baidu.location, not served by Maven Central):
// the location device. start() and requestLocation() each report ONE location to the registered
// listeners, posted on the main thread. The location is read from the Java system properties
// qiyeneiwai.location.lat / .lng / .province / .city / .district / .address / .radius; a property
// that is not set takes the DEFAULT_* value below (a point in Chengdu).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final double DEFAULT_LATITUDE = 30.6570;
    public static final double DEFAULT_LONGITUDE = 104.0660;
    public static final String DEFAULT_PROVINCE = "四川省";
    public static final String DEFAULT_CITY = "成都市";
    public static final String DEFAULT_DISTRICT = "锦江区";
    public static final String DEFAULT_ADDRESS = "红星路三段1号";
    public static final float DEFAULT_RADIUS = 30f;

    private static final String PROPERTY_PREFIX = "qiyeneiwai.location.";

    /** requestLocation() answers: request taken. */
    private static final int REQUEST_OK = 0;
    /** requestLocation() answers: the client is not started. */
    private static final int REQUEST_NOT_STARTED = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final List<BDAbstractLocationListener> abstractListeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!abstractListeners.contains(listener)) {
            abstractListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        reportLocation();
    }

    public void stop() {
        started = false;
    }

    /**
     * Asks for a fresh fix. Returns 0 when the request is taken, 1 when the client is not started
     * (then nothing is reported).
     */
    public int requestLocation() {
        if (!started) {
            return REQUEST_NOT_STARTED;
        }
        reportLocation();
        return REQUEST_OK;
    }

    private void reportLocation() {
        final BDLocation location = new BDLocation(BDLocation.TypeGpsLocation,
                doubleProperty("lat", DEFAULT_LATITUDE),
                doubleProperty("lng", DEFAULT_LONGITUDE),
                (float) doubleProperty("radius", DEFAULT_RADIUS),
                option.coorType,
                new Address(stringProperty("province", DEFAULT_PROVINCE),
                        stringProperty("city", DEFAULT_CITY),
                        stringProperty("district", DEFAULT_DISTRICT),
                        stringProperty("address", DEFAULT_ADDRESS)));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Copies, so a listener may (un)register while being called.
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(abstractListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static String stringProperty(String name, String defaultValue) {
        return System.getProperty(PROPERTY_PREFIX + name, defaultValue);
    }

    private static double doubleProperty(String name, double defaultValue) {
        String value = System.getProperty(PROPERTY_PREFIX + name);
        return value == null ? defaultValue : Double.parseDouble(value.trim());
    }
}
