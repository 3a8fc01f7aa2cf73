/*
 * Asks for the band named by device_code to be linked with user_id. The action requested is chosen
 * by status.
 */
package com.vellevan.ewalking.model.net;

/**
 * status 1 binds the band to the user.
 */
public class BindingBLEDeviceRequest extends BaseRequest {
    private String device_code;
    private String user_id;
    /**
     * Starts at 0, so it must be set to 1 explicitly to bind. A request left unset does not carry
     * the binding value.
     */
    private int status;

    /**
     * @return the device_code
     */
    public String getDevice_code() {
        return device_code;
    }

    /**
     * @param device_code
     *            the device_code to set
     */
    public void setDevice_code(String device_code) {
        this.device_code = device_code;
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

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
