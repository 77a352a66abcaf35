package com.umeng.onlineconfig;

import android.content.Context;

/**
 * Stand-in for umeng's online configuration service (a server that can't be had): an update
 * fetches nothing, as with no network.
 */
public class OnlineConfigAgent {

    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    public void updateOnlineConfig(Context context) {
    }
}
