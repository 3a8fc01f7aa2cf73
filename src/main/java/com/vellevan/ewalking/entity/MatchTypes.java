/*
 * A plain bean with getters and setters only, filled from the ranking-type JSON. Implementing
 * Serializable lets it be put into an Intent or Bundle as an extra.
 */
package com.vellevan.ewalking.entity;

import java.io.Serializable;

/**
 * A ranking type from the match_types.json asset. key is sent to the server, value is shown, and
 * type tells what a row is: 1 organisation, 2 group, 3 user.
 */
public class MatchTypes implements Serializable {
    /**
     * Fixed, so that serialized forms stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String key;
    /**
     * The label shown in the ranking-type list.
     */
    private String value;
    private int type;

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key
     *            the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

}
