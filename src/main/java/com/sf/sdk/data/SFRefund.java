package com.sf.sdk.data;

/**
 * Refund information for the current account: the refunded amount and the server's warning text.
 */
public class SFRefund {

    private double amount;
    private String message;

    public double getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
