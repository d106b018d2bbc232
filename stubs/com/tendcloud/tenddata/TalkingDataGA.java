package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

/** Stand-in for the TalkingData game analytics SDK: calls go to the log in place of its server. */
public class TalkingDataGA {

    public static void init(Context context, String appId, String channel) {
        Log.i("TalkingData", "init appId=" + appId + " channel=" + channel);
    }

    /** An id made on first use and kept in the app's preferences. */
    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("TalkingData", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    public static void onEvent(String eventName, Map<String, String> eventData) {
        Log.i("TalkingData", "onEvent " + eventName + " " + eventData);
    }
}
