/*
 * Asks for a page of feeds of one kind. feed_type chooses the list, limit the page size and
 * last_id the position. Each field is set separately with no checks.
 */
package com.vellevan.ewalking.model.net;

/**
 * last_id "0" asks for the first page.
 */
public class FeedListRequest extends BaseRequest {
    /**
     * No named values are defined here, and it starts at 0 when never set.
     */
    private int feed_type;
    /**
     * Held as text, so an id taken from a Feed in an earlier answer can be passed back as it is.
     */
    private String last_id;
    /**
     * Starts at 0, so an unset limit is sent as 0.
     */
    private int limit;
    private String user_id;

    /**
     * @return the feed_type
     */
    public int getFeed_type() {
        return feed_type;
    }

    /**
     * @param feed_type
     *            the feed_type to set
     */
    public void setFeed_type(int feed_type) {
        this.feed_type = feed_type;
    }

    /**
     * @return the last_id
     */
    public String getLast_id() {
        return last_id;
    }

    /**
     * @param last_id
     *            the last_id to set
     */
    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }

    /**
     * @return the limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * @param limit
     *            the limit to set
     */
    public void setLimit(int limit) {
        this.limit = limit;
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
}
