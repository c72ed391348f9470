/*
 * Lists one action-bar tab's view of a directory on a remote peer. The peer is reached through a
 * bound Chord service. The request methods send text commands that carry this fragment's tab ID,
 * and updateListFromPeer turns the reply lines into Produit rows for myAdapterInternal. Each tab's
 * stored path and its "external:channel:node:ip" type string live in SharedPreferences keyed by
 * the tab ID parsed from the fragment tag. Tab count, sort order and action state live in further
 * preference files. Checking rows fills checkeditem, which opens a contextual action mode for
 * download, select-all and properties.
 */
package com.velvatra.westersharten;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.samsung.chord.api.service.ChordApiService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalMemoryListFragment extends SherlockListFragment implements
		ServiceConnection {
	/**
	 * Static, so every instance of this fragment shares it. onServiceConnected or setService sets
	 * it and disconnect clears it. Each request method dereferences it, so the binding started in
	 * updateServiceVariable must have connected before any request is sent.
	 */
	private static ChordApiService mChordService = null;

	private static final int RESULT_SETTINGS = 1;
	public static final String PREFRENCES_NAME = "myprefrences";
	/**
	 * Preference file holding "fullpath"+tabID and "type"+tabID for each tab. The type value has
	 * the form external:channel:node:ip, and getChannel, getNodeName and getIpAddressNode read it
	 * back by field index 1, 2 and 3.
	 */
	public static final String TITLE_SAVOR = "mytitles";
	public static final String SORT_STATE = "mysortstate";
	public static final String ACTION_STATE = "myactionprocess";
	public static final String DIALOG_STATE = "myprogressbar";
	/**
	 * SIZE_TAB holds "numberoftabs" and POSITION_TAB holds "positionoftab", each in its own
	 * preference file.
	 */
	public static final String SIZE_TAB="mysizetab";
	public static final String POSITION_TAB="mypositiontab";
	
	public static final String PEER_DATA="mypeerdata";
	public static final String IS_LOGIN="IsLoggedIn";
	

	/**
	 * getView matches these against the whole lowercased name with matches(), so the listed
	 * extension has to sit at the end of the name.
	 */
	private static final String IMAGE_PATTERN = ".*(.jpg|.ico|.png|.gif|.bmp|.dds|.psd|.pspimage|.tga|.thm|.tif|.yuv)";
	private static final String AUDIO_PATTERN = ".*(.aif|.iff|.m3u|.m4a|.mid|.mp3|.mpa|.flac|.ra|.wav|.wma)";
	private static final String VIDEO_PATTERN = ".*(.3g2|.3gp|.3gpp|.asf|.asx|.avi|.flv|.mov|.mp4|.mpg|.rm|.srt|.swf|.vob|.wmv)";
	private static final String DOCUMENT_PATTERN = ".*(.doc|.docx|.log|.msg|.odt|.pages|.rtf|.tex|.txt|.wpd|.wps)";
	private static final String APPLICATION_PATTERN = ".*(.apk)";

	/**
	 * Scratch values that only getSizeFile writes. That method is static synchronized, so
	 * concurrent callers such as the properties worker threads take turns on them.
	 */
	private static double sizefile = 0, sizekilo = 0, sizemega = 0,
			sizegiga = 0;

	private static Pattern patternImage = Pattern.compile(IMAGE_PATTERN);
	private static Pattern patternAudio = Pattern.compile(AUDIO_PATTERN);
	private static Pattern patternVideo = Pattern.compile(VIDEO_PATTERN);
	private static Pattern patternDocument = Pattern.compile(DOCUMENT_PATTERN);
	private static Pattern patternApplication = Pattern
			.compile(APPLICATION_PATTERN);

	/**
	 * Reassigned on every getView call for the row being bound; they hold no state between rows.
	 */
	private Matcher matcherImage;
	private Matcher matcherAudio;
	private Matcher matcherVideo;
	private Matcher matcherDocument;
	private Matcher matcherApplication;

	private SharedPreferences myPrefs;
	private SharedPreferences actionbarTabPreferences;
	private SharedPreferences.Editor editor;

	private ListView listView;

	private Handler handler;
	private StorageOptions listmount = new StorageOptions();

	private ActionMode mMode;
	private View viewMain2;
	private Handler handleimage = new Handler();
	private ArrayList<File> fileAllowSave = new ArrayList<File>();
	private int[] repeatAction = new int[2];
	/**
	 * Set to true in onCreateActionMode and to false in onDestroyActionMode.
	 * checkNumberCheckboxActive reads it so it does not start a second action mode while one is
	 * open.
	 */
	private boolean actionModeState;
	/**
	 * The callback's menu field is set only when startActionMode calls onCreateActionMode, so its
	 * menuContext methods can run only after the mode has started.
	 */
	private AnActionModeOfEpicProportions actionMode = new AnActionModeOfEpicProportions();
	private myAdapterInternal adpt;
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
/**
 * Static and set in onCreateOptionsMenu; menuMainListActivity clears and refills it.
 */
private static Menu mainMenu;
	/**
	 * Paths of the checked rows. setAllCheckBoxToTrue and setAllCheckBoxToFalse replace it, and
	 * closing the action mode empties it. It is passed as is to the download request and to
	 * propertiesFile.
	 */
	private ArrayList<File> checkeditem = new ArrayList<File>();
	/**
	 * Rows currently shown. updateListFromPeer empties and refills this same list, and the adapter
	 * is handed the same reference.
	 */
	private ArrayList<Produit> produits = new ArrayList<Produit>();
	private ArrayList<String> thePath = new ArrayList<String>();
	/**
	 * list2 starts as the local listing of "/" and is replaced by updateSortlistFiles once sorted.
	 */
	private File mfile = new File("/"), list2[] = mfile.listFiles();

	private String filePathname = "", filename = "", TheFile = "",
			folderSelected = "", folderSelectedPc = "",
			UploaderfolderSelected = "";
	/**
	 * Set by the first back press at the top level, and cleared again by a runnable posted 2000 ms
	 * later.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	private int numberOfItems = 0, numberOfFolders = 0, numberOfFiles = 0;
	private int countBackroundImage = 0;
	/**
	 * True while the unreadable-directory dialog is up or has been dismissed with "Remove this
	 * tab". It keeps checkReadDirectory from stacking a second dialog.
	 */
	private boolean alertcheckerVisibility=false;
	private int alertcheckerVisible=0;
	/**
	 * Set to true when OK is pressed on a properties dialog, so the size worker does not reopen
	 * that dialog afterwards.
	 */
	private boolean alertPropertiesVisibility=false;
@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The action-bar title is shared by all tabs, so only the fragment whose tab is selected
        // writes it.
        if (getFragmentTabID() == getCurrentSelectedTab()) {
    		updateTitleActionBarTitle();
        }
		View view = inflater.inflate(R.layout.listexternal, container, false);
		TextView mMyNodeNameTextView = (TextView) view.findViewById(R.id.targetNodeName_textView);
        TextView mMyIpAddressTextView = (TextView) view.findViewById(R.id.targetIpAddress_textView);
		// Both values come from the tab's stored type string; either shows "none" when that entry
		// is missing or too short.
		mMyNodeNameTextView.setText(getNodeName());
        mMyIpAddressTextView.setText(getIpAddressNode());
		// The "Chord" channel gets one colour; any other value, "none" included, gets the other.
		if (getChannel().equals("Chord")) {
			mMyNodeNameTextView.setTextColor(Color.parseColor("#FF34769A"));
	        mMyIpAddressTextView.setTextColor(Color.parseColor("#FF34769A"));
		} else {
			mMyNodeNameTextView.setTextColor(Color.parseColor("#FF76349a"));
	        mMyIpAddressTextView.setTextColor(Color.parseColor("#FF76349a"));
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Enabling the options menu makes onCreateOptionsMenu run, and that is where this fragment
		// first requests its listing. Binding starts here, but mChordService is set only when
		// onServiceConnected is delivered later.
		setHasOptionsMenu(true);
		updateServiceVariable();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds through the same application context that updateServiceVariable binds with.
		getActivity().getApplicationContext().unbindService(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Returns false only when folderSelected is non-empty and cannot be read through java.io.File
	 * on this device; an empty folderSelected counts as readable. When it is unreadable, no dialog
	 * is flagged and this tab is selected, it shows a non-cancelable dialog offering to refresh or
	 * to remove the tab.
	 */
	public boolean checkReadDirectory() {
		final File directory = new File(folderSelected);
		// The tab ID is the fourth colon-separated field of the fragment tag; for example, tag
		// "a:b:c:3" gives "3". A tag with fewer fields throws here.
		final String TabIDcontext = (getTag().split(":"))[3];
		boolean readState = true;
		System.out.println("BGBG '" + folderSelected + "'");
		if (!directory.canRead() && !folderSelected.equals("")) {
			readState = false;
			if(!alertcheckerVisibility) {
				// When another tab is selected, the flag is cleared instead, so a later call from
				// the selected tab can show the dialog.
				if (getCurrentSelectedTab() == (Integer.parseInt(TabIDcontext))) {
					alertcheckerVisibility=true;
					alertcheckerVisible++;
				new AlertDialog.Builder(getSherlockActivity())
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								(Integer.parseInt(TabIDcontext))
										+ "Couldn't read anymore this directory:\n"
										+ getTitleActionBarTitleTab()
										+ "\n-This directory may not exist.\n-You may not have permission."
										+ "\n-This directory may be in a component removed from your device.(SD card, local storage)")
						.setPositiveButton("Refresh directory",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int which) {
										// Refresh clears the flag, reloads folderSelected from the
										// stored path and checks again. If the path is still
										// unreadable, the dialog reappears.
										alertcheckerVisibility=false;
										folderSelected=getTitleActionBarTitleTab();
										checkReadDirectory();
									}
								})
						.setNegativeButton("Remove this tab",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int which) {
										// The flag stays true after removal. If this is the only
										// tab, the tab is kept and reset to the peer's root
										// listing rather than removed.
										alertcheckerVisible--;
										alertcheckerVisibility=true;
										if(getTabSize()<=1) {
											 folderSelected = "";
										        updateTitleActionBarTitle();
										      updateListFragment();
										} else
										removeCurrentTab();
									}
								}).show();
				} else alertcheckerVisibility=false;}
		}
	
		return readState;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		
		// Only rows whose detail starts with "Folder" or "Hidden Folder" navigate; clicking a file
		// does nothing. The request goes out first and the stored path is updated right away. The
		// new rows arrive later through updateListFromPeer.
		if (produits.get(position).getDetail().startsWith("Folder")
				|| produits.get(position).getDetail()
						.startsWith("Hidden Folder")) {
			requestSharedDirectoryContent(produits.get(position).getPath());
			// Rewrites both the stored path and the type string with the current channel, node and
			// IP, so later getters read the same peer.
			setTitleActionBarTitleTab(produits.get(position).getPath(),getChannel(),getNodeName(),getIpAddressNode());
			updateTitleActionBarTitle();
		       updateTitleActionBarTab();
		}
	}

	public void mainUpdaterChangeFragment() {
	}

	private void requestSharedContent() {
		// Sends for example "listfilerequest>2" for tab 2, as bytes in the platform default
		// charset, on the tab's channel to the tab's node. A false result from sendData only shows
		// a toast.
		String dataSend = "listfilerequest>" + getFragmentTabID();
		boolean bRet;

		bRet = mChordService.sendData(getChannel(),
				dataSend.getBytes(), getNodeName());

		if (bRet == true) {
		}else{
			Toast.makeText(getActivity().getApplicationContext(), "Can't connect to the target external device", 250).show();
		}
	}

	/**
	 * Each entry is colon-separated: field 0 is the name, field 1 the path, field 2 the type and
	 * field 3 a detail text. The list must be non-empty, because get(0) is read first.
	 */
	public void updateListFromPeer(ArrayList<String> files) {

		// A "?" anywhere in the first entry marks the reply as an unreadable directory; the list
		// is then left untouched and only a warning is shown.
		if (!files.get(0).contains("?")) {
			adpt = null;
			produits.removeAll(produits);
			try {
				int sizefileshare = files.size();
				for (int i = 0; i < sizefileshare; i++) {
					// For "Folder", "Hidden Folder", "Hidden File" and "Unknown", the detail is
					// the type plus the second space-separated word of field 3. For example,
					// "docs:/docs:Folder:items 4" gives "Folder 4". Any other type keeps field 3
					// whole.
					String typefile = files.get(i).split(":")[2];
					String information;
					if (!typefile.equals("Folder")
							&& !typefile.equals("Hidden Folder")) {
						if (typefile.equals("Hidden File")) {
							information = typefile
									+ " "
									+ files.get(i).split(":")[3].split(" ")[1];
						} else if (typefile.equals("Unknown")) {
							information = typefile
									+ " "
									+ files.get(i).split(":")[3].split(" ")[1];
						} else {
							information = files.get(i).split(":")[3];
						}
					} else {
						information = typefile + " "
								+ files.get(i).split(":")[3].split(" ")[1];
					}
					// A malformed entry throws out of the loop into the empty catch. Rows added
					// before it are kept and still shown.
					produits.add(new Produit(files.get(i).split(":")[0],information, files.get(i).split(":")[1]));
				}
			} catch (Exception e) {
			}
			// A new adapter is built on each reply, sized to the new list, so every checkbox state
			// starts unchecked.
			adpt = new myAdapterInternal(getActivity(), produits);
			listView = getListView();
			listView.setFastScrollEnabled(true);
			listView.setAdapter(adpt);
		} else {
			new AlertDialog.Builder(getActivity())
			.setTitle("Warning")
			.setMessage("You can't read this directory")
			.show();
		}
	}

	private void requestSharedDirectoryContent(String directory) {
		// Carries the directory after a second ">", for example
		// "listfiledirectoryrequest>2>/docs".
		String dataSend = "listfiledirectoryrequest>" + getFragmentTabID() + ">"+ directory;
		boolean bRet;

		bRet = mChordService.sendData(getChannel(),
				dataSend.getBytes(), getNodeName());

		if (bRet == true) {
		}else{
			Toast.makeText(getActivity().getApplicationContext(), "Can't connect to the target external device", 250).show();
		}
	}

	private void requestDownloadContent(ArrayList<File> files) {
		// The list is appended through ArrayList.toString, which yields bracketed, comma-separated
		// paths such as "listfiledownloadrequest>2>[/docs/a.txt, /docs/b]".
		String dataSend = "listfiledownloadrequest>" + getFragmentTabID() + ">" + files;
		boolean bRet;

		bRet = mChordService.sendData(getChannel(),
				dataSend.getBytes(), getNodeName());

		if (bRet == true) {
		}else{
			Toast.makeText(getActivity().getApplicationContext(), "Can't connect to the target external device", 250).show();
		}
	}

	
	public void updateListFragment() {
		// Always asks for the peer's root listing, whatever path is stored for the tab.
		requestSharedContent();
		}

	
	/**
	 * Picks the first unit whose value is at most 1000 and prints it with at most two decimals and
	 * no space before the unit. For example, 1536 bytes gives "1.5K". 2,500,000 bytes gives 2441
	 * in kilobytes, which is too large, and then "2.38MB".
	 */
	public static synchronized String getSizeFile(double currentSize) {
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		String unit = "Bytes";
		sizefile = 0;
		sizekilo = 0;
		sizemega = 0;
		sizegiga = 0;
		sizefile = currentSize;
		sizekilo = currentSize / 1024.0;
		sizemega = currentSize / (1024.0 * 1024.0);
		sizegiga = currentSize / (1024.0 * 1024.0 * 1024.0);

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
	 * Sums file lengths recursively, so a directory's size is the total of the files beneath it.
	 * If listFiles returns null, for example on an unreadable directory, the loop throws into the
	 * outer catch and that directory adds 0. A failure on one child only skips that child.
	 */
	public static double getFolderSize(File sourceLocation) {
		double size = 0;
		try {
			File[] sourcefiles = sourceLocation.listFiles();
			for (File currentsfile : sourcefiles) {
				try {
					if (currentsfile.isFile()) {
						size += currentsfile.length();
					} else {
						size += getFolderSize(currentsfile);
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return size;
	}

	/**
	 * Plain files add their length and directories add their recursive sum; for example, a 10-byte
	 * file plus a folder holding 5 bytes gives 15.
	 */
	public double getTotalArraySize(ArrayList<File> arraylist) {
		double totalsize = 0;
		for (File file : arraylist) {
			if (file.isFile())
				totalsize += file.length();
			else
				totalsize += getFolderSize(file);
		}
		return totalsize;
	}

	/**
	 * Chooses the mount root by testing the SD card first, then local storage, then any absolute
	 * path. A path matching none of these, such as a relative one, reports 0 free bytes.
	 */
	public double getAvailableSpaceDevice(String directory) {
		// in Byte
		String pathEnvironment;
		if (isBelongToSdCard(directory)) {
			pathEnvironment = listmount.getExternalStorageList().get(0);
			} else if (isBelongToLocalStorage(directory)) {
				pathEnvironment = listmount.getInternalStorageList().get(0);
			} else
	if (isBelongToRoot(directory)) {
				pathEnvironment = Environment.getExternalStorageDirectory().getPath();
	}else 
		return 0;
		
		
		// Both factors are cast to double before multiplying, so large block counts do not
		// overflow int; for example, 1000 blocks of 4096 bytes give 4,096,000.
		StatFs stat = new StatFs(pathEnvironment);
		return (double) stat.getAvailableBlocks()
				* (double) stat.getBlockSize();
	}

	/**
	 * Field 2 of the stored type string; for example, "external:Chord:nodeA:ipA" gives "nodeA". A
	 * missing entry comes back as "", which splits to a single field, so the index throws and
	 * "none" is returned.
	 */
	public String getNodeName() {
		String nodeName;
		try {
		nodeName = (getTypeMemory(getFragmentTabID())).split(":")[2];
		} catch (Exception e) {
			nodeName = "none"; 
		}
		return nodeName;
	 }
	
	/**
	 * Field 1 of the same type string, for example "Chord"; it falls back to "none" the same way.
	 */
	public String getChannel() {
		String nodeChannel;
		try {
		nodeChannel = (getTypeMemory(getFragmentTabID())).split(":")[1];
		} catch (Exception e) {
			nodeChannel = "none"; 
		}
		return nodeChannel;
	 }
	
	/**
	 * Field 3 of the type string; it falls back to "none" when that field is absent.
	 */
	public String getIpAddressNode() {
		String nodeIpAddressNode;
		try {
		nodeIpAddressNode = (getTypeMemory(getFragmentTabID())).split(":")[3];
		} catch (Exception e) {
			nodeIpAddressNode = "none"; 
		}
		return nodeIpAddressNode;
	 }
	
	/**
	 * Returns "" when no type is stored for that ID. When the tag cannot be parsed, callers pass
	 * -1 and read "type-1".
	 */
	public String getTypeMemory(int typememory) {
		 actionbarTabPreferences = getSherlockActivity().getSharedPreferences(TITLE_SAVOR, Context.MODE_PRIVATE);
		return actionbarTabPreferences.getString("type"+typememory, "");
	}

	
	/**
	 * Sorts the given array in place by the stored sort column and that column's direction, then
	 * keeps that same array as list2.
	 */
	public void updateSortlistFiles(File[] list2) {
			Arrays.sort(
					list2,
					new MyComparator(getPositionSortState(),
							getAscendantSortState(getPositionSortState())));
		this.list2 = list2;
	}

	/**
	 * Takes the tab ID from the fourth tag field, while getFragmentTabID takes the last one; the
	 * two agree for four-field tags. The two entries are committed separately.
	 */
	public void setTitleActionBarTitleTab(String titles, String channel, String nodeName, String ipAddressNode) {
		int tabID = Integer.parseInt(getTag().split(":")[3]);
		actionbarTabPreferences = getSherlockActivity().getSharedPreferences(TITLE_SAVOR, Context.MODE_PRIVATE);
		actionbarTabPreferences.edit().putString("fullpath" + tabID, titles).commit();
		actionbarTabPreferences.edit().putString("type" + tabID, "external:"+ channel+":"+nodeName+":"+ ipAddressNode).commit();
		
	}

	
	/**
	 * Returns "" when no path is stored, which callers treat as the peer's root, and "/" when the
	 * tag or activity lookup throws.
	 */
	public String getTitleActionBarTitleTab() {
		String titles;
		try {
			int tabID = Integer.parseInt(getTag().split(":")[3]);
			actionbarTabPreferences = getActivity().getSharedPreferences(TITLE_SAVOR, Context.MODE_PRIVATE);
			 titles=actionbarTabPreferences.getString("fullpath" + tabID, "");	
		} catch (Exception e) {
			titles="/";
		}

		return titles;
	}
	
	/**
	 * The count is shared by every tab. The create and remove methods below adjust it by one.
	 */
	public void setTabSize(int sizetab) {
		actionbarTabPreferences = getSherlockActivity().getSharedPreferences(SIZE_TAB, Context.MODE_PRIVATE);
		actionbarTabPreferences.edit()
				.putInt("numberoftabs", sizetab).commit();
	}
	 public int getTabSize() {
		actionbarTabPreferences = getActivity().getSharedPreferences(SIZE_TAB, Context.MODE_PRIVATE);
	    return actionbarTabPreferences.getInt("numberoftabs", 0);
	}
	 
	 public void setTabPosition(int position) {
			actionbarTabPreferences = getSherlockActivity().getSharedPreferences(POSITION_TAB, Context.MODE_PRIVATE);
			actionbarTabPreferences.edit()
					.putInt("positionoftab", position).commit();
		}
		 public int getTabPosition() {
			actionbarTabPreferences = getActivity().getSharedPreferences(POSITION_TAB, Context.MODE_PRIVATE);
		    return actionbarTabPreferences.getInt("positionoftab", 0);
		}

	/**
	 * The direction is stored per column under "ascendant"+position, so each column keeps its own
	 * direction when another column is picked.
	 */
	public void setSortState(int position, boolean ascendant) {
		actionbarTabPreferences = getSherlockActivity().getSharedPreferences(
				SORT_STATE, Context.MODE_PRIVATE);
		actionbarTabPreferences.edit()
				.putInt("positionchecked", position).commit();
		actionbarTabPreferences.edit()
				.putBoolean("ascendant" + position, ascendant)
				.commit();
	}

	public int getPositionSortState() {
		actionbarTabPreferences = getActivity().getSharedPreferences(SORT_STATE,
				Context.MODE_PRIVATE);
		return actionbarTabPreferences.getInt("positionchecked", 0);
	}

	public boolean getAscendantSortState(int position) {
		actionbarTabPreferences = getActivity().getSharedPreferences(SORT_STATE,
				Context.MODE_PRIVATE);
		return actionbarTabPreferences.getBoolean("ascendant"
				+ position, false);
	}
	/**
	 * Shows the collapse icon only for the selected column when it is ascending; every other case
	 * gets the expand icon.
	 */
	public int getDrawableSortState(int position) {
		if (getAscendantSortState(position)
				&& getPositionSortState() == position) {
			return R.drawable.navigation_collapse;
		} else {
			return R.drawable.navigation_expand;
		}
	}

	
	/**
	 * Shows the stored path with a "share:" prefix, for example "share:/docs".
	 */
	public void updateTitleActionBarTitle() {
		getSherlockActivity().getSupportActionBar().setTitle("share:"+getTitleActionBarTitleTab());
	}
	/**
	 * The tab text is the last path segment, so "/docs/a" gives "a". An empty stored path splits
	 * to one empty field and gives "/".
	 */
	public void updateTitleActionBarTab() {
 		String pathtitle;
		String[] pathdivided = getTitleActionBarTitleTab().split("/");
		String foldertitle = pathdivided[pathdivided.length - 1];
		if (foldertitle.equalsIgnoreCase("")) {
			if (pathdivided.length < 2)
				pathtitle = "/";
			else
				pathtitle = foldertitle;
		} else
			pathtitle = foldertitle;
		// The tab is looked up at the index equal to this fragment's tab ID.
		ActionBar.Tab mTab = getSherlockActivity().getSupportActionBar().getTabAt(getFragmentTabID());
		mTab.setText( pathtitle);
	}
	/**
	 * Parses the last colon-separated field of the tag, so "x:y:z:2" gives 2. Returns -1 when
	 * there is no tag or the field is not a number.
	 */
	public int getFragmentTabID() {
		int IDTab;
		try {int pos = getTag().split(":").length;
		String tag = getTag().split(":")[pos - 1];
		IDTab = Integer.parseInt(tag);
	} catch (Exception e) {
		IDTab = -1; 
	}
	return IDTab;
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
	}

	/**
	 * IDs 1 to 3 belong to the action-mode menu and IDs 104 to 109 to the options menu, so the two
	 * switches never share an ID.
	 */
	private static final int MENU_DOWNLOAD = 1;
	private static final int MENU_SELECTALL = 2;
	private static final int MENU_PROPERTIES = 3;
	private static final int MENU_ADDCONTENT = 104;
	private static final int MENU_REMOVETAB = 105;
	private static final int MENU_SETTINGS = 106;
	private static final int MENU_REFRESH = 107;
	private static final int MENU_ABOUT = 108;
	private static final int MENU_EXIT = 109;
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		mainMenu=menu;
		menuMainListActivity();
		// Runs for the selected tab, or for the fragment whose ID equals the tab count minus one;
		// with 3 tabs, that is tab 2. It binds again, then requests the root when no path is
		// stored and the stored path otherwise.
		if ((getCurrentSelectedTab() == getFragmentTabID())||((getTabSize()-1)==getFragmentTabID())) {
			mainUpdaterChangeFragment();
			updateServiceVariable();
			try {
 // Any exception is swallowed, for example from a send made before the service connects. The title
 // updates after it are then skipped as well.
 if (getTitleActionBarTitleTab().equals("")) {
	 requestSharedContent();
									 } else {
	 requestSharedDirectoryContent(getTitleActionBarTitleTab());
									 }
 setTitleActionBarTitleTab(getTitleActionBarTitleTab(),getChannel(),
			getNodeName(),getIpAddressNode());
						updateTitleActionBarTitle();
	                    updateTitleActionBarTab();
	               						} 
	 catch (Exception e) {}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
boolean press;
		switch (item.getItemId()) {
		case MENU_ADDCONTENT:
		// The dialog index picks the action: 0 is root, 1 local storage, 2 SD card and 3 the
		// activity's external device menu.
		ItemNewContent[] ItemNewContents = { 
		new ItemNewContent("Root Tab", R.drawable.slash_dot),
		new ItemNewContent("Local Storage Tab", R.drawable.localstorage),  
		new ItemNewContent("SD Card Tab", R.drawable.sdcard),
		new ItemNewContent("External Device Tab", R.drawable.externaldevice)};
		ListAdapter adapter = new ArrayAdapter<ItemNewContent>(getSherlockActivity(),
		android.R.layout.select_dialog_item, android.R.id.text1,
		ItemNewContents) {
		public View getView(int position, View convertView, ViewGroup parent) {
		// User super class to create the View
		View v = super.getView(position, convertView, parent);
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		// Put the image on the TextView
		Drawable drawable=getResources().getDrawable(  ItemNewContents[position].icon);
		// The icon is drawn at a fixed 100 by 100 pixels, whatever its intrinsic size.
		drawable.setBounds(0, 0, 100, 100);
		tv.setCompoundDrawables(drawable, null, null, null);
		// Add margin between image and text (support various screen
		// densities)
		int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
		tv.setCompoundDrawablePadding(dp5);
		return v;
		}
		};
		new AlertDialog.Builder(getSherlockActivity())
		.setTitle("Add")
		.setAdapter(adapter,
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int item) {
			if (item == 0) {
				createRootTab();
			} else if (item == 1) {
				createLocalStorageTab();
			} else if (item == 2) {
				createSdCardTab();
			} else if (item == 3) {
				Activity a = getActivity();
				if (a instanceof MainActivity) {
					((MainActivity) a).showPrimaryMeny();
				}
			}
		}
		}).show();
		press=true;
		break;
		case MENU_REMOVETAB:
		removeConfirmCurrentTab();
		press=true;
		break;
		case MENU_REFRESH:
			updateListFragment();
			press=true;
			break;
		case MENU_SETTINGS:
			Intent i = new Intent(getActivity(), UserSettingActivity.class);
			startActivityForResult(i,RESULT_SETTINGS);
			press=true;
			break;
		case MENU_ABOUT:
			showAboutDialog();
			press=true;
			break;
		case MENU_EXIT:
			 checkCurrentOperationBeforeExit();
			press=true;
			break;
			default:
				press=super.onOptionsItemSelected(item);
		}
		return press;
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
	}

	/**
	 * Clears first, so calling this on every onCreateOptionsMenu does not duplicate items. About
	 * and Exit use the collapse flag, while the other items show only if there is room.
	 */
	public void menuMainListActivity() {
		mainMenu.clear();
		mainMenu.add(Menu.NONE, MENU_ADDCONTENT, 103,
				R.string.menu_main_newcontent).setIcon(R.drawable.content_new)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM);
		mainMenu.add(Menu.NONE, MENU_REMOVETAB, 105,
				R.string.menu_main_deletetab)
				.setIcon(R.drawable.navigation_cancel)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		mainMenu.add(Menu.NONE, MENU_SETTINGS, 106,
				R.string.menu_main_settings)
				.setIcon(R.drawable.action_settings)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		mainMenu.add(Menu.NONE, MENU_REFRESH, 107, R.string.menu_main_refresh)
				.setIcon(R.drawable.navigation_refresh)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		mainMenu.add(Menu.NONE, MENU_ABOUT, 108, R.string.menu_main_about)
				.setIcon(R.drawable.action_about)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		mainMenu.add(Menu.NONE, MENU_EXIT, 109, R.string.menu_main_exit)
		.setIcon(R.drawable.content_backspace)
		.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	}
	/**
	 * True when the summed size of the given files fits in the free space reported for the target
	 * path. A path whose storage cannot be matched reports 0 free, so only an empty selection
	 * passes.
	 */
	public boolean checkEnoughSpaceDevice(ArrayList<File> arraylistfile,
			String path) {
System.out.println("OIP getTotalArraySize:"+getTotalArraySize(arraylistfile)+"  getAvailableSpaceDevice:"+getAvailableSpaceDevice(path));
		if (getTotalArraySize(arraylistfile) <= getAvailableSpaceDevice(path))
			return true;
		else
			return false;
	}
	/**
	 * True only when both paths fall on the SD card or both on local storage; paths on neither
	 * give false.
	 */
	public boolean samePeripherical(String pathFile1, String pathFile2) {
System.out.println("OPOP pathFile1:"+pathFile1+"  pathFile2:"+pathFile2);
			if (isBelongToSdCard(pathFile1) && isBelongToSdCard(pathFile2)) {
			return true;
		} else if (isBelongToLocalStorage(pathFile1)&& isBelongToLocalStorage(pathFile2)) {
			return true;
		} else

			return false;
	}
	
	/**
	 * Raises the shared tab count before asking the activity to build the tab.
	 */
	public void createRootTab() {
		Activity a = getActivity();
        if (a instanceof MainActivity) {
           setTabSize(getTabSize() + 1);
        	((MainActivity) a).createNewRootTab();
        }
	}
	public void createLocalStorageTab() {
		Activity a = getActivity();
        if (a instanceof MainActivity) {
        	// The count is raised only when the storage is there, as only then a tab is made.
        	if (((MainActivity) a).checkLocalStorageExist())
        		setTabSize(getTabSize() + 1);
        	((MainActivity) a).createNewLocalStorageTab();
        }
	}
	public void createSdCardTab() {
		Activity a = getActivity();
        if (a instanceof MainActivity) {
        	if (((MainActivity) a).checkSdCardExist())
        		setTabSize(getTabSize() + 1);
        	((MainActivity) a).createNewSDCardTab();
        }
	}
	public void createExternalDeviceTab() {
	}
	public void removeConfirmCurrentTab() {
	new AlertDialog.Builder(getSherlockActivity())
	.setTitle("Delete Tab")
	.setMessage("Are you sure you want to remove this tab?")
	.setNegativeButton("Cancel",
	new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dlg,
			int which) {
	}
	})
	.setPositiveButton("Yes",
	new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dlg,
			int which) {
		removeCurrentTab();
	}
	}).show();	
	}
	
	/**
	 * The count never drops below 1. The activity receives the selected tab and its index, so the
	 * tab removed is the one selected, not necessarily this fragment's tab.
	 */
	public void removeCurrentTab() {
		Activity a = getActivity();
        if (a instanceof MainActivity) {
        	if (getTabSize() > 1)
        	setTabSize(getTabSize() - 1);
        	((MainActivity) a).removeCurrentTab(getSherlockActivity().getSupportActionBar().getSelectedTab(),getSherlockActivity().getSupportActionBar().getSelectedNavigationIndex());
        }
	}
	
	/**
	 * At the top level, "" or "/", a second press within 2000 ms goes to the exit check. Deeper
	 * down, the stored path is cut to its parent, requested, and stored with the current peer
	 * values.
	 */
	public void onBackPressed() {
    	String pathexternal = getTitleActionBarTitleTab();
    	if (pathexternal.equals("") || pathexternal.equals("/")) {
			if (doubleBackToExitPressedOnce) {
				checkCurrentOperationBeforeExit();
			} else {
				doubleBackToExitPressedOnce = true;
				Toast.makeText(getActivity(),"Please click BACK again to exit",Toast.LENGTH_SHORT).show();
				// The flag is cleared after 2000 ms, so a slower second press counts as a first
				// press again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doubleBackToExitPressedOnce = false;
					}
				}, 2000);
			}
		} else {
    		System.out.println("texteFinal1 __ = _" + pathexternal + "_");
        	// Trace for "/docs/a/b": the first loop over "", "docs" and "a" builds "/a/docs/".
        	// Splitting that and running the second loop gives "docs/a/", and the request then
        	// uses "/docs/a/". For "/docs" both loops leave "", so the request goes to "/".
        	String[] texte = pathexternal.split("/");
    		String texteFinal = "";
    			// builds the parent path with its segments in reverse order
    			for (int i = 0; i < texte.length - 1; i++) {
    	    		texteFinal = texte[i] + texteFinal;
    	    		if (i < texte.length - 1)
    	    			texteFinal = "/" + texteFinal;    						
    			  }    			
    				System.out.println(texteFinal);
    				// reverses the segments back into their original order
    				texte = texteFinal.split("/");
    				texteFinal = "";
        			for (int i = 0; i < texte.length; i++) {
        	    		texteFinal = texte[i] + texteFinal;
        	    		if (i < texte.length - 1)
        	    			texteFinal = "/" + texteFinal;    						
        			  }
            System.out.println("texteFinal1 __ = _" + texteFinal + "_");
    		pathexternal = texteFinal;
    		System.out.println("pathexternal=" + pathexternal);
			requestSharedDirectoryContent("/"+pathexternal);
			setTitleActionBarTitleTab("/"+pathexternal,getChannel(),getNodeName(),getIpAddressNode());
    		updateTitleActionBarTitle();
    		updateTitleActionBarTab();
    	}
	}
	
	/**
	 * On the first checked row, starts the action mode. It then picks the menu by count, and for a
	 * single item by whether it is a directory. That test uses java.io.File on this device. When
	 * nothing is checked, the mode is finished.
	 */
	public void checkNumberCheckboxActive() {
		System.out.println("EEE"+checkeditem.size());
		if (checkeditem.size() >= 1) {
			if (!getActionModeState()){
				mMode = getSherlockActivity().startActionMode(actionMode);
			}
			if (checkeditem.size() == 1) {
				if (checkIsDirectory(checkeditem.get(0))) {
					actionMode.menuContextSimpleFolder();
				} else {
					actionMode.menuContextSimpleFile();
				}
			} else if (checkeditem.size() > 1) {
				actionMode.menuContextMultipleFile();
			}
           
           mMode.setSubtitle(checkeditem.size()+" selected");
	
		} else {
			mMode.finish();
		}
	}
	public boolean getActionModeState() {
		return actionModeState;
	}

	public void setActionModeState(boolean state) {
		actionModeState=state;
	}	
	
	/**
	 * Finishes the mode only while it is open, so calling this with no action mode is harmless.
	 */
	public void finishActionMode() {
		if (getActionModeState())
		mMode.finish();
	}
public boolean checkIsDirectory(File file) {
		return file.isDirectory();
	}


	/**
	 * Keeps the same Produit list as the fragment. checkBoxState is sized when the adapter is
	 * built and indexed by row position.
	 */
	public class myAdapterInternal extends BaseAdapter {
		
		private  ArrayList<Produit> produits;
		private LayoutInflater myInflater;
		boolean[] checkBoxState;
		public final String TAG = "MyTabActivity";
	
		public myAdapterInternal() {
		}

		public myAdapterInternal(Context context,ArrayList<Produit>  _produits) {
			myInflater = LayoutInflater.from(context);
			produits = _produits;
			checkBoxState = new boolean[_produits.size()];
		}

		@Override
		public int getCount() {
			return produits.size();
		}

		@Override
		public Object getItem(int arg0) {
			return produits.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	System.out.println("QQQ");
			ViewHolder holder;
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.socket_listitem, null);
	    		// Creates a ViewHolder and stores references to the child views
	    		// we want to bind data to.
				holder = new ViewHolder();
				holder.myImage = (android.widget.ImageView) convertView.findViewById(R.id.imageView1);
				holder.text01 = (TextView) convertView.findViewById(R.id.txtNom);
				holder.text02 = (TextView) convertView.findViewById(R.id.txtDetail);
				 holder.text03 = (TextView) convertView.findViewById(R.id.txtPath);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);

				  convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text01.setText(produits.get(position).nom);
			holder.text02.setText(produits.get(position).detail);
			holder.text03.setText(produits.get(position).path);
		
			// The listener adds or removes the row's path in the outer checkeditem list, then
			// updates the action mode through checkNumberCheckboxActive.
			holder.checkbox.setChecked(checkBoxState[position]);
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
					checkeditem.add(new File(produits.get(position).path));
						checkBoxState[position] = true;
					} else {
						System.out.println("POI '"+new File(produits.get(position).path)+"'");
						checkeditem.remove(new File(produits.get(position).path));
						checkBoxState[position] = false;
					}
					checkNumberCheckboxActive();
				}
			});

			// The icon comes from the first branch that matches, so order matters. "photo.psd"
			// gets the image icon, because psd is in the image pattern, not the psd1 one. A folder
			// named "x.zip" gets the zip icon, because the zip test runs before the folder test.
			matcherImage = patternImage.matcher(produits.get(position).nom.toLowerCase());
			matcherAudio = patternAudio.matcher(produits.get(position).nom.toLowerCase());
			matcherVideo = patternVideo.matcher(produits.get(position).nom.toLowerCase());
			matcherDocument = patternDocument.matcher(produits.get(position).nom.toLowerCase());
			matcherApplication = patternApplication.matcher(produits.get(position).nom.toLowerCase());
			ImageView myImage = (android.widget.ImageView) convertView.findViewById(R.id.imageView1);
			// Only image rows get a tag, holding path plus name.
			if (matcherImage.matches()) {
				myImage.setImageResource(R.drawable.file_image);
				myImage.setTag(produits.get(position).path + produits.get(position).nom);
			} else if (produits.get(position).nom.toLowerCase().endsWith(".apk")) {
				myImage.setImageResource(R.drawable.application);
			}
			else if (matcherVideo.matches()) {
				myImage.setImageResource(R.drawable.video);
			} else if (produits.get(position).nom.toLowerCase().endsWith(".rar")) {
				myImage.setImageResource(R.drawable.rar);
			} else if (produits.get(position).nom.toLowerCase().endsWith(".zip")) {
				myImage.setImageResource(R.drawable.zip);
			}
			 else if (produits.get(position).detail.startsWith("Folder")) {
				myImage.setImageResource(R.drawable.folder);
			} 
			 else if (matcherAudio.matches()) {
					myImage.setImageResource(R.drawable.audio);
				}
			 else if (produits.get(position).detail.startsWith("Hidden Folder")) {
				myImage.setImageResource(R.drawable.ghostfolder);
			} else if (produits.get(position).detail.startsWith("Hidden")) {
				myImage.setImageResource(R.drawable.ghost);
			}else if (produits.get(position).nom.contains("Problem occur")
					&& ((produits.get(position).detail
							.contains("The path cant be read, some charactere cannot be read!!!"))
					|| (produits
							.get(position).detail
							.contains("The directory that you looking for may not existing."))
					|| (produits
							.get(position).detail
							.contains("The directory require the permission to access to it.")))) {
				myImage.setImageResource(R.drawable.warning);
			} else if (produits.get(position).nom.toLowerCase().endsWith(".dll")) {
				myImage.setImageResource(R.drawable.dll);
			} else if (produits.get(position).nom.toLowerCase().endsWith(".psd")) {
				myImage.setImageResource(R.drawable.psd1);
			} else if (produits.get(position).nom.toLowerCase().endsWith(".db")) {
				myImage.setImageResource(R.drawable.database);
			}else if (produits.get(position).nom.toLowerCase().endsWith(".xlsx")) {
				myImage.setImageResource(R.drawable.excel);
			}else if (produits.get(position).nom.toLowerCase().endsWith(".docx")) {
				myImage.setImageResource(R.drawable.word);
			}else if (produits.get(position).nom.toLowerCase().endsWith(".pdf")) {
				myImage.setImageResource(R.drawable.pdf);
			}else if (produits.get(position).nom.toLowerCase().endsWith(".jar")) {
				myImage.setImageResource(R.drawable.appjava);
			}
			else if (produits.get(position).nom.toLowerCase().endsWith(".pptx")) {
				myImage.setImageResource(R.drawable.powerpoint);
			}
			else if (produits.get(position).nom.toLowerCase().endsWith(".exe")) {
				myImage.setImageResource(R.drawable.execute);
			}
			else if (produits.get(position).nom.toLowerCase().endsWith(".txt")) {
				myImage.setImageResource(R.drawable.notes);
			}
			else if (produits.get(position).nom.toLowerCase().endsWith(".iso")) {
				myImage.setImageResource(R.drawable.iso);
			}
			else if (produits.get(position).detail.contains("File")) {
				myImage.setImageResource(R.drawable.file);
			} else
				myImage.setImageResource(R.drawable.unknown);
			return convertView;
		}

		/**
		 * Replaces checkeditem with a new list holding every row's path, marks every row, and
		 * redraws through the fragment's current adapter.
		 */
		public void setAllCheckBoxToTrue() {
			final int size = this.getCount();
			checkeditem = new ArrayList<File>();
			for (int i = 0; i < size; i++) {
				 checkBoxState[i] = true;
				checkeditem.add(new File(produits.get(i).path));
				
			}
			adpt.notifyDataSetChanged();
		}

		/**
		 * Starts from a new empty list, so no row remains selected, and marks every row unchecked.
		 */
		public void setAllCheckBoxToFalse() {
			final int size = this.getCount();
			checkeditem = new ArrayList<File>();
			for (int i = 0; i < size; i++) {
				checkBoxState[i] = false;
				checkeditem.remove(new File(produits.get(i).path));
			}
			adpt.notifyDataSetChanged();
		}

		public class ViewHolder {

			ImageView myImage;
			TextView text01;
			TextView text02;
			  TextView text03;
			CheckBox checkbox;
		}
	}
	
	/**
	 * Toggles by count: if fewer paths are checked than there are rows, all are selected.
	 * Otherwise all are cleared, and checkNumberCheckboxActive then finishes the action mode,
	 * since the count is 0.
	 */
	public void selectOrDeselectAllFiles() {
		int size = adpt.getCount();
		System.out.println("EEtEE"+checkeditem.size()+"  "+size);
		if (checkeditem.size() != size)
			adpt.setAllCheckBoxToTrue();
		else {
			adpt.setAllCheckBoxToFalse();
			checkNumberCheckboxActive();
		}
	}
	public void uploadFiles(final ArrayList arrayl) {
	}

	/**
	 * Adds the stored share paths to the caller's list and removes duplicates through a HashSet,
	 * so the order is not kept. It writes the merged set back and leaves it in the caller's list.
	 * For example, stored [/a] plus [/a, /b] stores /a and /b.
	 */
	public void addShareFiles(final ArrayList<File> files) {
		for (File f : readFilePathToShare()) {
			files.add(f);
		}
		HashSet<File> hs = new HashSet<File>();
		hs.addAll(files);
		files.clear();
		files.addAll(hs);
		writeFilePathToShare(files);
	}

	public void removeShareFiles(final ArrayList<File> files) {
		// Writes the stored paths minus the given ones.
		ArrayList<File> shared = readFilePathToShare();
		for (File f : files) {
			shared.remove(f);
		}
		writeFilePathToShare(shared);
	}
	/**
	 * Shows a dialog whose size line reads "Computing the size...", then sizes the files on a
	 * worker thread. If the user is still there, the dialog is replaced by one built from the same
	 * builder with the real size. One file shows name, permissions and date; several show only a
	 * total. An empty list shows nothing.
	 */
	public void propertiesFile(final ArrayList<File> files, final String directory) {
		// Reset before each call, so an OK press on an earlier dialog does not stop this one from
		// updating.
		alertPropertiesVisibility=false;
		if (files.size() == 1) {
			final File file = new File(files.get(0).getAbsolutePath());
			boolean Write = file.canWrite();
			boolean Read = file.canRead();
			Date lastModDate = new Date(file.lastModified());
			final AlertDialog.Builder propertiesBuilder=new AlertDialog.Builder(getSherlockActivity()).setTitle("Properties").setCancelable(false).setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("*Name: " + file.getName() + "\n*Type: File"
							+ "\n*Directory: /" + folderSelected
							+ "\n*Size: Computing the size..."
							+ "\n*Readable: " + Read + "\n*Writable: " + Write
							+ "\n*Last Modification: " + lastModDate
							+ "\n").setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									alertPropertiesVisibility=true;
									getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
								}
							});
			
			final AlertDialog propertiesDialog = propertiesBuilder.create();
propertiesDialog.show();
			// The indeterminate progress spinner stays on until OK is pressed or the updated
			// dialog is shown.
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		// Readable, writable and date were read on the calling thread. Only the size is computed
		// here, by recursion for a directory and from its length otherwise.
		new Thread() {
			@Override
			public void run() {
				double size=0;
				try{
				if (files.get(0)
						.isDirectory()) {
					 size=getFolderSize(files.get(0));
				} else
					size=files.get(0).length();
					}catch(Exception e){}

				propertiesBuilder.setMessage("*Name: " + file.getName() + "\n*Type: File"
						+ "\n*Directory: /" + folderSelected
						+ "\n*Size: " + getSizeFile(size)
						+ "\n*Readable: " + Read + "\n*Writable: " + Write
						+ "\n*Last Modification: " + lastModDate
						+ "\n");
				System.out.println("PIPI getCurrentSelectedTab: "+ getCurrentSelectedTab()+ "  getFragmentTabID:"+ getFragmentTabID());
				// The worker swaps in the builder's dialog only if the same tab is still selected,
				// the directory passed in matches the tab's stored title, the first
				// dialog is still showing, and OK has not been pressed.
				if ((getCurrentSelectedTab() == getFragmentTabID())&& (directory.equals(getTitleActionBarTitleTab())) && propertiesDialog.isShowing() && !alertPropertiesVisibility) {
					// Dialogs must be changed on the UI thread, so the swap is posted there. The
					// old dialog is dismissed before the builder shows the new one.
					getSherlockActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							propertiesDialog.dismiss();
							propertiesBuilder.show();
							getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
						}
					});
			}
			}
		}.start();
	} else if (files.size() >= 1) {
			// Only the first file is opened here; the worker sizes the whole list through
			// getTotalArraySize.
			final File file = new File(files.get(0).getAbsolutePath());
			boolean Write = file.canWrite();
			boolean Read = file.canRead();
			Date lastModDate = new Date(file.lastModified());
			final AlertDialog.Builder propertiesBuilder=new AlertDialog.Builder(getSherlockActivity()).setTitle("Properties").setCancelable(false).setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("*Directory: /" + folderSelected
							+ "\n*Total Size: Computing the size..."
							+ "\n").setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									alertPropertiesVisibility=true;
									getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
								}
							});
			
			final AlertDialog propertiesDialog = propertiesBuilder.create();
propertiesDialog.show();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		new Thread() {
			@Override
			public void run() {
				double size=0;
			try{
					size=getTotalArraySize(files);
					}catch(Exception e){}

				propertiesBuilder.setMessage("*Directory: /" + folderSelected
						+ "\n*Total Size: " + getSizeFile(size)
						+ "\n");
				// Applies the same four conditions as the single-file branch before swapping in
				// the total-size dialog.
				if ((getCurrentSelectedTab() == getFragmentTabID()) && (directory.equals(getTitleActionBarTitleTab())) && propertiesDialog.isShowing() && !alertPropertiesVisibility) {
					getSherlockActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							propertiesDialog.dismiss();
							propertiesBuilder.show();
							getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
						}
					});
			}
			}
		}.start();
		}
	}
	/**
	 * Merges the stored favorites into the caller's list and removes duplicates through a HashSet,
	 * so the order is lost. It then writes the merged set back.
	 */
	public void addfavoriteFile(final ArrayList<File> files) {
		for (File f : readFilePathToFavorite()) {
			files.add(f);
		}
		HashSet<File> hs = new HashSet<File>();
		hs.addAll(files);
		files.clear();
		files.addAll(hs);
		writeFilePathToFavorite(files);
	}

	public void removeFavoriteFile(final ArrayList<File> files) {
		// Writes the stored favorites minus the given ones.
		ArrayList<File> favorites = readFilePathToFavorite();
		for (File f : files) {

			favorites.remove(f);
		}
		writeFilePathToFavorite(favorites);
	}

	public ArrayList<File> getfavoriteFile() {
		return readFilePathToFavorite();
	}


	public void zipFiles(final ArrayList<File> files, final String directory) {
	}

	
	/**
	 * File format: an int count followed by one writeUTF absolute path per entry. The file is
	 * private to the app and replaced on each write. An IOException is printed and the write
	 * abandoned.
	 */
	public void writeFilePathToProcess(ArrayList<File> arrayfile) {
		try {
			DataOutputStream dout = new DataOutputStream(getSherlockActivity()
					.openFileOutput("filepathtoprocess.txt", Context.MODE_PRIVATE));
			dout.writeInt(arrayfile.size());
			for (int i = 0; i < arrayfile.size(); i++) {
				dout.writeUTF(arrayfile.get(i).getAbsolutePath());
			}
			dout.flush();
			dout.close();
		} catch (IOException exc) {
			exc.printStackTrace();
		}

	}

	/**
	 * Mirrors the writer. A missing file prints the IOException and returns an empty list, and a
	 * truncated file keeps the entries read before the failure.
	 */
	public ArrayList<File> readFilePathToProcess() {
		ArrayList<File> arrayfile = new ArrayList<File>();
		try {
			try {
				DataInputStream din = new DataInputStream(getSherlockActivity()
						.openFileInput("filepathtoprocess.txt"));
				int sz = din.readInt();
				for (int i = 0; i < sz; i++) {
					String line = din.readUTF();
					arrayfile.add(new File(line));
				}
				din.close();
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return arrayfile;
	}

	/**
	 * Same count-then-paths format as the other path files, in its own file for favorites.
	 */
	public void writeFilePathToFavorite(ArrayList<File> arrayfile) {
		try {
			DataOutputStream dout = new DataOutputStream(getSherlockActivity()
					.openFileOutput("filepathtofavorite.txt", Context.MODE_PRIVATE));
			dout.writeInt(arrayfile.size());
			for (int i = 0; i < arrayfile.size(); i++) {
				dout.writeUTF(arrayfile.get(i).getAbsolutePath());
			}
			dout.flush();
			dout.close();
		} catch (IOException exc) {
			exc.printStackTrace();
		}

	}

	/**
	 * Same reading rules as readFilePathToProcess: empty when the file is missing, partial when it
	 * is cut short.
	 */
	public ArrayList<File> readFilePathToFavorite() {
		ArrayList<File> arrayfile = new ArrayList<File>();
		try {
			try {
				DataInputStream din = new DataInputStream(getSherlockActivity()
						.openFileInput("filepathtofavorite.txt"));
				int sz = din.readInt();
				for (int i = 0; i < sz; i++) {
					String line = din.readUTF();
					arrayfile.add(new File(line));
				}
				din.close();
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return arrayfile;
	}

	/**
	 * Same count-then-paths format, in its own file for shared paths.
	 */
	public void writeFilePathToShare(ArrayList<File> arrayfile) {
		try {
			DataOutputStream dout = new DataOutputStream(getSherlockActivity()
					.openFileOutput("filepathtoshare.txt", Context.MODE_PRIVATE));
			dout.writeInt(arrayfile.size());
			for (int i = 0; i < arrayfile.size(); i++) {
				dout.writeUTF(arrayfile.get(i).getAbsolutePath());
			}
			dout.flush();
			dout.close();
		} catch (IOException exc) {
			exc.printStackTrace();
		}

	}

	/**
	 * Same reading rules; addShareFiles and removeShareFiles read through this before writing.
	 */
	public ArrayList<File> readFilePathToShare() {
		ArrayList<File> arrayfile = new ArrayList<File>();
		try {
			try {
				DataInputStream din = new DataInputStream(getSherlockActivity()
						.openFileInput("filepathtoshare.txt"));
				int sz = din.readInt();
				for (int i = 0; i < sz; i++) {
					String line = din.readUTF();
					arrayfile.add(new File(line));
				}
				din.close();
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return arrayfile;
	}
	/**
	 * A single int under "action" in the ACTION_STATE file; getActionState returns 0 when nothing
	 * is stored.
	 */
	public void setActionState(int state) {
		actionbarTabPreferences = getSherlockActivity().getSharedPreferences(
				ACTION_STATE, Context.MODE_PRIVATE);
		actionbarTabPreferences.edit()
				.putInt("action", state).commit();
	}

	
	public int getActionState() {
		actionbarTabPreferences = getActivity().getSharedPreferences(ACTION_STATE,
				Context.MODE_PRIVATE);
		return actionbarTabPreferences.getInt("action", 0);
	}

	/**
	 * Callback for the selection action mode. Its menu field is captured in onCreateActionMode,
	 * and the menuContext methods clear and refill it while the mode is open.
	 */
	private final class AnActionModeOfEpicProportions implements
			ActionMode.Callback {
		Menu menu;

		/**
		 * Inflates the context menu resource and then records that a mode is open.
		 * checkNumberCheckboxActive replaces these items straight away.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu mMenu) {
			menu = mMenu;
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.internal_memory_context_menu, menu);
			mode.setTitle("Selection");
			setActionModeState(true);
			return true;
		}

		/**
		 * Returning false tells the action mode that nothing was changed here.
		 */
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			return false;
		}

		public void menuContextSimpleFile() {
			menu.clear();
			menu.add(0, MENU_DOWNLOAD, 0, R.string.menu_download).setIcon(R.drawable.av_download);
			menu.add(0, MENU_SELECTALL, 0, R.string.menu_selectall).setIcon(R.drawable.content_select_all);
			menu.add(0, MENU_PROPERTIES, 0, R.string.menu_properties).setIcon(R.drawable.collections_view_as_list);
		}

		public void menuContextSimpleFolder() {
			menu.clear();
			menu.add(0, MENU_DOWNLOAD, 0, R.string.menu_download).setIcon(R.drawable.av_download);
			menu.add(0, MENU_SELECTALL, 0, R.string.menu_selectall).setIcon(R.drawable.content_select_all);
			menu.add(0, MENU_PROPERTIES, 0, R.string.menu_properties).setIcon(R.drawable.collections_view_as_list);
		}

		public void menuContextMultipleFile() {
			menu.clear();
			menu.add(0, MENU_DOWNLOAD, 0, R.string.menu_download).setIcon(R.drawable.av_download);
			menu.add(0, MENU_SELECTALL, 0, R.string.menu_selectall).setIcon(R.drawable.content_select_all);
			menu.add(0, MENU_PROPERTIES, 0, R.string.menu_properties).setIcon(R.drawable.collections_view_as_list);
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			// Sends the request only when something is checked. The mode closes either way, which
			// also clears every checkbox through onDestroyActionMode.
			case MENU_DOWNLOAD:
				if (checkeditem.size() > 0) {
				requestDownloadContent(checkeditem);
				}
				mode.finish();
				return true;
			// The mode stays open so the new selection can be acted on.
			case MENU_SELECTALL:
				selectOrDeselectAllFiles();
				return true;
			// Opens properties only when folderSelected reads locally and something is checked.
			// The paths are passed before the mode closes and empties checkeditem.
			case MENU_PROPERTIES:
				if (checkReadDirectory() && checkeditem.size() > 0) {
				propertiesFile(checkeditem, getTitleActionBarTitleTab());
				}
				mode.finish(); // Action picked, so close the CAB
				return true;
			default:
				return false;
			}
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the checkboxes and checkeditem here means every way out of the mode leaves
			// nothing selected.
			setActionModeState(false);
			adpt.setAllCheckBoxToFalse();
			checkeditem.clear();
		}
	}

	public void showAlert() {
		new AlertDialog.Builder(getSherlockActivity())
				.setTitle("MessageDemo")
				.setMessage("Let's raise a toast!")
				.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
							}
						})
				.setPositiveButton("Merge",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
							}
						}).show();
	}

	/**
	 * Clamps a negative index, such as -1 with no selection, to 0. Returns -1 only when the lookup
	 * throws, for example with no activity attached.
	 */
	public int getCurrentSelectedTab() {
		int index;
		try {
			index = getSherlockActivity().getSupportActionBar().getSelectedNavigationIndex();
			
			if (index <= 0) {
        		index = 0;
	         }  
		}catch (Exception e) {
			index = -1; 
		}
		return index;
	}


	/**
	 * True when the path starts with the first external mount, or when its second, third or fourth
	 * segment starts with that mount's last folder name. For mount "/mnt/card", "/x/card/y" splits
	 * to "", "x", "card", "y" and matches on the third segment.
	 */
	public boolean isBelongToSdCard(String directory) {
		boolean belongto=false;
		try {
		ArrayList<String> arrayexternal = listmount.getExternalStorageList();
		if (arrayexternal.size() > 0) {
			System.out.println("OPOP sd " + directory);
			System.out.println("OPOP ds " + directory + " directory.split " + directory.split("/")[0]+ " getExternalStorageList:"+ arrayexternal.get(0) + " last folder EX:"+ getLastFolderTitleActionBarTab(arrayexternal.get(0)));
			// a missing path segment throws and leaves the result false
			if (directory.startsWith(arrayexternal.get(0)) || directory.startsWith(arrayexternal.get(0)))
				belongto=true;
			else if (directory.split("/")[1].startsWith(getLastFolderTitleActionBarTab(arrayexternal.get(0))))
				belongto=true;
			else if (directory.split("/")[2]
						.startsWith(getLastFolderTitleActionBarTab(arrayexternal
								.get(0))))
				belongto=true;
			else
				belongto=directory.split("/")[3].startsWith(getLastFolderTitleActionBarTab(arrayexternal.get(0)));
		}else belongto=false;}catch(Exception e){}
		return belongto;
	}
	

	/**
	 * Works like isBelongToSdCard against the first internal mount. It also accepts any path
	 * containing the primary external storage directory path.
	 */
	public boolean isBelongToLocalStorage(String directory) {
		boolean belongto=false;
try{
		ArrayList<String> arrayinternal = listmount.getInternalStorageList();
		if (arrayinternal.size() > 0) {
			System.out.println("OPOP ls "+directory+" getInternalStorageList:"+ arrayinternal.get(0)+ "  getExternalStorageDirectory:"+Environment.getExternalStorageDirectory().getPath());
			// a missing path segment throws and leaves the result false
			if (directory.startsWith(arrayinternal.get(0)) || directory.contains(Environment.getExternalStorageDirectory().getPath()))
				belongto=true;
			else if (directory.split("/")[1].startsWith(getLastFolderTitleActionBarTab(arrayinternal.get(0))))
				belongto=true;
			else if (directory.split("/")[2]
						.startsWith(getLastFolderTitleActionBarTab(arrayinternal
								.get(0))))
				belongto=true;
			else
				belongto=directory.split("/")[3].startsWith(getLastFolderTitleActionBarTab(arrayinternal.get(0)));
	}else belongto=false;}catch(Exception e){}

		return belongto;
}
	/**
	 * Any absolute path counts, so getAvailableSpaceDevice falls back to it for paths the mount
	 * tests reject.
	 */
	public boolean isBelongToRoot(String directory) {
		return directory.startsWith("/");
	}
	/**
	 * Returns the last segment of any path, for example "card" for "/mnt/card". An empty string
	 * gives "/".
	 */
	public String getLastFolderTitleActionBarTab(String text) {
		String pathtitle;
		pathtitle=text;
		String[] pathdivided = pathtitle.split("/");
		String foldertitle = pathdivided[pathdivided.length - 1];
		if (foldertitle.equalsIgnoreCase("")) {
			if (pathdivided.length < 2)
				pathtitle = "/";
			else
				pathtitle = foldertitle;
		} else
			pathtitle = foldertitle;
		return pathtitle;
	}
	/**
	 * A fixed dialog whose OK button only dismisses it.
	 */
	public void showAboutDialog() {
		new AlertDialog.Builder(this.getSherlockActivity())
		.setIcon(R.drawable.ic_launcher)
		.setTitle("About Developer")
		.setMessage("Developed by Jordan Example" + "\nVersion: 1.00")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dlg, int which) {
		  
			}
		}).show();
	}
	/**
	 * Treats live threads whose names start with "Thread-" as running operations; that is the
	 * default name Java gives unnamed threads such as the properties workers. With none, the
	 * activity finishes at once.
	 */
	public void checkCurrentOperationBeforeExit() {
		ArrayList<Thread> alllistthread = ThreadLister.listAllThreads();
		final ArrayList<Thread> arraytotreat = new ArrayList<Thread>();
		for(Thread t:alllistthread) {
			if(t.getName().startsWith("Thread-")) {
			arraytotreat.add(t);
		}
		}
		if(arraytotreat.size()>0) {
			new AlertDialog.Builder(getSherlockActivity())
			.setTitle("Warning")
			.setMessage("Some Operations are currently running. If you exit now, all operatation will be aborted." +
					"\nAre you sure to exit?")
			.setNegativeButton("no",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg,
					int which) {
			}
			})
			.setPositiveButton("yes",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg,
					int which) {
				Activity a = getActivity();
		        if (a instanceof MainActivity) {
				((MainActivity) a)
				.getPublicNetworkDeviceList()
				.stopChord();
		        }
				for(Thread t:arraytotreat) {
					try {
					// join runs on the thread handling the click, so it waits at most half a
					// second for each interrupted worker.
					t.interrupt();
						t.join(500);}catch(InterruptedException ee) {
							ee.printStackTrace();
						}
					}
				// Runs the check again after stopping workers. Any thread still alive brings the
				// dialog back, and none left finishes the activity.
				checkCurrentOperationBeforeExit();
			}
			}).show();	
		} else
			getActivity().finish();
	}

	public void updateServiceVariable() {
		// Binds through the application context, so the binding is not tied to this fragment; it is
		// released in onDestroy. The send methods need mChordService to be set by
		// onServiceConnected before they run.
		getActivity().getApplicationContext().bindService(
				new Intent(getActivity(), ChordApiService.class), this,
				Context.BIND_AUTO_CREATE);
	}
	    /**
	     * Static assignment, so the service set here is seen by every instance of this fragment.
	     */
	    public void setService(ChordApiService chordService) {
	    	mChordService = chordService;
	    	}

	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
	        // The binder is cast to the service's own binder class to reach the service object.
	        mChordService = ((ChordApiService.ChordServiceBinder) service).getService();
	        System.out.println("-onServiceConnected "+ mChordService); 
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	        // Clears the shared reference until a new connection is delivered.
	        disconnect();
	    }

	    private void disconnect() {
	    	mChordService = null;
	    }
}
