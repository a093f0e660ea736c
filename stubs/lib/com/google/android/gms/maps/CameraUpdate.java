// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services Maps: a new target and/or zoom
// (an absolute zoom, or a step added to the current one) that GoogleMap applies to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng mTarget;
    final float mZoom;
    final float mZoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        mTarget = target;
        mZoom = zoom;
        mZoomBy = zoomBy;
    }
}
