// Stand-in for the LiqPay payment SDK (ua.privatbank.paylibliqpay), for the JVM build: a plain
// billing stand-in, not the real payment service. It answers unpaid: a checkout never succeeds.
package ua.privatbank.paylibliqpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LiqPay {

    /**
     * There is no payment screen or service here, so the checkout ends unpaid: the callback hears
     * onResponceError(checkout_canseled) on the main looper, never onResponseSuccess.
     */
    public static void checkout(Context context, String data, String signature, LiqPayCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(() -> callBack.onResponceError(ErrorCode.checkout_canseled));
    }
}
