/*
 * Drives MainActivity through the Host helpers and checks the local tabs against real folders in a
 * per-test TemporaryFolder. The saved tabs that a start restores are written into two preference
 * files. SIZE_TAB holds "numberoftabs". TITLE_SAVOR holds "fullpath<i>" and "type<i>", where each
 * path has its leading slash removed and a trailing slash added. The tests open files, create
 * files and folders, add and remove tabs, sort, and use the options menu, which is reached by its
 * item ids.
 */
package com.velvatra.westersharten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs of the local tabs: start, browse, open, add, remove, sort, and the options menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceContextImpl.class)
public class LocalTabsTest {
	/**
	 * Each test gets a new directory, removed after the test; the tests put their files and saved
	 * tab paths in it.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void startsWithRootTabAndRestoresSavedTabs() throws Exception {
		MainActivity activity = Host.start().get();
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(1, bar.getTabCount());
		assertEquals("/", bar.getTabAt(0).getText());
		assertEquals("/", bar.getTitle());
		// The root tab must list exactly as many rows as the real "/" has entries.
		String[] root = new File("/").list();
		assertEquals(root.length, Host.list(Host.tab(activity, 0)).getAdapter().getCount());
		// row() throws AssertionError when the name is missing, so this line asserts that "tmp" is
		// shown.
		Host.row(Host.tab(activity, 0), "tmp");
		String space = ((TextView) activity.findViewById(R.id.myDetailsMemory)).getText().toString();
		// The used and available figures come from the statistics that Host.start registers for
		// external storage.
		assertTrue(space, space.matches(".+ used, .+ available"));
		activity.finish();

		File saved = temp.newFolder("saved");
		new File(saved, "inside.txt").createNewFile();
		Context app = RuntimeEnvironment.getApplication();
		// Only the entry for index 1 is written, so the second tab is restored from the temporary
		// folder.
		app.getSharedPreferences(MainActivity.SIZE_TAB, 0).edit().putInt("numberoftabs", 2).commit();
		SharedPreferences titles = app.getSharedPreferences(MainActivity.TITLE_SAVOR, 0);
		// For example, "/tmp/junit1/saved" is stored as "tmp/junit1/saved/".
		titles.edit().putString("fullpath1", saved.getPath().substring(1) + "/").putString("type1", "internal").commit();
		activity = Host.start().get();
		bar = activity.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("saved", bar.getTabAt(1).getText());
		// Selecting the tab and idling lets the pager show it before the row lookup.
		bar.selectTab(bar.getTabAt(1));
		Host.idle();
		Host.row(Host.tab(activity, 1), "inside.txt");
	}

	/** Starts with one tab on the given folder, saved as the app saves it. */
	static MainActivity startIn(File folder) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A count of 1 means only the "fullpath0" and "type0" entries are read.
		app.getSharedPreferences(MainActivity.SIZE_TAB, 0).edit().putInt("numberoftabs", 1).commit();
		app.getSharedPreferences(MainActivity.TITLE_SAVOR, 0).edit()
				.putString("fullpath0", folder.getPath().substring(1) + "/").putString("type0", "internal").commit();
		return Host.start().get();
	}

	/**
	 * Collects names in adapter order, so order assertions check the order the list shows.
	 */
	static List<String> names(InternalMemoryListFragment fragment) {
		List<String> names = new ArrayList<String>();
		ListView list = Host.list(fragment);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Produit) list.getAdapter().getItem(i)).nom);
		}
		return names;
	}

	@Test
	public void browsesFoldersAndBackExitsAtRoot() throws Exception {
		File folder = temp.newFolder("browse");
		new File(folder, "child.txt").createNewFile();
		MainActivity activity = Host.start().get();
		ActionBar bar = activity.getSupportActionBar();
		InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		// These taps assume the temporary folder sits directly under /tmp. The title then holds
		// the full path, while the tab text holds only the last folder name.
		Host.tap(fragment, "tmp");
		Host.tap(fragment, temp.getRoot().getName());
		Host.tap(fragment, "browse");
		assertEquals("/" + folder.getPath().substring(1) + "/", bar.getTitle());
		assertEquals("browse", bar.getTabAt(0).getText());
		assertEquals(List.of("child.txt"), names(fragment));

		// Back moves up one folder in the same tab and reloads the list.
		activity.onBackPressed();
		Host.idle();
		assertEquals(temp.getRoot().getName(), bar.getTabAt(0).getText());
		Host.row(fragment, "browse");
		// Two more backs go from the temporary folder to /tmp and then to "/".
		activity.onBackPressed();
		activity.onBackPressed();
		Host.idle();
		assertEquals("/", bar.getTitle());
		assertEquals("/", bar.getTabAt(0).getText());
		Host.row(fragment, "tmp");

		// At "/" the first back only shows a toast; the second back finishes the activity.
		activity.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingFileViewsItWithTheTypeTheCodePicks() throws Exception {
		// Each pair is a file name and the MIME type expected on its view intent. "a.JPG" checks
		// that an upper-case extension still maps to an image type.
		String[][] cases = { { "a.JPG", "image/*" }, { "b.mp4", "video/*" }, { "c.mp3", "audio/*" },
				{ "d.apk", "application/vnd.android.package-archive" }, { "e.docx", "application/*" },
				{ "f.pdf", "application/pdf" } };
		for (String[] c : cases) {
			new File(temp.getRoot(), c[0]).createNewFile();
		}
		MainActivity activity = startIn(temp.getRoot());
		InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		for (String[] c : cases) {
			Host.tap(fragment, c[0]);
			// getNextStartedActivity takes the intent off the queue, so each loop pass checks the
			// intent of its own tap.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(c[1], intent.getType());
			assertEquals(new File(temp.getRoot(), c[0]).getPath(), intent.getData().getPath());
		}
		// Opening files leaves the tab on its folder, so the title keeps the folder path.
		assertEquals("/" + temp.getRoot().getPath().substring(1) + "/", activity.getSupportActionBar().getTitle());
	}

	/**
	 * Opens options item 104, then picks entry "item" of its list. Only when a name is given does
	 * it fill the text field and press OK; otherwise the picked entry acts at once.
	 */
	static void add(MainActivity activity, int item, String name) {
		Host.menu(activity, 104);
		Host.item(item);
		if (name != null) {
			((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.EditText1)).setText(name);
			Host.button(DialogInterface.BUTTON_POSITIVE);
		}
	}

	@Test
	public void addMenuCreatesFilesFoldersAndTabs() throws Exception {
		MainActivity activity = startIn(temp.getRoot());
		InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		add(activity, 0, "new.txt");
		assertEquals("Create file successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(temp.getRoot(), "new.txt").isFile());
		Host.row(fragment, "new.txt");
		// A second file with the same name fails, and so does an empty name.
		add(activity, 0, "new.txt");
		assertEquals("Create file Failed", ShadowToast.getTextOfLatestToast());
		add(activity, 0, "");
		assertEquals("Create file Failed", ShadowToast.getTextOfLatestToast());
		add(activity, 1, "made");
		assertEquals("Create folder successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(temp.getRoot(), "made").isDirectory());
		add(activity, 1, "made");
		assertEquals("Create folder failed, already existing.", ShadowToast.getTextOfLatestToast());

		ActionBar bar = activity.getSupportActionBar();
		// Entry 2 adds a tab on "/".
		add(activity, 2, null);
		assertEquals(2, bar.getTabCount());
		assertEquals("/", bar.getTabAt(1).getText());

		File sdcard = new File("/mnt/sdcard");
		// Set only when this test creates /mnt/sdcard, so the finally block removes only a folder
		// it made.
		boolean made = !sdcard.exists() && sdcard.mkdirs();
		try {
			add(activity, 3, null);
			assertEquals(3, bar.getTabCount());
			assertEquals("sdcard", bar.getTabAt(2).getText());
		} finally {
			if (made) {
				sdcard.delete();
			}
		}
		// Without /mnt/sdcard, entry 3 shows a dialog instead of adding a tab.
		if (!new File("/mnt/sdcard").exists()) {
			add(activity, 3, null);
			assertEquals("Couldn't find Local Storage in your device.", shadowOf(Host.dialog()).getMessage());
		}
		// Entry 4 finds no SD card here, so the tab count stays at 3.
		add(activity, 4, null);
		assertEquals("Couldn't find SD card in your device.", shadowOf(Host.dialog()).getMessage());
		assertEquals(3, bar.getTabCount());

		View menu = activity.findViewById(R.id.content_frame_id);
		assertEquals(View.GONE, menu.getVisibility());
		// Entry 5 shows the sliding menu's frame, which was hidden.
		add(activity, 5, null);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The storages that could not be found left no tab to come back.
		assertEquals(3, Host.start().get().getSupportActionBar().getTabCount());
	}

	@Test
	public void removeTabAsksAndKeepsTheLastTab() throws Exception {
		// Item 106 asks first. The negative button keeps the tab, the positive button removes it,
		// and with one tab left it refuses and shows the count.
		MainActivity activity = Host.start().get();
		ActionBar bar = activity.getSupportActionBar();
		add(activity, 2, null);
		assertEquals(2, bar.getTabCount());
		Host.menu(activity, 106);
		Host.button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, bar.getTabCount());
		Host.menu(activity, 106);
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, bar.getTabCount());
		Host.menu(activity, 106);
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, bar.getTabCount());
		assertEquals("Cannot delete more tab:1", shadowOf(Host.dialog()).getMessage());
	}

	@Test
	public void sortChoicesToggleTheirOrder() throws Exception {
		File root = temp.getRoot();
		String[] files = { "a", "b", "c" };
		// Worked data: a is 30 bytes from 1000 s, b is 10 bytes from 3000 s, c is 20 bytes from
		// 2000 s, and d is a folder. setLastModified takes milliseconds, hence the factor of 1000.
		long[] sizes = { 30, 10, 20 }, times = { 1000, 3000, 2000 };
		for (int i = 0; i < files.length; i++) {
			File f = new File(root, files[i]);
			java.nio.file.Files.write(f.toPath(), new byte[(int) sizes[i]]);
			f.setLastModified(times[i] * 1000);
		}
		new File(root, "d").mkdir();
		MainActivity activity = startIn(root);
		InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		// Before any sort, the folder comes first and the files follow as c, b, a.
		assertEquals(List.of("d", "c", "b", "a"), names(fragment));
		// Each row gives a sort choice and then the expected names, and picking the same choice
		// again toggles its order. Choice 1 first orders by size from largest (a 30, c 20, b 10),
		// then from smallest. Choice 3 first gives b, c, a by newest time (3000, 2000, 1000), then
		// a, c, b with the folder last.
		String[][] expected = { { "0", "d", "a", "b", "c" }, { "0", "d", "c", "b", "a" },
				{ "1", "d", "a", "c", "b" }, { "1", "d", "b", "c", "a" },
				{ "2", "d", "a", "b", "c" }, { "2", "a", "b", "c", "d" },
				{ "3", "d", "b", "c", "a" }, { "3", "a", "c", "b", "d" } };
		for (String[] e : expected) {
			Host.menu(activity, 105);
			Host.item(Integer.parseInt(e[0]));
			assertEquals(List.of(e[1], e[2], e[3], e[4]), names(fragment));
		}
	}

	@Test
	public void optionsMenuRefreshesShowsAboutAndExits() throws Exception {
		MainActivity activity = startIn(temp.getRoot());
		InternalMemoryListFragment fragment = (InternalMemoryListFragment) Host.tab(activity, 0);
		// The folder starts empty. A file made after the start appears only once item 108 reloads
		// the list. Item 109 opens the About dialog, and item 110 finishes the activity.
		assertEquals(0, Host.list(fragment).getAdapter().getCount());
		new File(temp.getRoot(), "late.txt").createNewFile();
		Host.menu(activity, 108);
		assertEquals(List.of("late.txt"), names(fragment));
		Host.menu(activity, 109);
		assertEquals("About Developer", shadowOf(Host.dialog()).getTitle());
		Host.menu(activity, 110);
		assertTrue(activity.isFinishing());
	}
}
