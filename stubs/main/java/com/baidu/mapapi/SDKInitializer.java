/*
 * Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): a View that draws the one
 * marker it is given around the centre it is told; no tiles, no network.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /** Nothing to set up: the stand-in needs no key and no native library. */
    public static void initialize(Context context) {
    }
}
