package com.velvatra.westersharten;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files for a listing. orderType picks the key: 0 name, 1 last-modified time, 2 name, 3
 * length. Directories sort before files except in the descending branches of 2 and 3.
 */
public class MyComparator implements Comparator<File> {

	private int orderType;
	private boolean ascendantState;

	/**
	 * enterAscendantState only flips the key order inside each group in modes 0 and 1. It never
	 * moves directories after files there.
	 */
	public MyComparator(int enterOrderType, boolean enterAscendantState) {
		this.orderType = enterOrderType;
		this.ascendantState = enterAscendantState;
	}

	@Override
	public int compare(File file1, File file2) {
		// ********* first show folder, second files ****************

		if (orderType == 0) { // order by name
			if (ascendantState) { //ascending
				// if its a directory need to compare
				if (file1.isDirectory() == true) {
					// if 2nd is also directory then compare
					if (file2.isDirectory() == true) {
						// Names are lowercased first, so "Apple" and "apple" compare equal (0). A
						// stable sort then keeps them in input order.
						return file1.getName().toLowerCase()
								.compareTo(file2.getName().toLowerCase());
					} // if 2nd is not directory then directly return -1
					else {
						return -1;
					}

				} else {// if its not directory then return according to the
						// last check
					if (file2.isDirectory() == true) {
						// if file is directory, then directory have more
						// priority
						return 1;
					} else {
						return file1.getName().toLowerCase()
								.compareTo(file2.getName().toLowerCase());
					}
				}

			} else { //descending
				// if its a directory need to compare
				if (file1.isDirectory() == true) {
					// if 2nd is also directory then compare
					if (file2.isDirectory() == true) {
						return file2.getName().toLowerCase()
								.compareTo(file1.getName().toLowerCase());
					} // if 2nd is not directory then directly return -1
					else {
						return -1;
					}

				} else {// if its not directory then return according to the
						// last check
					if (file2.isDirectory() == true) {
						// if file is directory, then directory have more
						// priority
						return 1;
					} else {
						return file2.getName().toLowerCase()
								.compareTo(file1.getName().toLowerCase());
					}
				}

			}

		} else if (orderType == 1) { // order by last changed
			if (ascendantState) { //ascending
				if (file1.isDirectory() == true) {
					// if 2nd is also directory then compare
					if (file2.isDirectory() == true) {
						// lastModified() returns 0 for a missing file or on an I/O error, so such
						// entries sort as the oldest.
						return Long.valueOf(file1.lastModified()).compareTo(
								Long.valueOf(file2.lastModified()));
					} // if 2nd is not directory then directly return -1
					else {
						return -1;
					}

				} else {// if its not directory then return according to the
						// last check
					if (file2.isDirectory() == true) {
						// if file is directory, then directory have more
						// priority
						return 1;
					} else {
						return Long.valueOf(file1.lastModified()).compareTo(
								file2.lastModified());
					}
				}

			} else { //descending
				if (file1.isDirectory() == true) {
					// if 2nd is also directory then compare
					if (file2.isDirectory() == true) {
						return Long.valueOf(file2.lastModified()).compareTo(
								Long.valueOf(file1.lastModified()));
					} // if 2nd is not directory then directly return -1
					else {
						return -1;
					}

				} else {// if its not directory then return according to the
						// last check
					if (file2.isDirectory() == true) {
						// if file is directory, then directory have more
						// priority
						return 1;
					} else {
						return Long.valueOf(file2.lastModified()).compareTo(
								file1.lastModified());
					}
				}

			}

		} else if (orderType == 2) { // folders and files by name
			if (ascendantState) { //ascending
				if (file1.isDirectory() == true) {
					// if 2nd is also directory then compare
					if (file2.isDirectory() == true) {
						return file1.getName().toLowerCase()
								.compareTo(file2.getName().toLowerCase());
					} // if 2nd is not directory then directly return -1
					else {
						return -1;
					}

				} else {// if its not directory then return according to the
						// last check
					if (file2.isDirectory() == true) {
						// if file is directory, then directory have more
						// priority
						return 1;
					} else {
						return file1.getName().toLowerCase()
								.compareTo(file2.getName().toLowerCase());
					}
				}

			} else { //descending: files before folders
				// Here the group order is reversed: a file before a directory gives -1, a
				// directory before a file gives 1. Names inside each group still run A to Z.
				if (file2.isDirectory() == true) {
					// if 1st is also directory then compare
					if (file1.isDirectory() == true) {
						return file1.getName().toLowerCase()
								.compareTo(file2.getName().toLowerCase());
					} // if 1st is not directory then directly return -1
					else {
						return -1;
					}

				} else {
					if (file1.isDirectory() == true) {
						return 1;
					} else {
						return file1.getName().toLowerCase()
								.compareTo(file2.getName().toLowerCase());
					}
				}

			}

		} else if (orderType == 3) { // order by size
			if (ascendantState) { //ascending
				if (file1.isDirectory() == true) {
					// if 2nd is also directory then compare
					if (file2.isDirectory() == true) {
						// length() does not sum a directory's contents, so folders are ordered by
						// whatever length() reports for a directory itself.
						return Long.valueOf(file1.length()).compareTo(
								Long.valueOf(file2.length()));
					} // if 2nd is not directory then directly return -1
					else {
						return -1;
					}

				} else {// if its not directory then return according to the
						// last check
					if (file2.isDirectory() == true) {
						// if file is directory, then directory have more
						// priority
						return 1;
					} else {
						return Long.valueOf(file1.length()).compareTo(
								file2.length());
					}
				}

			} else { //descending: files before folders
				// As in mode 2 descending, files come before folders here. Within each group the
				// largest come first.
				if (file2.isDirectory() == true) {
					// if 1st is also directory then compare
					if (file1.isDirectory() == true) {
						return Long.valueOf(file2.length()).compareTo(
								Long.valueOf(file1.length()));
					} // if 1st is not directory then directly return -1
					else {
						return -1;
					}

				} else {
					if (file1.isDirectory() == true) {
						return 1;
					} else {
						return Long.valueOf(file2.length()).compareTo(
								file1.length());
					}
				}

			}

		}
		// Any orderType outside 0 to 3 ends here. Every pair compares equal, so a stable sort
		// leaves the list as given.
		return 0;

	}
}
