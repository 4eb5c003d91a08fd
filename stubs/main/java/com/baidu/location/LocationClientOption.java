/*
 * Plain stand-in for the Baidu location SDK (a location device, not rebuilt): the fix comes from the
 * system property "baidu.location.fix" ("latitude,longitude"); without it there is no fix.
 */
package com.baidu.location;

/** The request's options; the stand-in's one fix does not depend on them. */
public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int millis) {
    }
}
