/*
 * Holds only the id of the user whose matches are asked for, and sends it as given.
 */
package com.vellevan.ewalking.model.net;

public class MatchListRequest extends BaseRequest {
    private String user_id;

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
}
