/*
 * Holds the signed-in user's profile as plain properties, with no checks and no derived values.
 * Each setter stores its argument exactly as given, and each getter returns it, so null strings
 * pass through unchanged. The numeric fields are int and start at 0, so a profile built from data
 * that lacks "height" or "goal" reports 0 rather than an unknown marker. Callers that need to tell
 * "unset" apart from a real zero cannot do so from this object alone.
 */
package com.vellevan.ewalking.model;

/**
 * The logged-in user's profile, as the server sends it under "info" (login, refreshUserData,
 * modifyProfile) and as it is kept in the "user_info" file.
 */
public class UserInfo {
    /**
     * Text rather than a number, so an id with leading zeros or letters is kept unchanged. Compare
     * ids with equals, not ==.
     */
    private String user_id;
    private String vcode;
    /**
     * Daily step target.
     */
    private int goal;
    /**
     * 1 male, 0 female.
     */
    private int sex;
    /**
     * 1 show the real name, 0 show the nick name.
     */
    private int isrname;
    private String nick_name;
    private String name;
    private String icon;
    /**
     * A plain int with no bounds. It reads 0 both when it was set to zero and when it was never
     * set.
     */
    private int score;
    private String slogan;
    /**
     * yyyy-MM-dd
     */
    private String birthday;
    /**
     * cm
     */
    private int height;
    /**
     * kg
     */
    private int weight;
    /**
     * Province code.
     */
    private String location;
    /**
     * The display text for the location code. The two fields are set separately, so nothing here
     * keeps them in step when one of them changes.
     */
    private String location_name;
    /**
     * group_id, group_name and group_leader are independent fields. Moving the user to another
     * group means setting all three, because no setter updates the others.
     */
    private String group_id;
    private String group_name;
    private String group_leader;
    private String company_name;
    /**
     * Held as text here, while MatchListResponse.Match holds match_type as an int. Convert one
     * side before comparing the two.
     */
    private String match_type;
    /**
     * Step length in cm.
     */
    private int step_size;

    /**
     * The accessor names carry the underscores of the JSON keys, and the JSON binding derives
     * property names from these accessors. Renaming them to camelCase would change the key that is
     * read and written.
     */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIsrname() {
        return isrname;
    }

    public void setIsrname(int isrname) {
        this.isrname = isrname;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_leader() {
        return group_leader;
    }

    public void setGroup_leader(String group_leader) {
        this.group_leader = group_leader;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getMatch_type() {
        return match_type;
    }

    public void setMatch_type(String match_type) {
        this.match_type = match_type;
    }

    public int getStep_size() {
        return step_size;
    }

    /**
     * No range check is made, so 0 or a negative value is stored as given.
     */
    public void setStep_size(int step_size) {
        this.step_size = step_size;
    }

}
