package com.tendcloud.tenddata;

import android.util.Log;

/** Stand-in for TalkingData missions: they go to the log in place of its server. */
public class TDGAMission {

    public static void onBegin(String missionId) {
        Log.i("TalkingData", "mission onBegin " + missionId);
    }

    public static void onCompleted(String missionId) {
        Log.i("TalkingData", "mission onCompleted " + missionId);
    }
}
