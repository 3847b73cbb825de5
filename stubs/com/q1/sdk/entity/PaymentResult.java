package com.q1.sdk.entity;

/** Stand-in for the Q1 platform SDK: a payment's result code, 0 when paid. */
public class PaymentResult {
    private final int result;

    public PaymentResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
