// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services Maps (the real renderer
// draws nothing without Play services, so the app's map runs on this plain stand-in).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
