/*
 * Carries the device and account values for a silent re-login. It is a plain holder with no logic:
 * each field keeps exactly what its setter was given until the request is sent.
 */
package com.vellevan.ewalking.model.net;

/**
 * Silent re-login parameters, encrypted like LoginRequest.
 */
public class RefreshUserDataRequest extends BaseRequest {
    private String device_id;
    /**
     * PushUtil.openPush stores the token this field is meant to carry; if openPush has not run,
     * the caller has no token to put here.
     */
    private String device_token;
    private String username;
    /**
     * Held as it was set. Nothing in this class changes it.
     */
    private String password;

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
     * @return the device_token
     */
    public String getDevice_token() {
        return device_token;
    }

    /**
     * @param device_token
     *            the device_token to set
     */
    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username
     *            the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password
     *            the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
