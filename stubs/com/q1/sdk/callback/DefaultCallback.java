package com.q1.sdk.callback;

import com.q1.sdk.entity.AuthResult;
import com.q1.sdk.entity.LoginResult;
import com.q1.sdk.entity.PaymentResult;

/** Stand-in for the Q1 platform SDK: a callback that ignores every result until overridden. */
public class DefaultCallback implements Q1Callback {
    @Override
    public void onLoginCallback(LoginResult loginResult) {
    }

    @Override
    public void onAuthCallback(AuthResult authResult) {
    }

    @Override
    public void onPaymentCallback(PaymentResult paymentResult) {
    }

    @Override
    public void onAgreePriCallback(boolean isSuccess) {
    }
}
