/*
 * Carries a date range, mid, and one entity id for a matchRankItemData query, whose answer is read
 * by MatchRankItemResponse. The request enforces none of its rules. Every field is set separately,
 * and unset ones stay null.
 */
package com.vellevan.ewalking.model.net;

/**
 * Days are yyyy-MM-dd. Only one of cid (organisation), gid (group) and uid (user) is set.
 */
public class MatchRankItemRequest extends BaseRequest {
    private String user_id;
    /**
     * Nothing here checks the date format or that dayfrom is not after dayto.
     */
    private String dayfrom;
    private String dayto;
    private String mid;
    /**
     * Setting one of cid, gid and uid does not clear the others. Reusing a request for a different
     * kind of entity needs the old id set back to null.
     */
    private String cid;
    private String gid;
    private String uid;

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
     * @return the dayfrom
     */
    public String getDayfrom() {
        return dayfrom;
    }

    /**
     * @param dayfrom
     *            the dayfrom to set
     */
    public void setDayfrom(String dayfrom) {
        this.dayfrom = dayfrom;
    }

    /**
     * @return the dayto
     */
    public String getDayto() {
        return dayto;
    }

    /**
     * @param dayto
     *            the dayto to set
     */
    public void setDayto(String dayto) {
        this.dayto = dayto;
    }

    /**
     * @return the mid
     */
    public String getMid() {
        return mid;
    }

    /**
     * @param mid
     *            the mid to set
     */
    public void setMid(String mid) {
        this.mid = mid;
    }

    /**
     * @return the cid
     */
    public String getCid() {
        return cid;
    }

    /**
     * @param cid
     *            the cid to set
     */
    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * @return the gid
     */
    public String getGid() {
        return gid;
    }

    /**
     * @param gid
     *            the gid to set
     */
    public void setGid(String gid) {
        this.gid = gid;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid
     *            the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
}
