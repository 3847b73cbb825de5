package com.q1.sdk.entity;

/** Stand-in for the Q1 platform SDK: the signed-in account. */
public class UserInfo {
    private final String userId;
    private final String session;

    public UserInfo(String userId, String session) {
        this.userId = userId;
        this.session = session;
    }

    public String getUserId() {
        return userId;
    }

    public String getSession() {
        return session;
    }
}
