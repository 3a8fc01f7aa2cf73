/*
 * Extends the refresh parameters with one flag, so a login sends every property a refresh does
 * plus force_unbind.
 */
package com.vellevan.ewalking.model.net;

/**
 * Login parameters. username and password travel AES-encrypted; force_unbind 1 takes the
 * account over from another device.
 */
public class LoginRequest extends RefreshUserDataRequest {
    /**
     * Starts at 0, so a takeover is asked for only when it is set to 1 explicitly.
     */
    private int force_unbind;

    /**
     * @return the force_unbind
     */
    public int getForce_unbind() {
        return force_unbind;
    }

    /**
     * @param force_unbind
     *            the force_unbind to set
     */
    public void setForce_unbind(int force_unbind) {
        this.force_unbind = force_unbind;
    }
}
