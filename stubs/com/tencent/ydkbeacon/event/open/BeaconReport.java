/*
 * Stand-in for the beacon reporting library and its collector, which are not served. It accepts an
 * event that has a code and an app key (its own, or the default one it was started with) and hands
 * it on as one line of Android's log under the tag "BeaconReport"; it refuses the rest.
 */
package com.tencent.ydkbeacon.event.open;

import android.content.Context;
import android.util.Log;

import java.util.TreeMap;

public class BeaconReport {
    public static final String TAG = "BeaconReport";
    private static final BeaconReport instance = new BeaconReport();
    private volatile String defaultAppKey;

    public static BeaconReport getInstance() {
        return instance;
    }

    public void start(Context context, String appKey) {
        defaultAppKey = appKey;
    }

    /**
     * True when the event was accepted.
     */
    public boolean report(BeaconEvent event) {
        String appKey = isEmpty(event.appKey) ? defaultAppKey : event.appKey;
        if (isEmpty(event.code) || isEmpty(appKey)) {
            Log.w(TAG, "refused event " + event.code + ": it needs a code and an app key");
            return false;
        }
        Log.i(TAG, "appKey=" + appKey + " code=" + event.code + " succeed=" + event.isSucceed
                + " type=" + event.type + " params=" + (event.params == null ? "{}" : new TreeMap<>(event.params)));
        return true;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
