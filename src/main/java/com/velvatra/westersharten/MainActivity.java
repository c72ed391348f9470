/*
 * Runs the main screen of a file sharer: a ViewPager of folder-browsing tabs mirrored as action
 * bar tabs, a sliding menu holding the device list, and a bound Chord service for talking to peer
 * nodes. Each tab's path and type, the tab count and the selected position live in private
 * preference files keyed by tab index, so a saved index must match its pager position, and
 * addPreviousTabOnBoot rebuilds the tabs on the next launch. Peer messages arrive in
 * onReceiveMessage as keyword-prefixed text. Requests are answered on new threads after the
 * requested path is checked against the share list, which is reloaded from a private file for each
 * message. Responses go to the ExternalMemoryListFragment at the tab position the message carries,
 * and tapping the download notification returns through onNewIntent or onResume with a folder that
 * is focused or opened as a new tab.
 */
package com.velvatra.westersharten;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.samsung.chord.api.service.ChordApiService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Receives requests from the device list fragment through PublicNetworkDeviceListListener and
 * Chord events (messages, file offers, node joins and leaves) through IChordServiceListener; the
 * Chord events arrive only after onServiceConnected passes this activity to initialize.
 */
public class MainActivity extends
		SlidingFragmentActivity
		implements
			PublicNetworkDeviceList.PublicNetworkDeviceListListener,
			ChordApiService.IChordServiceListener {

	private static final String TAG = "[Chord][ApiTest]";
	private static final String TAGClass = "ChordApiTestActivity : ";
	/**
	 * Static, so it outlives this instance; set in onServiceConnected and cleared on disconnect or
	 * in unbindChordService. The message handlers and their worker threads all reach the service
	 * through this field.
	 */
	private static ChordApiService mChordService = null;

	private static final int INTERFACETEST_FRAGMENT = 1001;
	private static final int CHANNELTEST_FRAGMENT = 1002;
	private static final int DATATEST_FRAGMENT = 1003;
	public static final String IS_LOGIN = "IsLoggedIn";
	private static final int RESULT_SETTINGS = 1;
	public static final String PREFRENCES_NAME = "myprefrences";
	/**
	 * Names of the private preference files for tab state: TITLE_SAVOR keeps "fullpath<n>" and
	 * "type<n>" for tab n, SIZE_TAB keeps "numberoftabs", POSITION_TAB keeps "positionoftab" and
	 * DIALOG_STATE keeps "progressid<ID>".
	 */
	public static final String TITLE_SAVOR = "mytitles";
	public static final String SIZE_TAB = "mysizetab";
	public static final String POSITION_TAB = "mypositiontab";
	public static final String DIALOG_STATE ="myprogressbar";
	/**
	 * Download folder on external storage. getPendingIntent turns it into the tab-path form,
	 * without the leading slash and with a trailing one, so that resultFormNotification can
	 * compare it with saved tab paths.
	 */
	static public final String chordFilePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Western-Download";
	/**
	 * Both are static and reassigned in every onCreate; pager fragments are looked up through this
	 * manager by their "android:switcher:<pager id>:<position>" tags.
	 */
	private static FragmentManager myFragmentManagerSupport;
	private static PublicNetworkDeviceList myPublicNetwork;
	// here to store information of chord file
	private ArrayList<String> filesharedadapter = new ArrayList<String>();
	/**
	 * SimpleDateFormat keeps mutable state, so the directory-listing worker threads lock on this
	 * instance while formatting.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private SharedPreferences sharedPrefs;
	private SlidingMenu menu;
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	private ActionBar bar;
	/**
	 * Reassigned by every tab-state getter and setter to whichever preference file that call uses,
	 * so its value says nothing lasting.
	 */
	private SharedPreferences actionbarTabPreferences;
	private FragmentTransaction mFragmentTransaction;

	private int mCurrentFragment = INTERFACETEST_FRAGMENT;
	private String mChannelType = "";
	/**
	 * Source of the mount lists; the storage tab creators use only the first entry of each list,
	 * after checking that the list is non-empty.
	 */
	private StorageOptions listmount = new StorageOptions();

	// Notification Control Display
	private Context mContext;
	private NotificationManager notifManager;
	private NotificationCompat.Builder mNotification;

	/**
	 * Scratch values for getSizeFile; being static, they are only touched inside that synchronized
	 * static method.
	 */
	private static double sizefile = 0;
	private static double sizekilo = 0;
	private static double sizemega = 0;
	private static double sizegiga = 0;
	/**
	 * Read once per instance; onKeyUp compares it with Honeycomb.
	 */
	private int SDK_INT = Build.VERSION.SDK_INT;
	/**
	 * Created with the instance so that onCreate can set its UI options before calling
	 * super.onCreate.
	 */
	ActionBarSherlock sherlock = ActionBarSherlock.wrap(this);

	/**
	 * Builds the screen, restores the tabs and connects to Chord. The pager becomes the content
	 * view, the device list fragment goes into the sliding menu's behind view, and the tab adapter
	 * links pager and action bar before saved tabs are rebuilt or a root tab is made. The service
	 * is started and bound last; its connection later hands the service to the device list
	 * fragment, which therefore already exists by then.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Zero resource ids turn off the enter and exit animations for this transition.
		overridePendingTransition(0, 0);
		sherlock.setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		super.onCreate(savedInstanceState);

		// crashreporting automatic
		Crashlytics.start(this);
		myFragmentManagerSupport = getSupportFragmentManager();
		mViewPager = new ViewPager(this);
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", and every
		// findFragmentByTag lookup in this class rebuilds that tag from R.id.pager, so the pager
		// needs this id.
		mViewPager.setId(R.id.pager);
		// Window features have to be requested before setContentView adds content; Android throws
		// otherwise.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(mViewPager);
		// The indeterminate spinner starts hidden.
		setSupportProgressBarIndeterminateVisibility(false);

		// Fragments
		myPublicNetwork = new PublicNetworkDeviceList();

		// set the Behind View
		setBehindContentView(R.layout.content_frame);
		// customize the SlidingMenu
		getSlidingMenu().setBehindOffset(
				Integer.parseInt((String) this.getText(R.string.distance_left_menu_mainpage)));
		getSlidingMenu().setShadowDrawable(R.drawable.shadow);
		getSlidingMenu().setShadowWidth(100);
		getSlidingMenu().setFadeEnabled(true);
		getSlidingMenu().setFadeDegree(0.35f);
		setSlidingActionBarEnabled(true);
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getSlidingMenu().setTouchmodeMarginThreshold(20);

		// Puts the device list into the sliding menu's frame; the same instance stays in
		// myPublicNetwork for the Chord callbacks.
		myFragmentManagerSupport.beginTransaction()
				.replace(R.id.content_frame_id, myPublicNetwork).commit();

		// Default preferences hold the user settings read later: the allow-public and
		// allow-private switches in onReceiveMessage and the connect and disconnect notification
		// switches in onNodeEvent.
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Notification
		mContext = this;
		notifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		System.out.println("BGBG tabsize:" + getTabSize());
		// ACTIONBAR TAB
		mTabsAdapter = new TabsAdapter(this, mViewPager);
		bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		getSharedPreferences(PREFRENCES_NAME, Context.MODE_PRIVATE);

		// add the previous tab if the size of tab is higher than 0 if not
		// create new one
		if (getTabSize() > 0) {
			// Saved count above zero: rebuild each saved tab in index order.
			addPreviousTabOnBoot();
		} else {
			// createNewRootTab stores the root entry at index 0 but leaves the count alone, so the
			// count of 1 is written here.
			createNewRootTab();
			setTabSize(1);
		}
		// With a single tab the tab strip is hidden; the tab creators switch back to tab mode when
		// a tab is added.
		if (mTabsAdapter.getCount() == 1) {
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}

		// START CHORD SERVICE
		startService();
		// Started before bound, so the service stays running after onDestroy unbinds.
		bindChordService();
		myPublicNetwork.setInterfaceType(0);
		myPublicNetwork.setListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session start, paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	/** Fetch the String data attached to the intent by the Service */
	protected void onNewIntent(Intent intent) {
		// Handles a notification tap that reaches the running activity: the "pathdirectorycopy"
		// and "threadid" extras go to resultFormNotification and are then removed from this
		// intent.
		String action = intent.getAction();
		Bundle datanotification = intent.getExtras();
		String datapath = "...";
		int id_thread = 0;
		if (datanotification != null) {
			datapath = datanotification.getString("pathdirectorycopy");
			id_thread = datanotification.getInt("threadid");
			System.out.println("ZonNewIntent:'" + action + "'\n datapath:'" + datapath
					+ "' \nid_thread:'" + id_thread + "'");
			if (datanotification != null) {
				// this routine is called when the intent is fired, and it
				// receives its data
				resultFormNotification(action, datapath, id_thread);
				intent.removeExtra("pathdirectorycopy");
				intent.removeExtra("threadid");
			}
		}

		super.onNewIntent(intent);
	}

	/** Restore and handle the saved data */
	protected void onResume() {
		// getIntent() stays the intent that started the activity, because onNewIntent does not
		// replace it. Its extras are removed once handled, so a later resume does not repeat them.
		String action = getIntent().getAction();
		// Same handling as onNewIntent for the intent that created the activity; with no extras,
		// datapath keeps its placeholder and the values are only logged.
		Bundle datanotification = getIntent().getExtras();
		String datapath = "...";
		int id_thread = 0;
		if (datanotification != null) {
			datapath = datanotification.getString("pathdirectorycopy");
			id_thread = datanotification.getInt("threadid");
			// this routine is called when the intent is fired, and it receives
			// its data
			resultFormNotification(action, datapath, id_thread);
			getIntent().removeExtra("pathdirectorycopy");
			getIntent().removeExtra("threadid");
		}
		System.out.println("ZonResume:'" + action + "'\n datapath:'" + datapath + "' \nid_thread:'"
				+ id_thread + "'");
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate; the started service is not stopped here.
		unbindService(mConnection);
	}

	/**
	 * Brings the notification's folder into view. The saved paths of all tabs are collected first,
	 * running threads for threadID are offered for abort, then each tab whose saved path equals
	 * directoryPath becomes the pager item. Example: with external storage at /sdcard the download
	 * notification sends "sdcard/Western-Download/"; a tab saved with exactly that path is
	 * selected, otherwise a new tab opens on it.
	 */
	public void resultFormNotification(String action, String directoryPath, int threadID) {
		ArrayList<String> arrayAllPath = new ArrayList<String>();
		int sizeprevioustab = getTabSize();
		boolean ExistingTab = false;
		// check before if already on this path directory
		for (int i = 0; i < sizeprevioustab; i++) {
			arrayAllPath.add(getTitleActionBarTitleTab(i));
		}
		// Only asks; the dialog appears asynchronously, so the tab lookup below runs before the
		// user answers.
		removeThread(threadID);
		// if inexisting tab create a new tab with the path directory
		for (int i = 0; i < arrayAllPath.size(); i++) {
			System.out.println("Zon2:'" + action + " directoryPath:'" + directoryPath + "'  arrayAllPath.get(i):'"+arrayAllPath.get(i)+"'");
			// When several tabs hold the same path the last one stays selected.
			if (arrayAllPath.get(i).equals(directoryPath)) {
				ExistingTab = true;
				mViewPager.setCurrentItem(i);
			}
		}
		// No tab holds that path: open one for it.
		if (ExistingTab == false) {
			createTabfromNotification(directoryPath);
		}

	}

	public void showPrimaryMeny() {
		// show the slidingmenu
		getSlidingMenu().showMenu();
	}

	/**
	 * Toggles the menu, so it closes only when it is open.
	 */
	public void unShowPrimaryMeny() {
		getSlidingMenu().toggle();
	}

	public PublicNetworkDeviceList getPublicNetworkDeviceList() {
		return myPublicNetwork;
	}

	// ACTION BAR fonction
	public void createTabfromNotification(String path) {
		// Saves the path under the index equal to the current page count, keeping saved index and
		// pager position in line, then titles the tab with the last folder. Example:
		// "sdcard/Western-Download/" splits into "sdcard" and "Western-Download", because
		// String.split drops trailing empty strings, so the title is "Western-Download". The saved
		// count grows by one here.
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.Tab tab;
		// Add the tab to the ActionBar
		int numberoftab = mTabsAdapter.getCount();
		setTitleActionBarTitleTab(path, numberoftab, "internal");
		tab = bar.newTab().setText(getLastFolderTitleActionBarTab(path));
		mTabsAdapter.addTab(tab, InternalMemoryListFragment.class, null);
		setTabSize(getTabSize() + 1);
		mViewPager.setCurrentItem(getTabSize());
	}

	/**
	 * Adds a storage-root tab: empty saved path, type "internal", title "/". The saved tab count
	 * is left unchanged; onCreate sets it when this is the first tab.
	 */
	public void createNewRootTab() {
		// local storage
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.Tab tab;
		// Add the tab to the ActionBar
		int numberoftab = mTabsAdapter.getCount();
		setTitleActionBarTitleTab("", numberoftab, "internal");
		tab = bar.newTab().setText("/");
		mTabsAdapter.addTab(tab, InternalMemoryListFragment.class, null);
		mViewPager.setCurrentItem(getTabSize());
	}

	/**
	 * Opens the first internal mount as a tab, saving its path in tab form. Example: a mount
	 * "/mnt/sdcard" is saved as "mnt/sdcard/" and titled "sdcard".
	 */
	public void createNewLocalStorageTab() {
		if (checkLocalStorageExist()) {
			// local storage
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			ActionBar.Tab tab;
			// Add the tab to the ActionBar
			int numberoftab = mTabsAdapter.getCount();
			setTitleActionBarTitleTab(listmount.getInternalStorageList().get(0).substring(1) + "/",
					numberoftab, "internal");
			tab = bar.newTab().setText(
					getLastFolderTitleActionBarTab(listmount.getInternalStorageList().get(0)));
			mTabsAdapter.addTab(tab, InternalMemoryListFragment.class, null);
			mViewPager.setCurrentItem(getTabSize());
		} else {
			// No internal mount: a dialog whose OK button only closes it.
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("Couldn't find Local Storage in your device.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
						}
					}).show();
		}
	}

	/**
	 * Same as createNewLocalStorageTab for the first external mount; "internal" is stored as the
	 * type, so InternalMemoryListFragment browses it.
	 */
	public void createNewSDCardTab() {
		if (checkSdCardExist()) {
			// SD card storage
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			ActionBar.Tab tab;
			// Add the tab to the ActionBar
			int numberoftab = mTabsAdapter.getCount();
			setTitleActionBarTitleTab(listmount.getExternalStorageList().get(0).substring(1) + "/",
					numberoftab, "internal");
			tab = bar.newTab().setText(
					getLastFolderTitleActionBarTab(listmount.getExternalStorageList().get(0)));
			mTabsAdapter.addTab(tab, InternalMemoryListFragment.class, null);
			mViewPager.setCurrentItem(getTabSize());
		} else {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("Couldn't find SD card in your device.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
						}
					}).show();
		}
	}

	/**
	 * Opens a tab that browses a peer. The peer is stored in the type string as
	 * "external:<channel>:<node>:<ip>" with an empty path, and the tab is titled "share";
	 * numberoftab is read before addTab, so it is the new page's position and the tag used below.
	 */
	public void createNewExternalDeviceDirectoriesTab(String channel, String nodeName,
			String ipAddressNode) {
		// external directories memory or device
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.Tab tab;
		// Add the tab to the ActionBar
		int numberoftab = mTabsAdapter.getCount();
		setTitleActionBarTitleTab("", numberoftab, "external:" + channel + ":" + nodeName + ":"
				+ ipAddressNode);
		tab = bar.newTab().setText("share");
		mTabsAdapter.addTab(tab, ExternalMemoryListFragment.class, null);
		mViewPager.setCurrentItem(getTabSize());
		// The new tab asks the node for its list when its menu is made, before its own binding
		// answers, so it is handed the service bound here.
		((ExternalMemoryListFragment) myFragmentManagerSupport.findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + numberoftab)).setService(mChordService);
	}

	/**
	 * Rebuilds the tabs saved in preferences, in index order. Internal tabs take their title from
	 * the saved path, external ones the title "share", and an index with any other type gets a
	 * fresh root tab written over that index, since each pass adds exactly one page. Afterwards
	 * the pager returns to the position saved by onPageScrollStateChanged.
	 */
	public void addPreviousTabOnBoot() {
		ArrayList<String> arrayAllPath = new ArrayList<String>();
		int sizeprevioustab = getTabSize();
		if (sizeprevioustab != 0) {
			for (int i = 0; i < sizeprevioustab; i++) {
				if ((getTypeMemory(i)).equals("internal")) {
					mTabsAdapter.addTab(bar.newTab().setText(TitleActionBarTab(i)),
							InternalMemoryListFragment.class, null);
					arrayAllPath.add(getTitleActionBarTitleTab(i));
				} else if (getTypeMemory(i).startsWith("external")) {
					System.out.println("External device tab");
					mTabsAdapter.addTab(bar.newTab().setText("share"),
							ExternalMemoryListFragment.class, null);
					arrayAllPath.add(getTitleActionBarTitleTab(i));
				} else {
					createNewRootTab();
				}
			}
			mViewPager.setCurrentItem(getTabPosition());
		} else {
			createNewRootTab();
		}
	}

	public void onRemoveAllTabs() {
		sherlock.getActionBar().removeAllTabs();
	}

	/**
	 * Removes the tab at viewPagerPosition when more than one tab exists. First the saved data of
	 * every later index moves down one place: internal entries keep their path, external entries
	 * keep their type with an empty path, and an index with no saved type is left as it is.
	 * Example: removing position 1 of three tabs copies index 2 into index 1.
	 */
	public void removeCurrentTab(ActionBar.Tab tab, int viewPagerPosition) {
		int counttab = mTabsAdapter.getCount();
		if (counttab > 1) {
			int tabfocusedelete = viewPagerPosition;
			// shift the saved tab data of the following tabs one place down
			for (; viewPagerPosition <= counttab; viewPagerPosition++) {
				if (getTypeMemory(viewPagerPosition + 1).startsWith("internal")) {
					setTitleActionBarTitleTab(getTitleActionBarTitleTab(viewPagerPosition + 1),
							viewPagerPosition, getTypeMemory(viewPagerPosition + 1));
				} else if (getTypeMemory(viewPagerPosition + 1).startsWith("external")) {
					setTitleActionBarTitleTab("", viewPagerPosition,
							getTypeMemory(viewPagerPosition + 1));
				}
			}
			mTabsAdapter.removeTab(tab, tabfocusedelete);
			System.out.println("Heyo I counttab end:" + mTabsAdapter.getCount());
		} else {
			new AlertDialog.Builder(this).setMessage(
					"Cannot delete more tab:" + mTabsAdapter.mTabs.size()).show();
		}
		// Down to one tab: the tab strip is hidden.
		if (mTabsAdapter.getCount() == 1) {
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}

	// set titles action bar tab by a prefrencies
	public void setTitleActionBarTitleTab(String titles, int numbertab, String typeOfTab) {
		// Writes both keys for tab numbertab, each with its own synchronous commit.
		actionbarTabPreferences = getSharedPreferences(TITLE_SAVOR, Context.MODE_PRIVATE);
		actionbarTabPreferences.edit().putString("fullpath" + numbertab, titles).commit();
		actionbarTabPreferences.edit().putString("type" + numbertab, typeOfTab).commit();
	}

	// get full path saved in a preferency / preferences
	public String getTitleActionBarTitleTab(int numbertab) {
		// Empty when nothing was saved for that index.
		actionbarTabPreferences = getSharedPreferences(TITLE_SAVOR, Context.MODE_PRIVATE);
		return actionbarTabPreferences.getString("fullpath" + numbertab, "");
	}

	// basic title tab in the action bar
	public String TitleActionBarTab(int index) {
		String pathdivided[] = getTitleActionBarTitleTab(index).split("/"); // get
																			// string
																			// path
																			// divide
																			// by
																			// "/"
		String pathtitle;
		// The title is the last non-empty path segment, and an empty saved path gives "/".
		// Examples: "mnt/sdcard/" splits into "mnt" and "sdcard" and gives "sdcard"; "" splits
		// into one empty string, so the length is 1 and the title is "/".
		String foldertitle = pathdivided[(pathdivided.length - 1)];
		if (foldertitle.equalsIgnoreCase("") && pathdivided.length < 2) {
			pathtitle = "/";
		} else {
			pathtitle = foldertitle;
		}
		return pathtitle;
	}

	// basic title tab in the action bar by give a string
	public String getLastFolderTitleActionBarTab(String text) {
		String pathdivided[] = text.split("/"); // get string path divide by
												// "/"
		String pathtitle = text;
		// Same rule applied to the given text. Example: "/mnt/sdcard" splits into "", "mnt" and
		// "sdcard" and gives "sdcard".
		String foldertitle = pathdivided[(pathdivided.length - 1)];
		if (foldertitle.equalsIgnoreCase("") && pathdivided.length < 2) {
			pathtitle = "/";
		} else {
			pathtitle = foldertitle;
		}
		return pathtitle;
	}

	/**
	 * Returns "internal", "external:..." or the empty string for an index never saved; callers
	 * test with equals or startsWith, so the empty string matches neither type.
	 */
	public String getTypeMemory(int typememory) {
		actionbarTabPreferences = getSharedPreferences(TITLE_SAVOR, Context.MODE_PRIVATE);
		return actionbarTabPreferences.getString("type" + typememory, "");
	}

	/**
	 * Saved tab count, read at startup to decide how many indexes to rebuild; 0 when never
	 * written.
	 */
	public void setTabSize(int sizetab) {
		actionbarTabPreferences = getSharedPreferences(SIZE_TAB, Context.MODE_PRIVATE);
		actionbarTabPreferences.edit().putInt("numberoftabs", sizetab).commit();
	}

	public int getTabSize() {
		actionbarTabPreferences = getSharedPreferences(SIZE_TAB, Context.MODE_PRIVATE);
		return actionbarTabPreferences.getInt("numberoftabs", 0);
	}

	/**
	 * Saved selected position, restored by addPreviousTabOnBoot; 0 when never written.
	 */
	public void setTabPosition(int position) {
		actionbarTabPreferences = getSharedPreferences(POSITION_TAB, Context.MODE_PRIVATE);
		actionbarTabPreferences.edit().putInt("positionoftab", position).commit();
	}

	public int getTabPosition() {
		actionbarTabPreferences = getSharedPreferences(POSITION_TAB, Context.MODE_PRIVATE);
		return actionbarTabPreferences.getInt("positionoftab", 0);
	}

	/**
	 * Per-ID flag stored under "progressid<ID>"; false when never written.
	 */
	public void setDialogState(int ID, boolean state) {
		actionbarTabPreferences = getSharedPreferences(DIALOG_STATE, Context.MODE_PRIVATE);
		actionbarTabPreferences.edit().putBoolean("progressid"+ID,state).commit();
	}
	public boolean getDialogState(int ID) {
		actionbarTabPreferences = getSharedPreferences(DIALOG_STATE, Context.MODE_PRIVATE);
		return actionbarTabPreferences.getBoolean("progressid"+ID, false);
	}
	
	/**
	 * Finds threads whose name starts with "Thread-" plus ID, the name form Java gives unnamed
	 * threads, and when any exist asks whether to abort them. Yes interrupts each one and waits
	 * for it; no does nothing. Example: ID 3 matches a thread named "Thread-3".
	 */
	public void removeThread(final int ID){
		ArrayList<Thread> alllistthread = ThreadLister.listAllThreads();
		final ArrayList<Thread> arraytotreat = new ArrayList<Thread>();
		for (Thread t : alllistthread) {
		     if (t.getName().startsWith("Thread-"+ID)) {
		    	 arraytotreat.add(t);
		     }
		}
		// No match: no dialog is shown.
		if(arraytotreat.size() >0){
        new AlertDialog.Builder(this)
        .setTitle("Warning")
        .setMessage(
                        "Would you like to abort this operation?")
        .setNegativeButton("no",
        new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                }
                
        }).setPositiveButton("yes",
                  new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dlg, int sumthin) {
                        	   for (Thread t : arraytotreat) {
                        		   try {
                        			   // join runs on the UI thread, so it waits at most half a
                        			   // second for each interrupted thread.
                        			   t.interrupt();
                        			   t.join(500);
                        		        } catch (InterruptedException e) {}
                        		   }
                           }
                           
                  }).show();
	}
	}

	/**
	 * Guards the get(0) in createNewLocalStorageTab.
	 */
	public boolean checkLocalStorageExist() {
		// search if local storage exist
		if (listmount.getInternalStorageList().size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Guards the get(0) in createNewSDCardTab.
	 */
	public boolean checkSdCardExist() {
		// search if external card exist
		if (listmount.getExternalStorageList().size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps the entries whose second colon-separated field names an existing file or folder.
	 * Example: "song:/sdcard/a.mp3" is kept if /sdcard/a.mp3 exists. An entry with no colon throws
	 * ArrayIndexOutOfBoundsException out of this method.
	 */
	public ArrayList<String> returnFilesExisting(ArrayList<String> files) {
		// check if the route is an active file
		ArrayList<String> existingfiles = new ArrayList<String>();
		for (String f : files) {
			String filepath = f.split(":")[1];
			if ((new File(filepath)).exists()) {
				existingfiles.add(f);
			}
		}
		return existingfiles;
	}

	/**
	 * Drops the first character; an empty string comes back as it is because the thrown exception
	 * is caught, and so does null.
	 */
	public String withoutFirstCharacter(String item) {
		try {
			item = item.substring(1);
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * Drops the last character; an empty string or null comes back unchanged in the same way.
	 */
	public String withoutLastCharacter(String item) {
		try {
			item = item.substring(0, item.length() - 1);
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * Drops one trailing slash only: "a/b//" becomes "a/b/", and null comes back null.
	 */
	public String withoutLastCharacterIfUnderscore(String item) {
		try {
			if (item.endsWith("/")) {
				item = item.substring(0, item.length() - 1);
			}
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * Decides whether a peer may see a path. The peer's path lacks the leading slash, so one is
	 * added; a trailing slash is removed and the path made canonical, which resolves ".." and
	 * links, and the same is done to each shared entry's path. Example: with a shared entry
	 * "Music:/sdcard/Music", "sdcard/Music/a.mp3" is allowed, but "sdcard/Music/../DCIM" becomes
	 * /sdcard/DCIM and is refused. Any exception leaves the answer false.
	 */
	public boolean allowedToSeeDirectory(String filedirectory) {
		boolean allowed = false;
		try {
			String requested = new File(withoutLastCharacterIfUnderscore("/" + filedirectory))
					.getCanonicalPath();
			for (String pathshare : filesharedadapter) {
				// The limit of 3 keeps any colons after the path in the third piece, leaving the
				// path itself as the second.
				String shared = new File(pathshare.split(":", 3)[1]).getCanonicalPath();
				if (isInsideFolder(requested, shared) == true) {
					allowed = true;
					System.out.println("DFP true");
					break;
				}
			}
			if (allowed == false) {
				System.out.println("DFP false");
			}
		} catch (Exception e) {
		}
		return allowed;
	}

	/**
	 * Equal paths count as inside. Otherwise a separator is appended to the folder first, so
	 * "/sdcard/Music2" is not inside "/sdcard/Music".
	 */
	private boolean isInsideFolder(String path, String folder) {
		if (path.equals(folder)) {
			return true;
		}
		String prefix = folder.endsWith(File.separator) ? folder : folder + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * Posts the "Download Completed" notification under id 0, so each new one replaces the last;
	 * tapping it opens the download folder through getPendingIntent. onFileWillReceive calls it
	 * once acceptFile returns true.
	 */
	public void notificationProcess(String node, String channel, String fileName) {
		// Notification
		mContext = this;
		notifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher).setTicker("Download Completed")
				.setContentTitle("Download Completed").setContentText(fileName)
				.setContentIntent(getPendingIntent()).setOngoing(false)
				.setWhen(Calendar.getInstance().getTimeInMillis());
		notifManager.notify(0, mNotification.build());
	}

	/**
	 * Ends the action mode of the fragment at the selected tab index, picking the fragment class
	 * by that index's saved type. A missing fragment or a wrong class throws inside the try and is
	 * ignored.
	 */
	public void fragmentUpdater() {
		// update the current Fragment if navigation tab is select
		if (getTypeMemory(getSupportActionBar().getSelectedNavigationIndex()).startsWith("external")) {
			try {
				ExternalMemoryListFragment externalfragment = (ExternalMemoryListFragment) myFragmentManagerSupport
						.findFragmentByTag("android:switcher:" + R.id.pager + ":"
								+ getSupportActionBar().getSelectedNavigationIndex());
				externalfragment.finishActionMode();
			} catch (Exception e) {
			}
		} else if (getTypeMemory(getSupportActionBar().getSelectedNavigationIndex()).equals("internal")) {
			try {
				InternalMemoryListFragment internalfragment = (InternalMemoryListFragment) myFragmentManagerSupport
						.findFragmentByTag("android:switcher:" + R.id.pager + ":"
								+ getSupportActionBar().getSelectedNavigationIndex());
				internalfragment.finishActionMode();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Intent for the download notification: the download folder in tab-path form and thread id 0.
	 * FLAG_UPDATE_CURRENT with request code 0 makes a later call replace the extras of the pending
	 * intent already issued.
	 */
	private PendingIntent getPendingIntent() {
		// create the onClick path
		Intent i = new Intent(mContext, MainActivity.class);
		// Parameters you want to send through the Intent...
		i.putExtra("pathdirectorycopy", withoutFirstCharacter(chordFilePath) + "/");
		i.putExtra("threadid", 0);
		return PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Back is forwarded to the current tab's fragment, chosen by its saved type, so the fragment
	 * can go up a folder: position 0 with one tab, the selected index with more. This method
	 * itself calls finish() only when several tabs are shown but the saved tab count is 0, and it
	 * never calls super.onBackPressed().
	 */
	public void onBackPressed() {
		// back button pressed only on back tab navigation if positive else
		// destroy Activity
		if (mTabsAdapter.getCount() == 1) {
			if (getTypeMemory(0).startsWith("internal")) {
				// out back button for back directory
				try {
					InternalMemoryListFragment fragment = (InternalMemoryListFragment) myFragmentManagerSupport
							.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
					System.out.println("back press");
					fragment.onBackPressed();
					System.out.println("back press done");
				} catch (Exception e) {
				}
			} 
				// Runs after the internal check, still inside the one-tab case; the types are
				// exclusive, so at most one fragment gets the call.
				if (getTypeMemory(0).startsWith("external")) {
					// out back button for back directory
					try {
						ExternalMemoryListFragment fragment = (ExternalMemoryListFragment) myFragmentManagerSupport
								.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
						System.out.println("back press");
						fragment.onBackPressed();
						System.out.println("back press done");
					} catch (Exception e) {
					}
			
		}
			} else {
			if (getTabSize() > 0) {
				if (getTypeMemory(getSupportActionBar().getSelectedNavigationIndex()).startsWith(
						"internal")) {
					// out back button for back directory
					try {
						InternalMemoryListFragment fragment = (InternalMemoryListFragment) myFragmentManagerSupport
								.findFragmentByTag("android:switcher:" + R.id.pager + ":"
										+ getSupportActionBar().getSelectedNavigationIndex());
						System.out.println("back press");
						fragment.onBackPressed();
						System.out.println("back press done");
					} catch (Exception e) {
					}
				}

				if (getTypeMemory(getSupportActionBar().getSelectedNavigationIndex()).startsWith(
						"external")) {
					// out back button for back directory
					try {
						ExternalMemoryListFragment fragment = (ExternalMemoryListFragment) myFragmentManagerSupport
								.findFragmentByTag("android:switcher:" + R.id.pager + ":"
										+ getSupportActionBar().getSelectedNavigationIndex());
						System.out.println("back press");
						fragment.onBackPressed();
						System.out.println("back press done");
					} catch (Exception e) {
					}
				}
			} else {
				finish();
			}
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Before Honeycomb the options menu opens when the menu key is released, and the event is
		// consumed; other keys and versions go to the superclass.
		if ((SDK_INT < Build.VERSION_CODES.HONEYCOMB) && (event.getAction() == KeyEvent.ACTION_UP)
				&& (keyCode == KeyEvent.KEYCODE_MENU)) {
			openOptionsMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	/**
	 * Chord service binding - bind service if it is not binded.
	 */
	public void bindChordService() {
		Log.i(TAG, TAGClass + "bindChordService()");

		// The service reference is static and may still be set by an earlier instance, so each
		// instance binds: its connection hands the service this activity and its device list.
		Intent intent = new Intent("com.samsung.chord.api.service.ChordApiService.SERVICE_BIND");
		// BIND_AUTO_CREATE creates the service if it is not running; mConnection receives it once
		// bound.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Chord service unbinding - unbind service if it is binded.
	 */
	private void unbindChordService() {
		// Unbinds only while a service reference is held, then always clears the static reference.
		Log.i(TAG, TAGClass + "unbindChordService()");

		if (mChordService != null) {
			unbindService(mConnection);
		}

		mChordService = null;
	}

	/**
	 * Chord service start - start service
	 */
	private void startService() {
		Log.i(TAG, TAGClass + "startService()");

		// Starts the service by action string, so it keeps running apart from any binding.
		Intent intent = new Intent("com.samsung.chord.api.service.ChordApiService.SERVICE_START");
		startService(intent);
	}

	/**
	 * Chord service stop - stop service
	 */
	private void stopService() {
		Log.i(TAG, TAGClass + "stopService()");

		Intent intent = new Intent("com.samsung.chord.api.service.ChordApiService.SERVICE_STOP");
		stopService(intent);
	}

	/**
	 * Implement service connection
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		// Stores the service in the static field and initializes it with this activity as the
		// listener for Chord events. An exception from initialize is printed, and the service is
		// still passed to the device list fragment.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, TAGClass + "onServiceConnected()");

			mChordService = ((ChordApiService.ChordServiceBinder) service).getService();
			try {
				mChordService.initialize(MainActivity.this);

				System.out.println("mChordService = " + mChordService);
			} catch (Exception e) {
				e.printStackTrace();
			}

			myPublicNetwork.setService(mChordService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears only the static reference; the device list fragment keeps the one it was
			// given.
			Log.i(TAG, TAGClass + "onServiceDisconnected()");

			mChordService = null;
		}
	};

	/**
	 * Handles the text protocol between peers. Messages start with a keyword and use '>' between
	 * fields, and list requests carry the requesting tab's position so the reply reaches that same
	 * tab. Requests are answered on new threads when the user allows sharing on the channel,
	 * otherwise with "notallowpublic" or "notallowprivate"; responses are applied here directly.
	 */
	@Override
	public void onReceiveMessage(final String node, final String channel, final String message) {
		// A peer refused our request, which is shown to the user; these refusals match none of the
		// branches below.
		if(message.startsWith("notallowpublic")){
		Toast.makeText(this, "This user don't share his content in public network :(",
				Toast.LENGTH_SHORT).show();
		}
		else if(message.startsWith("notallowprivate")){
		Toast.makeText(this, "This user don't share his content in private network :(",
				Toast.LENGTH_SHORT).show();
		}

		// check if the user allows sharing on this channel
		boolean usershare = false;
		// Sharing is allowed per channel by preference, default true; a channel that is neither
		// the public nor the private one is never allowed.
		if (channel.equals(mChordService.getPublicChannel())) {
			usershare = sharedPrefs.getBoolean("pref_key_allow_public", true);
		} else if (channel.equals(mChordService.getPrivateChannel())) {
			usershare = sharedPrefs.getBoolean("pref_key_allow_private", true);
		}
		final boolean allowToShare = usershare;
		// The share list is reloaded from its file for every message, so the worker threads check
		// against the current list.
		setFileSharedAdapter(readFilePathToShare());

		// The reply is "listfileresponse>", the tab position, ">" and the share list as
		// ArrayList.toString gives it: the entries between brackets, joined by ", ".
		if (message.startsWith("listfilerequest>")) {
			Thread b = new Thread() {
				public void run() {
					if (allowToShare) {
						String fragmentId = message.split(">")[1];
						sendToPeerShareFiles(channel, node, "listfileresponse>" + fragmentId + ">"
								+ readFilePathToShare().toString());
					} else {
						if (channel.equals(mChordService.getPublicChannel())) {
							sendToPeerShareFiles(channel, node, "notallowpublic");
						} else if (channel.equals(mChordService.getPrivateChannel())) {
							sendToPeerShareFiles(channel, node, "notallowprivate");
						}
					}

				}
			};
			b.start();
		} else if (message.startsWith("listfileresponse>")) {
			try {
				String fragmentId = message.split(">")[1];
				String data = (message.split(">")[2]).substring(1);
				ExternalMemoryListFragment externalfragment = (ExternalMemoryListFragment) myFragmentManagerSupport
						.findFragmentByTag("android:switcher:" + R.id.pager + ":" + fragmentId);
				String[] fileshared = data.split(",,");
				ArrayList<String> items = new ArrayList<String>();
				for (int i = 0; i < fileshared.length; i++) {
					items.add(fileshared[i]);
				}
				externalfragment.updateListFromPeer(items);
				externalfragment.setTitleActionBarTitleTab("", externalfragment.getChannel(),
						externalfragment.getNodeName(), externalfragment.getIpAddressNode());
				externalfragment.updateTitleActionBarTitle();
				externalfragment.updateTitleActionBarTab();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Error to update the list from peer " + e);
			}
		} else if (message.startsWith("listfiledirectoryrequest>")) {
			// request of directories by a peer
			Thread b = new Thread() {

				public void run() {
					if (allowToShare) {
						// A limit of 3 keeps any '>' inside the path in the third piece.
						String fragmentId = message.split(">", 3)[1];
						String filedirectory = message.split(">", 3)[2];
						// Drops the first character of the path field before it is checked.
						filedirectory = filedirectory.substring(1);
						// A refused path is answered with the root share list as a
						// listfileresponse, so the peer's tab shows the shared entries again.
						if (allowedToSeeDirectory(filedirectory) == true) {
							File[] filecollected = null;
							// For a path that does not exist filecollected stays null, and
							// listFiles gives null for a non-directory; either way the loop below
							// throws, and the reply is the single placeholder entry "?:?:?:?".
							if ((new File(filedirectory).exists())) {
								filecollected = new File(filedirectory).listFiles();
							}
							ArrayList<String> stringcollected = new ArrayList<String>();
							try {
								for (int i = 0; i < filecollected.length; i++) {
									System.out.println(filecollected[i].getName());
									// Each entry is name:absolutePath:type:size, then a space, the
									// dd/MM/yyyy HH:mm:ss time and a trailing comma. The time
									// holds two more colons, so splitting an entry on ':' gives at
									// least six pieces.
									// The formatter is shared by the request threads.
									synchronized (sdf) {
									stringcollected.add(filecollected[i].getName() + ":"
											+ filecollected[i].getAbsolutePath() + ":"
											+ getTypeOfFile(filecollected[i]) + ":"
											+ getSizeFile(filecollected[i].length()) + " "
											+ sdf.format(filecollected[i].lastModified()) + ",");
									}
								}
							} catch (Exception e) {
								stringcollected.add("?:?:?:?");
							}
							sendToPeerShareFiles(
									channel,
									node,
									"listfiledirectoryresponse>" + fragmentId + ">"
											+ stringcollected.toString());
						} else {
							sendToPeerShareFiles(channel, node, "listfileresponse>" + fragmentId
									+ ">" + getFileSharedAdapter().toString());
						}
					} else {
						if (channel.equals(mChordService.getPublicChannel())) {
							sendToPeerShareFiles(channel, node, "notallowpublic");
						} else if (channel.equals(mChordService.getPrivateChannel())) {
							sendToPeerShareFiles(channel, node, "notallowprivate");
						}
					}

				}
			};
			b.start();
		}

		else if (message.startsWith("listfiledirectoryresponse>")) {
			// response file of directories by a peer
			try {
				// Same parsing as listfileresponse, but only the list is updated; the tab title
				// stays.
				String fragmentId = message.split(">")[1];
				String data = (message.split(">")[2]).substring(1);
				ExternalMemoryListFragment externalfragment = (ExternalMemoryListFragment) myFragmentManagerSupport
						.findFragmentByTag("android:switcher:" + R.id.pager + ":" + fragmentId);
				String[] fileshared = data.split(",,");
				ArrayList<String> items = new ArrayList<String>();
				for (int i = 0; i < fileshared.length; i++) {
					items.add(fileshared[i]);
				}
				externalfragment.updateListFromPeer(items);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Error to update the list from peer" + e);
			}
		}
		// A separate if, outside the chain above; the keywords differ, so only one branch ever
		// handles a message.
		if (message.startsWith("listfiledownloadrequest>")) {
			Thread b = new Thread() {
				public void run() {
					if (allowToShare) {
						System.out.println("message download" + message);
						try {
							String fragmentId = message.split(">")[1]; // identifiant
																		// fragment
							String filedirectory = message.split(">")[2]; // path
																			// file
							System.out.println("filedirectory" + filedirectory);
							filedirectory = filedirectory.substring(1);
							// Strips one character from each end of the payload, splits it on
							// commas, and strips one leading character from every item; items
							// refused by allowedToSeeDirectory are dropped without telling the
							// peer.
							final String[] filecollected = filedirectory.substring(0,
									filedirectory.length() - 1).split(",");

							ArrayList<String> allowedfiles = new ArrayList<String>();
							for (int i = 0; i < filecollected.length; i++) {
								filecollected[i] = filecollected[i].substring(1);
								if (allowedToSeeDirectory(filecollected[i])) {
									allowedfiles.add(filecollected[i]);
								}
							}
							final String[] filestosend = allowedfiles
									.toArray(new String[allowedfiles.size()]);
							// to download the files
							Thread thread = new Thread() {
								public void run() {
									sendFileorFolderToPeer(channel, filestosend, node);
								}
							};
							thread.start();
						} catch (Exception e) {
						}
					} else {
						if (channel.equals(mChordService.getPublicChannel())) {
							sendToPeerShareFiles(channel, node, "notallowpublic");
						} else if (channel.equals(mChordService.getPrivateChannel())) {
							sendToPeerShareFiles(channel, node, "notallowprivate");
						}
					}
				}
			};
			b.start();
		}

		else if (message.startsWith("listfiledownloadresponse>")) {
			Toast.makeText(this, "1true im new list here", 500).show();
		}
	}

	/**
	 * Every offered file goes to acceptFile; true posts the download notification, false shows a
	 * toast with the file name.
	 */
	@Override
	public void onFileWillReceive(String node, String channel, String fileName, String exchangeId) {
		if (mChordService.acceptFile(channel, exchangeId)) {
			notificationProcess(node, channel, fileName);
		} else {
			// Display Toast message.
			Toast.makeText(this, "File cannot receive: " + fileName, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onFileProgress(boolean bSend, String node, String channel, int progress,
			String exchangeId) {
	}

	@Override
	public void onFileCompleted(int reason, String node, String channel, String exchangeId,
			String fileName) {
	}

	/**
	 * A node joined or left: a ticker is flashed if the user wants it, then the device list is
	 * told which list changed, the public channel or the joined channels.
	 */
	@Override
	public void onNodeEvent(String node, String channel, boolean bJoined) {
		if (bJoined) {
			// This device is connected with other device.
			// Check if user wants to be notified.
			if (sharedPrefs.getBoolean("pref_key_connection_device", true)) { // Default
																				// value.
				String extend = " in " + channel;
				// The channel name "Chord" is left out of the ticker text.
				if (channel.equals("Chord")) extend = "";
				mNotification = new NotificationCompat.Builder(mContext)
						.setSmallIcon(R.drawable.ic_launcher)
						.setTicker("Device detected: " + node + extend);
				// Posting and cancelling at once shows only the ticker. Its id 1 is not the
				// download notification's 0, so that one stays.
				notifManager.notify(1, mNotification.build());
				notifManager.cancel(1);
			}

			// Any channel other than the public one counts as a joined channel.
			if (channel.equals(mChordService.getPublicChannel())) {
				myPublicNetwork.onPublicChannelNodeJoined(node);
			} else {
				myPublicNetwork.onJoinedChannelNodeJoined(node);
			}
		} else {
			if (sharedPrefs.getBoolean("pref_key_disconnected_device", true)) { // Default
																				// value.
				String extend = " from " + channel;
				if (channel.equals("Chord")) extend = "";
				// This device is disconnected with other device.
				mNotification = new NotificationCompat.Builder(mContext)
						.setSmallIcon(R.drawable.ic_launcher)
						.setTicker("Device Disconnected: " + node + extend);
				notifManager.notify(1, mNotification.build());
				notifManager.cancel(1);
			}

			if (channel.equals(mChordService.getPublicChannel())) {
				myPublicNetwork.onPublicChannelNodeLeaved(node);
			} else {
				myPublicNetwork.onJoinedChannelNodeLeaved(node);
			}
		}

	}

	@Override
	public void onNetworkDisconnected() {
		myPublicNetwork.onNetworkDisconnected();
	}

	@Override
	public void onUpdateNodeInfo(String nodeName, String ipAddress) {
		// The new node name and address go to the device list, which then refreshes its buttons.
		myPublicNetwork.setMyNodeInfo(nodeName, ipAddress);
		myPublicNetwork.checkButtons();
	}

	@Override
	public void onConnectivityChanged() {
	}

	/**
	 * Start data fragment
	 * 
	 * @param channelType
	 *            Sending workspace selected by user. There are two workspaces,
	 *            which are public channel and joined channels.
	 */
	@Override
	public void startDataTestFragment(String channelType) {
	}

	@Override
	public void leaveChannel(boolean isStop) {
	}

	// Function to send file and directory
	private void sendToPeerShareFiles(String Channel, String nodeNameRequester, String message) {
		boolean bSent = true;
		// The message goes to the one node as bytes in the platform default charset; a false
		// result from sendData shows a toast.
		if (mChordService.sendData(Channel, message.getBytes(), nodeNameRequester) == false) {
			bSent = false;
		}

		if (bSent == false) {
			// Requests are answered from worker threads, so the toast is shown on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.sending_failed_message),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void sendFileorFolderToPeer(String channel, String[] filecollected,
			String nodeNameRequester) {
		// Sends each path: a file with one sendFile call, a folder by recursing over the absolute
		// paths of its children. Example: ["/sdcard/Music"] holding a.mp3 and sub/b.mp3 sends both
		// files, in listFiles order. A folder that cannot be listed gives a null array, throws
		// inside the try and is skipped.
		for (int i = 0; i < filecollected.length; i++) {
			if ((new File(filecollected[i])).isDirectory()) {
				try {
					File[] files = new File(filecollected[i]).listFiles();
					String[] filesstring = new String[files.length];
					for (int index = 0; index < files.length; index++) {
						filesstring[index] = files[index].getAbsolutePath();
					}
					sendFileorFolderToPeer(channel, filesstring, nodeNameRequester);
				} catch (Exception e) {
				}
			} else {
				mChordService.sendFile(channel, filecollected[i], nodeNameRequester);
			}
			System.out.println("MIMI :'" + filecollected[i] + "'"
					+ new File(filecollected[i]).exists());
		}
	}

	/**
	 * Stores the share list as an int count followed by one modified-UTF string per entry,
	 * replacing the file. writeUTF throws UTFDataFormatException for an entry over 65535 encoded
	 * bytes; it is caught and printed.
	 */
	public void writeFilePathToShare(ArrayList<String> arrayfile) {
		try {
			FileOutputStream output = openFileOutput("filepathtoshare.txt",
					Context.MODE_PRIVATE);
			DataOutputStream dout = new DataOutputStream(output);
			dout.writeInt(arrayfile.size());
			for (int i = 0; i < arrayfile.size(); i++) {
				dout.writeUTF(arrayfile.get(i));
			}
			dout.flush();
			dout.close();
		}
		catch (IOException exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Reads the format written by writeFilePathToShare. A missing file gives an empty list, and a
	 * truncated one keeps the entries read before the end.
	 */
	public ArrayList<String> readFilePathToShare() {
		ArrayList<String> arrayfile = new ArrayList<String>();
		try {
			FileInputStream input = openFileInput("filepathtoshare.txt");
			DataInputStream din = new DataInputStream(input);
			int sz = din.readInt();
			for (int i = 0; i < sz; i++) {
				String line = din.readUTF();
				arrayfile.add(line);
			}
			din.close();
		} catch (IOException exc) {
			exc.printStackTrace();
		} catch (Throwable e) {
		}
		return arrayfile;
	}

	/**
	 * Returns the second colon field of each entry. The file is read once for the size and again
	 * for every entry; an entry with no colon ends the loop, keeping those before it.
	 */
	public ArrayList<String> readFilePathToShareGetPath() {
		ArrayList<String> arrayfile = new ArrayList<String>();
		try {
			int size = readFilePathToShare().size();
			for (int i = 0; i < size; i++) {
				arrayfile.add(readFilePathToShare().get(i).split(":")[1]);
			}
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return arrayfile;
	}

	/**
	 * Joins all entries with no separator; a missing or unreadable file gives the empty string, or
	 * what was joined before the failure.
	 */
	public String readFilePathToShareString() {
		String stringfile = "";
		try {
			DataInputStream din = new DataInputStream(openFileInput("filepathtoshare.txt"));
			int sz = din.readInt();
			for (int i = 0; i < sz; i++) {
				String line = din.readUTF();
				stringfile += line;
			}
			din.close();

		} catch (IOException e) {
		} catch (Throwable e) {
		}

		return stringfile;
	}

	/**
	 * Anything that is neither file nor folder, such as a path that does not exist, is "Unknown".
	 */
	public String getTypeOfFile(File file) {
		String filetype = "Unknown";
		if (file.isFile() && !file.isHidden()) {
			filetype = "File";
		} else if (file.isFile() && file.isHidden()) {
			filetype = "Hidden File";
		} else if (file.isDirectory() && !file.isHidden()) {
			filetype = "Folder";
		} else if (file.isDirectory() && file.isHidden()) {
			filetype = "Hidden Folder";
		}
		return filetype;
	}

	/**
	 * Replaces the reference; worker threads from onReceiveMessage read whichever list is current
	 * when they run.
	 */
	public void setFileSharedAdapter(ArrayList<String> newShareContent) {
		filesharedadapter = newShareContent;
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public ArrayList<String> getFileSharedAdapter() {
		return filesharedadapter;
	}

	/**
	 * The size fields are static and shared by every caller of this method, so one call runs at a
	 * time.
	 */
	public static synchronized String getSizeFile(double currentSize) {
		// Divides by powers of 1024 but switches unit above 1000, taking the first unit whose
		// value is at most 1000; DecimalFormat keeps at most two decimals and groups digits by
		// locale. Examples: 500 gives "500Bytes"; 1010 gives 1010/1024 = 0.986, so "0.99K";
		// 2,000,000 gives 1953.125 K, above 1000, so 1.907 MB and "1.91MB". Above 1000 GB no
		// branch matches, and the byte count is returned with "Bytes".
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);

		String unit = "Bytes";
		sizefile = 0.0;
		sizekilo = 0.0;
		sizemega = 0.0;
		sizegiga = 0.0;

		sizefile = currentSize;
		sizekilo = currentSize / 1024;
		sizemega = currentSize / 1048576;
		sizegiga = currentSize / 1073741824;

		if (sizefile <= 1000) {
			unit = "Bytes";
		} else if (sizekilo <= 1000) {
			sizefile = sizekilo;
			unit = "K";
		} else if (sizemega <= 1000) {
			sizefile = sizemega;
			unit = "MB";
		} else if (sizegiga <= 1000) {
			sizefile = sizegiga;
			unit = "GB";
		}
		return df.format(sizefile) + unit;
	}

	/**
	 * Keeps the pager and the action bar tabs in step. mTabs holds one TabInfo per page in page
	 * order, and each tab's tag is its TabInfo, so tab selection, swipes and removal all map
	 * through that list.
	 */
	public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener,
			ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final ActionBar mActionBar;
		private final ViewPager mViewPager;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private final String TAG = "21st Polling:";

		/**
		 * Fragment class and arguments for one page; getItem instantiates from them.
		 */
		final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(Class<?> _class, Bundle _args) {
				clss = _class;
				args = _args;
			}
		}

		/**
		 * Registers itself as the pager's adapter and page listener at construction.
		 */
		public TabsAdapter(SherlockFragmentActivity fa, ViewPager pager) {
			super(fa.getSupportFragmentManager());
			mContext = fa;
			mActionBar = fa.getSupportActionBar();
			mViewPager = pager;
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		/**
		 * The TabInfo tag lets onTabSelected find the page by identity; notifyDataSetChanged makes
		 * the pager pick up the new page.
		 */
		public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {

			TabInfo info = new TabInfo(clss, args);
			tab.setTag(info);
			tab.setTabListener(this);
			mTabs.add(info);
			mActionBar.addTab(tab);
			notifyDataSetChanged();

		}

		/**
		 * Removes the tab's TabInfo by identity and the tab from the bar; both branches do the
		 * same two steps in a different order.
		 */
		public void removeTab(ActionBar.Tab tab, int tabfocusedelete) {
			if (tabfocusedelete == 0) {
				mTabs.remove(tab.getTag());
				mActionBar.removeTab(tab);
				notifyDataSetChanged();
			}

			else {
				mActionBar.removeTab(tab);
				mTabs.remove(tab.getTag());
				notifyDataSetChanged();
			}
		}

		/**
		 * Saves the selected tab whenever the scroll state changes; addPreviousTabOnBoot restores
		 * this position.
		 */
		public void onPageScrollStateChanged(int state) {
			System.out.println("onPageScrollStateChanged");
			MainActivity.this.setTabPosition(MainActivity.this.getSupportActionBar()
					.getSelectedNavigationIndex());

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			System.out.println("onPageScrolled");

		}

		/**
		 * A swipe selects the matching action bar tab.
		 */
		public void onPageSelected(int position) {
			mActionBar.setSelectedNavigationItem(position);
		}

		/**
		 * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, since removing
		 * a tab shifts the pages after it.
		 */
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		/**
		 * Moves the pager to the tab's bar position, then to the index of its TabInfo in mTabs
		 * when found.
		 */
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			mViewPager.setCurrentItem(tab.getPosition());

			Object tag = tab.getTag();
			for (int i = 0; i < mTabs.size(); i++) {
				if (mTabs.get(i) == tag) {
					mViewPager.setCurrentItem(i);
				}
			}

		}

		/**
		 * Leaving a tab ends the action mode of the fragment at the selected index.
		 */
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			fragmentUpdater();
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		/**
		 * Called only when no fragment exists under the page's tag; builds one from the stored
		 * class name and arguments.
		 */
		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(mContext, info.clss.getName(), info.args);
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		/**
		 * After the default detach the fragment is also removed, freeing its "android:switcher"
		 * tag; otherwise instantiateItem would find the old fragment under that tag and reattach
		 * it at the same position, showing the wrong tab after a removal.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			FragmentManager manager = ((Fragment) object).getFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			trans.remove((Fragment) object); // delete the fragment
			trans.commit(); // apply the delete
		}

	}

}
