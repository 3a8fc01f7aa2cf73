package com.vellevan.ewalking.model.net;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@SuppressLint("ParserError")
public class SportsCalendarResponse extends BaseResponse {
    /**
     * One entry per date key of info.userData, ordered by the date string.
     */
    private List<UserData> userDatas;
    /**
     * One entry per date key of info.matchInfo, kept in the parsed object's entry order.
     */
    private List<MatchInfo> matchInfos;

    /**
     * <pre>
     * Response sport calendar for common or match.
     * </pre>
     *
     * @param jsonStr
     * @param ascending true to sort userDatas by date ascending, false for descending
     */
    @SuppressLint("ParserError")
    public SportsCalendarResponse initWithJsonStr(String jsonStr, final boolean ascending) throws Exception {
        // Both lists are replaced before parsing, so no entries from an earlier call survive.
        // After an exception they may still hold entries added before the failure.
        userDatas = new ArrayList<SportsCalendarResponse.UserData>();
        matchInfos = new ArrayList<SportsCalendarResponse.MatchInfo>();
        try {
            // Malformed text throws here, and the catch prints the exception and rethrows it.
            JSONObject jObj = JSON.parseObject(jsonStr);
            // Inherited from BaseResponse and called before isSuccess(), which is consulted next
            // for this same response.
            initWithJsonObject(jObj);
            // On an unsuccessful response both lists come back empty.
            if (isSuccess()) {
                // An "info" object is required whenever the response succeeds. Without it this
                // line throws, and the exception reaches the caller.
                JSONObject userDataJObj = jObj.getJSONObject("info").getJSONObject("userData");
                // A missing userData leaves userDatas empty, but parsing still goes on to
                // matchInfo.
                if (userDataJObj != null) {
                    for (Map.Entry<String, Object> entry : userDataJObj.entrySet()) {
                        UserData userData = new UserData();
                        userData.setDate(entry.getKey());
                        // Each value is turned back into text and parsed again as an object. A
                        // value that is not a JSON object throws.
                        JSONObject dayRecordJobj = JSON.parseObject(entry.getValue().toString());
                        DayRecord dayRecord = new DayRecord();
                        // getIntValue yields 0 for an absent key, so a missing hand, device or
                        // is_reach reads as 0.
                        dayRecord.setHand(dayRecordJobj.getIntValue("hand"));
                        dayRecord.setDevice(dayRecordJobj.getIntValue("device"));
                        dayRecord.setIs_reach(dayRecordJobj.getIntValue("is_reach"));
                        // "steps" is read as text and bound to StepRecord by matching property
                        // names.
                        dayRecord.setSteps(JSON.parseArray(dayRecordJobj.getString("steps"), StepRecord.class));
                        userData.setDayRecord(dayRecord);

                        userDatas.add(userData);
                    }
                    // The parsed object's entry order is not relied on. This sort alone sets the
                    // final order.
                    Collections.sort(userDatas, new Comparator<SportsCalendarResponse.UserData>() {

                        @Override
                        public int compare(UserData lhs, UserData rhs) {
                            // Dates compare as plain strings, so the order is chronological only
                            // for fixed-width keys such as yyyy-MM-dd. For example, "9" sorts
                            // after "10".
                            int compareResult = lhs.getDate().compareTo(rhs.getDate());
                            // true gives ascending order and false gives descending. The ternaries
                            // only reduce the result to -1, 0 or 1.
                            if (ascending) {
                                return compareResult > 0 ? 1 : compareResult < 0 ? -1 : 0;
                            } else {
                                return compareResult > 0 ? -1 : compareResult < 0 ? 1 : 0;
                            }

                        }
                    });
                }

                JSONObject matchInfoJobj = jObj.getJSONObject("info").getJSONObject("matchInfo");
                // No matchInfo means an early return with matchInfos empty. By this point
                // userDatas is already complete and sorted.
                if (matchInfoJobj == null) {
                    return this;
                }
                for (Map.Entry<String, Object> entry : matchInfoJobj.entrySet()) {
                    MatchInfo matchInfo = new MatchInfo();
                    matchInfo.setDate(entry.getKey());
                    // Each value must be a JSON array. Every element is taken as a string, so a
                    // number becomes its text form.
                    JSONArray nameJarray = JSON.parseArray(entry.getValue().toString());
                    List<String> names = new ArrayList<String>();
                    for (int i = 0; i < nameJarray.size(); i++) {
                        names.add(nameJarray.getString(i));
                    }
                    matchInfo.setNames(names);

                    matchInfos.add(matchInfo);
                }
            }

        } catch (Exception e) {
            // The exception is logged and rethrown, never swallowed, so callers must handle it.
            e.printStackTrace();
            throw e;
        }
        return this;
    }

    /**
     * @return the userDatas
     */
    public List<UserData> getUserDatas() {
        return userDatas;
    }

    /**
     * @param userDatas
     *            the userDatas to set
     */
    public void setUserDatas(List<UserData> userDatas) {
        this.userDatas = userDatas;
    }

    /**
     * @return the matchInfos
     */
    public List<MatchInfo> getMatchInfos() {
        return matchInfos;
    }

    /**
     * @param matchInfos
     *            the matchInfos to set
     */
    public void setMatchInfos(List<MatchInfo> matchInfos) {
        this.matchInfos = matchInfos;
    }

    /**
     * One calendar day: its date key and that day's record.
     */
    static public class UserData {
        private String date;
        private DayRecord dayRecord;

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
         * @return the dayRecord
         */
        public DayRecord getDayRecord() {
            return dayRecord;
        }

        /**
         * @param dayRecord
         *            the dayRecord to set
         */
        public void setDayRecord(DayRecord dayRecord) {
            this.dayRecord = dayRecord;
        }

    }

    /**
     * Per-day values read from userData. The ints are 0 when their keys are absent.
     */
    static public class DayRecord {
        private int hand;
        private int device;
        private int is_reach;
        private List<StepRecord> steps;

        /**
         * @return the hand
         */
        public int getHand() {
            return hand;
        }

        /**
         * @param hand
         *            the hand to set
         */
        public void setHand(int hand) {
            this.hand = hand;
        }

        /**
         * @return the device
         */
        public int getDevice() {
            return device;
        }

        /**
         * @param device
         *            the device to set
         */
        public void setDevice(int device) {
            this.device = device;
        }

        /**
         * @return the is_reach
         */
        public int getIs_reach() {
            return is_reach;
        }

        /**
         * @param is_reach
         *            the is_reach to set
         */
        public void setIs_reach(int is_reach) {
            this.is_reach = is_reach;
        }

        /**
         * @return the steps
         */
        public List<StepRecord> getSteps() {
            return steps;
        }

        /**
         * @param steps
         *            the steps to set
         */
        public void setSteps(List<StepRecord> steps) {
            this.steps = steps;
        }

    }

    /**
     * One entry of a day's "steps" array, bound by property name. Fields absent from the JSON keep
     * Java defaults: null, 0 or 0.0.
     */
    static public class StepRecord {
        private String id;
        private String uid;
        private String date;
        private String sports_type;
        private int is_verified;
        private int pace;
        private long record_time;
        private long start_time;
        private long length;
        private double calorie;
        private String note;
        private int device;
        /**
         * Kept as the single string received, not split into a list.
         */
        private String belong_mids;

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
         * @return the sports_type
         */
        public String getSports_type() {
            return sports_type;
        }

        /**
         * @param sports_type
         *            the sports_type to set
         */
        public void setSports_type(String sports_type) {
            this.sports_type = sports_type;
        }

        /**
         * @return the is_verified
         */
        public int getIs_verified() {
            return is_verified;
        }

        /**
         * @param is_verified
         *            the is_verified to set
         */
        public void setIs_verified(int is_verified) {
            this.is_verified = is_verified;
        }

        /**
         * @return the pace
         */
        public int getPace() {
            return pace;
        }

        /**
         * @param pace
         *            the pace to set
         */
        public void setPace(int pace) {
            this.pace = pace;
        }

        /**
         * @return the record_time
         */
        public long getRecord_time() {
            return record_time;
        }

        /**
         * @param record_time
         *            the record_time to set
         */
        public void setRecord_time(long record_time) {
            this.record_time = record_time;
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
         * @return the length
         */
        public long getLength() {
            return length;
        }

        /**
         * @param length
         *            the length to set
         */
        public void setLength(long length) {
            this.length = length;
        }

        /**
         * @return the calorie
         */
        public double getCalorie() {
            return calorie;
        }

        /**
         * @param calorie
         *            the calorie to set
         */
        public void setCalorie(double calorie) {
            this.calorie = calorie;
        }

        /**
         * @return the note
         */
        public String getNote() {
            return note;
        }

        /**
         * @param note
         *            the note to set
         */
        public void setNote(String note) {
            this.note = note;
        }

        /**
         * @return the device
         */
        public int getDevice() {
            return device;
        }

        /**
         * @param device
         *            the device to set
         */
        public void setDevice(int device) {
            this.device = device;
        }

        /**
         * @return the belong_mids
         */
        public String getBelong_mids() {
            return belong_mids;
        }

        /**
         * @param belong_mids
         *            the belong_mids to set
         */
        public void setBelong_mids(String belong_mids) {
            this.belong_mids = belong_mids;
        }

    }
    /**
     * One date key of matchInfo and the names listed under it, in array order.
     */
    static public class MatchInfo {
        private String date;
        private List<String> names;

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
         * @return the names
         */
        public List<String> getNames() {
            return names;
        }

        /**
         * @param names
         *            the names to set
         */
        public void setNames(List<String> names) {
            this.names = names;
        }

    }

}
