package com.vellevan.ewalking.util;

import android.content.Context;

/**
 * 上传手环步数管理
 */
public class UploadStepManager {

    public static void uploadDeviceStepAutomatic(Context context) {
    }

}
