// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by Maven Central):
// the map behind a MapView / TextureMapView. Nothing is drawn; the map keeps what it is given
// (overlays, info windows, status, "my location" data and configuration, ui settings, click
// listener). performMapClick / performMapPoiClick hand a tap to the click listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    /** Zoom level of a new map. */
    private static final float DEFAULT_ZOOM = 12f;

    private final List<Overlay> overlays = new ArrayList<>();
    private final List<InfoWindow> infoWindows = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus mapStatus = new MapStatus(null, DEFAULT_ZOOM);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private OnMapClickListener onMapClickListener;

    BaiduMap() {
    }

    /** Removes all overlays and info windows. */
    public void clear() {
        overlays.clear();
        infoWindows.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        followMyLocation();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        followMyLocation();
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        followMyLocation();
    }

    public MyLocationConfiguration getLocationConfigeration() {
        return myLocationConfiguration;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /** The overlays on the map now, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    /** Shows these info windows in place of the ones shown before. */
    public void showInfoWindows(List<InfoWindow> windows) {
        infoWindows.clear();
        infoWindows.addAll(windows);
    }

    public List<InfoWindow> getInfoWindows() {
        return Collections.unmodifiableList(new ArrayList<>(infoWindows));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** A tap on the map at this point: handed to the click listener, if any. */
    public void performMapClick(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    /** A tap on a point of interest: handed to the click listener; false when none took it. */
    public boolean performMapPoiClick(MapPoi mapPoi) {
        return onMapClickListener != null && onMapClickListener.onMapPoiClick(mapPoi);
    }

    /** In FOLLOWING mode the map stays centred on the "my location" point. */
    private void followMyLocation() {
        if (myLocationEnabled && myLocationData != null && myLocationConfiguration != null
                && myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            mapStatus = new MapStatus(new LatLng(myLocationData.latitude, myLocationData.longitude), mapStatus.zoom);
        }
    }
}
