// Stand-in for com.google.android.gms.maps.model.Marker of Google Play services Maps: made by the stand-in's
// GoogleMap.addMarker, which passes what showInfoWindow does (ask the info window adapter, then draw the window).
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final String mId;
    private final Consumer<Marker> mShowInfoWindow;

    public Marker(String id, Consumer<Marker> showInfoWindow) {
        mId = id;
        mShowInfoWindow = showInfoWindow;
    }

    public String getId() {
        return mId;
    }

    public void showInfoWindow() {
        mShowInfoWindow.accept(this);
    }
}
