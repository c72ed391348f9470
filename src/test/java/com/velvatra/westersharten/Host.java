package com.velvatra.westersharten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.samsung.chord.api.service.ChordApiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part, as Android does it: binds the ChordApiService stand-in, gives the storage its
 * free space, and starts MainActivity.
 */
public class Host {

	public static ActivityController<MainActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		ChordApiService service = Robolectric.setupService(ChordApiService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ChordApiService.class), service.onBind(null));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 400000, 400000);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
