/*
 * Builds the profile-change request. initWithJsonData turns a ModifyUserData into the JSON text
 * kept in data, user_id names the user, and icon optionally carries a file. Call initWithJsonData
 * before sending: data has no setter and stays null otherwise.
 */
package com.vellevan.ewalking.model.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.vellevan.ewalking.model.FileToUpload;

/**
 * Profile change. The changed fields travel together as one JSON text in "data"; the new avatar,
 * when there is one, goes as the multipart file "icon" and is left out of the form fields.
 */
public class ModifyProfileRequest extends BaseRequest {
    private String user_id;
    private String data;
    private FileToUpload icon;

    /**
     * Keeps the profile fields as the JSON text sent in "data".
     */
    public void initWithJsonData(ModifyUserData userData) {
        // Takes a snapshot of userData as it is now, so finish setting its fields first; later
        // changes to that object do not reach data.
        this.data = JSON.toJSONString(userData);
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
     * @return the data
     */
    public String getData() {
        return data;
    }

    /**
     * @return the icon
     */
    @JSONField(serialize = false)
    public FileToUpload getIcon() {
        // The annotation makes fastjson skip icon when it serializes this request, so the file
        // object is never turned into JSON text.
        return icon;
    }

    /**
     * @param icon
     *            the icon to set
     */
    public void setIcon(FileToUpload icon) {
        this.icon = icon;
    }

}
