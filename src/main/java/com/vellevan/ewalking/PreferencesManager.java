/*
 * Stores app-wide settings in one shared key-value store reached through a single lazily created
 * instance. Each public getter and setter pairs one fixed key with one value type and forwards to
 * the matching typed save or get method of BasePerferencesManager. The caller's argument to a
 * getter is passed through as the fallback value. Callers must go through getInstance, because the
 * constructor is private.
 */
package com.vellevan.ewalking;

import android.content.Context;

import totem.util.BasePerferencesManager;

/**
 *  Preferences管理器
 * 
 */
public class PreferencesManager extends BasePerferencesManager {
    
    /**
     * Created on the first getInstance call and never replaced afterwards, so whichever Context
     * arrives first decides the store for the life of the process.
     */
    private static PreferencesManager instance = null;
    
    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so a static field never holds on
            // to an Activity that was passed in.
            instance = new PreferencesManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Unlike UserSettings, no store name is passed to super, so every caller shares one store
     * whatever user is logged in.
     */
    private PreferencesManager(Context context) {
        super(context);
    }
    
    ///////////////// HERE DEFINE ALL KEY ////////////////////////////////////////////////////////////////
    private static final String FIRST_USE_APP = "FIRST_USE_APP";
    /**
     * These string values are what actually sit in storage; changing one leaves data saved under
     * the old string unreachable.
     */
    private static final String UID = "UID";
    private static final String LOGIN_PREVIOUS_USERNAME = "LOGIN_PREVIOUS_USERNAME";
    private static final String LOGIN_PREVIOUS_PASSWORD = "LOGIN_PREVIOUS_PASSWORD";
    private static final String VCODE = "VCODE";
    private static final String STEP_DATE = "STEP_DATE";
    private static final String STEP_TIME_LENGTH = "STEP_TIME_LENGTH";
    private static final String RECORD_UPLOAD_TIMES = "RECORD_UPLOAD_TIMES";
    private static final String ADJUST_TIME_FOR_UPDATE_DELAY = "ADJUST_TIME_FOR_UPDATE_DELAY";
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String SYSTEM_BRIGHT = "SYSTEM_BRIGHT";
    private static final String SYSTEM_BRIGHT_MODE = "SYSTEM_BRIGHT_MODE";
    private static final String FIRST_OPEN = "FIRST_OPEN";


    public void setFirstUseApp (boolean defValue) {
        saveBoolean(FIRST_USE_APP, defValue);
    }
    
    public boolean getFirstUseApp(boolean defValue) {
        return getBoolean(FIRST_USE_APP, defValue);
    }
    
    public void setUid (String uid) {
        saveString(UID, uid);
    }
    
    public String getUid(String defValue) {
        return getString(UID, defValue);
    }
    
    public void setLoginPreviousUsername (String username) {
        saveString(LOGIN_PREVIOUS_USERNAME, username);
    }
    
    public String getLoginPreviousUsername(String defValue) {
        return getString(LOGIN_PREVIOUS_USERNAME, defValue);
    }
    
    public void setLoginPreviousPassword (String password) {
        saveString(LOGIN_PREVIOUS_PASSWORD, password);
    }
    
    public String getLoginPreviousPassword(String defValue) {
        return getString(LOGIN_PREVIOUS_PASSWORD, defValue);
    }
    
    
    public void setVCode(String vcode) {
        saveString(VCODE, vcode);
    }
    
    public String getVCode(String defValue) {
        return getString(VCODE, defValue);
    }
    
    public void setStepDate(String stepDate) {
        saveString(STEP_DATE, stepDate);
    }
    
    public String getStepDate(String defValue) {
        return getString(STEP_DATE, defValue);
    }
    
    /**
     * Each key is written and read through only one typed pair, for example STEP_TIME_LENGTH only
     * as long; keep any new caller on the same type.
     */
    public void setStepTimeLength (long stepTime) {
        saveLong(STEP_TIME_LENGTH, stepTime);
    }
    
    public long getStepTimeLength (long defValue) {
        return getLong(STEP_TIME_LENGTH, defValue);
    }
    
    public void setRecordUploadTimes (int times) {
        saveInt(RECORD_UPLOAD_TIMES, times);
    }
    
    public int getRecordUploadTimes(int defValue) {
        return getInt(RECORD_UPLOAD_TIMES, defValue);
    }
    
    /**
     * Writes the same ADJUST_TIME_FOR_UPDATE_DELAY key that getAdjustTimeForUpdateDelay reads, so
     * the two stay paired despite their differing names.
     */
    public void setAdjustTimeForUpdateDela (int times) {
        saveInt(ADJUST_TIME_FOR_UPDATE_DELAY, times);
    }
    
    public int getAdjustTimeForUpdateDelay(int defValue) {
        return getInt(ADJUST_TIME_FOR_UPDATE_DELAY, defValue);
    }
    
    public void setDeviceID (int ID) {
        saveInt(DEVICE_ID, ID);
    }
    
    public int getDeviceID(int defValue) {
        return getInt(DEVICE_ID, defValue);
    }
    
    /**
     * Stored as a float; read it back only through getSystemBright.
     */
    public void setSystemBright (float bright) {
        saveFloat(SYSTEM_BRIGHT, bright);
    }
    
    /**
     * The argument is not a stored value; it is only the fallback handed to getFloat.
     */
    public float getSystemBright (float bright) {
        return getFloat(SYSTEM_BRIGHT, bright);
    }
    
    public void setSystemBrightMode(int mod) {
        saveInt(SYSTEM_BRIGHT_MODE, mod);
    }
    
    /**
     * As with the other getters, mod is only the fallback for SYSTEM_BRIGHT_MODE.
     */
    public int getSystemBrightMode(int mod) {
        return getInt(SYSTEM_BRIGHT_MODE, mod);
    }
    
    public void setFirstOpen (boolean firstOpen) {
        saveBoolean(FIRST_OPEN, firstOpen);
    }
    
    public boolean getFirstOpen(boolean firstOpen) {
        return getBoolean(FIRST_OPEN, firstOpen);
    }
    
}
