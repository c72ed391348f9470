/*
 * Checks three rules of the app with direct calls: how MyComparator orders files, the size text
 * three classes must produce alike, and which directory paths MainActivity lets a client see. The
 * share check needs a MainActivity started by Host, so an entry can be written to its share file
 * and read back into its adapter.
 */
package com.velvatra.westersharten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on: list order, size text, what may be served. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceContextImpl.class)
public class RulesTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void comparatorIgnoresCaseAndKeepsOrderForUnknownModes() throws Exception {
		File[] files = { temp.newFile("banana"), temp.newFile("Apple"), temp.newFolder("Zoo"), temp.newFolder("cave") };
		File[] sorted = files.clone();
		// Mode 0 puts folders before files and compares names without case, giving cave, Zoo, then
		// Apple, banana.
		Arrays.sort(sorted, new MyComparator(0, true));
		assertEquals(List.of("cave", "Zoo", "Apple", "banana"), names(sorted));
		sorted = files.clone();
		// Mode 4 must leave the input order as it was; Arrays.sort on objects is stable, so that
		// holds when every pair compares equal.
		Arrays.sort(sorted, new MyComparator(4, true));
		assertEquals(names(files), names(sorted));
	}

	private static List<String> names(File[] files) {
		List<String> names = new ArrayList<String>();
		for (File f : files) {
			names.add(f.getName());
		}
		return names;
	}

	@Test
	public void sizeTextSwitchesUnitAboveAThousand() {
		double[] sizes = { 0, 999, 1010, 1500, 1200000, 2000000000.0 };
		// Bytes are shown up to 999, but the larger units divide by 1024: 1010 gives 0.99K, 1500
		// gives 1.46K, 1200000/1048576 gives 1.14MB and 2000000000/1073741824 gives 1.86GB.
		String[] texts = { "0Bytes", "999Bytes", "0.99K", "1.46K", "1.14MB", "1.86GB" };
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(texts[i], InternalMemoryListFragment.getSizeFile(sizes[i]));
			assertEquals(texts[i], ExternalMemoryListFragment.getSizeFile(sizes[i]));
			assertEquals(texts[i], MainActivity.getSizeFile(sizes[i]));
		}
	}

	@Test
	public void onlyFoldersInsideASharedEntryMayBeSeen() throws Exception {
		File shared = temp.newFolder("shared");
		new File(shared, "inner").mkdir();
		temp.newFolder("sharedother");
		MainActivity activity = Host.start().get();
		ArrayList<String> list = new ArrayList<String>();
		list.add("shared:" + shared.getPath() + ":Folder:4K 01/01/2026 00:00:00,");
		activity.writeFilePathToShare(list);
		activity.setFileSharedAdapter(activity.readFilePathToShare());
		// Paths go in without their leading slash and with a trailing one; the shared folder and
		// folders below it pass.
		assertTrue(activity.allowedToSeeDirectory(shared.getPath().substring(1) + "/"));
		assertTrue(activity.allowedToSeeDirectory(shared.getPath().substring(1) + "/inner/"));
		// A sibling whose name only starts with the shared name fails, and so do a climb out with
		// .. and the parent folder.
		assertFalse(activity.allowedToSeeDirectory(shared.getPath().substring(1) + "other/"));
		assertFalse(activity.allowedToSeeDirectory(shared.getPath().substring(1) + "/../"));
		assertFalse(activity.allowedToSeeDirectory(temp.getRoot().getPath().substring(1)));
	}
}
