/*
 * Stand-in for the Crashlytics crash-report SDK, which no registry serves. No crash-report service
 * exists here: start does nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
