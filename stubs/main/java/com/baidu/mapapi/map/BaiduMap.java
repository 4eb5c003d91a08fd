/*
 * Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): a View that draws the one
 * marker it is given around the centre it is told; no tiles, no network.
 */
package com.baidu.mapapi.map;

/**
 * The map's controller. It may be called from any thread: it hands each change to its MapView,
 * which keeps the state under a lock and redraws by posting.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private MyLocationData myLocation;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
    }

    /** Takes every overlay off the map. */
    public void clear() {
        view.setMarker(null, null);
    }

    /** Puts a marker on the map; the stand-in shows one marker, the latest. */
    public void addOverlay(OverlayOptions options) {
        if (options instanceof MarkerOptions) {
            MarkerOptions marker = (MarkerOptions) options;
            view.setMarker(marker.position, marker.icon);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        view.setCentre(update.target);
    }
}
