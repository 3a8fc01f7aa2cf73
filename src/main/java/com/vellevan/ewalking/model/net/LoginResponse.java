/*
 * Binds an answer whose "info" object is a whole UserInfo. The model's property names serve as the
 * JSON keys.
 */
package com.vellevan.ewalking.model.net;

import com.alibaba.fastjson.annotation.JSONField;
import com.vellevan.ewalking.model.UserInfo;

/**
 * Answer of login, refreshUserData and modifyProfile: the user's profile.
 */
public class LoginResponse extends BaseResponse {
    /**
     * Bound to the answer's "info" key. Null when that key is absent.
     */
    @JSONField(name = "info")
    private UserInfo userInfo;

    /**
     * @return the userInfo
     */
    public UserInfo getUserInfo() {
        // Null until bound, so test it together with isSuccess before using it.
        return userInfo;
    }

    /**
     * @param userInfo
     *            the userInfo to set
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
