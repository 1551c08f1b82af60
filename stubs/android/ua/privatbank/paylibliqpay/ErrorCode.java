// Stand-in for the LiqPay payment SDK (ua.privatbank.paylibliqpay), for the JVM build: a plain
// billing stand-in, not the real payment service. It takes no payment (see LiqPay).
package ua.privatbank.paylibliqpay;

/**
 * Why a checkout ended without payment. The name is what the app compares.
 */
public enum ErrorCode {
    checkout_canseled
}
