package com.vellevan.ewalking.model.net;

/**
 * Adds nothing to BaseResponse. It only gives the upload call its own type.
 */
public class UploadDeviceStepResponse extends BaseResponse {
}
