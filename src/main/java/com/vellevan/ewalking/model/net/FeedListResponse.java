/*
 * Binds a getFeedList answer. "info" becomes a list of Feed, each a FeedDetail with a comment
 * count and a list of comments. Because Feed extends FeedDetail, it reuses the author, time and
 * content fields, and the binder fills inherited and own properties alike. The comment list of
 * every feed is non-null, whether it was missing from the answer or set to null later.
 */
package com.vellevan.ewalking.model.net;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of getFeedList: one page of feeds, newest first.
 */
public class FeedListResponse extends BaseResponse {
    /**
     * Bound to the answer's "info" key. Null when that key is absent.
     */
    @JSONField(name = "info")
    private List<Feed> feeds;

    /**
     * @return the feeds
     */
    public List<Feed> getFeeds() {
        return feeds;
    }

    /**
     * @param feeds
     *            the feeds to set
     */
    public void setFeeds(List<Feed> feeds) {
        this.feeds = feeds;
    }

    /**
     * One post with a preview of its comments. feedDetail is never null.
     */
    public static class Feed extends FeedDetailResponse.FeedDetail {
        private static final long serialVersionUID = 1L;
        private int commentCount;
        /**
         * Filled at construction and kept non-null by the setter, so callers can iterate without a
         * null check. commentCount is set separately and need not equal this list's size.
         */
        private List<FeedDetailResponse.FeedDetail> feedDetail = new ArrayList<FeedDetailResponse.FeedDetail>();

        /**
         * @return the commentCount
         */
        public int getCommentCount() {
            return commentCount;
        }

        /**
         * @param commentCount
         *            the commentCount to set
         */
        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        /**
         * @return the feedDetail
         */
        public List<FeedDetailResponse.FeedDetail> getFeedDetail() {
            // Returns the live list, so adding to it changes this feed.
            return feedDetail;
        }

        /**
         * @param feedDetail
         *            the feedDetail to set
         */
        public void setFeedDetail(List<FeedDetailResponse.FeedDetail> feedDetail) {
            // An answer without comments still gives an empty list.
            this.feedDetail = feedDetail == null ? new ArrayList<FeedDetailResponse.FeedDetail>() : feedDetail;
        }
    }
}
