package com.vellevan.ewalking.model.net;

public class VersionSettingRequest extends BaseRequest {
    /**
     * Held as a String here, unlike the int device_type in UploadDeviceStepRequest.
     */
    private String device_type;

    /**
     * @return the device_type
     */
    public String getDevice_type() {
        return device_type;
    }

    /**
     * @param device_type the device_type to set
     */
    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

}
