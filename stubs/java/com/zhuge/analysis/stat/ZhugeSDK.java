// Stand-in for the Zhuge analytics SDK (not available from any registry here): logs what it gets.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ZhugeSDK {
    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void openDebug() {
        Log.d(TAG, "openDebug");
    }

    public void init(Context context) {
        Log.d(TAG, "init");
    }

    public void flush(Context context) {
        Log.d(TAG, "flush");
    }

    public void identify(Context context, String userId, JSONObject info) {
        Log.d(TAG, "identify " + userId + " " + info);
    }

    public void track(Context context, String event) {
        Log.d(TAG, "track " + event);
    }
}
