/*
 * Plain stand-in for the Baidu location SDK (a location device, not rebuilt): the fix comes from the
 * system property "baidu.location.fix" ("latitude,longitude"); without it there is no fix.
 */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
