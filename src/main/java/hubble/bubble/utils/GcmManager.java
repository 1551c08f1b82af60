/*
 * Keeps the server's copy of this device's Firebase messaging token in step with the local one,
 * through ApiHelper.changeFCMToken keyed by device id. Uploading happens only when an auth key is
 * stored, a token exists, it differs from the token saved in Prefs, and internet is available. The
 * saved token changes only after the server call succeeds. removeToken sends "0", then deletes the
 * Firebase instance id and clears the saved token. Each request runs on a new thread and delivers
 * on the main thread, and its subscription is kept in compositeSubscription.
 */
package hubble.bubble.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.User;

import java.io.IOException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class GcmManager {
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private String gcmToken, deviceId;
    private Context context;

    public GcmManager(Context context) {
        this.context = context;
        deviceId = Utils.getDeviceId();
    }

    public void registrateGcmTokenIfRequire() {
        String authKey = Prefs.getAuthKey(context);
        if(TextUtils.isEmpty(authKey)) return;

        String savedToken = Prefs.getFCMToken(context);
        gcmToken = FirebaseInstanceId.getInstance().getToken();
        if(TextUtils.isEmpty(gcmToken)) return;
        // Comparing with the saved token stops an unchanged token from being re-sent on every
        // call.
        if(!savedToken.equals(gcmToken) && Utils.isInternetAvailable(context)) {
            registrateToken(gcmToken);
        }
        Log.e("GCM_Token", "token received");
        Log.e("Device_id", "id = " + deviceId);
    }

    public void removeToken() {
        Observable<User> observable = new ApiHelper(context).changeFCMToken(deviceId, "0");
        Subscription subscription = observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                        // An empty saved token mismatches any non-empty token, so the next
                        // registration check uploads the fresh one.
                        Prefs.setFCMToken(context, "");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }, Throwable::printStackTrace);
        compositeSubscription.add(subscription);
    }

    private void registrateToken(String token) {
        Observable<User> observable = new ApiHelper(context).changeFCMToken(deviceId, token);
        Subscription subscription = observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> Prefs.setFCMToken(context, token),
                Throwable::printStackTrace);
        compositeSubscription.add(subscription);
    }
}
