/*
 * Holds a list of match rank entries that fastjson fills from the response's info array. The
 * getter returns the list sorted by average, highest first. It sorts the stored list in place on
 * every call, so the list given to the setter and the one the getter returns are the same object,
 * and its order changes.
 */
package com.vellevan.ewalking.model.net;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MatchRankTodayResponse extends BaseResponse {
    /**
     * fastjson binds the info key to this field regardless of the field's own name.
     */
    @JSONField(name = "info")
    private List<MatchRankToday> matchRandToadyList;

    /**<pre>
     * Return matchRandToadyList from large to small
     * </pre>
     */
    public List<MatchRankToday> getMatchRandToadyList() {
        // A missing info array yields null, not an empty list.
        if (matchRandToadyList == null) {
            return null;
        }
        // Every match_avg must parse as an int, or parseInt throws NumberFormatException out of
        // the getter.
        Collections.sort(matchRandToadyList, new Comparator<MatchRankToday>() {

            @Override
            public int compare(MatchRankToday lhs, MatchRankToday rhs) {
                // For averages 80 and 65 the difference is 15, which returns -1, so 80 sorts
                // ahead.
                int compareResult = Integer.parseInt(lhs.getMatch_avg()) - Integer.parseInt(rhs.getMatch_avg());
                if (compareResult > 0) {
                    return -1;
                } else if (compareResult < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return matchRandToadyList;
    }

    /**
     * @param matchRandToadyList
     *            the matchRandToadyList to set
     */
    public void setMatchRandToadyList(List<MatchRankToday> matchRandToadyList) {
        this.matchRandToadyList = matchRandToadyList;
    }

    public static class MatchRankToday {
        private int id;
        /**
         * Stored as a string and parsed only by the comparator above.
         */
        private String match_avg;
        private String name;

        /**
         * @return the id
         */
        public int getId() {
            return id;
        }

        /**
         * @param id
         *            the id to set
         */
        public void setId(int id) {
            this.id = id;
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

    }
}
