// Stand-in for Google Maps (play-services-maps, support-library era), for the JVM build: a plain
// stand-in, not the real map service. It draws nothing; it records what the app sets and calls back.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Its view is an empty FrameLayout. The GoogleMap is made with the view; callbacks asked for
 * before that wait for it, and every callback is posted to the main looper.
 */
public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        deliver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null)
            map = new GoogleMap();
        deliver();
        return new FrameLayout(inflater.getContext());
    }

    private void deliver() {
        if (map == null)
            return;
        final GoogleMap readyMap = map;
        for (final OnMapReadyCallback callback : pending) {
            handler.post(() -> callback.onMapReady(readyMap));
        }
        pending.clear();
    }
}
