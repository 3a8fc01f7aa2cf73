/*
 * Holds the server's step answer as a plain int; info stays 0 unless a value is set.
 */
package com.vellevan.ewalking.model.net;

/**
 * Answer of sycnConfig: "info" is today's step total the server holds for the user.
 */
public class SyncConfigResponse extends BaseResponse {
    private int info;

    /**
     * @return the info
     */
    public int getInfo() {
        return info;
    }

    /**
     * @param info
     *            the info to set
     */
    public void setInfo(int info) {
        this.info = info;
    }

}
