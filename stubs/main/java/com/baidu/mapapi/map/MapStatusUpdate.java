/*
 * Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): a View that draws the one
 * marker it is given around the centre it is told; no tiles, no network.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A move of the map: its new centre. */
public final class MapStatusUpdate {
    final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
