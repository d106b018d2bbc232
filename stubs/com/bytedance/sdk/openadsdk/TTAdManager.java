package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the reward ad SDK's entry point; it serves local ads and asks for no permission. */
public class TTAdManager {

    public TTAdManager(Context context, String appId, String appName) {
        Log.i("TTAdSdk", "started for " + appName + " (" + appId + ")");
    }

    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
