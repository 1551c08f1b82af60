/*
 * Broadcast receiver whose onReceive does nothing with the context or intent it is given; it also
 * exposes the IS_CONNECTED string constant.
 */
package hubble.bubble.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String IS_CONNECTED = "isConnected";

    @Override
    public void onReceive(final Context context, final Intent intent) {


    }
}
