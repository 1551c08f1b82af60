// Stand-in for Google Maps (play-services-maps, support-library era), for the JVM build: a plain
// stand-in, not the real map service. It draws nothing; it records what the app sets and calls back.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private BitmapDescriptor icon;
    private LatLng position;
    private float anchorU = 0.5f;
    private float anchorV = 1f;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
