package com.android.client;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK, which is not available here. It shows no ad: it only logs each
 * lifecycle call and each show request, and records them in {@link #calls} in order.
 */
public class ClientSdk {

    private static final String TAG = "ClientSdk";

    public static final List<String> calls = new ArrayList<>();

    private static void record(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }

    public static void onCreate(Context context) {
        record("onCreate " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause() {
        record("onPause");
    }

    public static void onStart() {
        record("onStart");
    }

    public static void onStop() {
        record("onStop");
    }

    public static void onDestroy() {
        record("onDestroy");
    }

    public static void show(String tag) {
        record("show " + tag);
    }
}
