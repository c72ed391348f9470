package com.velvatra.westersharten;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.samsung.chord.api.service.ChordApiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part, as Android does it: binds the ChordApiService stand-in, gives the storage its
 * free space, and starts MainActivity. The other helpers do what a user does: tap rows, check
 * boxes, pick menu items and dialog buttons.
 */
public class Host {

	private static final List<ChordApiService> NODES = new ArrayList<ChordApiService>();

	public static ActivityController<MainActivity> start() throws Exception {
		return start(null);
	}

	/** Starts MainActivity with the given intent, as a tapped notification does. */
	public static ActivityController<MainActivity> start(Intent intent) throws Exception {
		// Each test is a new process: operations and nodes of an earlier test end first, and the
		// app's static service references start empty.
		waitFor(() -> ThreadLister.listAllThreads().stream().noneMatch(t -> t.getName().startsWith("Thread-")));
		for (ChordApiService node : NODES) {
			node.stop();
		}
		NODES.clear();
		idle();
		for (Class<?> c : new Class<?>[] { MainActivity.class, ExternalMemoryListFragment.class }) {
			Field f = c.getDeclaredField("mChordService");
			f.setAccessible(true);
			f.set(null, null);
		}
		Application app = RuntimeEnvironment.getApplication();
		ChordApiService service = Robolectric.setupService(ChordApiService.class);
		NODES.add(service);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ChordApiService.class), service.onBind(null));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 400000, 400000);
		ShadowStatFs.registerStats("/mnt/sdcard", 1000000, 400000, 400000);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller;
	}

	/** A running operation that ignores interrupts for the given time, as a stuck worker does. */
	public static Thread stuckOperation(final long millis) {
		Thread operation = new Thread() {
			public void run() {
				long end = System.currentTimeMillis() + millis;
				while (System.currentTimeMillis() < end) {
					try {
						sleep(20);
					} catch (InterruptedException e) {
						// ignored
					}
				}
			}
		};
		operation.start();
		return operation;
	}

	/** Clicks the dialog's button and tells how many milliseconds the click held the UI thread. */
	public static long timedButton(int which) {
		long before = System.currentTimeMillis();
		button(which);
		return System.currentTimeMillis() - before;
	}

	/** Another device nearby: a started node with the test's listener. */
	public static ChordApiService node(ChordApiService.IChordServiceListener listener) throws Exception {
		ChordApiService node = Robolectric.setupService(ChordApiService.class);
		NODES.add(node);
		node.initialize(listener);
		node.start(0);
		idle();
		return node;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while worker threads go on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("condition not met");
	}

	public static Fragment tab(MainActivity activity, int index) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
	}

	public static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	public static int row(Fragment fragment, String name) {
		ListView list = list(fragment);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Produit) list.getAdapter().getItem(i)).nom.equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	public static void tap(Fragment fragment, String name) {
		ListView list = list(fragment);
		int position = row(fragment, name);
		list.performItemClick(null, position, position);
		idle();
	}

	/** The row as the list draws it. */
	public static View rowView(Fragment fragment, String name) {
		ListView list = list(fragment);
		return list.getAdapter().getView(row(fragment, name), null, list);
	}

	public static void check(Fragment fragment, String name) {
		rowView(fragment, name).findViewById(R.id.checkbox).performClick();
		idle();
	}

	/** Picks an item of the options menu, as the action bar does. */
	public static void menu(MainActivity activity, int id) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
		idle();
	}

	/** Picks an item of the selection bar that the fragment started. */
	public static void action(Fragment fragment, int id) throws Exception {
		Object mode = field(field(fragment, "mMode"), "mActionMode");
		((android.view.ActionMode) mode).getMenu().performIdentifierAction(id, 0);
		idle();
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void button(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	public static void item(int index) {
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}

	static Object field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
