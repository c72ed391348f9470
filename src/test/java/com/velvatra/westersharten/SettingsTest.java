/*
 * Opens UserSettingActivity the way the options menu does, then clicks its preferences by key and
 * checks what each click stores or shows. The MainActivity started by open stays in a field, so
 * the tests can read the default shared preferences and the share file through it.
 */
package com.velvatra.westersharten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The settings screen, opened from the options menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceContextImpl.class)
public class SettingsTest {

	/**
	 * Finds the preference's row by identity in the list adapter and clicks that position, then
	 * idles so the click handlers run; a key with no row fails the test.
	 */
	private static void click(UserSettingActivity settings, String key) {
		ListView list = settings.getListView();
		Preference preference = settings.findPreference(key);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
				Host.idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	private MainActivity activity;

	/** Opens the settings screen from MainActivity's options menu. */
	private UserSettingActivity open() throws Exception {
		activity = Host.start().get();
		// Menu item 107 must start UserSettingActivity, as the assertion below checks; that intent
		// is then used to build the settings screen.
		Host.menu(activity, 107);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserSettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
	}

	@Test
	public void checkboxesAreTheSettingsMainActivityReads() throws Exception {
		UserSettingActivity settings = open();
		String[] keys = { "pref_key_connection_device", "pref_key_disconnected_device",
				"pref_key_allow_public", "pref_key_allow_private" };
		for (String key : keys) {
			// Each box starts checked. After one click the stored value must be false; the default
			// passed to getBoolean is true, so a missing key would fail.
			assertTrue(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
			click(settings, key);
			assertFalse(key, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, true));
		}
	}

	@Test
	public void resetSharedContentAndInfoDialogs() throws Exception {
		UserSettingActivity settings = open();
		List<String> shared = new ArrayList<String>();
		shared.add("a:/tmp/a:File:1Bytes 01/01/2026 00:00:00,");
		// A copy is written so that shared keeps the expected content whatever the write does to
		// its argument.
		activity.writeFilePathToShare(new ArrayList<String>(shared));
		click(settings, "pref_key_reset_shared_files");
		assertEquals("Reset Content Shared", shadowOf(Host.dialog()).getTitle());
		// The negative answer leaves the share file unchanged; the positive one empties it.
		Host.button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(shared, activity.readFilePathToShare());
		click(settings, "pref_key_reset_shared_files");
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.readFilePathToShare().isEmpty());

		click(settings, "pref_key_info_device");
		assertEquals("Info Device", shadowOf(Host.dialog()).getTitle());
		// Only the start of the device info text is fixed, so only that is checked.
		assertTrue(shadowOf(Host.dialog()).getMessage().toString().startsWith("Version release: "));
		click(settings, "pref_key_about");
		assertEquals("About Developer", shadowOf(Host.dialog()).getTitle());
	}
}
