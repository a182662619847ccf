// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by Maven Central):
// the place server behind GeoCoder and SuggestionSearch. It answers from a small data file,
// places.tsv on the class path (columns: name, address, city, latitude, longitude; lines that
// start with # are comments), and delivers each answer on the main thread.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    /** Reverse geocoding answers only places within this distance of the point. */
    public static final double NEAR_METRES = 5000;

    private static final String DATA_FILE = "/places.tsv";

    public static final class Place {
        public final String name;
        public final String address;
        public final String city;
        public final LatLng location;

        Place(String name, String address, String city, LatLng location) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.location = location;
        }
    }

    private static List<Place> places;
    private static Handler mainHandler;

    private Places() {
    }

    /** The places within NEAR_METRES of the point, nearest first. */
    public static List<Place> near(final LatLng point) {
        List<Place> near = new ArrayList<>();
        for (Place place : all()) {
            if (DistanceUtil.getDistance(point, place.location) <= NEAR_METRES) {
                near.add(place);
            }
        }
        Collections.sort(near, new Comparator<Place>() {
            @Override
            public int compare(Place p1, Place p2) {
                return Double.compare(DistanceUtil.getDistance(point, p1.location),
                        DistanceUtil.getDistance(point, p2.location));
            }
        });
        return near;
    }

    /** The places in the city whose name holds the keyword, in file order. */
    public static List<Place> named(String keyword, String city) {
        List<Place> found = new ArrayList<>();
        if (keyword == null || keyword.isEmpty()) {
            return found;
        }
        for (Place place : all()) {
            if (place.name.contains(keyword) && sameCity(place.city, city)) {
                found.add(place);
            }
        }
        return found;
    }

    /** Runs the answer on the main thread, after the call that asked has returned. */
    public static synchronized void deliver(Runnable answer) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(answer);
    }

    /** "成都" and "成都市" name the same city. */
    private static boolean sameCity(String a, String b) {
        return b != null && stripShi(a).equals(stripShi(b.trim()));
    }

    private static String stripShi(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static synchronized List<Place> all() {
        if (places == null) {
            places = load();
        }
        return places;
    }

    private static List<Place> load() {
        List<Place> loaded = new ArrayList<>();
        InputStream in = Places.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new IllegalStateException(DATA_FILE + " is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.split("\t");
                loaded.add(new Place(cols[0], cols[1], cols[2],
                        new LatLng(Double.parseDouble(cols[3]), Double.parseDouble(cols[4]))));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
        return Collections.unmodifiableList(loaded);
    }
}
