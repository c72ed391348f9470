/*
 * Tests this app against other nodes, each a separately started ChordApiService with a Peer
 * listener, so every exchange runs over the service's channels and threads. A request is a string
 * of fields split by '>': the kind, a request id, and an optional argument. A response echoes the
 * id and carries a listing in the form that listing() builds. The tests cover the sliding menu's
 * node lists and notification tickers, share tabs that browse a peer's files, downloads into
 * Western-Download, and this app answering other nodes as its preferences allow. Conditions that
 * depend on worker threads are awaited with Host.waitFor.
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
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.samsung.chord.api.service.ChordApiService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Nearby devices: the sliding menu, share tabs on another node, downloads, and serving. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceContextImpl.class)
public class NearbyTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The other device: it records what reaches it, and answers list requests as this app does. */
	static class Peer implements ChordApiService.IChordServiceListener {
		/**
		 * The service this peer answers on. Requests reach it only after shared is set.
		 */
		ChordApiService service;
		/**
		 * Filled when the service reports its node info after start; the tests use it to find the
		 * peer's row.
		 */
		String name;
		final List<String> messages = new ArrayList<String>();
		final List<String> filesOffered = new ArrayList<String>();
		File shared;
		/**
		 * When true, every request kind is answered with a public refusal.
		 */
		boolean deny;

		public void onReceiveMessage(String node, String channel, String message) {
			messages.add(message);
			// The limit of 3 keeps any '>' inside the argument. For example,
			// "listfiledirectoryrequest>1>/tmp/x/" splits into the kind, "1" and "/tmp/x/".
			String[] parts = message.split(">", 3);
			// Without a shared folder, or for non-request kinds such as the app's responses and
			// refusals, the message is only recorded.
			if (shared == null || !parts[0].endsWith("request")) {
				return;
			}
			if (deny) {
				service.sendData(channel, "notallowpublic".getBytes(), node);
			} else if (parts[0].equals("listfilerequest")) {
				// The request id in parts[1] is echoed, so the requester can match the answer.
				service.sendData(channel, ("listfileresponse>" + parts[1] + ">" + listing(shared)).getBytes(), node);
			} else if (parts[0].equals("listfiledirectoryrequest")) {
				service.sendData(channel, ("listfiledirectoryresponse>" + parts[1] + ">" + listing(new File(parts[2]))).getBytes(), node);
			} else if (parts[0].equals("listfiledownloadrequest")) {
				// The argument is a list in List.toString form. Removing the brackets and
				// splitting on ", " turns "[/t/a.txt, /t/sub]" into two paths.
				for (String path : parts[2].substring(1, parts[2].length() - 1).split(", ")) {
					send(channel, new File(path), node);
				}
			}
		}

		/**
		 * Folders are walked, and each file is sent on its own, so a folder's files reach the
		 * requester without their folder.
		 */
		private void send(String channel, File file, String node) {
			if (file.isDirectory()) {
				for (File child : file.listFiles()) {
					send(channel, child, node);
				}
			} else {
				service.sendFile(channel, file.getPath(), node);
			}
		}

		public void onFileWillReceive(String node, String channel, String fileName, String exchangeId) {
			filesOffered.add(fileName);
		}

		public void onFileProgress(boolean bSend, String node, String channel, int progress, String exchangeId) {
		}

		public void onFileCompleted(int reason, String node, String channel, String exchangeId, String fileName) {
		}

		public void onNodeEvent(String node, String channel, boolean bJoined) {
		}

		public void onNetworkDisconnected() {
		}

		public void onUpdateNodeInfo(String nodeName, String ipAddress) {
			name = nodeName;
		}

		public void onConnectivityChanged() {
		}
	}

	/** Entries as this app writes them: name:path:type:size date, */
	static String listing(File folder) {
		List<String> entries = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		for (File f : folder.listFiles()) {
			entries.add(f.getName() + ":" + f.getAbsolutePath() + ":" + (f.isDirectory() ? "Folder" : "File") + ":"
					+ MainActivity.getSizeFile(f.length()) + " " + sdf.format(f.lastModified()) + ",");
		}
		return entries.toString();
	}

	/**
	 * Host.node registers the service, so the next Host.start stops it.
	 */
	private static Peer peer() throws Exception {
		Peer peer = new Peer();
		peer.service = Host.node(peer);
		return peer;
	}

	private static PublicNetworkDeviceList menu(MainActivity activity) {
		return activity.getPublicNetworkDeviceList();
	}

	private static ListView nodes(MainActivity activity, int id) {
		return (ListView) menu(activity).getView().findViewById(id);
	}

	private static List<String> shown(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return items;
	}

	/**
	 * Reads the activity's private notification builder and builds it, to get the ticker of the
	 * latest node event.
	 */
	private static CharSequence ticker(MainActivity activity) throws Exception {
		return ((NotificationCompat.Builder) Host.field(activity, "mNotification")).build().tickerText;
	}

	@Test
	public void slidingMenuListsNodesAsTheyJoinAndLeave() throws Exception {
		ActivityController<MainActivity> controller = Host.start();
		MainActivity activity = controller.get();
		Peer peer = peer();
		// Once started, this device's node name and IP are shown, and the peer is listed on the
		// public channel.
		String me = ((TextView) menu(activity).getView().findViewById(R.id.myNodeName_textView)).getText().toString();
		assertTrue(me.startsWith("Node"));
		assertTrue(((TextView) menu(activity).getView().findViewById(R.id.myIpAddress_textView)).getText().length() > 0);
		assertEquals(List.of(peer.name), shown(nodes(activity, R.id.publicChannel_listView)));
		assertEquals("Device detected: " + peer.name, String.valueOf(ticker(activity)));

		Button join = (Button) menu(activity).getView().findViewById(R.id.joinLeave_button);
		// Both sides must join the private channel before the peer appears in the joined list.
		join.performClick();
		peer.service.joinChannel(peer.service.getPrivateChannel());
		Host.idle();
		assertEquals(List.of(peer.name), shown(nodes(activity, R.id.joinedChannel_listView)));
		assertEquals("Device detected: " + peer.name + " in " + peer.service.getPrivateChannel(), String.valueOf(ticker(activity)));
		assertEquals("Leave", join.getText());

		// With this preference off, the peer leaving the private channel changes its row but
		// leaves the ticker as it was.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_key_disconnected_device", false).commit();
		peer.service.leaveChannel(peer.service.getPrivateChannel());
		Host.idle();
		assertEquals(List.of(), shown(nodes(activity, R.id.joinedChannel_listView)));
		assertEquals(List.of(peer.name), shown(nodes(activity, R.id.publicChannel_listView)));
		assertEquals("Device detected: " + peer.name + " in " + peer.service.getPrivateChannel(), String.valueOf(ticker(activity)));
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_key_disconnected_device", true).commit();
		// With the preference on, stopping the peer announces the disconnection and removes it
		// from the public list.
		peer.service.stop();
		Host.idle();
		assertEquals("Device Disconnected: " + peer.name, String.valueOf(ticker(activity)));
		assertEquals(List.of(), shown(nodes(activity, R.id.publicChannel_listView)));

		Peer again = peer();
		assertEquals(List.of(again.name), shown(nodes(activity, R.id.publicChannel_listView)));
		Button start = (Button) menu(activity).getView().findViewById(R.id.startStop_button);
		assertEquals("Stop", start.getText());
		// Stop empties the list and relabels the button; Start brings back the peer that is still
		// running.
		start.performClick();
		Host.idle();
		assertEquals(List.of(), shown(nodes(activity, R.id.publicChannel_listView)));
		assertEquals("Start", start.getText());
		start.performClick();
		Host.idle();
		assertEquals(List.of(again.name), shown(nodes(activity, R.id.publicChannel_listView)));

		// A recreated activity binds anew and its menu gets the service; the old binding is let go.
		MainActivity recreated = controller.recreate().get();
		Host.idle();
		// Only the recreated activity's connection is still bound.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertTrue(menu(recreated).getView().findViewById(R.id.startStop_button).isEnabled());
	}

	/**
	 * Set by sharingPeer and used by later path assertions.
	 */
	private File docs;

	/**
	 * Builds b.txt at the temp root and docs/a.txt (3 bytes) beside docs/sub/c.txt (4 bytes), then
	 * lets a new peer share the temp root.
	 */
	private Peer sharingPeer() throws Exception {
		docs = temp.newFolder("docs");
		Files.write(new File(docs, "a.txt").toPath(), new byte[3]);
		new File(docs, "sub").mkdir();
		Files.write(new File(docs, "sub/c.txt").toPath(), new byte[4]);
		temp.newFile("b.txt");
		Peer peer = peer();
		peer.shared = temp.getRoot();
		return peer;
	}

	/**
	 * Sorted so comparisons do not depend on display order. A list with no adapter yet counts as
	 * empty, so waits can poll before the first answer.
	 */
	private static List<String> paths(ExternalMemoryListFragment fragment) {
		List<String> paths = new ArrayList<String>();
		ListView list = Host.list(fragment);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			paths.add(((Produit) list.getAdapter().getItem(i)).path);
		}
		paths.sort(null);
		return paths;
	}

	private static int rowOf(ExternalMemoryListFragment fragment, String path) {
		ListView list = Host.list(fragment);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Produit) list.getAdapter().getItem(i)).path.equals(path)) {
				return i;
			}
		}
		throw new AssertionError("no row " + path);
	}

	/**
	 * The existing local tab is index 0, so the share tab opened by the tap is index 1.
	 */
	private static ExternalMemoryListFragment openShareTab(MainActivity activity, Peer peer) throws Exception {
		activity.showPrimaryMeny();
		ListView nodes = nodes(activity, R.id.publicChannel_listView);
		nodes.performItemClick(null, shown(nodes).indexOf(peer.name), 0);
		Host.idle();
		return (ExternalMemoryListFragment) Host.tab(activity, 1);
	}

	@Test
	public void tappingANodeOpensAShareTabOfItsSharedFiles() throws Exception {
		MainActivity activity = Host.start().get();
		Peer peer = sharingPeer();
		ExternalMemoryListFragment share = openShareTab(activity, peer);
		// Opening the tab hides the sliding menu and selects the new tab.
		assertEquals(View.GONE, activity.findViewById(R.id.content_frame_id).getVisibility());
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals(1, bar.getSelectedNavigationIndex());
		TextView name = (TextView) share.getView().findViewById(R.id.targetNodeName_textView);
		assertEquals(peer.name, name.getText());
		assertEquals(Color.parseColor("#FF34769A"), name.getCurrentTextColor());
		assertEquals(peer.service.getNodeIpAddress(peer.service.getPublicChannel(), peer.name),
				((TextView) share.getView().findViewById(R.id.targetIpAddress_textView)).getText());
		String b = new File(temp.getRoot(), "b.txt").getPath();
		// The answer comes back over the service threads, so the rows are awaited. The first
		// request this tab sends has id 1.
		Host.waitFor(() -> paths(share).equals(List.of(b, docs.getPath())));
		assertTrue(peer.messages.contains("listfilerequest>1"));
		int row = rowOf(share, docs.getPath());
		View docsRow = Host.list(share).getAdapter().getView(row, null, Host.list(share));
		assertEquals(R.drawable.folder, shadowOf(((ImageView) docsRow.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		assertTrue(((TextView) docsRow.findViewById(R.id.txtDetail)).getText().toString().startsWith("Folder "));
	}

	@Test
	public void shareTabBrowsesFoldersGoesBackAndShowsRefusals() throws Exception {
		MainActivity activity = Host.start().get();
		Peer peer = sharingPeer();
		ExternalMemoryListFragment share = openShareTab(activity, peer);
		String b = new File(temp.getRoot(), "b.txt").getPath();
		Host.waitFor(() -> paths(share).equals(List.of(b, docs.getPath())));
		Host.list(share).performItemClick(null, rowOf(share, docs.getPath()), 0);
		// A tapped folder is requested and shown in place, and the title becomes "share:" plus its
		// path.
		Host.waitFor(() -> paths(share).equals(List.of(new File(docs, "a.txt").getPath(), new File(docs, "sub").getPath())));
		assertEquals("share:" + docs.getPath(), activity.getSupportActionBar().getTitle());
		activity.onBackPressed();
		Host.waitFor(() -> paths(share).equals(List.of(b, docs.getPath())));
		// Back asks for the parent folder, with a trailing slash on its path.
		assertTrue(peer.messages.contains("listfiledirectoryrequest>1>" + temp.getRoot().getPath() + "/"));

		peer.deny = true;
		// With the peer refusing, reloading the tab ends in the refusal toast.
		Host.menu(activity, 107);
		Host.waitFor(() -> "This user don't share his content in public network :(".equals(ShadowToast.getTextOfLatestToast()));

		// Exit from a share tab: an operation that ignores the interrupt does not hold the UI thread.
		Thread stuck = Host.stuckOperation(3000);
		// The dialog's positive button must return in under 2000 ms while the stuck thread runs
		// for 3000 ms. join lets that thread end before the next test's Host.start waits on thread
		// names.
		Host.menu(activity, 109);
		assertTrue(Host.timedButton(DialogInterface.BUTTON_POSITIVE) < 2000);
		assertFalse(activity.isFinishing());
		stuck.join();
	}

	@Test
	public void downloadBringsCheckedFilesIntoWesternDownload() throws Exception {
		MainActivity activity = Host.start().get();
		Peer peer = sharingPeer();
		ExternalMemoryListFragment share = openShareTab(activity, peer);
		Host.waitFor(() -> paths(share).size() == 2);
		Host.list(share).performItemClick(null, rowOf(share, docs.getPath()), 0);
		Host.waitFor(() -> paths(share).contains(new File(docs, "a.txt").getPath()));

		// The expected request names both rows of docs, in either order, so the wait accepts both
		// orders.
		Host.list(share).getAdapter().getView(0, null, Host.list(share)).findViewById(R.id.checkbox).performClick();
		Host.action(share, 2);
		Host.action(share, 1);
		String request = "listfiledownloadrequest>1>[" + paths(share).get(0) + ", " + paths(share).get(1) + "]";
		Host.waitFor(() -> peer.messages.contains(request)
				|| peer.messages.contains("listfiledownloadrequest>1>[" + paths(share).get(1) + ", " + paths(share).get(0) + "]"));
		// The files arrive with no folder levels: c.txt from docs/sub lands beside a.txt.
		File download = new File(Environment.getExternalStorageDirectory(), "Western-Download");
		Host.waitFor(() -> new File(download, "a.txt").length() == 3 && new File(download, "c.txt").length() == 4);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(manager).getNotification(0);
		assertEquals("Download Completed", String.valueOf(shadowOf(done).getContentTitle()));
		// Replaying the completion notification's saved intent opens a third tab on the download
		// folder.
		activity.onNewIntent(new Intent(shadowOf(done.contentIntent).getSavedIntent()));
		Host.idle();
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Western-Download", bar.getTabAt(2).getText());

		bar.selectTab(bar.getTabAt(1));
		ExternalMemoryListFragment again = (ExternalMemoryListFragment) Host.tab(activity, 1);
		// The share tab still lists docs, so a.txt is one of its two rows.
		Host.waitFor(() -> paths(again).size() == 2);
		int a = rowOf(again, new File(docs, "a.txt").getPath());
		Host.list(again).getAdapter().getView(a, null, Host.list(again)).findViewById(R.id.checkbox).performClick();
		Host.action(again, 3);
		assertEquals("Properties", shadowOf(Host.dialog()).getTitle());
		// One checked file gives its own size, 3 bytes. With both rows, the total is a.txt's 3
		// plus the 4 of sub/c.txt, which is 7.
		Host.waitFor(() -> shadowOf(Host.dialog()).getMessage().toString().contains("*Size: 3Bytes"));
		Host.button(DialogInterface.BUTTON_POSITIVE);
		Host.list(again).getAdapter().getView(a, null, Host.list(again)).findViewById(R.id.checkbox).performClick();
		Host.action(again, 2);
		Host.action(again, 3);
		Host.waitFor(() -> shadowOf(Host.dialog()).getMessage().toString().contains("*Total Size: 7Bytes"));
		Host.button(DialogInterface.BUTTON_POSITIVE);
		// Clearing the log lets the wait see the fresh root request sent by item 107.
		peer.messages.clear();
		Host.menu(activity, 107);
		Host.waitFor(() -> peer.messages.contains("listfilerequest>1"));
		// On the share tab, item 105's confirm removes it, leaving two tabs.
		Host.menu(activity, 105);
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, bar.getTabCount());
	}

	@Test
	public void servesItsSharedFilesToOtherDevicesAsTheSettingsAllow() throws Exception {
		MainActivity activity = LocalTabsTest.startIn(temp.getRoot());
		// Only the files are needed; the peer that made them is stopped. Item 108 reloads the list
		// so docs is shown before it is checked and acted on.
		sharingPeer().service.stop();
		File b = new File(temp.getRoot(), "b.txt");
		InternalMemoryListFragment local = (InternalMemoryListFragment) Host.tab(activity, 0);
		Host.menu(activity, 108);
		Host.check(local, "docs");
		Host.action(local, 1);

		Peer peer = peer();
		String me = ((TextView) menu(activity).getView().findViewById(R.id.myNodeName_textView)).getText().toString();
		String channel = peer.service.getPublicChannel();
		// This app answers with the id it got, 7, and its listing starts with the shared docs
		// folder.
		peer.service.sendData(channel, "listfilerequest>7".getBytes(), me);
		Host.waitFor(() -> peer.messages.size() == 1);
		assertTrue(peer.messages.get(0), peer.messages.get(0).startsWith("listfileresponse>7>[docs:" + docs.getPath() + ":Folder:"));

		peer.service.sendData(channel, ("listfiledirectoryrequest>7>" + docs.getPath()).getBytes(), me);
		Host.waitFor(() -> peer.messages.size() == 2);
		assertTrue(peer.messages.get(1).startsWith("listfiledirectoryresponse>7>["));
		assertTrue(peer.messages.get(1).contains(":" + new File(docs, "a.txt").getPath() + ":File:3Bytes "));
		assertTrue(peer.messages.get(1).contains(":" + new File(docs, "sub").getPath() + ":Folder:"));
		// Asking for the temp root returns the same answer as the plain list request.
		peer.service.sendData(channel, ("listfiledirectoryrequest>7>" + temp.getRoot().getPath()).getBytes(), me);
		Host.waitFor(() -> peer.messages.size() == 3);
		assertEquals(peer.messages.get(0), peer.messages.get(2));

		// Only a.txt and sub/c.txt are offered; b.txt is not. The sleep and idle let any further
		// offer arrive before the exact check.
		peer.service.sendData(channel, ("listfiledownloadrequest>7>[" + new File(docs, "a.txt") + ", " + b + ", "
				+ new File(docs, "sub") + "]").getBytes(), me);
		Host.waitFor(() -> peer.filesOffered.size() == 2);
		Thread.sleep(200);
		Host.idle();
		assertEquals(List.of("a.txt", "c.txt"), peer.filesOffered.stream().sorted().toList());

		// A requester that left before the answer: the failed send is told on the UI thread.
		Peer gone = peer();
		gone.service.sendData(channel, "listfilerequest>7".getBytes(), me);
		gone.service.stop();
		Host.waitFor(() -> activity.getString(R.string.sending_failed_message).equals(ShadowToast.getTextOfLatestToast()));

		// With public serving off, a public request gets "notallowpublic". With private serving
		// off, a request on the joined private channel gets "notallowprivate".
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_key_allow_public", false).commit();
		peer.service.sendData(channel, "listfilerequest>7".getBytes(), me);
		Host.waitFor(() -> peer.messages.size() == 4);
		assertEquals("notallowpublic", peer.messages.get(3));
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_key_allow_private", false).commit();
		((Button) menu(activity).getView().findViewById(R.id.joinLeave_button)).performClick();
		peer.service.joinChannel(peer.service.getPrivateChannel());
		Host.idle();
		peer.service.sendData(peer.service.getPrivateChannel(), ("listfiledirectoryrequest>7>" + docs.getPath()).getBytes(), me);
		Host.waitFor(() -> peer.messages.size() == 5);
		assertEquals("notallowprivate", peer.messages.get(4));
	}
}
