// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// location body.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMLocationMessageBody extends EMMessageBody {
    private String address;
    private double latitude;
    private double longitude;

    public EMLocationMessageBody(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    EMMessage.Type type() {
        return EMMessage.Type.LOCATION;
    }

    @Override
    void write(JSONObject o, boolean local) throws JSONException {
        o.put("address", address).put("lat", latitude).put("lng", longitude);
    }

    @Override
    void read(JSONObject o) {
        address = o.optString("address");
        latitude = o.optDouble("lat", 0);
        longitude = o.optDouble("lng", 0);
    }
}
