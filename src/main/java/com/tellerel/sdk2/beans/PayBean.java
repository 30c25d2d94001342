/*
 * Chained builder for a pay request, each setter returning this. KyzhManager.post turns the object
 * into JSON and then a map, so field names such as cpOrderId become request keys as written, and
 * fields left null are dropped by Gson.
 */
package com.tellerel.sdk2.beans;

public class PayBean {
    private String cpOrderId;
    private String serverId;
    private String amount;
    private String charid;
    private String extinfo;

    public PayBean setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
        return this;
    }

    public PayBean setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public PayBean setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public PayBean setCharid(String charid) {
        this.charid = charid;
        return this;
    }

    public PayBean setExtinfo(String extinfo) {
        this.extinfo = extinfo;
        return this;
    }
}
