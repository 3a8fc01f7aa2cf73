package com.vellevan.ewalking.model.net;

import com.vellevan.ewalking.Constants;

/**
 * Step upload parameters. steps and details travel as ready-made strings, so any structure inside
 * them is built by the caller.
 */
public class UploadDeviceStepRequest extends BaseRequest {
    private String vcode;
    private String user_id;
    private String steps;
    private String details;
    /**
     * Defaults to the Android value from Constants, so callers need not set it on this platform.
     */
    private int device_type = Constants.LogicControl.EnumPhoneType.Android.value;
    /**
     * Stays 0 until setAuto is called.
     */
    private int auto = 0;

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
     * @return the steps
     */
    public String getSteps() {
        return steps;
    }

    /**
     * @param steps
     *            the steps to set
     */
    public void setSteps(String steps) {
        this.steps = steps;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    /**
     * @return the auto
     */
    public int getAuto() {
        return auto;
    }

    /**
     * @param auto
     *            the auto to set
     */
    public void setAuto(int auto) {
        this.auto = auto;
    }

    /**
     * @return the details
     */
    public String getDetails() {
        return details;
    }

    /**
     * @param details
     *            the details to set
     */
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * @return the vcode
     */
    public String getVcode() {
        return vcode;
    }

    /**
     * @param vcode
     *            the vcode to set
     */
    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

}
