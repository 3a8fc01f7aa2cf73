package com.vellevan.ewalking.model.net;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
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
    public static class Feed implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String icon;
        private int isrname;
        private String nickname;
        private String name;
        private String time;
        private String content;
        private String company_name;
        private int commentCount;
        private List<FeedDetailResponse.FeedDetail> feedDetail = new ArrayList<FeedDetailResponse.FeedDetail>();

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @param id
         *            the id to set
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * @return the icon
         */
        public String getIcon() {
            return icon;
        }

        /**
         * @param icon
         *            the icon to set
         */
        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * @return the isrname
         */
        public int getIsrname() {
            return isrname;
        }

        /**
         * @param isrname
         *            the isrname to set
         */
        public void setIsrname(int isrname) {
            this.isrname = isrname;
        }

        /**
         * @return the nickname
         */
        public String getNickname() {
            return nickname;
        }

        /**
         * @param nickname
         *            the nickname to set
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @param name
         *            the name to set
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return the time
         */
        public String getTime() {
            return time;
        }

        /**
         * @param time
         *            the time to set
         */
        public void setTime(String time) {
            this.time = time;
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
         * @return the company_name
         */
        public String getCompany_name() {
            return company_name;
        }

        /**
         * @param company_name
         *            the company_name to set
         */
        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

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
