package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

/** Stand-in for the TouTiao analytics SDK: sessions go to the log in place of its server. */
public class TeaAgent {
    private static TeaConfig sConfig;

    public static void init(TeaConfig config) {
        sConfig = config;
    }

    public static void onResume(Context context) {
        report("session start");
    }

    public static void onPause(Context context) {
        report("session end");
    }

    private static void report(String what) {
        Log.i("TeaAgent", what + ": app=" + sConfig.appName + " channel=" + sConfig.channel + " aid=" + sConfig.aid);
    }
}
