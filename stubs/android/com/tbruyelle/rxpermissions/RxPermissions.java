// Small replacement for RxPermissions (com.tbruyelle.rxpermissions, RxJava 1), for the JVM build:
// it asks Android for the permissions through the support library.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import rx.Observable;

/**
 * Emits whether all the permissions are granted now. When some are not, Android is asked for
 * them and the answer (false) is the current state; a later request sees the user's choice.
 */
public class RxPermissions {

    private static final int REQUEST_CODE = 42;
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.fromCallable(() -> {
            boolean granted = isGranted(permissions);
            if (!granted)
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
            return granted;
        });
    }

    /**
     * Each item of the source (e.g. a click) becomes one request.
     */
    public Observable.Transformer<Object, Boolean> ensure(String... permissions) {
        return trigger -> trigger.flatMap(o -> request(permissions));
    }

    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
