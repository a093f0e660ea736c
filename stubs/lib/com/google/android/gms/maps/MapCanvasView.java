// Part of the stand-in for Google Play services Maps (com.google.android.gms.maps): the plain view behind
// SupportMapFragment. It draws a plain background, the polylines and each marker's bitmap (anchored at its bottom
// centre) around the camera target with a Web-Mercator projection at the camera zoom, and the shown info window.
// A tap on a marker calls Marker.showInfoWindow.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

class MapCanvasView extends View {

    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap mMap;

    MapCanvasView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(232, 230, 225));
    }

    void setMap(GoogleMap map) {
        mMap = map;
    }

    /** Screen position of a coordinate: Web-Mercator world pixels (256 dp tiles) relative to the camera target. */
    private PointF toScreen(LatLng latLng) {
        double worldSize = 256 * mDensity * Math.pow(2, mMap.mZoom);
        return new PointF((float) (worldX(latLng, worldSize) - worldX(mMap.mTarget, worldSize) + getWidth() / 2.0),
                (float) (worldY(latLng, worldSize) - worldY(mMap.mTarget, worldSize) + getHeight() / 2.0));
    }

    private static double worldX(LatLng latLng, double worldSize) {
        return (latLng.longitude + 180) / 360 * worldSize;
    }

    private static double worldY(LatLng latLng, double worldSize) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latLng.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    /** Where a marker is drawn: its bitmap, or a default dot of 20 dp, with the position at the bottom centre. */
    private RectF markerBounds(MarkerOptions options) {
        PointF p = toScreen(options.getPosition());
        float w = 20 * mDensity;
        float h = w;
        if (options.getIcon() != null) {
            w = options.getIcon().getBitmap().getWidth();
            h = options.getIcon().getBitmap().getHeight();
        }
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMap == null) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions polyline : mMap.mPolylines) {
            Path path = new Path();
            for (int i = 0; i < polyline.getPoints().size(); i++) {
                PointF p = toScreen(polyline.getPoints().get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            mPaint.setColor(polyline.getColor());
            mPaint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (MarkerOptions options : mMap.mMarkerOptions) {
            RectF bounds = markerBounds(options);
            if (options.getIcon() != null) {
                canvas.drawBitmap(options.getIcon().getBitmap(), bounds.left, bounds.top, null);
            } else {
                mPaint.setColor(Color.RED);
                // Without an icon this stub draws a red dot, where the real map draws its default
                // pin.
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, mPaint);
            }
        }
        if (mMap.mInfoWindowIndex >= 0) {
            drawInfoWindow(canvas, mMap.mMarkerOptions.get(mMap.mInfoWindowIndex));
        }
    }

    /** The adapter's view above the marker, or else a white box with the marker's title (none without a title). */
    private void drawInfoWindow(Canvas canvas, MarkerOptions options) {
        RectF bounds = markerBounds(options);
        View view = mMap.mInfoWindowView;
        if (view != null) {
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            canvas.save();
            canvas.translate(bounds.centerX() - view.getMeasuredWidth() / 2f, bounds.top - view.getMeasuredHeight());
            view.draw(canvas);
            canvas.restore();
        } else if (options.getTitle() != null) {
            float padding = 8 * mDensity;
            mPaint.setTextSize(14 * mDensity);
            float textWidth = mPaint.measureText(options.getTitle());
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            RectF box = new RectF(bounds.centerX() - textWidth / 2 - padding,
                    bounds.top - (metrics.descent - metrics.ascent) - 2 * padding,
                    bounds.centerX() + textWidth / 2 + padding, bounds.top);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(box, mPaint);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(options.getTitle(), box.left + padding, box.top + padding - metrics.ascent, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap on a marker only opens its info window. Unlike the real map's default, the camera
        // does not move to the marker, a tap elsewhere leaves an open window shown, and drags or
        // pinches never pan or zoom.
        if (event.getAction() == MotionEvent.ACTION_UP && mMap != null) {
            performClick();
            // The last added marker is drawn on top, so it is hit first.
            for (int i = mMap.mMarkerOptions.size() - 1; i >= 0; i--) {
                if (markerBounds(mMap.mMarkerOptions.get(i)).contains(event.getX(), event.getY())) {
                    mMap.mMarkers.get(i).showInfoWindow();
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
