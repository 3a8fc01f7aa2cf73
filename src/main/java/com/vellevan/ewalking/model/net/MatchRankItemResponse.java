/*
 * Binds a matchRankItemData answer. "info" becomes a list of MatchCount, one per day, each holding
 * the date and the step total as text. Nothing converts or orders the entries; they keep the order
 * of the answer.
 */
package com.vellevan.ewalking.model.net;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Answer of matchRankItemData: the steps of one ranked entity per day.
 */
public class MatchRankItemResponse extends BaseResponse {
    /**
     * Bound to the answer's "info" key. Null when that key is absent.
     */
    @JSONField(name = "info")
    private List<MatchCount> matchCount;

    /**
     * @return the matchCount
     */
    public List<MatchCount> getMatchCount() {
        // Returns the stored list itself, not a copy.
        return matchCount;
    }

    /**
     * @param matchCount
     *            the matchCount to set
     */
    public void setMatchCount(List<MatchCount> matchCount) {
        this.matchCount = matchCount;
    }

    /**
     * date is yyyy-MM-dd, pace the steps of that day as integer text.
     */
    public static class MatchCount {
        private String date;
        /**
         * Text, so a chart must parse it. Integer.parseInt("8500") gives 8500, while a missing or
         * non-numeric value makes that call throw.
         */
        private String pace;

        /**
         * @return the date
         */
        public String getDate() {
            return date;
        }

        /**
         * @param date
         *            the date to set
         */
        public void setDate(String date) {
            this.date = date;
        }

        /**
         * @return the pace
         */
        public String getPace() {
            return pace;
        }

        /**
         * @param pace
         *            the pace to set
         */
        public void setPace(String pace) {
            this.pace = pace;
        }
    }
}
