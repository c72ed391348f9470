/*
 * Drives the selection mode of the first local tab through Host: check rows, pick an action,
 * answer the dialogs it opens, then wait on the toast or notification the background operation
 * posts. Each test works on real files in a temporary folder, or in external storage, and
 * afterwards checks sizes and existence on disk. Share state is read back through MainActivity's
 * share file. Notification intents carry the target folder in "pathdirectorycopy" and, for a
 * running operation, a "threadid". Those intents are fed to onNewIntent or used to start a new
 * activity.
 */
package com.velvatra.westersharten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Jobs of the selection mode and of the operations it starts on their threads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceContextImpl.class)
public class SelectionTest {
	/**
	 * Item ids passed to Host.action for the selection mode and to Host.menu for the options menu.
	 */
	private static final int SHARE = 1, CANCEL_SHARE = 2, COPY = 3, CUT = 5, BIN = 6, SELECTALL = 7,
			RENAME = 8, PROPERTIES = 9, PASTE = 100, MOVE = 102, EXIT = 110;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Makes the parent folders first, so nested names such as "src/folder" work, then writes size
	 * zero bytes. Only the file length matters to the tests.
	 */
	private File file(File folder, String name, int size) throws Exception {
		File f = new File(folder, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	private static TextView shownDetail(InternalMemoryListFragment fragment, String name) {
		ListView list = Host.list(fragment);
		// ListView only holds views for the visible rows, so the adapter position is turned into a
		// child index by subtracting the first visible position.
		View row = list.getChildAt(Host.row(fragment, name) - list.getFirstVisiblePosition());
		return (TextView) row.findViewById(R.id.txtDetail);
	}

	/**
	 * Finds a posted notification by its title, or returns null so that callers can poll until it
	 * appears.
	 */
	private static Notification notification(Context context, String title) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			if (title.equals(String.valueOf(shadowOf(n).getContentTitle()))) {
				return n;
			}
		}
		return null;
	}

	private static void waitToast(String text) throws Exception {
		// Polls because the operations report from their own threads; it compares the whole text
		// of the latest toast only.
		Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareAndCancelShareTurnRowsGreenAndBack() throws Exception {
		File a = file(temp.getRoot(), "a.txt", 30);
		MainActivity activity = LocalTabsTest.startIn(temp.getRoot());
		InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		Host.check(fragment, "a.txt");
		Host.action(fragment, SHARE);
		// Runs main-looper work delayed up to 300 ms, so the row colour is read after the refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Color.GREEN, shownDetail(fragment, "a.txt").getCurrentTextColor());
		// The share file the fragment writes is the one MainActivity serves from.
		assertEquals(List.of(a.getPath()), activity.readFilePathToShareGetPath());

		Host.check(fragment, "a.txt");
		Host.action(fragment, CANCEL_SHARE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Color.GRAY, shownDetail(fragment, "a.txt").getCurrentTextColor());
		// Cancelling removes the only entry, so the share file must be empty again.
		assertTrue(activity.readFilePathToShare().isEmpty());
	}

	@Test
	public void copyPasteNotifiesAndTheNotificationOpensItsFolder() throws Exception {
		file(temp.getRoot(), "a.txt", 30);
		File sub = temp.newFolder("sub");
		MainActivity activity = LocalTabsTest.startIn(temp.getRoot());
		InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		Host.check(fragment, "a.txt");
		Host.action(fragment, COPY);
		// Opening "sub" makes it the paste target, so the copy goes to sub/a.txt.
		Host.tap(fragment, "sub");
		Host.menu(activity, PASTE);
		waitToast("Copying successfull");
		assertEquals(30, new File(sub, "a.txt").length());
		Host.row(fragment, "a.txt");
		Host.waitFor(() -> notification(activity, "Copy Completed") != null);
		Intent intent = shadowOf(notification(activity, "Copy Completed").contentIntent).getSavedIntent();
		// The notification names the target folder without its leading slash and with a trailing
		// one.
		assertEquals(sub.getPath().substring(1) + "/", intent.getStringExtra("pathdirectorycopy"));

		ActionBar bar = activity.getSupportActionBar();
		activity.onNewIntent(new Intent(intent));
		// While the tab already shows "sub", the intent adds no tab. Once back in the root, the
		// same intent opens a second tab named after the folder.
		assertEquals(1, bar.getTabCount());
		activity.onBackPressed();
		activity.onNewIntent(new Intent(intent));
		Host.idle();
		assertEquals(2, bar.getTabCount());
		assertEquals("sub", bar.getTabAt(1).getText());

		// Pasting into the folder the file came from makes a " - Copy".
		bar.selectTab(bar.getTabAt(0));
		Host.idle();
		fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		Host.check(fragment, "a.txt");
		Host.action(fragment, COPY);
		Host.menu(activity, PASTE);
		waitToast("Copying successfull");
		assertEquals(30, new File(temp.getRoot(), "a - Copy.txt").length());

		// Started from the notification: its tab is shown once, not again on a later resume.
		ActivityController<MainActivity> opened = Host.start(new Intent(intent));
		bar = opened.get().getSupportActionBar();
		// A start from the notification selects its tab, index 1. The later pause and resume must
		// not select it again.
		assertEquals(1, bar.getSelectedNavigationIndex());
		bar.selectTab(bar.getTabAt(0));
		opened.pause().resume();
		Host.idle();
		assertEquals(0, bar.getSelectedNavigationIndex());
	}

	@Test
	public void pasteOverExistingFilesAsksToReplaceOrSkip() throws Exception {
		file(temp.getRoot(), "a.txt", 30);
		file(temp.getRoot(), "b.txt", 40);
		File sub = temp.newFolder("sub");
		file(sub, "a.txt", 1);
		file(sub, "b.txt", 2);
		MainActivity activity = LocalTabsTest.startIn(temp.getRoot());
		InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		Host.check(fragment, "a.txt");
		Host.action(fragment, COPY);
		Host.tap(fragment, "sub");
		Host.menu(activity, PASTE);
		// With one clashing file the dialog asks only whether to replace, and the positive button
		// overwrites: sub/a.txt becomes 30 bytes.
		assertEquals("a.txt File already exists.\nDo you want to replace it?", shadowOf(Host.dialog()).getMessage());
		Host.button(DialogInterface.BUTTON_POSITIVE);
		waitToast("Copying successfull");
		assertEquals(30, new File(sub, "a.txt").length());

		activity.onBackPressed();
		Host.check(fragment, "a.txt");
		Host.check(fragment, "b.txt");
		Host.action(fragment, COPY);
		Host.tap(fragment, "sub");
		// The first paste left a 30-byte sub/a.txt, so a 1-byte file is made again to tell whether
		// it was kept or replaced.
		file(sub, "a.txt", 1);
		Host.menu(activity, PASTE);
		assertEquals("a.txt File already exists.\nWhat would you like to do?", shadowOf(Host.dialog()).getMessage());
		// With several files the dialog is asked once per clash: neutral leaves a.txt at 1 byte,
		// positive replaces b.txt with the 40-byte source.
		Host.button(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("b.txt File already exists.\nWhat would you like to do?", shadowOf(Host.dialog()).getMessage());
		Host.button(DialogInterface.BUTTON_POSITIVE);
		waitToast("Copying successfull");
		assertEquals(1, new File(sub, "a.txt").length());
		assertEquals(40, new File(sub, "b.txt").length());
	}

	@Test
	public void cutThenMoveAsksWhenNamesClashAndMovesByCopy() throws Exception {
		File b = file(temp.getRoot(), "b.txt", 40);
		File sub = temp.newFolder("sub");
		file(sub, "b.txt", 2);
		MainActivity activity = LocalTabsTest.startIn(temp.getRoot());
		InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		Host.check(fragment, "b.txt");
		Host.action(fragment, CUT);
		Host.menu(activity, MOVE);
		// Moving into the folder the file came from is refused with a "Same File" dialog before
		// any work starts.
		assertEquals("Same File", shadowOf(Host.dialog()).getTitle());
		Host.tap(fragment, "sub");
		Host.menu(activity, MOVE);
		// The positive button replaces the 2-byte sub/b.txt; after the move the source is gone and
		// the target holds 40 bytes.
		Host.button(DialogInterface.BUTTON_POSITIVE);
		waitToast("Moving successfull");
		assertFalse(b.exists());
		assertEquals(40, new File(sub, "b.txt").length());
	}

	@Test
	public void moveInsideOneStorageRenamesAndRemovesTheSourceFolder() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		File folder = new File(storage, "src/folder");
		file(folder, "x.txt", 5);
		File target = new File(storage, "dst");
		target.mkdirs();
		File clash = file(storage, "src/clash", 7);
		file(target, "clash/inner.txt", 1);
		File sdcard = new File("/mnt/sdcard");
		// made is true only when this test created /mnt/sdcard, so the finally block removes only
		// a folder it made.
		boolean made = !sdcard.exists() && sdcard.mkdirs();
		try {
			MainActivity activity = LocalTabsTest.startIn(folder.getParentFile());
			InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
			// Both paths lie under the same external storage root, which is the case this test is
			// about.
			assertTrue(fragment.samePeripherical(folder.getPath(), target.getPath()));
			Host.check(fragment, "folder");
			Host.action(fragment, CUT);
			activity.onBackPressed();
			Host.tap(fragment, "dst");
			Host.menu(activity, MOVE);
			waitToast("Moving successfull");

			// A file that cannot be renamed onto the folder of its name stays where it was.
			activity.onBackPressed();
			Host.tap(fragment, "src");
			Host.check(fragment, "clash");
			Host.action(fragment, CUT);
			activity.onBackPressed();
			Host.tap(fragment, "dst");
			// The 7-byte file "clash" meets an existing folder dst/clash of the same name; the
			// move fails and the source keeps its 7 bytes.
			Host.menu(activity, MOVE);
			Host.button(DialogInterface.BUTTON_POSITIVE);
			waitToast("Moving failed");
		} finally {
			if (made) {
				sdcard.delete();
			}
		}
		// Checked after the finally block, once both moves have ended.
		assertFalse(folder.exists());
		assertEquals(5, new File(target, "folder/x.txt").length());
		assertEquals(7, clash.length());
	}

	@Test
	public void deleteAsksFirstThenDeletesAndNotifies() throws Exception {
		File a = file(temp.getRoot(), "a.txt", 30);
		File sub = temp.newFolder("sub");
		file(sub, "inner.txt", 3);
		MainActivity activity = LocalTabsTest.startIn(temp.getRoot());
		InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		Host.check(fragment, "a.txt");
		Host.action(fragment, BIN);
		// The negative answer cancels, so nothing is deleted.
		Host.button(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.exists());
		Host.check(fragment, "a.txt");
		Host.check(fragment, "sub");
		Host.action(fragment, BIN);
		// The selection holds a file and a non-empty folder; both go, and the list is left with no
		// rows.
		Host.button(DialogInterface.BUTTON_POSITIVE);
		waitToast("Deletion successfull");
		assertFalse(a.exists());
		assertFalse(sub.exists());
		assertEquals(0, Host.list(fragment).getAdapter().getCount());
		Host.waitFor(() -> notification(activity, "Delete Completed") != null);
	}

	@Test
	public void selectAllRenameAndProperties() throws Exception {
		file(temp.getRoot(), "a.txt", 30);
		file(temp.getRoot(), "b.txt", 40);
		File sub = temp.newFolder("sub");
		file(sub, "inner.txt", 1500);
		MainActivity activity = LocalTabsTest.startIn(temp.getRoot());
		InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		Host.check(fragment, "a.txt");
		// The first SELECTALL checks every row, and the second clears them all again.
		Host.action(fragment, SELECTALL);
		for (String name : new String[] { "a.txt", "b.txt", "sub" }) {
			assertTrue(((CheckBox) Host.rowView(fragment, name).findViewById(R.id.checkbox)).isChecked());
		}
		Host.action(fragment, SELECTALL);
		assertFalse(((CheckBox) Host.rowView(fragment, "a.txt").findViewById(R.id.checkbox)).isChecked());

		Host.check(fragment, "a.txt");
		Host.action(fragment, RENAME);
		((EditText) Host.dialog().findViewById(R.id.EditText1)).setText("b.txt");
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Name File Error", shadowOf(Host.dialog()).getTitle());
		Host.button(DialogInterface.BUTTON_POSITIVE);
		((EditText) Host.dialog().findViewById(R.id.EditText1)).setText("c.txt");
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Rename successfull", ShadowToast.getTextOfLatestToast());
		assertEquals(30, new File(temp.getRoot(), "c.txt").length());
		Host.row(fragment, "c.txt");

		Host.check(fragment, "sub");
		Host.action(fragment, PROPERTIES);
		// The folder's size is the sum of its contents: one 1500-byte file, and 1500/1024 is shown
		// as 1.46K. The dialog fills in later, so the test polls.
		Host.waitFor(() -> shadowOf(Host.dialog()).getMessage().toString().contains("*Size: 1.46K"));
	}

	@Test
	public void exitAsksBeforeAbortingRunningOperations() throws Exception {
		MainActivity activity = LocalTabsTest.startIn(temp.getRoot());
		// Stands for a running operation: it sleeps 60 s, and an interrupt ends it at once.
		Thread operation = new Thread() {
			public void run() {
				try {
					sleep(60000);
				} catch (InterruptedException e) {
					// aborted
				}
			}
		};
		operation.start();
		Host.menu(activity, EXIT);
		// Answering no to Exit neither finishes the activity nor touches the running thread.
		Host.button(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertTrue(operation.isAlive());

		// Tapping the notification of a running operation offers to abort it; one that ignores
		// the interrupt does not hold the UI thread.
		Thread stuck = Host.stuckOperation(5000);
		activity.onNewIntent(new Intent(activity, MainActivity.class)
				.putExtra("pathdirectorycopy", temp.getRoot().getPath().substring(1) + "/")
				.putExtra("threadid", Integer.parseInt(stuck.getName().substring("Thread-".length()))));
		assertEquals("Would you like to abort this operation?", shadowOf(Host.dialog()).getMessage());
		// The positive answer must return within 2 s even though the stuck thread ignores its
		// interrupt for 5 s.
		assertTrue(Host.timedButton(DialogInterface.BUTTON_POSITIVE) < 2000);

		// A move by copy that is aborted keeps its source.
		File big = new File(temp.getRoot(), "big.bin");
		try (RandomAccessFile data = new RandomAccessFile(big, "rw")) {
			// 200 << 20 is 209715200 bytes (200 MiB), set by length alone, so the move by copy is
			// still running when Exit is chosen.
			data.setLength(200 << 20);
		}
		temp.newFolder("sub");
		InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		Host.menu(activity, 108);
		Host.check(fragment, "big.bin");
		Host.action(fragment, CUT);
		Host.tap(fragment, "sub");
		Host.menu(activity, MOVE);

		Host.menu(activity, EXIT);
		// Confirming Exit interrupts the running operations within 2 s; the sleeping thread ends.
		assertTrue(Host.timedButton(DialogInterface.BUTTON_POSITIVE) < 2000);
		assertFalse(operation.isAlive());
		// The stuck operation still runs, so Exit asks again.
		assertFalse(activity.isFinishing());
		// Once the stuck thread has ended, a second confirmation finishes the activity, and the
		// aborted move has left big.bin at its full length.
		stuck.join();
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(200 << 20, big.length());
	}
}
