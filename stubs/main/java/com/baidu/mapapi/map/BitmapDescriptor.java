/*
 * Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): a View that draws the one
 * marker it is given around the centre it is told; no tiles, no network.
 */
package com.baidu.mapapi.map;

/** A marker picture: the drawable resource the renderer draws. */
public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
