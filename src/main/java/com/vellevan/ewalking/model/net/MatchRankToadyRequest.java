package com.vellevan.ewalking.model.net;

/**
 * Has the vcode, user_id and currentMid of MatchRankRequest, without load_map and type. Unset
 * fields stay null.
 */
public class MatchRankToadyRequest extends BaseRequest {
    private String vcode;
    private String user_id;
    private String currentMid;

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
     * @return the currentMid
     */
    public String getCurrentMid() {
        return currentMid;
    }

    /**
     * @param currentMid
     *            the currentMid to set
     */
    public void setCurrentMid(String currentMid) {
        this.currentMid = currentMid;
    }

}
