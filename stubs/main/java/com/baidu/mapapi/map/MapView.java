/*
 * Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): a View that draws the one
 * marker it is given around the centre it is told; no tiles, no network.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    /** Pixels per degree: a kilometre is about 180 px. */
    private static final float SCALE = 20000f;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng marker;
    private BitmapDescriptor icon;
    private LatLng centre;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Where the marker is drawn, null when the map is clear (for reading what the map shows). */
    public synchronized LatLng getMarker() {
        return marker;
    }

    /** The centre the map was last moved to, null before any move. */
    public synchronized LatLng getCentre() {
        return centre;
    }

    synchronized void setMarker(LatLng position, BitmapDescriptor icon) {
        this.marker = position;
        this.icon = icon;
        postInvalidate();
    }

    synchronized void setCentre(LatLng centre) {
        this.centre = centre;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LatLng m;
        LatLng c;
        BitmapDescriptor i;
        synchronized (this) {
            m = marker;
            c = centre;
            i = icon;
        }
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE0));
        if (m == null) {
            return;
        }
        if (c == null) {
            c = m;
        }
        float x = getWidth() / 2f + (float) (m.longitude - c.longitude) * SCALE;
        float y = getHeight() / 2f - (float) (m.latitude - c.latitude) * SCALE;
        Bitmap bitmap = i == null ? null : BitmapFactory.decodeResource(getResources(), i.resId);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), paint);
        }
        paint.setColor(Color.rgb(0x33, 0x33, 0x33));
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.format("%.5f, %.5f", m.latitude, m.longitude), x, y + paint.getTextSize() * 1.3f, paint);
    }
}
