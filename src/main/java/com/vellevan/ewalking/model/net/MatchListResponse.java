/*
 * Binds a matchList answer. "info" becomes a list of Match, each with an id, name, icon, type,
 * count and time span. Times are kept as raw epoch seconds. Code that shows or compares them with
 * millisecond APIs such as java.util.Date must multiply by 1000 first.
 */
package com.vellevan.ewalking.model.net;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of matchList: the matches the user takes part in.
 */
public class MatchListResponse extends BaseResponse {
    /**
     * Bound to the answer's "info" key. Null when that key is absent.
     */
    @JSONField(name = "info")
    private List<Match> matches;

    /**
     * @return the matches
     */
    public List<Match> getMatches() {
        // Returns the stored list itself, not a copy.
        return matches;
    }

    /**
     * @param matches
     *            the matches to set
     */
    public void setMatches(List<Match> matches) {
        this.matches = matches;
    }

    /**
     * match_type 0 internal, 1 trade, 2 country match. start_time and end_time are epoch seconds.
     */
    public static class Match implements Serializable {
        /**
         * Fixed at 1, so serialised copies stay readable across compatible changes.
         */
        private static final long serialVersionUID = 1L;
        private String match_id;
        private String match_name;
        private String match_icon;
        /**
         * An int here but text in UserInfo.match_type, so convert one side before comparing.
         */
        private int match_type;
        private int match_count;
        /**
         * Seconds, not milliseconds. For 1000000000, new Date(start_time * 1000L) gives the
         * intended instant; without the factor, the date lands about 11.6 days into January 1970.
         */
        private long start_time;
        /**
         * Nothing here checks that end_time follows start_time. A one-week span is 7*86400 =
         * 604800 seconds apart.
         */
        private long end_time;

        /**
         * @return the match_id
         */
        public String getMatch_id() {
            return match_id;
        }

        /**
         * @param match_id
         *            the match_id to set
         */
        public void setMatch_id(String match_id) {
            this.match_id = match_id;
        }

        /**
         * @return the match_name
         */
        public String getMatch_name() {
            return match_name;
        }

        /**
         * @param match_name
         *            the match_name to set
         */
        public void setMatch_name(String match_name) {
            this.match_name = match_name;
        }

        /**
         * @return the match_icon
         */
        public String getMatch_icon() {
            return match_icon;
        }

        /**
         * @param match_icon
         *            the match_icon to set
         */
        public void setMatch_icon(String match_icon) {
            this.match_icon = match_icon;
        }

        /**
         * @return the match_type
         */
        public int getMatch_type() {
            return match_type;
        }

        /**
         * @param match_type
         *            the match_type to set
         */
        public void setMatch_type(int match_type) {
            this.match_type = match_type;
        }

        /**
         * @return the match_count
         */
        public int getMatch_count() {
            return match_count;
        }

        /**
         * @param match_count
         *            the match_count to set
         */
        public void setMatch_count(int match_count) {
            this.match_count = match_count;
        }

        /**
         * @return the start_time
         */
        public long getStart_time() {
            return start_time;
        }

        /**
         * @param start_time
         *            the start_time to set
         */
        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        /**
         * @return the end_time
         */
        public long getEnd_time() {
            return end_time;
        }

        /**
         * @param end_time
         *            the end_time to set
         */
        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }
    }
}
