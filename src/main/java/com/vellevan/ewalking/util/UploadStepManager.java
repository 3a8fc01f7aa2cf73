/*
 * Starts an automatic upload of wristband steps through the currently held SportActivity, passing
 * its device type id and the Auto upload type.
 */
package com.vellevan.ewalking.util;

import android.content.Context;

import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.activity.SportActivity;

/**
 * 上传手环步数管理
 */
public class UploadStepManager {

    public static void uploadDeviceStepAutomatic(Context context) {
        // Does nothing when no SportActivity instance is held.
        if (SportActivity.instance != null) {
            SportActivity.instance.uploadDeviceStepAutomatic(context, SportActivity.deviceType.getId(),
                    Constants.LogicControl.EnumUploadDeviceStepType.Auto.value);
        }
    }

}
