package com.q1.sdk.entity;

/** Stand-in for the Q1 platform SDK: the fields of one tracked event. */
public class EventParams {
    private final Builder fields;

    private EventParams(Builder fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return "userId=" + fields.userId + ", roleId=" + fields.roleId + ", serverId=" + fields.serverId
                + ", roleName=" + fields.roleName + ", roleLevel=" + fields.roleLevel + ", action=" + fields.action
                + ", amount=" + fields.amount + ", orderNo=" + fields.orderNo
                + ", payCurrencyType=" + fields.payCurrencyType + ", extra=" + fields.extra;
    }

    public static class Builder {
        private String userId;
        private String roleId;
        private int serverId;
        private String roleName;
        private int roleLevel;
        private String action;
        private String extra;
        private String amount;
        private String orderNo;
        private String payCurrencyType;

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder roleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder serverId(int serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder roleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public Builder roleLevel(int roleLevel) {
            this.roleLevel = roleLevel;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder amount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder orderNo(String orderNo) {
            this.orderNo = orderNo;
            return this;
        }

        public Builder payCurrencyType(String payCurrencyType) {
            this.payCurrencyType = payCurrencyType;
            return this;
        }

        public EventParams build() {
            return new EventParams(this);
        }
    }
}
