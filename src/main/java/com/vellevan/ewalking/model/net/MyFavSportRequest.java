package com.vellevan.ewalking.model.net;

public class MyFavSportRequest extends BaseRequest {
    private String user_id;
    private String vcode;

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
