package com.vellevan.ewalking.model.net;

/**
 * Login parameters. username and password travel AES-encrypted; force_unbind 1 takes the
 * account over from another device.
 */
public class LoginRequest extends BaseRequest {
    private String device_id;
    private String device_token;
    private String username;
    private String password;
    private int force_unbind;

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

    /**
     * @return the force_unbind
     */
    public int getForce_unbind() {
        return force_unbind;
    }

    /**
     * @param force_unbind
     *            the force_unbind to set
     */
    public void setForce_unbind(int force_unbind) {
        this.force_unbind = force_unbind;
    }
}
