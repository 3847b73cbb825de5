package com.q1.sdk.entity;

/** Stand-in for the Q1 platform SDK: a real-name authentication's result code. */
public class AuthResult {
    private final int result;

    public AuthResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
