/*
 * Parses a matchRank answer by hand, because the list sits under a key that changes with the rank
 * type asked for. initWithJsonStr first reads status and message and returns null on failure. It
 * then pulls the single list named by the caller's key into a MatchTypeData. The caller must pass
 * the same key it requested with: any other key finds nothing and gives an empty list, not an
 * error.
 */
package com.vellevan.ewalking.model.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of matchRank, read by hand: "info" holds one list of ranked entries per rank type key,
 * {"info":{"<key>":[MatchData, ...]}}.
 */
public class MatchRankResponse extends BaseResponse {
    /**
     * Null until initWithJsonStr succeeds, because a failed answer returns before this is set.
     */
    private MatchTypeData matchTypeData;

    /**
     * Reads the envelope and the list under info.&lt;matchTypeKey&gt;.
     *
     * @param jsonStr
     *            the answer text
     * @param matchTypeKey
     *            the rank type that was asked for, e.g. "user_in_comp"
     * @return this response, or null when the server did not report success
     */
    public MatchRankResponse initWithJsonStr(String jsonStr, String matchTypeKey) throws Exception {
        // Parsed once into a tree, so both the envelope and the variable key can be read from it.
        JSONObject jObj = JSON.parseObject(jsonStr);
        // Must run before the check below, because isSuccess reads the status filled in here.
        initWithJsonObject(jObj);
        if (!isSuccess()) {
            // Returns null instead of this. A caller that wants getMessage after a failure must
            // keep its own reference to the response.
            return null;
        }
        // Created only after success, so matchTypeData is non-null whenever the method returns
        // this.
        matchTypeData = new MatchTypeData();
        matchTypeData.setMatchType(matchTypeKey);
        List<MatchData> matchDatas = null;
        // Null when "info" is absent, which leaves matchDatas null and so gives an empty list
        // below. Reading the key as text also gives null for a missing key, and parsing null text
        // yields null.
        JSONObject info = jObj.getJSONObject("info");
        if (info != null) {
            // The list is read as text and bound to MatchData by property names.
            matchDatas = JSON.parseArray(info.getString(matchTypeKey), MatchData.class);
        }
        // A type without entries gives an empty list, never null.
        matchTypeData.setMatchDatas(matchDatas == null ? new ArrayList<MatchData>() : matchDatas);
        return this;
    }

    /**
     * @return the matchTypeData
     */
    public MatchTypeData getMatchTypeData() {
        return matchTypeData;
    }

    /**
     * The rank type key and its ranked entries in server order.
     */
    public static class MatchTypeData {
        private String matchType;
        /**
         * Never null when built by initWithJsonStr, though setMatchDatas also accepts null from
         * other callers.
         */
        private List<MatchData> matchDatas;

        /**
         * @return the matchType
         */
        public String getMatchType() {
            return matchType;
        }

        /**
         * @param matchType
         *            the matchType to set
         */
        public void setMatchType(String matchType) {
            this.matchType = matchType;
        }

        /**
         * @return the matchDatas
         */
        public List<MatchData> getMatchDatas() {
            return matchDatas;
        }

        /**
         * @param matchDatas
         *            the matchDatas to set
         */
        public void setMatchDatas(List<MatchData> matchDatas) {
            this.matchDatas = matchDatas;
        }

    }

    /**
     * One ranked user, group or organisation. All values are text, as they are shown.
     */
    public static class MatchData {
        private String id;
        /**
         * Text, so sorting by it directly puts "10" before "9". Parse it to a number before
         * comparing.
         */
        private String rank;
        private String name;
        /**
         * comp_name and group_name are stored as received; nothing here fills either one when the
         * answer omits it.
         */
        private String comp_name;
        private String group_name;
        /**
         * Average daily steps.
         */
        private String match_avg;
        /**
         * Share of days on which the goal was reached, in percent.
         */
        private String s_rate_int;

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
         * @return the rank
         */
        public String getRank() {
            return rank;
        }

        /**
         * @param rank
         *            the rank to set
         */
        public void setRank(String rank) {
            this.rank = rank;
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
         * @return the comp_name
         */
        public String getComp_name() {
            return comp_name;
        }

        /**
         * @param comp_name
         *            the comp_name to set
         */
        public void setComp_name(String comp_name) {
            this.comp_name = comp_name;
        }

        /**
         * @return the group_name
         */
        public String getGroup_name() {
            return group_name;
        }

        /**
         * @param group_name
         *            the group_name to set
         */
        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        /**
         * @return the match_avg
         */
        public String getMatch_avg() {
            return match_avg;
        }

        /**
         * @param match_avg
         *            the match_avg to set
         */
        public void setMatch_avg(String match_avg) {
            this.match_avg = match_avg;
        }

        /**
         * @return the s_rate_int
         */
        public String getS_rate_int() {
            return s_rate_int;
        }

        /**
         * @param s_rate_int
         *            the s_rate_int to set
         */
        public void setS_rate_int(String s_rate_int) {
            this.s_rate_int = s_rate_int;
        }

    }
}
