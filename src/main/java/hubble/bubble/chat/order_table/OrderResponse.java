/*
 * Mutable holder of an order frame's fields, created empty and filled through setters. Status,
 * data and signature can be read back, while payUrl and resultUrl only have setters.
 */
package hubble.bubble.chat.order_table;

/**
 * Data of an "orderTable" frame: status is an OrderStatus ordinal; the payment fields come only
 * with STATUS_IN_PROGRESS.
 */
public class OrderResponse {
    private int status;
    private String data;
    private String signature;
    private String payUrl;
    private String resultUrl;

    /**
     * Leaves status at 0 and every string null until the setters run.
     */
    public OrderResponse() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }
}
