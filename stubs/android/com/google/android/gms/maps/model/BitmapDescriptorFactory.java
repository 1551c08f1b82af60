// Stand-in for Google Maps (play-services-maps, support-library era), for the JVM build: a plain
// stand-in, not the real map service. It draws nothing; it records what the app sets and calls back.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
