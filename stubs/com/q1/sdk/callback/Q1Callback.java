package com.q1.sdk.callback;

import com.q1.sdk.entity.AuthResult;
import com.q1.sdk.entity.LoginResult;
import com.q1.sdk.entity.PaymentResult;

/** Stand-in for the Q1 platform SDK: the results that the SDK hands back to the app. */
public interface Q1Callback {
    void onLoginCallback(LoginResult loginResult);

    void onAuthCallback(AuthResult authResult);

    void onPaymentCallback(PaymentResult paymentResult);

    void onAgreePriCallback(boolean isSuccess);
}
