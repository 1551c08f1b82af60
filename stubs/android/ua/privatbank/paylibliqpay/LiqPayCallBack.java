// Stand-in for the LiqPay payment SDK (ua.privatbank.paylibliqpay), for the JVM build: a plain
// billing stand-in, not the real payment service. It takes no payment (see LiqPay).
package ua.privatbank.paylibliqpay;

public interface LiqPayCallBack {
    void onResponseSuccess(String response);

    void onResponceError(ErrorCode errorCode);
}
