/*
 * Builds a list of writable storage mount points: the fixed "/mnt/sdcard" entry plus the dev_mount
 * entries read from /system/etc/vold.fstab. getExternalStorageList and getInternalStorageList
 * share the same parse-and-filter steps. They differ in which head entry they drop after
 * labelling: the external list drops it when the primary storage is judged internal, and the
 * internal list drops it when it is judged external. Labels stay local, so each method returns
 * only its path list. Neither method uses instance state, so they may be called in any order.
 */
package com.velvatra.westersharten;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

@SuppressLint("NewApi")
public class StorageOptions {

	private static ArrayList<String> sVold = new ArrayList<String>();
	public static int count = 0;
	public static String[] labels, paths;
	private static Context sContext;

	/**
	 * "/mnt/sdcard" is added first, so index 0 holds the primary storage whenever that path
	 * survives the writability filter.
	 */
	public ArrayList<String> getExternalStorageList() {
		ArrayList<String> arrayExternal = new ArrayList<String>();
		arrayExternal.add("/mnt/sdcard");

		// A missing or unreadable file is caught below, and then only the default entry goes on to
		// filtering. An exception part way through also ends the scan but keeps the entries added
		// so far.
		try (Scanner s = new Scanner(new File("/system/etc/vold.fstab"))) {

			while (s.hasNext()) {

				String line = s.nextLine();
				if (line.startsWith("dev_mount")) {

					String[] lineElements = line.split(" ");
					// Index 2 is the mount point in the space-separated format noted below. A
					// dev_mount line with fewer than three fields throws here and ends the whole
					// scan.
					String element = lineElements[2];

					// dev_mount <label> <mount_point> auto <a check command>
					if (element.contains(":")) {
						// Cuts any suffix from the first colon, e.g. "/mnt/ext:5" becomes
						// "/mnt/ext".
						element = element.substring(0, element.indexOf(":"));
					}

					// Paths containing "usb" are skipped, and the contains() check keeps
					// duplicates out, including a repeat of "/mnt/sdcard".
					if (!element.contains("usb")) {
						if (!arrayExternal.contains(element))
							arrayExternal.add(element);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// keep only writable directories
		for (int i = 0; i < arrayExternal.size(); i++) {
			String mount = arrayExternal.get(i);
			File root = new File(mount);
			// After a removal, i-- re-examines the same slot. For [a,b,c] with b unwritable, c
			// shifts to index 1 and is still checked.
			if (!root.exists() || !root.isDirectory() || !root.canWrite())
				arrayExternal.remove(i--);
		}

		int mExtSdCard = 0;
		ArrayList<String> label = new ArrayList<String>();

		if (arrayExternal.size() > 0) {

			// Only the first label depends on the API level. Before Gingerbread it is "Auto", and
			// before Honeycomb it follows removability alone. On later levels the storage must
			// also be non-emulated to count as external, and mExtSdCard = 1 then shifts the later
			// numbering by one.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				label.add("Auto");
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (Environment.isExternalStorageRemovable()) {
					label.add("external_storage 1");
					mExtSdCard = 1;
				} else
					label.add("internal_storage");
			} else {

				// Check if the device has an external storage. NOT emulated
				if (Environment.isExternalStorageRemovable()
						&& !Environment.isExternalStorageEmulated()) {
					label.add("external_storage 1");
					mExtSdCard = 1;

				} else {
					label.add("internal_storage");
				}
			}

			// first element in arrayExternal is the internal_memory, remove
			// from arrayExternal
			String temp = label.get(0);
			// With an "Auto" or external first label the head path is kept; only an internal label
			// drops it.
			if (temp.startsWith("internal")) {
				arrayExternal.remove(0);
			}

			if (arrayExternal.size() > 1) {
				for (int i = 1; i < arrayExternal.size(); i++) {
					label.add("external_storage " + (i + mExtSdCard));
					temp = label.get(i);
					if (temp.startsWith("internal_storage")) {
						arrayExternal.remove(i);
					}
				}
			}
		}

		return arrayExternal;
	}

	public ArrayList<String> getInternalStorageList() {

		ArrayList<String> arrayInternal = new ArrayList<String>();
		arrayInternal.clear();
		arrayInternal.add("/mnt/sdcard");

		try (Scanner s = new Scanner(new File("/system/etc/vold.fstab"))) {

			while (s.hasNext()) {

				String line = s.nextLine();
				if (line.startsWith("dev_mount")) {

					String[] lineElements = line.split(" ");
					String element = lineElements[2];

					// dev_mount <label> <mount_point> auto <a check command>
					if (element.contains(":")) {
						element = element.substring(0, element.indexOf(":"));
					}

					if (!element.contains("usb")) {
						if (!arrayInternal.contains(element))
							arrayInternal.add(element);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// keep only writable directories
		for (int i = 0; i < arrayInternal.size(); i++) {
			String mount = arrayInternal.get(i);
			File root = new File(mount);
			if (!root.exists() || !root.isDirectory() || !root.canWrite())
				arrayInternal.remove(i--);
		}

		int mExtSdCard = 0;
		ArrayList<String> label = new ArrayList<String>();

		if (arrayInternal.size() > 0) {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				label.add("Auto");
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (Environment.isExternalStorageRemovable()) {
					label.add("external_storage 1");
					mExtSdCard = 1;
				} else
					label.add("internal_storage");
			} else {

				// Check if the device has an external storage. NOT emulated
				if (Environment.isExternalStorageRemovable()
						&& !Environment.isExternalStorageEmulated()) {
					label.add("external_storage 1");
					mExtSdCard = 1;

				} else {
					label.add("internal_storage");
				}
			}

			// first element in arrayInternal is the external_memory, remove
			// from arrayInternal
			String temp = label.get(0);
			// This mirrors the external list: an "external_storage" first label drops index 0,
			// while "Auto" and "internal_storage" keep it.
			if (temp.startsWith("external_storage")) {
				arrayInternal.remove(0);
			}

			if (arrayInternal.size() > 1) {

				for (int i = 1; i < arrayInternal.size(); i++) {
					label.add("external_storage " + (i + mExtSdCard));
					// temp always starts with "external_storage", so each pass removes slot i, and
					// the i-- checks the entry that shifted into it. [a,b,c,d] becomes [a].
					temp = label.get(i);
					if (temp.startsWith("external_storage")) {
						arrayInternal.remove(i--);
					}
				}
			}
		}

		return arrayInternal;
	}

}
