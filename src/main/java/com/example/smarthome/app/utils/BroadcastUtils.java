/*
 * Routes intents through the LocalBroadcastManager of the application context, so they never leave
 * the process. All three calls need MyApplication.onCreate to have run, since getInstance is null
 * before then.
 */
package com.example.smarthome.app.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.example.smarthome.MyApplication;

/**
 * In-process broadcasts of the ConstantUtils actions. Safe to call from the socket threads.
 */
public class BroadcastUtils {

	/**
	 * Returns at once; matching receivers run later on the main thread.
	 */
	public static void sendBroadcast(Intent intent) {
		LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
	}

	public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(receiver, filter);
	}

	public static void unregisterReceiver(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(receiver);
	}
}
