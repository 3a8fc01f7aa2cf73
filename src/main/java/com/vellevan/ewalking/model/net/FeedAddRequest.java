/*
 * Sends text written by a user. Whether that text becomes a new post or a comment depends only on
 * whether feed_id is set.
 */
package com.vellevan.ewalking.model.net;

/**
 * feed_id null posts a new feed, otherwise a comment on that feed.
 */
public class FeedAddRequest extends BaseRequest {
    private String user_id;
    /**
     * Stored as given; there is no length or emptiness check here.
     */
    private String content;
    /**
     * Starts as null on a new object, so a fresh request posts a new feed unless a feed id is set.
     * Reusing one request object for a new post after a comment needs setFeed_id(null).
     */
    private String feed_id;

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
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the feed_id
     */
    public String getFeed_id() {
        return feed_id;
    }

    /**
     * @param feed_id
     *            the feed_id to set
     */
    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }
}
