// Stand-in for Google Maps (play-services-maps, support-library era), for the JVM build: a plain
// stand-in, not the real map service. It draws nothing; it records what the app sets and calls back.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
