package com.q1.sdk.callback;

/** Stand-in for the Q1 platform SDK: the answer to a channel's privacy dialog, which it has none of. */
public interface PrivacyPolicyCallback {
}
