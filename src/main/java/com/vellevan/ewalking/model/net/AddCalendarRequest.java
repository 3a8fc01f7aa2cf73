/*
 * Carries one hand-entered activity as a flat set of properties. The setters store values without
 * checks, and the getters expose them to whatever writes the request out. The moment of the
 * activity is split in two: the day as text in date, and the offset within that day in start_time.
 * Both must be set for the entry to land at the right time.
 */
package com.vellevan.ewalking.model.net;

/**
 * A hand-entered sport record. start_time is seconds since midnight of date, length is seconds;
 * device_type 2 marks a hand entry.
 */
public class AddCalendarRequest extends BaseRequest {
    private String user_id;
    /**
     * sports_type and sports_type_name are set independently, so nothing here keeps the name
     * matching the code.
     */
    private String sports_type;
    private String sports_type_name;
    private String date;
    /**
     * Seconds since midnight fit easily in an int, since the largest value is 86399. For example,
     * 07:30 is 7*3600 + 30*60 = 27000.
     */
    private int start_time;
    /**
     * The duration in seconds, as a long. A 45-minute walk is 45*60 = 2700.
     */
    private long length;
    /**
     * No constant is defined for the hand-entry value. A new object starts at 0, so 2 must be set
     * explicitly.
     */
    private int device_type;
    /**
     * Stays null when no note is given, because nothing here replaces it with empty text.
     */
    private String note;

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
     * @return the sports_type_name
     */
    public String getSports_type_name() {
        return sports_type_name;
    }

    /**
     * @param sports_type_name
     *            the sports_type_name to set
     */
    public void setSports_type_name(String sports_type_name) {
        this.sports_type_name = sports_type_name;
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
     * @return the start_time
     */
    public int getStart_time() {
        return start_time;
    }

    /**
     * @param start_time
     *            the start_time to set
     */
    public void setStart_time(int start_time) {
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
     * @return the device_type
     */
    public int getDevice_type() {
        return device_type;
    }

    /**
     * @param device_type
     *            the device_type to set
     */
    public void setDevice_type(int device_type) {
        this.device_type = device_type;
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
}
