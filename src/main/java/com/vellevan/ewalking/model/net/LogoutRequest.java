/*
 * Names the device and the user to sign out. Both are text, stored without checks.
 */
package com.vellevan.ewalking.model.net;

public class LogoutRequest extends BaseRequest {
    /**
     * Unlike the other requests here, it carries a device id alongside the user id.
     */
    private String device_id;
    private String user_id;

    /**
     * @return the device_id
     */
    public String getDevice_id() {
        return device_id;
    }

    /**
     * @param device_id
     *            the device_id to set
     */
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * @return the user_id
     */
    public String getUser_id() {
        return user_id;
    }

    /**
     * @param user_id
     *            the user_id to set
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
