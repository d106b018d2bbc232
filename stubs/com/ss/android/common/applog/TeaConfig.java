package com.ss.android.common.applog;

/** Stand-in for the TouTiao analytics SDK's settings. */
public class TeaConfig {
    String appName;
    String channel;
    int aid;
}
