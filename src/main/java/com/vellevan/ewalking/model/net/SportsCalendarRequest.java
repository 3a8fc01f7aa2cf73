/*
 * Asks for the sport records of one user over a range of days. The two day strings are sent
 * exactly as set; nothing here parses them or checks their order.
 */
package com.vellevan.ewalking.model.net;

/**
 * Days are yyyy-MM-dd, both ends included.
 */
public class SportsCalendarRequest extends BaseRequest {
    private String user_id;
    /**
     * Because both ends are included, setting day_from and day_to to the same day asks for exactly
     * one day.
     */
    private String day_from;
    private String day_to;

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
     * @return the day_from
     */
    public String getDay_from() {
        return day_from;
    }

    /**
     * @param day_from
     *            the day_from to set
     */
    public void setDay_from(String day_from) {
        this.day_from = day_from;
    }

    /**
     * @return the day_to
     */
    public String getDay_to() {
        return day_to;
    }

    /**
     * @param day_to
     *            the day_to to set
     */
    public void setDay_to(String day_to) {
        this.day_to = day_to;
    }
}
