package com.velvatra.westersharten;

import java.util.ArrayList;

/**
 * Lists the live threads of the process.
 */
public class ThreadLister {

	public static ArrayList<Thread> listAllThreads() {
		ArrayList<Thread> threads = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive()) {
				threads.add(t);
			}
		}
		return threads;
	}
}
