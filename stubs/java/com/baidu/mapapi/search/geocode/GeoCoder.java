// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by Maven Central):
// geocoding client. reverseGeoCode answers, on the main thread, the address of the nearest
// known place within Places.NEAR_METRES of the point and the places in that range (nearest
// first, at most pageSize); with no place in range the answer carries RESULT_NOT_FOUND. destroy()
// drops the listener.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        List<Places.Place> near = Places.near(option.location);
        final ReverseGeoCodeResult result;
        if (near.isEmpty()) {
            result = new ReverseGeoCodeResult(null, null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            List<PoiInfo> poiList = new ArrayList<>();
            for (Places.Place place : near.subList(0, Math.min(option.pageSize, near.size()))) {
                PoiInfo poi = new PoiInfo();
                poi.name = place.name;
                poi.address = place.address;
                poi.location = place.location;
                poiList.add(poi);
            }
            result = new ReverseGeoCodeResult(near.get(0).address, poiList);
        }
        final OnGetGeoCoderResultListener answerTo = listener;
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (answerTo != null) {
                    answerTo.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
