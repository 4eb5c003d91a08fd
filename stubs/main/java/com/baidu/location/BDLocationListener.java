/*
 * Plain stand-in for the Baidu location SDK (a location device, not rebuilt): the fix comes from the
 * system property "baidu.location.fix" ("latitude,longitude"); without it there is no fix.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
