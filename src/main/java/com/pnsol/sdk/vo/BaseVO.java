/*
 * Shared base of SwipePinAndSchemeVO and TransactionVO, giving each of them userId, token and
 * serverTime. With ignoreUnknown, Jackson skips keys that none of these classes declares.
 * serverTime is a long and reads 0 until set.
 */
package com.pnsol.sdk.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseVO {

    private String userId;
    private String token;
    private long serverTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
}
