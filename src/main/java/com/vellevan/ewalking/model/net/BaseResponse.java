/*
 * Holds the status and message shared by all answers and turns status into a success flag. An
 * answer is filled in one of two ways: it is bound by property name, or initWithJsonObject fills
 * it from an already parsed object before the subclass reads the rest.
 */
package com.vellevan.ewalking.model.net;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * The envelope every server answer has: {"status":1|0|-1,"message":"...","info":...}. 1 is
 * success, 0 an error that message explains, -1 an account bound to another device. Subclasses
 * map "info" themselves.
 */
public class BaseResponse {
    /**
     * Only 1 counts as success. Every other value, including 0 and -1, makes isSuccess return
     * false.
     */
    private static final int STATUS_SUCCESS = 1;

    private int status;
    private String message;

    /**
     * Fills status and message from an answer that was already parsed, for subclasses that read
     * "info" by hand.
     */
    public void initWithJsonObject(JSONObject jObj) {
        // getIntValue yields 0 when "status" is missing, so an answer without a status reads as a
        // failure.
        status = jObj.getIntValue("status");
        message = jObj.getString("message");
    }

    /**
     * Kept out of serialisation, so writing a response back to JSON does not add a derived
     * "success" key.
     */
    @JSONField(serialize = false)
    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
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

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message
     *            the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
