/*
 * Holds the profile values that ModifyProfileRequest.initWithJsonData turns into one JSON text.
 * fastjson reads the getters, so each getter name, such as getStep_size, becomes a JSON key like
 * step_size, and renaming a getter renames the key the server receives. The class does no checking
 * or conversion: every value goes out exactly as it was set.
 */
package com.vellevan.ewalking.model.net;

/**
 * The profile fields sent by modifyProfile. birthday is yyyy-MM-dd, location a province code,
 * height and step_size in cm, weight in kg.
 */
public class ModifyUserData {
    /**
     * Kept as text and never parsed here, so a wrong format reaches the server unchanged; the
     * caller must build the yyyy-MM-dd form.
     */
    private String birthday;
    private String name;
    private String nickname;
    /**
     * The int fields default to 0, and fastjson writes primitives whether or not they were set. A
     * height that was never set therefore goes out as 0, not as a missing key, so fill every
     * number the server should keep.
     */
    private int height;
    private int weight;
    private String slogan;
    private int sex;
    /**
     * A plain string code, passed through as given; nothing here checks it against a list of
     * provinces.
     */
    private String location;
    private int isrname;
    private int step_size;

    /**
     * @return the birthday
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * @param birthday
     *            the birthday to set
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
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
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @param height
     *            the height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @return the weight
     */
    public int getWeight() {
        return weight;
    }

    /**
     * @param weight
     *            the weight to set
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * @return the slogan
     */
    public String getSlogan() {
        return slogan;
    }

    /**
     * @param slogan
     *            the slogan to set
     */
    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    /**
     * @return the sex
     */
    public int getSex() {
        return sex;
    }

    /**
     * @param sex
     *            the sex to set
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation(String location) {
        this.location = location;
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
     * @return the step_size
     */
    public int getStep_size() {
        return step_size;
    }

    /**
     * @param step_size
     *            the step_size to set
     */
    public void setStep_size(int step_size) {
        this.step_size = step_size;
    }
}
