/*
 * Lists the states an order can be in, from open through completion, cancellation, overdue and bad
 * payment.
 */
package hubble.bubble.order_table;

public enum OrderStatus {
    STATUS_CLOSE,
    STATUS_OPEN,
    STATUS_IN_PROGRESS,
    STATUS_CANCEL_BY_ADMIN,
    STATUS_CANCEL_BY_USER,
    STATUS_OVERDUE,
    STATUS_COMPLETE,
    STATUS_BAD_PAYMENT,
}
