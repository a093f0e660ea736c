// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services Maps: keeps the markers, polylines,
// camera (target and zoom) and info window state that MapCanvasView draws. Camera animations are applied at once.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final MapCanvasView mView;
    private InfoWindowAdapter mInfoWindowAdapter;

    final List<Marker> mMarkers = new ArrayList<>();
    final List<MarkerOptions> mMarkerOptions = new ArrayList<>();
    final List<PolylineOptions> mPolylines = new ArrayList<>();
    LatLng mTarget = new LatLng(0, 0);
    float mZoom = 2;
    /** Index in mMarkers of the marker whose info window is shown, or -1. */
    int mInfoWindowIndex = -1;
    /** What the adapter returned for that marker; null draws the default window with the title. */
    View mInfoWindowView;

    GoogleMap(MapCanvasView view) {
        mView = view;
        view.setMap(this);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mMarkers.size(), new Consumer<Marker>() {
            @Override
            public void accept(Marker m) {
                showInfoWindow(m);
            }
        });
        mMarkers.add(marker);
        mMarkerOptions.add(options);
        mView.invalidate();
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
        mView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.mTarget != null) {
            mTarget = update.mTarget;
        }
        // The zoom is not clamped to a minimum or maximum level, unlike the real map.
        mZoom = Float.isNaN(update.mZoom) ? mZoom + update.mZoomBy : update.mZoom;
        mView.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * onFinish runs before this returns and durationMs is ignored, where the real map calls it
     * when the animation ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    private void showInfoWindow(Marker marker) {
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                // This view is drawn bare, without the default frame the real map puts around what
                // getInfoContents returns.
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        mInfoWindowIndex = mMarkers.indexOf(marker);
        mInfoWindowView = view;
        mView.invalidate();
    }
}
