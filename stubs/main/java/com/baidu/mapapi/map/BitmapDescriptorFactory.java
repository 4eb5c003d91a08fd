/*
 * Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): a View that draws the one
 * marker it is given around the centre it is told; no tiles, no network.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
