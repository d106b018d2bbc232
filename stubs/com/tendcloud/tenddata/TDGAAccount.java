package com.tendcloud.tenddata;

import android.util.Log;

/** Stand-in for the TalkingData account: the account goes to the log in place of its server. */
public class TDGAAccount {

    public static void setAccount(String accountId) {
        Log.i("TalkingData", "setAccount " + accountId);
    }
}
