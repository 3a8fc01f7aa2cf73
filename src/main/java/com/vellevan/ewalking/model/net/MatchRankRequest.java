package com.vellevan.ewalking.model.net;

/**
 * Plain parameter holder in which unset strings stay null. It shares vcode, user_id and currentMid
 * with MatchRankToadyRequest, but neither class extends the other.
 */
public class MatchRankRequest extends BaseRequest {
    private String vcode;
    private String user_id;
    /**
     * An int, so an unset value cannot be told apart from an explicit 0.
     */
    private int load_map;
    private String type;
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
     * @return the load_map
     */
    public int getLoad_map() {
        return load_map;
    }

    /**
     * @param load_map
     *            the load_map to set
     */
    public void setLoad_map(int load_map) {
        this.load_map = load_map;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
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
