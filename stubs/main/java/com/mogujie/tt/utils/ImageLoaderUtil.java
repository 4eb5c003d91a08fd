/*
 * Stand-in for the TeamTalk IM client's image-loader set-up: it hands the configuration to the served
 * Universal Image Loader, which keeps the first one it is given.
 */
package com.mogujie.tt.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtil {

    public static void initImageLoaderConfig(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }
}
