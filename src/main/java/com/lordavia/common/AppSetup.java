package com.lordavia.common;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valrinor.musicdj.MyApp;

/**
 * In-app broadcasts between screens, sent and received through a LocalBroadcastManager over the
 * application context.
 */
public class AppSetup {
    /** A saved file (audio or video) was added or changed. */
    public static final String ACTION_MEDIA_UPDATED = "com.lordavia.common.action.MEDIA_UPDATED";
    /** A saved file was deleted. */
    public static final String ACTION_MEDIA_DELETED = "com.lordavia.common.action.MEDIA_DELETED";
    /** Ads were removed; screens hide their ad views. */
    public static final String ACTION_REMOVE_AD = "com.lordavia.common.action.REMOVE_AD";
    /** The locked content was unlocked (the user rated the app). */
    public static final String ACTION_UNLOCK = "com.lordavia.common.action.UNLOCK";

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(MyApp.getAppContext());
    }

    /**
     * Registers the receiver for both media actions.
     */
    public static void registerReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_MEDIA_UPDATED);
        filter.addAction(ACTION_MEDIA_DELETED);
        manager().registerReceiver(receiver, filter);
    }

    public static void registerRemoveAdReceiver(BroadcastReceiver receiver) {
        manager().registerReceiver(receiver, new IntentFilter(ACTION_REMOVE_AD));
    }

    public static void registerUnlockReceiver(BroadcastReceiver receiver) {
        manager().registerReceiver(receiver, new IntentFilter(ACTION_UNLOCK));
    }

    /**
     * Removes every registration of the receiver, whichever actions it was registered for.
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public static void notifyMediaUpdated() {
        manager().sendBroadcast(new Intent(ACTION_MEDIA_UPDATED));
    }

    /**
     * Called once the user goes to rate the app: unlocks the locked content.
     */
    public static void onRateApp() {
        manager().sendBroadcast(new Intent(ACTION_UNLOCK));
    }
}
