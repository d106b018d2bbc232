package com.evvano.sdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * Starts the reward ad SDK once and hands out its TTAdManager.
 */
public class TTAdManagerHolder {

    private static TTAdManager sTTAdManager;

    /**
     * Only the first call builds the manager; later calls keep it, whatever context they pass.
     */
    public static void init(Context context) {
        if (sTTAdManager == null) {
            sTTAdManager = new TTAdManager(context, SDK.CHUAN_SHAN_JIA_APP_ID, SDK.CHUAN_SHAN_JIA_APP_NAME);
        }
    }

    /**
     * Null until init has run.
     */
    public static TTAdManager get() {
        return sTTAdManager;
    }
}
