package com.q1.sdk.entity;

/** Stand-in for the Q1 platform SDK: one order to pay. */
public class PayParams {
    public int serverId;
    public String roleId;
    public String userId;
    public String orderNo;
    public String money;
    public String orderItem;
    public String orderSign;
    public String developerPayload;
    public String currencyType;

    @Override
    public String toString() {
        return "serverId=" + serverId + ", roleId=" + roleId + ", userId=" + userId + ", orderNo=" + orderNo
                + ", money=" + money + ", orderItem=" + orderItem + ", orderSign=" + orderSign
                + ", developerPayload=" + developerPayload + ", currencyType=" + currencyType;
    }
}
