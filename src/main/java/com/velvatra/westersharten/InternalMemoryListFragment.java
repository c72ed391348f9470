/*
 * Lists the contents of one directory per action-bar tab and lets the user open, create, rename,
 * share, copy, move and delete entries in it. Each fragment finds its tab id in its tag and keeps
 * its current path in SharedPreferences under that id, so the list, the tab text and the
 * action-bar title are rebuilt from the stored path after every navigation. Checking rows starts a
 * selection action mode. Copy and cut write the chosen paths to an app-private file, which the
 * options menu later reads back to offer Paste or Move, checking free space and name clashes
 * before a worker thread starts. Each worker thread runs a second thread that redraws a progress
 * notification until the work clears a shared flag, and the fragment refreshes its list when the
 * work ends on the tab still showing that directory. The row adapter picks an icon from each
 * entry's name and details and loads image thumbnails in an AsyncTask while the row stays on
 * screen.
 */
package com.velvatra.westersharten;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most state lives in fields shared by the UI thread, the worker threads and the adapter.
 * folderSelected is the current path with no leading slash: "" for the root, "sdcard/DCIM/" below
 * it. list2 and produits are parallel, so row n of the list is list2[n].
 */
public class InternalMemoryListFragment extends SherlockListFragment{
	// Lines read from the share list file
	private ArrayList <String> filesharedadapter=new ArrayList <String>();
	private View viewMain2;
	private TextView TextHead, TextPied,	TextPied2,app_name;
	// Shows the used and available space of the current storage
	private TextView availableSpaceTextview;
	// Lists the mounted storages
	private StorageOptions listmount=new StorageOptions();
	// Create Handler that perform the loading of thumb image
	private Handler handleimage=new Handler();

	/**********************ActionMode Parameter*******************/
	private ArrayList<File> fileAllowSave=new ArrayList<File>();

	// Create an array for fast choice of operation. [0] for when checkbox is checked, [1] when what to do
	private int[] repeatAction=new int[2];
	// Callback of the selection action mode
	private  AnActionModeOfEpicProportions actionMode=new AnActionModeOfEpicProportions();
	// Current selection action mode
	private ActionMode mMode;
	// Menu id of the Paste option
	private static final int MENU_PASTE = 100;
	// Menu id of the Cancel copy option
	private static final int MENU_CANCEL_COPY = 101;
	// Menu id of the Move option
	private static final int MENU_MOVE = 102;
	// Menu id of the Cancel move option
	private static final int MENU_CANCEL_MOVE = 103;
	// Menu id of the adding content option
	private static final int MENU_ADDCONTENT = 104;

	// Request code of the settings activity
	private static final int RESULT_SETTINGS = 1;
	public static final String IS_LOGIN = "IsLoggedIn";

	/*****************CONTEXT MENU*****************/
	private static final int MENU_SHARE = 1;
	/**
	 * Item ids of the selection action mode's menu; onActionItemClicked switches on them and the
	 * three menuContext builders add them.
	 */
	private static final int MENU_CANCEL_SHARE = 2;
	private static final int MENU_COPY = 3;
	private static final int MENU_CUT = 5;
	private static final int MENU_BIN = 6;
	private static final int MENU_SELECTALL = 7;
	private static final int MENU_RENAME = 8;
	private static final int MENU_PROPERTIES = 9;
	/**
	 * The sort item sits in the options-menu range 100 to 110 with the constants below, and
	 * onOptionsItemSelected handles it.
	 */
	private static final int MENU_SORT = 105;

	/*****************MENU TAB*****************/
	// Menu id of the remove tab option
	private static final int MENU_REMOVETAB = 106;
	/*****************MENU MAIN*****************/
	// Menu id of the settings option
	private static final int MENU_SETTINGS = 107;
	// Menu id of the refresh option
	private static final int MENU_REFRESH = 108;
	// Menu id of the about option
	private static final int MENU_ABOUT = 109;
	// Menu id of the exit option
	private static final int MENU_EXIT = 110;

	private SharedPreferences myPrefs;
	// Names of the SharedPreferences files
	public static final String PREFRENCES_NAME="myprefrences",ACTION_STATE="myactionprocess",TITLE_SAVOR="mytitles",POSITION_TAB="mypositiontab",SIZE_TAB="mysizetab",SORT_STATE="mysortstate",DIALOG_STATE="myprogressbar";
	/**
	 * Scratch reference reassigned by every preference getter and setter below to whichever
	 * preferences file that method needs. Its value between calls says nothing about which file it
	 * points to.
	 */
	private SharedPreferences actionbarTabPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Formats lastModified times as dd/MM/yyyy HH:mm:ss, both in the row details and in each line
	 * of the share file.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	// Values used while formatting a size
	private static double sizefile=0.0,sizekilo=0.0,sizemega=0.0,sizegiga=0.0;
	// Files checked by the user
	private ArrayList<File> checkeditem = new ArrayList<File>();
	// Patterns of the file extensions
	private static final String IMAGE_PATTERN = ".*(.jpg|.ico|.png|.gif|.bmp|.dds|.psd|.pspimage|.tga|.thm|.tif|.yuv)", AUDIO_PATTERN = ".*(.aif|.iff|.m3u|.m4a|.mid|.mp3|.mpa|.flac|.ra|.wav|.wma)", VIDEO_PATTERN = ".*(.3g2|.3gp|.3gpp|.asf|.asx|.avi|.flv|.mov|.mp4|.mpg|.rm|.srt|.swf|.vob|.wmv)", DOCUMENT_PATTERN = ".*(.doc|.docx|.log|.msg|.odt|.pages|.rtf|.tex|.txt|.wpd|.wps)", APPLICATION_PATTERN = ".*(.apk)";
	/**
	 * Reassigned on every click and every getView call; they only hold the result for the name
	 * being checked at that moment.
	 */
	private Matcher matcherImage, matcherAudio, matcherVideo, matcherDocument, matcherApplication;

	/**
	 * Compiled once and matched with matches() against the lowercased full name. The leading .*
	 * lets any prefix through, and the group must reach the end: "Photo.JPG" becomes "photo.jpg"
	 * and matches the image pattern, while "photo.jpg.bak" does not.
	 */
	private static Pattern patternImage = Pattern.compile(IMAGE_PATTERN), patternAudio = Pattern.compile(AUDIO_PATTERN), patternVideo = Pattern.compile(VIDEO_PATTERN), patternDocument = Pattern.compile(DOCUMENT_PATTERN), patternApplication = Pattern.compile(APPLICATION_PATTERN);	
	// Items shown in the list
	private ArrayList<Produit> produits = new ArrayList<Produit>();

	private ArrayList<String> thePath = new ArrayList<String>();

	private  String filePathname="",filename="",TheFile="",folderSelected="",folderSelectedPc="",UploaderfolderSelected="";
	// Adapter of the list
	private myAdapterInternal adpt;
	//Create ListView object, to be used for keeping the reference of our Listview in our xml layout.
	private ListView listView;
	// Directory currently listed
	private File mfile = new File("/");
	//Create the list of files/directory contained in mfile
	private File [] list2 =  mfile.listFiles();
	private Handler handler;

	/**
	 * Set by the first Back press at the root and cleared by a posted runnable 2000 ms later; a
	 * second press while it is set starts the exit check.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	// Counting the number of items in the directory
	private int numberOfItems=0,numberOfFolders=0,numberOfFiles=0,countBackroundImage=0;

	/**
	 * alertcheckerVisibility keeps checkReadDirectory from stacking a second read-failure dialog
	 * while one is open. alertPropertiesVisibility turns true when the user presses OK on a
	 * properties dialog, so the size thread does not reopen it.
	 */
	private boolean alertcheckerVisibility=false,alertPropertiesVisibility=false;
	private int alertcheckerVisible=0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Order matters here. folderSelected is loaded from the saved tab path before
	 * checkReadDirectory reads it. The action-bar title is only touched when this fragment's tab
	 * is the selected one, so a tab built in the background does not overwrite the visible tab's
	 * title.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		folderSelected=getTitleActionBarTitleTab();

		checkReadDirectory();
		updateTitleActionBarTab();

		if(getFragmentTabID()==getCurrentSelectedTab())
		updateTitleActionBarTitle();

		View view=inflater.inflate(R.layout.list,container,false);

		availableSpaceTextview=(TextView)view.findViewById(R.id.myDetailsMemory);		
		// Both figures come from StatFs on the storage root the path belongs to (see
		// getAvailableSpaceDevice), giving text such as "3.2GB used, 1.1GB available". The list
		// itself is filled later, in onActivityCreated.
		availableSpaceTextview.setText(getSizeFile(getSpaceUsedDevice("/"+getTitleActionBarTitleTab()))+" used, "+getSizeFile(getAvailableSpaceDevice("/"+getTitleActionBarTitleTab()))+" available");

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this flag onCreateOptionsMenu is not called for the fragment, and the paste,
		// sort and tab items do not appear.
		setHasOptionsMenu(true);	

		// Filled here rather than in onCreateView because updateListFragment calls getListView(),
		// which needs the view that onCreateView returned to be in place.
		updateListFragment();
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
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}


/**
 * Returns false when the current path is non-empty and cannot be read; the empty path stands for
 * the root and counts as readable without a test. The file operations in both menus call it first.
 * When it fails on the selected tab, it also shows a blocking dialog offering to reload the saved
 * path or drop the tab.
 */
public boolean checkReadDirectory()
{
	boolean readState=true;
	// The tab id is the fourth colon-separated part of the fragment tag, so a tag with fewer than
	// four parts throws here. getFragmentTabID reads the last part instead; the two agree when the
	// tag has exactly four parts.
	String[] valuesID=getTag().split(":");
	String TabIDcontext = valuesID[3];
	System.out.println("BGBG '"+folderSelected+"'");
	if(!new File(folderSelected).canRead()&&!folderSelected.equals(""))
	{
		readState=false;
		// Only the fragment whose tab is on screen shows the dialog. The others clear the flag in
		// the else branch, so they can still prompt once their tab is selected and they check
		// again.
		if(!alertcheckerVisibility)
		{
			//Check whether the tab source is equal to the tab current
			if(getCurrentSelectedTab()==Integer.parseInt(TabIDcontext))
			{
				alertcheckerVisibility=true;
				alertcheckerVisible++;
			// Not cancelable, so the user must pick Refresh or Remove; the message starts with the
			// tab id number.
			new AlertDialog.Builder(getSherlockActivity()).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage(Integer.parseInt(TabIDcontext)+"Couldn't read anymore this directory:\n"+getTitleActionBarTitleTab()+"\n-This directory may not exist.\n-You may not have permission.\n-This directory may be in a component removed from your device.(SD card, local storage)")
			.setPositiveButton("Refresh directory",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int sumthin) 
				{
					// The flag is cleared before the recursive check so a still-unreadable path
					// can raise a fresh dialog. The path is reloaded from preferences in case it
					// was changed elsewhere.
					alertcheckerVisibility=false;
					folderSelected=getTitleActionBarTitleTab();
					checkReadDirectory();
				}
			}).setNegativeButton("Remove this tab",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int sumthin) 
				{
					alertcheckerVisible--;
					alertcheckerVisibility=true;
					// The last tab is kept and reset to the root ("" saved as its path) instead of
					// being removed; with more tabs, the selected one is removed through the
					// activity. The flag stays true, so this fragment does not prompt again.
					if(getTabSize()<=1)
					{
						
						folderSelected="";
						//---------- Put title to actionbar -------------//
						setTitleActionBarTitleTab(folderSelected);
						updateTitleActionBarTitle();
						updateListFragment();
					}
					else
					{
						removeCurrentTab();
					}
				}
			}).show();
			}
			else
			{
				alertcheckerVisibility=false;
			}
		}
	}
	// Reports unreadable even while the dialog is still open, so callers skip their work at once
	// and the dialog's buttons do any reloading.
	return readState;
}

/**
 * Rows and list2 share an order, because updateListFragment adds exactly one row per entry of the
 * sorted list2, so position picks the same entry in both. A directory is opened by appending its
 * name to folderSelected. A file is handed to another app by a VIEW intent chosen from its
 * extension, and folderSelected is then restored.
 */
@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
System.out.println("ZZZ>"+list2[position].getName());
// Ending the selection mode first drops checks that belonged to the directory being left.
if(getActionModeState())
mMode.finish();
// Kept so the path can be restored when the entry is a file or a directory that cannot be listed.
String SavefolderSelected = folderSelected;
		// Tentative new path: "sdcard/" plus "DCIM" gives "sdcard/DCIM/". The trailing slash lets
		// the next name be appended the same way.
		folderSelected=folderSelected+list2[position].getName()+"/";
		System.out.println("QQQ folderSelected = "+folderSelected+" QQQ");
		//Check whether the object is directory or not!!!
		if (list2[position].isDirectory()) {
			// List the directory to check that it can be read
			File mfile = new File("/"+folderSelected);
			// listFiles gives null for a directory that cannot be listed. fileToCheck.length below
			// then throws, the catch swallows it, and ItemRooted stays "yes", which leads to the
			// permission dialog instead of navigation.
			File[] fileToCheck =  mfile.listFiles();
			
			String ItemRooted = "yes";
			try {
				System.out.println("*********************************************************");
				System.out.println("*ZZZZZZZZZZZZZZZ -->"+fileToCheck.length+" ZZZZZZZZZZZZZZZZZZ");
				System.out.println("*********************************************************");
				System.out.println("in***************************"+folderSelected+"*****************************");
				
				// Reached only when the length read above succeeded, that is, when the directory
				// could be listed.
				ItemRooted = "no";
			} catch (Exception e) {e.printStackTrace();
			}
			System.out.println("OOO file rooted = "+ItemRooted+" OOO");
			if(ItemRooted.contains("no"))
			{
				//---------- Put title to actionbar -------------//
				setTitleActionBarTitleTab(folderSelected);
				// The title reads the path back from preferences, so it must come after the save
				// on the line above. updateListFragment then lists the new folderSelected, and the
				// space line follows the new storage.
				updateTitleActionBarTitle();
				updateTitleActionBarTab();
				
				updateListFragment();
				updateTitleAvailableSpace();
			}
			else
			{
				// Shown when the directory cannot be listed; the path is put back right after, so
				// the list and titles stay unchanged.
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				// Setting Dialog Title
				alertDialog.setTitle("Permission Denied");
				// Setting Dialog Message
				alertDialog.setMessage("You must rooted your phone or get permission of this item.");
				alertDialog.setButton3("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				});
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				// Showing Alert Message
				alertDialog.show();
				folderSelected = SavefolderSelected;
			}

		}
		else if(list2[position].isFile())
		{
			// check whether the object is of .jpg like format
			 matcherImage = patternImage.matcher(produits.get(position).nom.toLowerCase());
			 // check whether the object is of .mp3 like format
			 matcherAudio = patternAudio.matcher(produits.get(position).nom.toLowerCase());
			 // check whether the object is of .3gp like format
			 matcherVideo = patternVideo.matcher(produits.get(position).nom.toLowerCase());
			 // check whether the object is of .docx like format
			 matcherDocument = patternDocument.matcher(produits.get(position).nom.toLowerCase());
			 // check whether the object is of .apk like format
			 matcherApplication = patternApplication.matcher(produits.get(position).nom.toLowerCase());
			 // check whether the object is an image
			if(matcherImage.matches())
			{
				// Create a neutral intent object
				Intent intent = new Intent();
				// Make the type action
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Seek the object which will be execute this action
				intent.setDataAndType(Uri.fromFile(new File(list2[position].getAbsolutePath())), "image/*");
				// Open the file
				startActivity(intent);
			}
			//check whether the object is a video
			else if(matcherVideo.matches())
			{
				// Create a neutral intent object
				Intent intent = new Intent();
				// Make the type action
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Seek the object which will be execute this action
				intent.setDataAndType(Uri.fromFile(new File(list2[position].getAbsolutePath())), "video/*");
				// Open the file
				startActivity(intent);
			}
			//check whether the object is a music
			else if (matcherAudio.matches()) 
			{
				// Create a neutral intent object
				Intent intent = new Intent();
				// Make the type action
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Seek the object which will be execute this action
				intent.setDataAndType(Uri.fromFile(new File(list2[position].getAbsolutePath())), "audio/*");
				// Open the file
				startActivity(intent);
			}
			// check whether the object is an application
			else if(matcherApplication.matches())
			{
				// Create a neutral intent object
				Intent intent = new Intent();
				// Make the type action
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Seek the object which will be execute this action
				intent.setDataAndType(Uri.fromFile(new File(list2[position].getAbsolutePath())), "application/vnd.android.package-archive");
				// Open the file
				startActivity(intent);
			}
			// check whether the object is of .docx like format
			else if(matcherDocument.matches())
			{
				// Create a neutral intent object
				Intent intent = new Intent();
				// Make the type action
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Seek the object which will be execute this action
				intent.setDataAndType(Uri.fromFile(new File(list2[position].getAbsolutePath())), "application/*");
				// Open the file
				startActivity(intent);
			}
			// check whether the object is PDF file
			else if(produits.get(position).nom.toLowerCase().endsWith(".pdf"))
			{
				// Create a neutral intent object
				Intent intent = new Intent();
				// Make the type action
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Seek the object which will be execute this action
				intent.setDataAndType(Uri.fromFile(new File(list2[position].getAbsolutePath())), "application/pdf");
				// Open the file
				startActivity(intent);
			}
			// check whether the object is TXT file
			else if(produits.get(position).nom.toLowerCase().endsWith(".txt"))
			{
				// Create a neutral intent object
				Intent intent = new Intent();
				// Make the type action
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Seek the object which will be execute this action
				intent.setDataAndType(Uri.fromFile(new File(list2[position].getAbsolutePath())), "text/plain");
				// Open the file
				startActivity(intent);
			}
			// A file name was appended to the path above as if it were a directory; restoring it
			// keeps folderSelected pointing at the listed directory. The tests above run image,
			// video, audio, apk and document patterns before the .pdf and .txt suffixes, so the
			// first matching test picks the MIME type, and a name matching none opens nothing.
			folderSelected = SavefolderSelected;
		}
		System.out.println("end***************************"+folderSelected+"*****************************");
	}

	// Reload the list with the content of the current directory
	public void updateListFragment() {
		// The whole rebuild is skipped when the path cannot be read, leaving the previous rows on
		// screen.
		if(checkReadDirectory())
		{
		adpt = null;
		
		// Reloaded so the adapter's green highlighting of shared files matches the share file as
		// it is now.
		filesharedadapter = readFilePathToShare();

			// folderSelected holds no leading slash, so one is added: "" lists "/", and
			// "sdcard/DCIM/" lists "/sdcard/DCIM/".
			mfile = new File("/"+folderSelected);
			// List all the files inside the mfile path
			list2 =  mfile.listFiles();
			
			// Sort the files with the saved sort state
			updateSortlistFiles(list2);
			System.out.println("list"+list2.length);
			
			// Empties the same list object in place; the adapter built below is given it afresh.
			produits.removeAll(produits);
			
			// Every branch adds exactly one row, which keeps row n aligned with list2[n] for
			// onListItemClick. Details start with a type label for anything but a visible file,
			// then the size for files, then the modified time. A visible 1536-byte file reads
			// "1.5K", two spaces, then the formatted time.
			int listFilesLenght=list2.length;
			for(int i=0; i<listFilesLenght;i++)
			{
				long currentSize=list2[i].length();
				
				
					// Check whether the object is a file and not hidden
					if(list2[i].isFile()&&!list2[i].isHidden())
					{
						// Each row's path is "/"+folderSelected, which ends in "/" below the root.
						// The adapter later joins it with "/" and the name, and java.io.File folds
						// the doubled slash, so "/sdcard//a.txt" names "/sdcard/a.txt".
						produits.add(new Produit(list2[i].getName(), getSizeFile(currentSize)+"  "+ sdf.format(Long.valueOf(list2[i].lastModified())), "/"+folderSelected));
						numberOfFiles++;
					}
					// Check whether the object is a file and hidden
					else if(list2[i].isFile()&&list2[i].isHidden())
					{
						produits.add(new Produit(list2[i].getName(),"Hidden File "+ getSizeFile(currentSize)+"  "+ sdf.format(Long.valueOf(list2[i].lastModified())), "/"+folderSelected));
						numberOfFiles++;
					}
					// Check whether the object is a directory and not hidden
					else if(list2[i].isDirectory()&&!list2[i].isHidden())
					{
						produits.add(new Produit(list2[i].getName(),"Folder  "+ sdf.format(Long.valueOf(list2[i].lastModified())), "/"+folderSelected));
						numberOfFolders++;
					}
					// Check whether the object is a directory and hidden
					else if(list2[i].isDirectory()&&list2[i].isHidden())
					{
						produits.add(new Produit(list2[i].getName(),"Hidden Folder  "+ sdf.format(Long.valueOf(list2[i].lastModified())), "/"+folderSelected));
						numberOfFolders++;
					}
					else
					{
						// An entry that is neither a file nor a directory, such as a broken link,
						// gets an "Unknown" row and counts as a file.
						produits.add(new Produit(list2[i].getName(),"Unknown  "+ sdf.format(Long.valueOf(list2[i].lastModified())), "/"+folderSelected));
						numberOfFiles++;
					}
					numberOfItems++;
			}
			// A new adapter is built each time, so every checkbox starts cleared and its state
			// array matches the new row count.
			adpt = new myAdapterInternal(getActivity(), produits);
			// Define listView
			listView = getListView();
			
			listView.setFastScrollEnabled(true);
			listView.setAdapter(adpt);
		}
	}

	

	/*************************************************************
	 **************Calculating of sizes of Files******************
	 *************************************************************/
	public static synchronized String getSizeFile(double num){
		// Picks the first unit whose value is at most 1000, dividing by powers of 1024 and keeping
		// up to two decimals. 1536 bytes gives 1.5 and so "1.5K"; 2,500,000 gives "2.38MB"; 1010
		// bytes gives "0.99K". Above 1000 GB no branch matches, and the raw byte count is printed
		// with "Bytes".
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		String unite="Bytes";
		// The scratch values are static fields, so the method is static synchronized; the progress
		// threads and the UI thread call it at the same time.
		sizefile=0.0;
		sizekilo=0.0;
		sizemega=0.0;
		sizegiga=0.0;	

		sizefile=num;
		sizekilo=(num/1024.0);
		sizemega=(num/1048576.0);
		sizegiga=(num/1073741824.0);

		if(sizefile<=1000.0)
		{unite="Bytes";}
		else if(sizekilo<=1000.0)
		{sizefile=sizekilo;unite="K";}
		else if(sizemega<=1000.0)
		{sizefile=sizemega;unite="MB";}
		else if(sizegiga<=1000.0)
		{sizefile=sizegiga;unite="GB";}

		return df.format(sizefile)+unite;
	}

	/**
	 * Sums the length of every file under the directory by recursion. A child that throws is
	 * skipped by the inner catch. A directory whose listFiles gives null throws in the loop header
	 * and adds nothing, so unreadable parts count as 0 bytes instead of failing the whole sum.
	 */
	public static double getFolderSize(File sourceLocation) {
		double size = 0;
		try {
			for (File f : sourceLocation.listFiles()) {
				try {
					if (f.isFile()) {
						size += f.length();
					} else size += getFolderSize(f);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return size;
	}
	/**
	 * The same sum for a mixed list: files add their length, directories their whole tree through
	 * getFolderSize. It feeds the space check, the progress totals and the properties dialog.
	 */
	public double getTotalArraySize(ArrayList<File> arraylist) {
		double size=0;
		for (File f: arraylist) {
			if (f.isFile())
				size+= f.length();
			else {
				size+=getFolderSize(f);
			}
		}
		return size;
	}
	/**
	 * Chooses the storage to measure by testing the path against the SD card, then the local
	 * storage, then any absolute path; the last case falls back to the primary external storage
	 * directory. A path without a leading slash that matches none gives 0.0, so a space check
	 * against it passes only when the selection totals 0 bytes.
	 */
	public double getAvailableSpaceDevice(String directory){
		String pathEnvironment=null;
		if(isBelongToSdCard(directory))
		{
		pathEnvironment=listmount.getExternalStorageList().get(0);
		}
		else if(isBelongToLocalStorage(directory)) {
		pathEnvironment=listmount.getInternalStorageList().get(0);
		}
		else if(isBelongToRoot(directory)) {
		pathEnvironment=Environment.getExternalStorageDirectory().getPath();
		}
		else
		return 0.0;
		
		StatFs  stat = new StatFs(pathEnvironment);
		
		// Multiplied as doubles so large volumes do not overflow int: 4096-byte blocks times
		// 1,000,000 free blocks is 4,096,000,000, past the int maximum of 2,147,483,647.
		return (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
	}

	/**
	 * Same storage choice as getAvailableSpaceDevice. Used space is total blocks minus available
	 * blocks, each multiplied by the block size.
	 */
	public double getSpaceUsedDevice(String directory) {
		String pathEnvironment=null;
		if(isBelongToSdCard(directory))
		{
		pathEnvironment=listmount.getExternalStorageList().get(0);
		}
		else if(isBelongToLocalStorage(directory)) {
		pathEnvironment=listmount.getInternalStorageList().get(0);
		}
		else if(isBelongToRoot(directory)) {
		pathEnvironment=Environment.getExternalStorageDirectory().getPath();
		}
		else
		return 0.0;
		
		StatFs  stat = new StatFs(pathEnvironment);
		
		double sdAvailSize=(double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
		double  sdTotalSize=(double)stat.getBlockSize() * (double)stat.getBlockCount();
		return sdTotalSize-sdAvailSize;
	}

	/**
	 * Sorts the caller's array in place and keeps it in list2. The comparator gets the saved sort
	 * position (0 Name, 1 Date modified, 2 Type, 3 Size, as listed in the sort dialog) and that
	 * position's ascending flag.
	 */
	public void updateSortlistFiles(File [] list) {
		Arrays.sort(list, new MyComparator(getPositionSortState(),getAscendantSortState(getPositionSortState())));
		list2=list;
	}
	
	// Save the path shown by this tab
	public void setTitleActionBarTitleTab(String titles)
	{
		// Saves under the keys "fullpath"+id and "type"+id in the tab-titles file, with two
		// separate commits. The id comes from the fourth tag part, as in checkReadDirectory.
		String[] valuesID=getTag().split(":");
		int TabID = Integer.parseInt(valuesID[3]);
		// Get the SharedPreferences of the tab titles
		actionbarTabPreferences = getSherlockActivity().getSharedPreferences(TITLE_SAVOR, Context.MODE_PRIVATE);
		// Save the value
		actionbarTabPreferences.edit().putString("fullpath"+TabID, titles).commit();
		// Save the value
		actionbarTabPreferences.edit().putString("type"+TabID, "internal").commit();
	}
	
	/**
	 * Returns the saved path for this tab, or "" when nothing was saved yet, which the rest of the
	 * class treats as the root. "/" comes back only when the tag or the activity cannot be read.
	 */
	public String getTitleActionBarTitleTab()
	{
		String s="/";
		try {
			String[] valuesID=getTag().split(":");
			int TabID = Integer.parseInt(valuesID[3]);
			// Get the SharedPreferences of the tab titles
			actionbarTabPreferences = getActivity().getSharedPreferences(TITLE_SAVOR, Context.MODE_PRIVATE);
			// Return the value saved previously
			s = actionbarTabPreferences.getString("fullpath"+TabID, "");
		} catch (Exception e) {
			// On failure keep "/"
		}
		return s;
	}
	
	/**
	 * The tab count is one value in its own preferences file, shared by all tabs. The create tab
	 * methods raise it, and removeCurrentTab lowers it but not below 1.
	 */
	public void setTabSize(int sizetab)
	{
		// Get the SharedPreferences of the number of tabs
		actionbarTabPreferences = getSherlockActivity().getSharedPreferences(SIZE_TAB, Context.MODE_PRIVATE);
		// Save the value
		actionbarTabPreferences.edit().putInt("numberoftabs", sizetab).commit();
	}
	
	/**
	 * Reads 0 before any tab was counted.
	 */
	public int getTabSize()
	{
		// Get the SharedPreferences of the number of tabs
		actionbarTabPreferences = getActivity().getSharedPreferences(SIZE_TAB, Context.MODE_PRIVATE);
		// Return the value saved previously
		return actionbarTabPreferences.getInt("numberoftabs", 0);
	}
	
	public void setTabPosition(int position)
	{
		// Get the SharedPreferences of the tab position
		actionbarTabPreferences = getSherlockActivity().getSharedPreferences(POSITION_TAB, Context.MODE_PRIVATE);
		// Save the value
		actionbarTabPreferences.edit().putInt("positionoftab", position).commit();
	}
	
	public int getTabPosition()
	{
		// Get the SharedPreferences of the tab position
		actionbarTabPreferences = getActivity().getSharedPreferences(POSITION_TAB, Context.MODE_PRIVATE);
		// Return the value saved previously
		return actionbarTabPreferences.getInt("positionoftab", 0);
	}
	
	/**
	 * positionchecked is overwritten on each call. The sort dialog therefore calls this for the
	 * three other positions first and for the chosen one last, leaving the chosen position
	 * current.
	 */
	public void setSortState(int position,boolean ascendant)
	{
		// Get the SharedPreferences of the sort state
		actionbarTabPreferences = getSherlockActivity().getSharedPreferences(SORT_STATE, Context.MODE_PRIVATE);
		// Save the value
		actionbarTabPreferences.edit().putInt("positionchecked", position).commit();
		// Save the value
		actionbarTabPreferences.edit().putBoolean("ascendant"+position, ascendant).commit();
	}
	
	public int getPositionSortState()
	{
		// Get the SharedPreferences of the sort state
		actionbarTabPreferences = getActivity().getSharedPreferences(SORT_STATE, Context.MODE_PRIVATE);
		// Return the value saved previously
		return actionbarTabPreferences.getInt("positionchecked", 0);
	}
	
	/**
	 * Unsaved positions read as false, so a criterion starts out not ascending.
	 */
	public boolean getAscendantSortState(int position)
	{
		// Get the SharedPreferences of the sort state
		actionbarTabPreferences = getActivity().getSharedPreferences(SORT_STATE, Context.MODE_PRIVATE);
		// Return the value saved previously
		return actionbarTabPreferences.getBoolean("ascendant"+position, false);
	}
	
	/**
	 * Shows the collapse icon only on the active criterion when it is ascending; the other entries
	 * show the expand icon.
	 */
	public int getDrawableSortState(int position) {
		return ((getAscendantSortState(position)&&getPositionSortState()==position)?R.drawable.navigation_collapse:R.drawable.navigation_expand);
	}
	
	public void updateTitleActionBarTitle() {
		// Put information on a title(/) of the header in our application actionbar
		getSherlockActivity().getSupportActionBar().setTitle("/"+getTitleActionBarTitleTab());
	}
	/**
	 * Needs the fragment's view, so it is called only after onCreateView has returned (on
	 * navigation and on Back).
	 */
	public void updateTitleAvailableSpace() {
		System.out.println("BGBG '"+getTitleActionBarTitleTab()+"'");
		availableSpaceTextview=(TextView)getView().findViewById(R.id.myDetailsMemory);		
		availableSpaceTextview.setText(getSizeFile(getSpaceUsedDevice("/"+getTitleActionBarTitleTab()))+" used, "+getSizeFile(getAvailableSpaceDevice("/"+getTitleActionBarTitleTab()))+" available");
	}
	
	/**
	 * The tab shows only the last folder of the saved path. "sdcard/DCIM/" splits into
	 * ["sdcard","DCIM"] (trailing empty parts are dropped) and shows "DCIM", while "" splits into
	 * [""] and shows "/".
	 */
	public void updateTitleActionBarTab() {
		String pathtitle,foldertitle;
		// Show on the tab the folder which you are located;
		String[] pathdivided=getTitleActionBarTitleTab().split("/");
		foldertitle=pathdivided[pathdivided.length-1];
			  
		if(foldertitle.equalsIgnoreCase("")&&pathdivided.length<2)
			  pathtitle="/";
			  else
			  pathtitle=foldertitle;
		// The tab is looked up by this fragment's id, so the id must equal the tab's index in the
		// action bar.
		ActionBar.Tab mTab = getSherlockActivity().getSupportActionBar().getTabAt(getFragmentTabID());
		mTab.setText(pathtitle);
	}
	
	/**
	 * Parses the last colon-separated part of the tag. Returns -1 when there is no tag or that
	 * part is not a number; getCurrentSelectedTab gives -1 only when the action bar cannot be
	 * reached.
	 */
	public int getFragmentTabID() {
		int id=-1;
		try
		{
			// The tab id is the last part of the fragment tag
			String[] valuesID=getTag().split(":");
			String IDTab = valuesID[valuesID.length-1];
			id=Integer.parseInt(IDTab);
		}catch(Exception e)
		{
			// On failure keep -1
		}
		return id;
	}


	public void updateFormPreferences() {
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/*****Process result returned by another activity before onResume()**********/

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_SETTINGS:	
			updateFormPreferences();
			break;
		default:
			break;
		}

	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}


	/*******************CREATE MENU****************************/
	private static Menu mainMenu;
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		// mainMenu is static, so the fragment that last built the options menu owns it, and the
		// paste and move helpers of any fragment edit that same menu.
		mainMenu = menu;
		menuMainListActivity();
		// The title is refreshed when this tab is selected or when it is the newest tab; with
		// three tabs, that is the fragment whose id is 2.
		if(getCurrentSelectedTab()==getFragmentTabID()||getTabSize()-1==getFragmentTabID())
		{
		
		updateTitleActionBarTitle();
		}
	}


	/*******************ITEM MENU****************************/

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		switch (item.getItemId()) 
		{
		// Paste reads the clipboard file, not the selection, so a copy made in another tab can be
		// pasted here. If the total size exceeds the free space of the target storage, the user
		// may still go ahead, and the list is then read again from the file.
		case MENU_PASTE:
			if(checkReadDirectory())
			{
				// Read the files waiting to be processed
				ArrayList<File> arraylistfile = readFilePathToProcess();
				// The saved path has no leading slash. One is added for the space check, while the
				// duplicate check adds its own.
				String TitlePath = getTitleActionBarTitleTab();

				if(checkEnoughSpaceDevice(arraylistfile,"/"+TitlePath))
				{
					checkDuplicateDifferentDirectoryAndFileCopy(arraylistfile,TitlePath);
				}
				else 
				{
					new AlertDialog.Builder(getActivity()).setTitle("Space Available Issue").setMessage("There is not enought space in your device.\n Free Space:"+getSizeFile(getAvailableSpaceDevice("/"+TitlePath))+"\n Total Size Copy:"+getSizeFile(getTotalArraySize(readFilePathToProcess()))+"\nDo you still want to continue?").setCancelable(false).setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
						}
					}).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							checkDuplicateDifferentDirectoryAndFileCopy(readFilePathToProcess(),TitlePath);
						}
					}).show();
					

				}
			}
			return true;
		// Move goes through the same space check as Paste and hands the list to the cut variant of
		// the duplicate check.
		case MENU_MOVE:
			if(checkReadDirectory())
			{
				// Read the files waiting to be processed
				ArrayList<File> arraylistfile = readFilePathToProcess();
				String TitlePath = getTitleActionBarTitleTab();

				if(checkEnoughSpaceDevice(arraylistfile,"/"+TitlePath))
				{
					checkDuplicateDifferentDirectoryAndFileCut(arraylistfile,TitlePath);
				}
				else 
				{
					new AlertDialog.Builder(getActivity()).setTitle("Space Available Issue").setMessage("There is not enought space in your device.\n Free Space:"+getSizeFile(getAvailableSpaceDevice("/"+TitlePath))+"\n Total Size Copy:"+getSizeFile(getTotalArraySize(readFilePathToProcess()))+"\nDo you still want to continue?").setCancelable(false).setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
						}
					}).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							checkDuplicateDifferentDirectoryAndFileCut(readFilePathToProcess(),TitlePath);
						}
					}).show();

				}
			}
			return true;
		// Emptying the clipboard file is enough to hide these items the next time the menu is
		// built, because menuMainListActivity checks the list first. The saved action state is
		// left as it was.
		case MENU_CANCEL_COPY:	
			menuRemoveItemContentCopyOrCut();
			writeFilePathToProcess(new ArrayList<File>());
			return true;
		case MENU_CANCEL_MOVE:	
			menuRemoveItemContentCopyOrCut();
			writeFilePathToProcess(new ArrayList<File>());
			return true;
		case MENU_ADDCONTENT:
			{
				// The order of this array gives the index the click handler below tests: 0 File, 1
				// Folder, 2 Root Tab, 3 Local Storage Tab, 4 SD Card Tab, 5 External Device Tab.
				ItemNewContent[] ItemNewContents = new ItemNewContent[] {
						new ItemNewContent("File", R.drawable.unknown),
						new ItemNewContent("Folder", R.drawable.folder),
						new ItemNewContent("Root Tab", R.drawable.slash_dot),
						new ItemNewContent("Local Storage Tab", R.drawable.localstorage),
						new ItemNewContent("SD Card Tab", R.drawable.sdcard),
						new ItemNewContent("External Device Tab", R.drawable.externaldevice),
				};
				ListAdapter adapterSD = new ArrayAdapter<ItemNewContent>(
						getSherlockActivity(),
						android.R.layout.select_dialog_item,
						android.R.id.text1,
						ItemNewContents){
					// Draws each entry's icon to the left of its text, at 100 by 100 pixels.
					public View getView(int position, View convertView, ViewGroup parent) {
						//Use super class to create the View
						View v =super.getView(position, convertView, parent);
						TextView tv = (TextView)v.findViewById(android.R.id.text1);

						//Put the image on the TextView
						Drawable drawable=getResources().getDrawable(ItemNewContents[position].icon);

						//Set the widhth and the height of our drawable image
						drawable.setBounds(0, 0, 100, 100);

						//Add margin between image and text (support various screen densities)
						tv.setCompoundDrawables(drawable, null, null, null);
						// Five density-independent pixels converted to pixels and rounded: at
						// density 2.0 it is (int)(10 + 0.5) = 10.
						int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
						tv.setCompoundDrawablePadding(dp5);

						return v;
					}
				};

				new AlertDialog.Builder(getSherlockActivity())
				.setTitle("Add")
				.setAdapter(adapterSD, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if(item==0) { 
							createFileIntoCurrentDirectory();
						} else if(item==1) {
							createFolderIntoCurrentDirectory();
						} else if(item==2) {
							createRootTab();
						} else if(item==3) {
							createLocalStorageTab();
						} else if(item==4) {
							createSdCardTab();
						} else if(item==5) {
							// External Device Tab is passed to the activity's own menu when the
							// fragment sits in MainActivity.
							Activity activity = getActivity();
							if (activity instanceof MainActivity) {
									((MainActivity) activity).showPrimaryMeny();
							}
						}
					}
				}) .show();
			}
			return true;
		case MENU_SORT:
			{
			// Each entry's index is the sort position saved by setSortState and read by
			// MyComparator; its icon shows whether that criterion is currently ascending.
			ItemSortContent[] ItemSortContents = new ItemSortContent[] {
					new ItemSortContent("Name", getDrawableSortState(0)),
					new ItemSortContent("Date modified", getDrawableSortState(1)),
					new ItemSortContent("Type", getDrawableSortState(2)),
					new ItemSortContent("Size", getDrawableSortState(3))
			};
			ListAdapter adapterSortList = new ArrayAdapter<ItemSortContent>(
					getSherlockActivity(),
					  android.R.layout.select_dialog_singlechoice,
					  android.R.id.text1,
					  ItemSortContents){
					public View getView(int position, View convertView, ViewGroup parent) {
						//Use super class to create the View
						View v =super.getView(position, convertView, parent);
						TextView tv = (TextView)v.findViewById(android.R.id.text1);

						//Put the image on the TextView
						Drawable drawable=getResources().getDrawable(ItemSortContents[position].icon);

						//Set the widhth and the height of our drawable image
						drawable.setBounds(0, 0, 100, 100);

						//Add margin between image and text (support various screen densities)
						tv.setCompoundDrawables(drawable, null, null, null);
						int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
						tv.setCompoundDrawablePadding(dp5);

						return v;
					}
				};

				// The saved criterion is preselected in the single-choice list.
				new AlertDialog.Builder(getSherlockActivity())
				.setTitle("Sort by")
				.setSingleChoiceItems(adapterSortList, getPositionSortState(), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int item) {
		                	// Tapping a criterion clears the other three and flips its own flag.
		                	// Tapping the active one therefore reverses it, and a newly picked one
		                	// starts ascending: after Name was chosen, Date modified holds false
		                	// and becomes true.
		                	if(item==0) {
		                		boolean state=getAscendantSortState(item);
		                		setSortState(1,false);
		                		setSortState(2,false);
		                		setSortState(3,false);
		                		setSortState(item, !state);
		                		updateListFragment();
			                    dialog.dismiss();
		                	}
		                	else if(item==1)
		                	{
		                		boolean state=getAscendantSortState(item);
		                		setSortState(0,false);
		                		setSortState(2,false);
		                		setSortState(3,false);
		                		setSortState(item, !state);
		                		updateListFragment();
			                    dialog.dismiss();
		                	}
	                	else if(item==2)
			        		{
			        		boolean state=getAscendantSortState(item);
			        		setSortState(0,false);
			        		setSortState(1,false);
			        		setSortState(3,false);
			        		setSortState(item, !state);
			        		updateListFragment();
			            dialog.dismiss();
			    	}
	                	else if(item==3)
		        		{
		        		boolean state=getAscendantSortState(item);
		        		setSortState(0,false);
		        		setSortState(1,false);
		        		setSortState(2,false);
		        		setSortState(item, !state);
		        		updateListFragment();
		            dialog.dismiss();
		    	} }
		            }).show();
			}
			return true;
		case MENU_REMOVETAB:
			// Asks before removing the selected tab.
			removeConfirmCurrentTab();
			return true;
		case MENU_SETTINGS:
			Intent i = new Intent(getActivity(), UserSettingActivity.class);
			// The result comes back to onActivityResult under RESULT_SETTINGS.
			startActivityForResult(i, RESULT_SETTINGS);
			return true;
		case MENU_REFRESH:
			updateListFragment();
			return true;
		case MENU_ABOUT:
			showAboutDialog();
			return true;
		case MENU_EXIT:
			// Goes through the running-thread check instead of finishing the activity directly.
			checkCurrentOperationBeforeExit();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
	}

	/**
	 * Rebuilds the whole options menu. Paste or Move items appear only when the clipboard file
	 * holds paths and the saved action state is 1 (copy) or 2 (cut). The remaining items are added
	 * in every case, ordered by their order argument.
	 */
	public void menuMainListActivity(){
		mainMenu.clear();

		// Read from the private file each time, so the pending copy or cut is shared by all tabs
		// and lasts as long as the file does.
		if(!readFilePathToProcess().isEmpty())
		{
			if(getActionState()!=0)
			{
				if(getActionState()==1)
					menuAddItemContentCopy();
				else if(getActionState()==2)
					menuAddItemContentCut();
			}
			System.out.println(getActionState()+"AAA-->"+readFilePathToProcess());
		}
			mainMenu.add(0,MENU_ADDCONTENT,103,R.string.menu_main_newcontent).setIcon(R.drawable.content_new).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			mainMenu.add(0,MENU_SORT,105,R.string.menu_main_sort).setIcon(R.drawable.collections_sort_by_size).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			mainMenu.add(0,MENU_REMOVETAB,106,R.string.menu_main_deletetab).setIcon(R.drawable.navigation_cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			mainMenu.add(0,MENU_SETTINGS,107,R.string.menu_main_settings).setIcon(R.drawable.action_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			mainMenu.add(0,MENU_REFRESH,108,R.string.menu_main_refresh).setIcon(R.drawable.navigation_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			mainMenu.add(0,MENU_ABOUT,109,R.string.menu_main_about).setIcon(R.drawable.action_about).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			mainMenu.add(0,MENU_EXIT,110,R.string.menu_main_exit).setIcon(R.drawable.content_backspace).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

	}

	// Add the paste items on the menu
	public  void menuAddItemContentCopy(){
		// Removing first keeps a switch from cut to copy, or a second copy, from leaving duplicate
		// or mixed items.
		menuRemoveItemContentCopyOrCut();
		mainMenu.add(0,MENU_PASTE,100,R.string.menu_paste).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		mainMenu.add(0,MENU_CANCEL_COPY,101,R.string.menu_cancel_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	// Add the move items on the menu
	public void menuAddItemContentCut(){
		menuRemoveItemContentCopyOrCut();
		mainMenu.add(0,MENU_MOVE,100,R.string.menu_move).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		mainMenu.add(0,MENU_CANCEL_MOVE,101,R.string.menu_cancel_move).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	// Remove the paste and move items from the menu
	public void menuRemoveItemContentCopyOrCut(){
		mainMenu.removeItem(MENU_PASTE);
		mainMenu.removeItem(MENU_CANCEL_COPY);
		mainMenu.removeItem(MENU_MOVE);
		mainMenu.removeItem(MENU_CANCEL_MOVE);
	}

	/**
	 * Passes when the total selection size is at most the free space. For example, 700 MB into 1
	 * GB free passes, and an unknown storage reporting 0.0 free passes only a 0-byte selection.
	 */
	public boolean checkEnoughSpaceDevice(ArrayList<File> arraylistfile, String path) {
		System.out.println("OIP "+"getTotalArraySize:"+getTotalArraySize(arraylistfile)+"  getAvailableSpaceDevice:"+getAvailableSpaceDevice(path));
		return (getTotalArraySize(arraylistfile)<=getAvailableSpaceDevice(path));
	}

	/**
	 * Walks the clipboard looking for names that already exist in the target directory under a
	 * different parent. With one item, a clash asks Replace or Merge directly and pastes on Yes.
	 * With several, a clash only sets the flag, and userChoiceFileCopy then asks item by item. A
	 * clash in the item's own directory is not counted, so the paste goes ahead and the worker
	 * renames the copy.
	 */
	public void checkDuplicateDifferentDirectoryAndFileCopy(ArrayList<File> arraylist,String pathdirectory)
	{
		boolean existingfileState=false;
		ArrayList<File> arraylistresult=new ArrayList<File>();
		AlertDialog.Builder alertbox=new AlertDialog.Builder(getSherlockActivity());
		// Resets the "do this for all" flag and the last choice so a previous run's answers are
		// not reapplied.
		setValueRepeatActionState(0);
		setValueAction(0);
		for (File file: arraylist) {
			// Target path of the item in the destination. "sdcard/DCIM/" and "a.jpg" give
			// "/sdcard/DCIM//a.jpg", which java.io.File folds to "/sdcard/DCIM/a.jpg".
			File fileNewDirectory=new File("/"+pathdirectory+"/"+file.getName());
					if(fileNewDirectory.exists()&&file.isDirectory()&&arraylist.size()==1)
					{
						if(!fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
						{

							existingfileState=true;
							alertbox.setTitle("Confirm Folder Replace")
							.setMessage(file.getName()+" Folder already exists.\nDo you want to merge the folder?").setCancelable(false).setNegativeButton("No",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) 
								{}
							}).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) 
								{
									// Only the confirmed item goes into this list, which is then
									// pasted on its own.
									arraylistresult.add(file);
									Thread paste = new PasteFunctionalityInternalThread(arraylistresult,pathdirectory);
									paste.start();

									menuRemoveItemContentCopyOrCut();
									writeFilePathToProcess(new ArrayList<File>());
								}
							}).show();
						}
					}
					else if(fileNewDirectory.exists()&&file.isFile()&&arraylist.size()==1)
					{
						if(!fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
						{
							existingfileState=true;
							alertbox.setTitle("Confirm File Replace").setMessage(file.getName()+" File already exists.\nDo you want to replace it?").setNegativeButton("No",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) 
								{
								}
							}).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) 
								{
									arraylistresult.add(file);
									Thread paste = new PasteFunctionalityInternalThread(arraylistresult,pathdirectory);
									paste.start();

									menuRemoveItemContentCopyOrCut();
									writeFilePathToProcess(new ArrayList<File>());
								}
							}).show();
						}
					}
					else if(fileNewDirectory.exists()&&file.isDirectory()&&arraylist.size()>1)
					{
						if(!fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
						{
							existingfileState=true;
						}
					}
					else if(fileNewDirectory.exists()&&file.isFile()&&arraylist.size()>1)
					{	
						if(!fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
						{
							existingfileState=true;
						}
					}
		}

		// Nothing clashed, so the whole list is pasted at once and the clipboard cleared.
		if(!existingfileState)
		{
			Thread paste = new PasteFunctionalityInternalThread(arraylist,pathdirectory);
			paste.start();
			menuRemoveItemContentCopyOrCut();
			writeFilePathToProcess(new ArrayList<File>());
		}
		else if(existingfileState&&arraylist.size()>1)
		{
			// Several items with a clash go through the per-item prompts; a single clashing item
			// was already handled by its dialog above.
			fileAllowSave=arraylist;
			userChoiceFileCopy(0,pathdirectory);
		}
	}

	// Whether both paths are on the same storage
	public boolean samePeripherical(String pathFile1, String pathFile2) {
		System.out.println("OPOP pathFile1:"+pathFile1+"  pathFile2:"+pathFile2);
		// True only when both paths are on the SD card or both are on the local storage. Any other
		// pair, such as two root paths, returns false, and the move then copies and deletes.
		return ((isBelongToSdCard(pathFile1)&&isBelongToSdCard(pathFile2))||(isBelongToLocalStorage(pathFile1)&&isBelongToLocalStorage(pathFile2)));
	}

	/**
	 * Like the copy check, but a clash whose parent equals the target directory means moving an
	 * item onto itself. That shows a notice and, through samedirectoryState, blocks the whole
	 * move; with several items, the scan stops there.
	 */
	public void checkDuplicateDifferentDirectoryAndFileCut(ArrayList<File> arraylist,String pathdirectory)
	{
		boolean samedirectoryState=false;
		boolean existingfileState=false;
		ArrayList<File> arraylistresult=new ArrayList<File>();
		AlertDialog.Builder alertbox=new AlertDialog.Builder(getSherlockActivity());
		setValueRepeatActionState(0);
		setValueAction(0);
		for (File file: arraylist) {
			// The name is appended right after the directory string, which ends in "/" below the
			// root: "sdcard/DCIM/" and "a.jpg" give "/sdcard/DCIM/a.jpg".
			File fileNewDirectory=new File("/"+pathdirectory+file.getName());
			if(fileNewDirectory.exists()&&file.isDirectory()&&arraylist.size()==1)
			{
				if(fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
				{
					samedirectoryState=true;
					new AlertDialog.Builder(getActivity()).setTitle("Same Directory").setMessage(file.getName()+" Folder already exists.\nYou must move your folder into another directory?").setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{}
					}).show();	
				}
				else if(!fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
				{
					existingfileState=true;
					alertbox.setTitle("Confirm Folder Replace")
					.setMessage(file.getName()+" Folder already exists.\nDo you want to merge the folder?").setCancelable(false).setNegativeButton("No",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{}
					}).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							arraylistresult.add(file);
							// Whether a rename can be used is decided from this one item's path
							// and the target directory.
							Thread move = new MoveFunctionalityInternalThread(arraylistresult,pathdirectory,samePeripherical(arraylistresult.get(0).getAbsoluteFile()+"","/"+pathdirectory));
							move.start();

							menuRemoveItemContentCopyOrCut();
							writeFilePathToProcess(new ArrayList<File>());
						}
					}).show();
				}
			}
			else if(fileNewDirectory.exists()&&file.isFile()&&arraylist.size()==1)
			{
				if(fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
				{
					samedirectoryState=true;
					new AlertDialog.Builder(getActivity()).setTitle("Same File").setMessage(file.getName()+" File already exists.\nYou must move your File into another directory?").setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{}
					}).show();	
				}
				else if(!fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
				{
					existingfileState=true;
					alertbox.setTitle("Confirm File Replace").setMessage(file.getName()+" File already exists.\nDo you want to replace it?").setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
						}
					}).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							arraylistresult.add(file);
							Thread move = new MoveFunctionalityInternalThread(arraylistresult,pathdirectory,samePeripherical(arraylistresult.get(0).getAbsoluteFile()+"","/"+pathdirectory));
							move.start();

							menuRemoveItemContentCopyOrCut();
							writeFilePathToProcess(new ArrayList<File>());
						}
					}).show();
				}
			}
			else if(fileNewDirectory.exists()&&file.isDirectory()&&arraylist.size()>1)
			{
				if(fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
				{
					samedirectoryState=true;
					new AlertDialog.Builder(getActivity()).setTitle("Same Directory").setMessage(file.getName()+" Folder already exists.\nYou must move your items into another directory?").setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{}
					}).show();	
					// Stops scanning at the first item already in the target directory;
					// samedirectoryState then keeps the move below from starting.
					break;
				}
				else if(!fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
				{
					if(!fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
					{
						existingfileState=true;
					}
				}
			}
			else if(fileNewDirectory.exists()&&file.isFile()&&arraylist.size()>1)
			{
				if(fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
				{
					samedirectoryState=true;
					new AlertDialog.Builder(getActivity()).setTitle("Same Directory").setMessage(file.getName()+" File already exists.\nYou must move your items into another directory?").setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{}
					}).show();	
					break;
				}
				else if(!fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
				{
					if(!fileNewDirectory.getParent().toString().equals(file.getParent().toString()))
					{
						existingfileState=true;
					}
				}

			}

		}

		// Both flags gate the start. A same-directory clash blocks everything, and any other clash
		// with several items goes to the per-item prompts.
		if(!samedirectoryState)
		if(!existingfileState)
		{
			Thread move = new MoveFunctionalityInternalThread(arraylist,pathdirectory,samePeripherical(arraylist.get(0).getAbsoluteFile()+"","/"+pathdirectory));
			move.start();
			menuRemoveItemContentCopyOrCut();
			writeFilePathToProcess(new ArrayList<File>());
		}
		else if(existingfileState&&arraylist.size()>1)
		{
			fileAllowSave=arraylist;
			// The rename-or-copy choice is made once, from the first item, and applies to every
			// item moved.
			userChoiceFileCut(0,pathdirectory,samePeripherical(arraylist.get(0).getAbsoluteFile()+"","/"+pathdirectory));
		}
	}


	/**
	 * Walks fileAllowSave from position, recursing after each answer because the dialogs return at
	 * once. Items whose name is free in the target are kept and passed over. A clashing item is
	 * asked about unless "do this for all" is set, in which case the last choice is reused.
	 * Reaching the end pastes whatever is left. With three items and the last two clashing,
	 * ticking the box and pressing Skip on the second removes the third without a dialog, so only
	 * the first is pasted.
	 */
	public void userChoiceFileCopy(int position, String pathdirectory) {
		// At the end of the list, an empty list (every item skipped) starts no thread, but the
		// clipboard is still cleared.
		if(position==fileAllowSave.size()){
			if(fileAllowSave.size()!=0)
			{
				Thread paste = new PasteFunctionalityInternalThread(fileAllowSave,pathdirectory);
				paste.start();
			}

			menuRemoveItemContentCopyOrCut();
			writeFilePathToProcess(new ArrayList<File>());
		}
		else if(!new File(pathdirectory+"/"+fileAllowSave.get(position).getName()).exists()) {
			// The name is free in the target, so the item stays and the walk moves on.
			userChoiceFileCopy(position+1,pathdirectory);
		}
		else if(fileAllowSave.get(position).exists()){
			if(getValueRepeatActionState()==1){
				// With "do this for all" set after Cancel, the walk stops here and nothing is
				// pasted.
				if(getValueAction()==0){}
				else if(getValueAction()==1){
					// Skip removes the item, so the same index now holds the next one and is
					// checked again.
					fileAllowSave.remove(position);
					userChoiceFileCopy(position,pathdirectory);
				}
				else if(getValueAction()==2){
					setValueAction(2);
					userChoiceFileCopy(position+1, pathdirectory);
				}
				else{
					System.out.println("FFFnone");
					setValueRepeatActionState(0);
				}
			} else{

				if(fileAllowSave.get(position).isDirectory()) {
					LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
					// Layout with the "do this for all" checkbox
					final View alertDialogView = factory.inflate(R.layout.alertdialogcheckbox, null);
					CheckBox doSame=(CheckBox) alertDialogView.findViewById(R.id.checkboxalert);
					doSame.setText("Do this for all current items");
					// The box writes the shared flag as soon as it is tapped, before any button is
					// pressed, and the button's recursive call reads it.
					doSame.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(((CheckBox) v).isChecked())
								setValueRepeatActionState(1);
							else
								setValueRepeatActionState(0);
						}
					});
					// On a folder clash, Cancel also clears the pending operation, Skip drops the
					// item, and Merge keeps it and moves on.
					new AlertDialog.Builder(getSherlockActivity()).setTitle("Confirm File Replace").setMessage(fileAllowSave.get(position).getName()+" Folder already exists.\nWhat would you like to do?").setView(alertDialogView).setCancelable(false).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							// What will happen when click on cancel
							setValueAction(0);
							menuRemoveItemContentCopyOrCut();
							writeFilePathToProcess(new ArrayList<File>());
						}
					}).setNeutralButton("Skip",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							// What will happen when click on Skip
							setValueAction(1);
							// Remove the file from the arraylist
							fileAllowSave.remove(position);
							// Recall this method
							userChoiceFileCopy(position,pathdirectory);
						}
					}).setPositiveButton("Merge",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							// What will happen when click on Merge
							setValueAction(2);
							userChoiceFileCopy(position+1,pathdirectory);
						}
					}).show();
				} else if(fileAllowSave.get(position).isFile()) {
					LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
					// Layout with the "do this for all" checkbox
					final View alertDialogView = factory.inflate(R.layout.alertdialogcheckbox, null);
					CheckBox doSame=(CheckBox) alertDialogView.findViewById(R.id.checkboxalert);
					doSame.setText("Do this for all current items");
					doSame.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(((CheckBox) v).isChecked())
								setValueRepeatActionState(1);
							else
								setValueRepeatActionState(0);
						}
					});

					// On a file clash, Cancel only records choice 0 and leaves the clipboard, Skip
					// drops the item, and Overwrite keeps it and moves on.
					new AlertDialog.Builder(getSherlockActivity()).setTitle("Confirm File Replace").setMessage(fileAllowSave.get(position).getName()+" File already exists.\nWhat would you like to do?").setView(alertDialogView).setCancelable(false).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							// What will happen when click on cancel
							setValueAction(0);
						}
					}).setNeutralButton("Skip",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							// What will happen when click on Skip
							setValueAction(1);
							// Remove the file from the arraylist
							fileAllowSave.remove(position);
							// Recall this method
							userChoiceFileCopy(position,pathdirectory);
						}
					}).setPositiveButton("Overwrite",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							// What will happen when click on Overwrite
							setValueAction(2);
							userChoiceFileCopy(position+1,pathdirectory);
						}
					}).show();
				}
			}
		}
		else
			userChoiceFileCopy(position+1,pathdirectory);
	}

	/**
	 * The same walk as userChoiceFileCopy, ending in a move thread that uses the rename-or-copy
	 * choice passed in.
	 */
	public void userChoiceFileCut(int position, String pathdirectory,boolean samePeri) {
		if(position==fileAllowSave.size()){
			if(fileAllowSave.size()!=0)
			{
				Thread move = new MoveFunctionalityInternalThread(fileAllowSave,pathdirectory,samePeri);
				move.start();
			}

			menuRemoveItemContentCopyOrCut();
			writeFilePathToProcess(new ArrayList<File>());
		}
		else if(!new File(pathdirectory+"/"+fileAllowSave.get(position).getName()).exists()) {
			userChoiceFileCut(position+1,pathdirectory,samePeri);
		}
		else if(fileAllowSave.get(position).exists()){
			if(getValueRepeatActionState()==1){
				if(getValueAction()==0){}
				else if(getValueAction()==1){
					fileAllowSave.remove(position);
					userChoiceFileCut(position,pathdirectory,samePeri);
				}
				else if(getValueAction()==2){
					setValueAction(2);
					userChoiceFileCut(position+1, pathdirectory,samePeri);
				}
				else{
					System.out.println("FFFnone");
					setValueRepeatActionState(0);
				}
			} else{

				if(fileAllowSave.get(position).isDirectory()) {
					LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
					// Layout with the "do this for all" checkbox
					final View alertDialogView = factory.inflate(R.layout.alertdialogcheckbox, null);
					CheckBox doSame=(CheckBox) alertDialogView.findViewById(R.id.checkboxalert);
					doSame.setText("Do this for all current items");
					doSame.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(((CheckBox) v).isChecked())
								setValueRepeatActionState(1);
							else
								setValueRepeatActionState(0);
						}
					});
					new AlertDialog.Builder(getSherlockActivity()).setTitle("Confirm File Replace").setMessage(fileAllowSave.get(position).getName()+" Folder already exists.\nWhat would you like to do?").setView(alertDialogView).setCancelable(false).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							// What will happen when click on cancel
							setValueAction(0);
							menuRemoveItemContentCopyOrCut();
							writeFilePathToProcess(new ArrayList<File>());
						}
					}).setNeutralButton("Skip",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							// What will happen when click on Skip
							setValueAction(1);
							// Remove the file from the arraylist
							fileAllowSave.remove(position);
							// Recall this method
							userChoiceFileCut(position, pathdirectory,samePeri);
						}
					}).setPositiveButton("Merge",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							// What will happen when click on Merge
							setValueAction(2);
							userChoiceFileCut(position+1,pathdirectory,samePeri);
						}
					}).show();
				} else if(fileAllowSave.get(position).isFile()) {
					LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
					// Layout with the "do this for all" checkbox
					final View alertDialogView = factory.inflate(R.layout.alertdialogcheckbox, null);
					CheckBox doSame=(CheckBox) alertDialogView.findViewById(R.id.checkboxalert);
					doSame.setText("Do this for all current items");
					doSame.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(((CheckBox) v).isChecked())
								setValueRepeatActionState(1);
							else
								setValueRepeatActionState(0);
						}
					});

					new AlertDialog.Builder(getSherlockActivity()).setTitle("Confirm File Replace").setMessage(fileAllowSave.get(position).getName()+" File already exists.\nWhat would you like to do?").setView(alertDialogView).setCancelable(false).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							// What will happen when click on cancel
							setValueAction(0);
						}
					}).setNeutralButton("Skip",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							// What will happen when click on Skip
							setValueAction(1);
							// Remove the file from the arraylist
							fileAllowSave.remove(position);
							// Recall this method
							userChoiceFileCut(position,pathdirectory,samePeri);
						}
					}).setPositiveButton("Overwrite",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) 
						{
							// What will happen when click on Overwrite
							setValueAction(2);
							userChoiceFileCut(position+1,pathdirectory,samePeri);
						}
					}).show();
				}
			}
		}
		else
			userChoiceFileCut(position+1,pathdirectory,samePeri);
	}

	/**
	 * repeatAction[0] is 1 while "do this for all" is ticked. repeatAction[1] holds the last
	 * answer: 0 Cancel, 1 Skip, 2 Overwrite or Merge.
	 */
	public void setValueRepeatActionState(int dosame) {
		repeatAction[0]=dosame;
	}
	public void setValueAction(int actionchoice) {
		repeatAction[1]=actionchoice;
	}
	public int getValueRepeatActionState() {
		return repeatAction[0];
	}
	public int getValueAction() {
		return repeatAction[1];
	}

	/**
	 * Creates an empty file, named in the dialog, in the current directory. An existing name shows
	 * the failure toast, and createNewFile throwing shows the permission toast. An empty name
	 * gives the directory's own path, which exists, so it fails as well.
	 */
	public void createFileIntoCurrentDirectory() {
		LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
		// Layout with the name field
		final View alertDialogView = factory.inflate(R.layout.socket_alertdialogrenamefile, null);
		final EditText nameFolder = (EditText)alertDialogView.findViewById(R.id.EditText1);

		new AlertDialog.Builder(getSherlockActivity())
		.setTitle("New file")
		.setView(alertDialogView)
		.setIcon(android.R.drawable.ic_dialog_info)

		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// When user finish write the name of file click Ok
				String getTheNameFile = nameFolder.getText().toString();
				File file = new File("/"+folderSelected+"/"+getTheNameFile);
				if(!file.exists())
				{	try {

					file.createNewFile();
					Toast.makeText(getSherlockActivity(), "Create file successfully" ,Toast.LENGTH_SHORT).show();
					updateListFragment();
				} catch (IOException e) {
					Toast.makeText(getSherlockActivity(), "Create file failed, permission denied to create file in this directory." ,Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				}
				else
				{
					Toast.makeText(getSherlockActivity(), "Create file Failed" ,Toast.LENGTH_SHORT).show();
				}

			}
		})

		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getSherlockActivity(), "Create file cancelled" ,Toast.LENGTH_SHORT).show();
			}
		})

		//In order that the alert box actually become visible
		.show();

	}

	public void createFolderIntoCurrentDirectory() {
		LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
		// Layout with the name field
		final View alertDialogView = factory.inflate(R.layout.socket_alertdialogrenamefile, null);
		final EditText nameFolder = (EditText)alertDialogView.findViewById(R.id.EditText1);

		new AlertDialog.Builder(getSherlockActivity())
		.setTitle("New Folder")
		.setView(alertDialogView)
		.setIcon(android.R.drawable.ic_dialog_info)

		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// When user finish write the name of folder click Ok
				String getTheNameFolder = nameFolder.getText().toString();
				File folder = new File("/"+folderSelected+"/"+getTheNameFolder);
				// An existing folder is caught here. mkdirs below creates any missing parents, so
				// "a/b" makes both folders; it returns false when the path is taken by a file or
				// cannot be created.
				if(folder.isDirectory())
				{
					Toast.makeText(getSherlockActivity(), "Create folder failed, already existing." ,Toast.LENGTH_SHORT).show();
				}
				else
				{
					try {

						if(folder.mkdirs())
						{
							Toast.makeText(getSherlockActivity(), "Create folder successfully" ,Toast.LENGTH_SHORT).show();
							updateListFragment();
						}
						else
						{
							Toast.makeText(getSherlockActivity(), "Create fodler failed, permission denied to create file in this directory." ,Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(getSherlockActivity(), "Create fodler failed, permission denied to create file in this directory." ,Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		})

		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getSherlockActivity(), "Create folder cancelled" ,Toast.LENGTH_SHORT).show();
			}
		})

		//In order that the alert box actually become visible
		.show();
	}

	public void createRootTab()
	{
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
					// The shared tab count is raised before the activity creates the tab.
					setTabSize(getTabSize()+1);
					((MainActivity) activity).createNewRootTab();
			}
		
	}
	public void createLocalStorageTab()
	{
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
					// The count is raised only when the storage is there, as only then a tab is made.
					if(((MainActivity) activity).checkLocalStorageExist())
					setTabSize(getTabSize()+1);
					((MainActivity) activity).createNewLocalStorageTab();
			}
		
	}
	public void createSdCardTab()
	{
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
					// As for local storage, the count is raised only when the card is present.
					if(((MainActivity) activity).checkSdCardExist())
					setTabSize(getTabSize()+1);
					((MainActivity) activity).createNewSDCardTab();
			}
		
	}
	public void createExternalDeviceTab()
	{
		
	}
	public void removeConfirmCurrentTab()
	{
		new AlertDialog.Builder(getSherlockActivity()).setTitle("Delete Tab").setMessage("Are you sure you want to remove this tab?").setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumthin) 
			{}
		}).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumthin) 
			{
				removeCurrentTab();
			}
		}).show();
	}
	/**
	 * Lowers the shared count unless it is 1, then asks the activity to remove the selected tab at
	 * its navigation index. That is the tab on screen, not necessarily this fragment's tab.
	 */
	public void removeCurrentTab() {
		
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			if(getTabSize()>1)
				setTabSize(getTabSize()-1);
			((MainActivity) activity).removeCurrentTab(getSherlockActivity().getSupportActionBar().getSelectedTab(),getSherlockActivity().getSupportActionBar().getSelectedNavigationIndex());
		}
	}
	
	/**
	 * Back moves to the parent of the current path and reloads everything. At the root, it takes
	 * two presses within 2000 ms to reach the exit check.
	 */
	public void onBackPressed() {
		if(!folderSelected.equals("")){
			// Build the parent path of the current folder
			System.out.println("texteFinal1 __ = _"+folderSelected+"_");
			// Two passes build the parent path: the first drops the last folder and reverses the
			// rest with leading slashes, and the second reverses it back. "sdcard/DCIM/Camera/"
			// gives "/DCIM/sdcard" after the first loop and "sdcard/DCIM/" after the second.
			// "sdcard/" gives "", which is the root.
			String[] texte = folderSelected.split("/");
			String texteFinal = "";
			int i;
			for(i=0;i<texte.length-1;i++) 
			{
				texteFinal = texte[i]+texteFinal;       
				if(i<texte.length-1)
					texteFinal="/"+texteFinal; 
			}
			System.out.println(texteFinal);
			String[] texte2 = texteFinal.split("/");
			texteFinal = "";
			for(i=0;i<texte2.length;i++) 
			{
				texteFinal = texte2[i]+texteFinal;       
				if(i<texte2.length-1)
					texteFinal="/"+texteFinal; 
			}
			folderSelected=texteFinal;
			System.out.println("texteFinal1 __ = _"+folderSelected+"_");

			//---------- Put title to actionbar -------------//
			setTitleActionBarTitleTab(folderSelected);
			// Same order as in onListItemClick: the path is saved first because the titles read it
			// back.
			updateTitleActionBarTitle();
			updateTitleActionBarTab();
			
			updateListFragment();
			updateTitleAvailableSpace();
		}
		else
		{
			if(doubleBackToExitPressedOnce)
			{
				checkCurrentOperationBeforeExit();
			}
			else
			{
				this.doubleBackToExitPressedOnce = true;
				Toast.makeText(getActivity(), "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
				// The handler is created on the UI thread, so the flag is reset there 2000 ms
				// later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doubleBackToExitPressedOnce=false;                       
					}
				}, 2000);
			}
		}

	}

	/***********************ACTION BAR*********************************/
	public void checkNumberCheckboxActive()
	{
		System.out.println("EEE"+checkeditem.size());
		// Starts the selection mode on the first check and picks its menu by the count and, for
		// one item, by whether it is a folder. The subtitle shows the count, for example "3
		// selected". With nothing checked, the mode is finished.
		if(checkeditem.size()>=1)
		{
			if(!getActionModeState())
			{
				// The menuContext methods below rebuild the menu that the callback captured in
				// onCreateActionMode.
				mMode = getSherlockActivity().startActionMode(actionMode);
			}
			if(checkeditem.size()==1) 
			{
				if(checkIsDirectory(checkeditem.get(0)))
				{
					actionMode.menuContextSimpleFolder();
				}
				else
				{
					actionMode.menuContextSimpleFile();
				}
			}
			else if(checkeditem.size()>1)
			{
				actionMode.menuContextMultipleFile();
			}
			mMode.setSubtitle(checkeditem.size()+" selected");
		}
		else
			mMode.finish();
	}

	public boolean getActionModeState()
	{
		return actionModeState;
	}
	public void setActionModeState(boolean state)
	{
		actionModeState=state;
	}
	public void finishActionMode(){
		if(getActionModeState())
			mMode.finish();
	}
	public boolean checkIsDirectory(File file)
	{
		return file.isDirectory();
	}
	private boolean actionModeState;
	/**
	 * Callback of the selection mode. It keeps the mode's menu, runs the chosen operation on
	 * checkeditem, and on close clears every check and the selection list.
	 */
	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

		Menu menu;
		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu mMenu) {
			menu=mMenu;
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			// The inflated resource is cleared and replaced by one of the menuContext builders as
			// soon as the count is known.
			inflater.inflate(R.menu.internal_memory_context_menu, menu);
			mode.setTitle("Selection");

			setActionModeState(true);
			return true;
		}
		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}
		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			// After the share file is written, the cached lines are reloaded so the next row
			// binding shows the new green state.
			case MENU_SHARE:
				if(checkReadDirectory())
				{
					addShareFiles(checkeditem);
					filesharedadapter=readFilePathToShare();
				}		
				mode.finish(); // Action picked, so close the CAB
				return true;
			case MENU_CANCEL_SHARE:
				if(checkReadDirectory())
				{
					removeShareFiles(checkeditem);
					filesharedadapter=readFilePathToShare();
				}
				mode.finish(); // Action picked, so close the CAB
				return true;
			// The mode stays open here; binFiles finishes it from its dialog buttons.
			case MENU_BIN:
				if(checkReadDirectory())
				{
					binFiles(checkeditem,getTitleActionBarTitleTab());	
				}
				return true;
			// Keeps the mode open so the user can act on the new selection.
			case MENU_SELECTALL:
				if(checkReadDirectory())
				{
					selectOrDeselectAllFiles();
				}
				return true;
			case MENU_COPY:
				if(checkReadDirectory())
				{
					// Saves action state 1 before writing the clipboard. The paths must be written
					// before mode.finish(), whose onDestroyActionMode empties checkeditem.
					setActionState(1);
					menuAddItemContentCopy();
					copyFiles(checkeditem);
				}		
				mode.finish(); // Action picked, so close the CAB
				return true;
			case MENU_CUT:
				if(checkReadDirectory())
				{
					// Cut shares the clipboard writer with copy; only the saved action state 2
					// later tells Move from Paste.
					setActionState(2);
					menuAddItemContentCut();
					copyFiles(checkeditem);
				}

				mode.finish(); // Action picked, so close the CAB
				return true;
			case MENU_RENAME:
				// Rename needs exactly one checked item.
				if(checkReadDirectory()&&checkeditem.size()==1)
				{
					renameFile(checkeditem.get(0));
				}		
				mode.finish();
				return true;
			case MENU_PROPERTIES:
				if(checkReadDirectory()&&checkeditem.size()>0)
				{
					propertiesFile(checkeditem,getTitleActionBarTitleTab());
				}		
				mode.finish();
				return true;
			default:
				return false;
			}
		}
		public void menuContextSimpleFile(){
			menu.clear();
			menu.add(0,MENU_SHARE,0,R.string.menu_share).setIcon(R.drawable.social_group);
			menu.add(0,MENU_CANCEL_SHARE,0,R.string.menu_cancel_share).setIcon(R.drawable.cancel_social_group);
			menu.add(0,MENU_COPY,0, R.string.menu_copy).setIcon(R.drawable.content_copy);
			menu.add(0,MENU_CUT,0, R.string.menu_cut).setIcon(R.drawable.content_cut);
			menu.add(0,MENU_BIN,0,R.string.menu_bin).setIcon(R.drawable.content_discard);
			menu.add(0,MENU_SELECTALL,0, R.string.menu_selectall).setIcon(R.drawable.content_select_all);
			menu.add(0,MENU_RENAME,0, R.string.menu_rename).setIcon(R.drawable.content_edit);
			menu.add(0,MENU_PROPERTIES,0, R.string.menu_properties).setIcon(R.drawable.collections_view_as_list);
					}
		public void menuContextSimpleFolder(){
			menu.clear();
			menu.add(0,MENU_SHARE,0,R.string.menu_share).setIcon(R.drawable.social_group);
			menu.add(0,MENU_CANCEL_SHARE,0,R.string.menu_cancel_share).setIcon(R.drawable.cancel_social_group);
			menu.add(0,MENU_COPY,0, R.string.menu_copy).setIcon(R.drawable.content_copy);
			menu.add(0,MENU_CUT,0, R.string.menu_cut).setIcon(R.drawable.content_cut);
			menu.add(0,MENU_BIN,0, R.string.menu_bin).setIcon(R.drawable.content_discard);
			menu.add(0,MENU_SELECTALL,0, R.string.menu_selectall).setIcon(R.drawable.content_select_all);
			menu.add(0,MENU_RENAME,0, R.string.menu_rename).setIcon(R.drawable.content_edit);
			menu.add(0,MENU_PROPERTIES,0, R.string.menu_properties).setIcon(R.drawable.collections_view_as_list);
					}
		/**
		 * No Rename entry here, since renaming handles a single item.
		 */
		public void menuContextMultipleFile(){
			menu.clear();
			menu.add(0,MENU_SHARE,0,R.string.menu_share).setIcon(R.drawable.social_group);
			menu.add(0,MENU_CANCEL_SHARE,0,R.string.menu_cancel_share).setIcon(R.drawable.cancel_social_group);
			menu.add(0,MENU_COPY,0, R.string.menu_copy).setIcon(R.drawable.content_copy);
			menu.add(0,MENU_CUT,0, R.string.menu_cut).setIcon(R.drawable.content_cut);
			menu.add(0,MENU_BIN,0, R.string.menu_bin).setIcon(R.drawable.content_discard);
			menu.add(0,MENU_SELECTALL,0, R.string.menu_selectall).setIcon(R.drawable.content_select_all);
			menu.add(0,MENU_PROPERTIES,0, R.string.menu_properties).setIcon(R.drawable.collections_view_as_list);
					}
		@Override
		public void onDestroyActionMode(ActionMode mode) 
		{
			// Clears the flag, the checkboxes and the list. setAllCheckBoxToFalse already swaps in
			// a new empty list, and clear() empties that one.
			setActionModeState(false);
			adpt.setAllCheckBoxToFalse();
			checkeditem.clear();
		}
	}
	public void uploadFiles(ArrayList arrayl)
	{
	}
	// Add share files
	public void addShareFiles(ArrayList<File> files)
	{
		// Adds every still-existing shared path (the second colon field of each line) to the
		// caller's list. Duplicates are removed through a HashSet, since File equality compares
		// paths, and the share file is rewritten. The caller's list is changed, and its order is
		// not kept.
		ArrayList<String> filedata = readFilePathToShare();
			
		int size=filedata.size();
		for(int i=0;i<size;i++)
		{	try {
		// A line without a second field throws here and is skipped by the catch.
		if(new File(filedata.get(i).split(":")[1]).exists())
		files.add(new File(filedata.get(i).split(":")[1]));
	} catch (Exception e) {
		// Skip malformed lines
	} }
		
		// Converting any ArrayList to Set will remove the duplicate elements:
		HashSet hs = new HashSet();
		hs.addAll(files);
		files.clear();
		files.addAll(hs);
		writeFilePathToShare(files);
	}
	// remove share files
	public void removeShareFiles(ArrayList<File> filesToRemove)
	{
		// Rebuilds the share list, dropping each path that equals a removed item or starts with a
		// removed directory's path; removing the folder /sdcard/DCIM also drops
		// /sdcard/DCIM/a.jpg. Kept entries are rewritten from the disk, so their size and time are
		// refreshed.
		ArrayList<String> fileSharedAlready = readFilePathToShare();
		ArrayList<File> filestoreturn = new ArrayList<File>();

		for(String s : fileSharedAlready)
		{	try {
			String filesharepath=s.split(":")[1];
			// Keep the shared path only when none of the removed files covers it
			boolean keep=true;
			for(File filedelete:filesToRemove)
			{
				System.out.println("ZON!"+filedelete.getParent());
				if(filesharepath.equals(filedelete.getAbsolutePath()))
				{
					System.out.println("do not add..finish!");
					keep=false;
				}
				else if(new File(filedelete.getAbsolutePath()).isDirectory()&&
						filesharepath.startsWith(filedelete.getAbsolutePath()))	
				{
					keep=false;
				}
			}
			if(keep)
				filestoreturn.add(new File(filesharepath));
		} catch (Exception e) {
			// Skip malformed lines
		} }
		writeFilePathToShare(filestoreturn);
	}

	/**
	 * Empties the share file.
	 */
	public void removeShareFiles()
	{
		ArrayList<File> filestoreturn = new ArrayList<File>();
		writeFilePathToShare(filestoreturn);
	}
	
	/**
	 * The clipboard holds only paths; whether they are copied or moved is decided by the saved
	 * action state.
	 */
	public void copyFiles(ArrayList<File> arrayfile) {
		writeFilePathToProcess(arrayfile);
	}
	public void cutFiles(ArrayList arrayl)
	{
	}

	/**
	 * Asks for confirmation, listing the paths in the message. Yes starts the delete thread and
	 * refreshes at once; the thread refreshes again when it ends, if the tab still shows the same
	 * directory.
	 */
	public void binFiles(ArrayList<File> arrayfile,String pathname)
	{
		new AlertDialog.Builder(getActivity())
		.setTitle("Delete")	
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage("Are you sure you want to delete?"+arrayfile)	
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Execute your jobs
				Thread del = new DeleteFunctionalityInternalThread(arrayfile,pathname);
				del.start();
				mMode.finish();
				updateListFragment();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				mMode.finish();
			}
		})
		.show();
	}


	public void selectOrDeselectAllFiles(){
		int size=adpt.getCount();
		System.out.println("EEtEE"+checkeditem.size()+"  "+size);
		// Any partial selection becomes a full one. A full selection is cleared, and
		// checkNumberCheckboxActive then finds no checks and ends the mode.
		if(checkeditem.size()!=size){
			adpt.setAllCheckBoxToTrue();

		}
		else{
			adpt.setAllCheckBoxToFalse();
			checkNumberCheckboxActive();
		}
	}
	/**
	 * The new name is placed in the current directory. An existing target reopens this dialog
	 * after an error notice, so entering the unchanged name loops until Cancel. Otherwise
	 * renameTo's result picks the toast, and a success reloads the list.
	 */
	public void renameFile(File thefile) {
		LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
		// Layout with the name field
		final View alertDialogView = factory.inflate(R.layout.socket_alertdialogrenamefile, null);
		final EditText nameFolder = (EditText)alertDialogView.findViewById(R.id.EditText1);
		nameFolder.setText(thefile.getName());

		new AlertDialog.Builder(getSherlockActivity())
		.setView(alertDialogView)

		.setTitle("Rename File")
		.setIcon(android.R.drawable.ic_dialog_info)

		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// When user finish write the name of file click Ok

				String getTheNameFile = nameFolder.getText().toString();
				File from = new File(thefile.getAbsolutePath());
				File to = new File("/"+folderSelected+"/"+getTheNameFile);
				System.out.println("LOLO "+to.getAbsolutePath());
				if(to.exists())
				{
					new AlertDialog.Builder(getSherlockActivity())
					.setTitle("Name File Error")
					.setMessage("The name inserted already exist, type a different name.")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							renameFile(thefile);
						}
					}).show();
				}
				else
				{
					boolean check = from.renameTo(to); //rename the file
					if(check)
					{
						Toast.makeText(getSherlockActivity(), "Rename successfull" ,Toast.LENGTH_SHORT).show();
						updateListFragment();
					}
					else
					{
						Toast.makeText(getSherlockActivity(), "Rename Failed" ,Toast.LENGTH_SHORT).show();
					}
				}
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	// Create the properties of the current file
	public void propertiesFile(ArrayList<File> files,String directory)
	{

		// Reset so the background thread may replace the dialog with one showing the computed
		// size.
		alertPropertiesVisibility=false;
		final boolean Write, Read;
		// For one item, the dialog is shown at once with a placeholder size. A thread computes the
		// real size and, if the user has not pressed OK and this tab still shows the same
		// directory, swaps the dialog for one built from the updated builder. The action-bar
		// spinner runs meanwhile.
		if(files.size()==1)
		{
			File file = new File(files.get(0).getAbsolutePath());
			 Write=file.canWrite();
			 Read=file.canRead();
			Date lastModDate = new Date(file.lastModified());
			final AlertDialog.Builder propertiesBuilder = new AlertDialog.Builder(getSherlockActivity())
			.setTitle("Properties").setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(
					"*Name: "+file.getName()+
					"\n*Type: File" +
					"\n*Directory: /"+folderSelected+
					"\n*Size: Computing the size..." +
					"\n*Readable: "+Read+
					"\n*Writable: "+Write+
					"\n*Last Modification: "+lastModDate+"\n")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertPropertiesVisibility=true;
					getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
				}
			});
			final AlertDialog propertiesDialog = propertiesBuilder.create();
			propertiesDialog.show();
			
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
			// Compute the size in background and show the dialog again with it
			new Thread() {
				public void run() {
					double sizefileconsern = 0;
					// Folders are measured through their whole tree, which may take long; any
					// failure reports 0.
					try {
						if(files.get(0).isDirectory())
							sizefileconsern = getFolderSize(files.get(0));
						else
							sizefileconsern =files.get(0).length();
					} catch (Exception e) { // just catch the exception
						sizefileconsern = 0;
					}
					propertiesBuilder.setMessage("*Name: "+file.getName()+
							"\n*Type: File" +
							"\n*Directory: /"+folderSelected+
							"\n*Size: "+getSizeFile(sizefileconsern)+
							"\n*Readable: "+Read+
							"\n*Writable: "+Write+
							"\n*Last Modification: "+lastModDate+"\n");
					System.out.println("PIPI getCurrentSelectedTab: "+getCurrentSelectedTab()+"  getFragmentTabID:"+getFragmentTabID());
					if(getCurrentSelectedTab()==getFragmentTabID()&&directory.equals(getTitleActionBarTitleTab()))
					{
					if(propertiesDialog.isShowing()&&!alertPropertiesVisibility)
					{ 
					  // The swap runs on the UI thread; show() on the builder creates a new dialog
					  // carrying the new message.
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
				}
			}.start();

		}
		else if(files.size()>=1)
		{
			// Reached with two or more items; only the directory and the total size of the whole
			// selection are shown.
			File file = new File(files.get(0).getAbsolutePath());
			 Write=file.canWrite();
			 Read=file.canRead();
			Date lastModDate = new Date(file.lastModified());
			final AlertDialog.Builder propertiesBuilder = new AlertDialog.Builder(getSherlockActivity())
			.setTitle("Properties").setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(
					"*Directory: /"+folderSelected+
					"\n*Total Size: Computing the size...\n")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertPropertiesVisibility=true;
					getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
				}
			});
			final AlertDialog propertiesDialog = propertiesBuilder.create();
			propertiesDialog.show();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
			// Compute the total size in background and show the dialog again with it
			new Thread() {
				public void run() {
					double sizefileconsern = 0;
					try {
						sizefileconsern = getTotalArraySize(files);
					} catch (Exception e) { // just catch the exception
						sizefileconsern = 0;
					}
					propertiesBuilder.setMessage("*Directory: /"+folderSelected+"\n*Total Size: "+getSizeFile(sizefileconsern));
					if(getCurrentSelectedTab()==getFragmentTabID()&&directory.equals(getTitleActionBarTitleTab()))
					{
					if(propertiesDialog.isShowing()&&!alertPropertiesVisibility)
					{ 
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
				}
			}.start();

		}
	}
	/**
	 * Same merge as addShareFiles, but the favorite file holds bare paths, so no field is parsed.
	 */
	public void addfavoriteFile(ArrayList<File> files) {

		for(File f:readFilePathToFavorite())
		{
			files.add(f);
		}

		// Converting any ArrayList to Set will remove the duplicate elements:
		HashSet hs = new HashSet();
		hs.addAll(files);
		files.clear();
		files.addAll(hs);
		writeFilePathToFavorite(files);
	}
	/**
	 * Removal uses File equality, that is, the path, so a favorite goes only when the same path is
	 * passed.
	 */
	public void removeFavoriteFile(ArrayList<File> files) {
		ArrayList<File> favorites=readFilePathToFavorite();
		for(File f:files)
		{
			favorites.remove(f);
		}
		writeFilePathToFavorite(favorites);
	}
	public ArrayList<File> getfavoriteFile() {
		return readFilePathToFavorite();
	}


	public void zipFiles(ArrayList<File> files, String directory) {
	}


	/**
	 * Write the paths of the clipboard to the process file.
	 */
	public void writeFilePathToProcess(ArrayList<File> arrayfile) {
		// Format of this file: an int count, then each absolute path written with writeUTF (a
		// two-byte length followed by modified UTF-8). MODE_PRIVATE replaces the previous content.
		// An empty list writes just the count 0.
		try {
			// Write an ArrayList to disk
			FileOutputStream output = getSherlockActivity().openFileOutput("filepathtoprocess.txt", Context.MODE_PRIVATE);
			DataOutputStream dout = new DataOutputStream(output);
			// Output the size.
			dout.writeInt(arrayfile.size());
			for (int i = 0; i < arrayfile.size(); i++) {
				dout.writeUTF(arrayfile.get(i).getAbsolutePath());
			}
			dout.flush();
			dout.close();
		}catch (IOException exc)
		{exc.printStackTrace();}
	}

	/**
	 * Read the paths of the process file.
	 * 
	 * @return the paths read, empty if the reading fails
	 */
	public ArrayList<File> readFilePathToProcess() {
		// Returns an empty list when the file does not exist yet. If reading stops part way, the
		// paths read so far are returned.
		ArrayList<File> arrayfile = new ArrayList<File>();
		try {
			// Read it in again
			FileInputStream input = getSherlockActivity().openFileInput("filepathtoprocess.txt");
			DataInputStream din = new DataInputStream(input);
			// Read the size.
			int sz = din.readInt();
			for (int i=0; i<sz; i++) {
				String line = din.readUTF();
				arrayfile.add(new File(line));
			}
			din.close();
		}catch (IOException exc)
		{exc.printStackTrace();}
		catch (Throwable e)
		{}
		return arrayfile;
	}

	/**
	 * Write the paths of the favorites to the favorite file.
	 */
	public void writeFilePathToFavorite(ArrayList<File> arrayfile) {
		// Same count-then-paths format as the clipboard file.
		try {
			// Write an ArrayList to disk
			FileOutputStream output = getSherlockActivity().openFileOutput("filepathtofavorite.txt", Context.MODE_PRIVATE);
			DataOutputStream dout = new DataOutputStream(output);
			// Output the size.
			dout.writeInt(arrayfile.size());
			for (int i = 0; i < arrayfile.size(); i++) {
				dout.writeUTF(arrayfile.get(i).getAbsolutePath());
			}
			dout.flush();
			dout.close();
		}catch (IOException exc)
		{exc.printStackTrace();}
	}

	/**
	 * Read the paths of the favorite file.
	 * 
	 * @return the paths read, empty if the reading fails
	 */
	public ArrayList<File> readFilePathToFavorite() {
		ArrayList<File> arrayfile = new ArrayList<File>();
		try {
			// Read it in again
			FileInputStream input = getSherlockActivity().openFileInput("filepathtofavorite.txt");
			DataInputStream din = new DataInputStream(input);
			// Read the size.
			int sz = din.readInt();
			for (int i=0; i<sz; i++) {
				String line = din.readUTF();
				arrayfile.add(new File(line));
			}
			din.close();
		}catch (IOException exc)
		{exc.printStackTrace();}
		catch (Throwable e)
		{}
		return arrayfile;
	}

	/**
	 * Write the shared files to the share file, one "name:path:type:size date," line per file.
	 */
	public void writeFilePathToShare(ArrayList<File> arrayfile) {
		// One line per file, with colon-separated fields: name, absolute path, type label, then
		// size and time and a closing comma. A 1536-byte /sdcard/a.txt becomes
		// "a.txt:/sdcard/a.txt:File:1.5K ", then the formatted time and ",". Readers split on ":"
		// and take field 1 as the path.
		try {
			// Write an ArrayList to disk
			FileOutputStream output = getSherlockActivity().openFileOutput("filepathtoshare.txt", Context.MODE_PRIVATE);
			DataOutputStream dout = new DataOutputStream(output);
			// Output the size.
			dout.writeInt(arrayfile.size());
			for (int i = 0; i < arrayfile.size(); i++) {
				dout.writeUTF(arrayfile.get(i).getName()+":"+arrayfile.get(i).getAbsolutePath()+":"+getTypeOfFile(arrayfile.get(i))+":"+getSizeFile(arrayfile.get(i).length())+" "+sdf.format(Long.valueOf(arrayfile.get(i).lastModified()))+",");
			}
			dout.flush();
			dout.close();
		}catch (IOException exc)
		{exc.printStackTrace();}
	}

	/**
	 * Read the lines of the share file.
	 * 
	 * @return the lines read, empty if the reading fails
	 */
	public ArrayList<String> readFilePathToShare() {
		// Returns the raw lines; empty when the file is missing or unreadable.
		ArrayList<String> arrayfile = new ArrayList <String>();
		try {
			// Read it in again
			FileInputStream input = getSherlockActivity().openFileInput("filepathtoshare.txt");
			DataInputStream din = new DataInputStream(input);
			// Read the size.
			int sz = din.readInt();
			for (int i=0; i<sz; i++) {
				String line = din.readUTF();
				arrayfile.add(line);
			}
			din.close();
		}catch (IOException exc)
		{exc.printStackTrace();}
		catch (Throwable e)
		{}
		return arrayfile;
	}

	public String readFilePathToShareString() {

		// Joins all lines with no separator beyond each line's closing comma.
		String stringfile = "";
		try {
			FileInputStream fis = getSherlockActivity().openFileInput("filepathtoshare.txt");
			DataInputStream din = new DataInputStream(fis);
			int sz = din.readInt();
			for (int i = 0; i < sz; i++) {
				stringfile += din.readUTF();	    
				System.out.println("XED String" + i);
			}
			din.close();
		} catch (IOException e) {
		} catch (Throwable e) {
		}
		return stringfile;
	}

	public String getTypeOfFile(File file)
	{
		// Same labels as the row details in updateListFragment, tested in the same order.
		return (file.isFile()&&!file.isHidden())?"File":(file.isFile()&&file.isHidden())?"Hidden File":(file.isDirectory()&&!file.isHidden())?"Folder":(file.isDirectory()&&file.isHidden())?"Hidden Folder" :"Unknown";
	}


	/**
	 * 1 means copy and 2 means cut; getActionState reads 0 until something is saved.
	 */
	public void setActionState(int state)
	{
		// Get the SharedPreferences of the pending action
		actionbarTabPreferences = getSherlockActivity().getSharedPreferences(ACTION_STATE, Context.MODE_PRIVATE);
		// Save the value
		actionbarTabPreferences.edit().putInt("action", state).commit();
	}
	public int getActionState()
	{
		// Get the SharedPreferences of the pending action
		actionbarTabPreferences = getActivity().getSharedPreferences(ACTION_STATE, Context.MODE_PRIVATE);
		// Return the value saved previously
		return actionbarTabPreferences.getInt("action", 0);
	}

	public void showAlert() {
		new AlertDialog.Builder(getSherlockActivity())
		.setTitle("MessageDemo")
		.setMessage("Let's raise a toast!")
		.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumthin) {}
		})
		.setPositiveButton("Merge", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumthin) {}
		})
		.show();
	}

	public int getCurrentSelectedTab()
	{
		// A missing selection (-1) is clamped to 0, so the first tab counts as selected. -1
		// survives only when the action bar cannot be reached.
		int i=-1;
		try
		{
		i = getSherlockActivity().getSupportActionBar().getSelectedNavigationIndex();
		if (i <= 0) i = 0;
		}catch(Exception e)
		{}
		return i;
	}

	/**
	 * Uses the first external storage root. True when the path starts with it, or when path part
	 * 1, 2 or 3 starts with that root's last folder: with root "/storage/sdcard1",
	 * "/mnt/sdcard1/x" splits into ["","mnt","sdcard1","x"] and part 2 matches. Parts are tested
	 * in order, so a short path such as "/a" runs past the array, and the catch returns false.
	 */
	public boolean isBelongToSdCard(String directory)
	{
		try
		{
		boolean state=false;
		ArrayList<String> arrayexternal = listmount.getExternalStorageList();
		if(arrayexternal.size()>0)
		{
			System.out.println("OPOP sd "+directory);
			System.out.println("OPOP ds "+directory+" directory.split "+directory.split("\\/")[0]+" getExternalStorageList:"+arrayexternal.get(0)+" last folder EX:"+getLastFolderTitleActionBarTab(arrayexternal.get(0)));
			state = directory.startsWith(arrayexternal.get(0))?true:
				directory.startsWith(arrayexternal.get(0))?true:
			directory.split("\\/")[1].startsWith(getLastFolderTitleActionBarTab(arrayexternal.get(0)))?true:
				directory.split("\\/")[2].startsWith(getLastFolderTitleActionBarTab(arrayexternal.get(0)))?true:
			directory.split("\\/")[3].startsWith(getLastFolderTitleActionBarTab(arrayexternal.get(0)));
		}
		return state;
		}catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * Same shape for the first internal storage root, with one more test: any path containing the
	 * primary external storage path counts as local storage.
	 */
	public boolean isBelongToLocalStorage(String directory)
	{
		try
		{
		boolean state=false;
		ArrayList<String> arrayinternal = listmount.getInternalStorageList();
		if(arrayinternal.size()>0)
		{
			System.out.println("OPOP ls "+directory+" getInternalStorageList:"+arrayinternal.get(0)+"  getExternalStorageDirectory:"+Environment.getExternalStorageDirectory().getPath());
			state = directory.startsWith(arrayinternal.get(0))?true:
			directory.contains(Environment.getExternalStorageDirectory().getPath())?true:
			directory.split("\\/")[1].startsWith(getLastFolderTitleActionBarTab(arrayinternal.get(0)))?true:
				directory.split("\\/")[2].startsWith(getLastFolderTitleActionBarTab(arrayinternal.get(0)))?true:
			directory.split("\\/")[3].startsWith(getLastFolderTitleActionBarTab(arrayinternal.get(0)));
		}
		return state;
		}catch(Exception e)
		{
			return false;
		}
	}
	public boolean isBelongToRoot(String directory)
	{
		// Any absolute path. The space methods test it last, so it catches whatever the two
		// storage tests did not.
		return directory.startsWith("/");
	}

	public String getLastFolderTitleActionBarTab(String text)
	{
		// Same last-folder rule as updateTitleActionBarTab: "/storage/sdcard1" gives "sdcard1".
		String pathtitle=text,foldertitle;
		// Keep only the last folder of the path
		String[] pathdivided=pathtitle.split("/");
		foldertitle=pathdivided[pathdivided.length-1];
			  
		if(foldertitle.equalsIgnoreCase("")&&pathdivided.length<2)
			  pathtitle="/";
			  else
			  pathtitle=foldertitle;
		return pathtitle;
	}


	public void checkCurrentOperationBeforeExit()
	{
	// Collect all the threads that are running
	ArrayList<Thread> alllistthread=ThreadLister.listAllThreads();
	ArrayList<Thread> arraytotreat = new ArrayList<Thread>();
	for (Thread t : alllistthread) {
		// The worker threads and their progress threads are created without names, so they carry
		// the default "Thread-" prefix that selects them here; any other unnamed thread in the
		// process is picked up as well.
		if(t.getName().startsWith("Thread-"))
			{
			arraytotreat.add(t);
			}
		
	}
	
	// With none found, the activity finishes at once. Otherwise the user confirms, the activity's
	// network device list is stopped, and the check runs again after the interrupts.
	if(arraytotreat.size()>0)
	{
		new AlertDialog.Builder(getSherlockActivity()).setTitle("Warning").setMessage("Some Operations are currently running. If you exit now, all operatation will be aborted.\nAre you sure to exit?").setNegativeButton("no",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumthin) 
			{}
		}).setPositiveButton("yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumthin) 
			{
				Activity activity = getActivity();
				if (activity instanceof MainActivity) {
					((MainActivity) activity).getPublicNetworkDeviceList().stopChord();
					    }

				// Interrupt every running operation and wait briefly for it to end
				for (Thread t : arraytotreat) {

					// Each operation is interrupted and waited for at most half a second, so the UI
					// thread is not held by one that ignores the interrupt. The check then runs
					// again and finishes the activity once none is left.
					try {
						t.interrupt();
						t.join(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}	
				// Check again before closing
				checkCurrentOperationBeforeExit();

			}
		}).show();
	}
	else
		getActivity().finish();
}
	
	/**
	 * A null or empty input makes substring throw, and the input comes back unchanged.
	 */
	public String withoutFirstCharacter(String item) {
		String str=item;
		try {
			str = item.substring(1);
		} catch (Exception e) {}
		return str;
	}
	
	/**
	 * Same for the last character: "abc" gives "ab", and an empty or null input comes back
	 * unchanged.
	 */
	public String withoutLastCharacter(String item) {
		String str=item;
		try {
			str = item.substring(0, item.length() - 1);
		} catch (Exception e) {}
		return str;
	}
	
	public void showAboutDialog() {
		new AlertDialog.Builder(getSherlockActivity()).setIcon(R.drawable.ic_launcher).setTitle("About Developer").setMessage("Developed by Alex Sample\nVersion: 1.00").setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumthin) 
			{
			}
		}).show();
	}

	public int countOccurrences(String haystack, char needle)
	{
		int count = 0;
		// Counts in a single scan: "banana" and 'a' give 3.
		for (int i=0; i < haystack.length(); i++)
		{
			if (haystack.charAt(i) == needle)
			{
				count++;
			}
		}
		System.out.println("SDE "+haystack+"  count "+count);
		return count;
	}

/*************************************************************************************************
 ****************************************THREAD*******************************/
	
	public class DeleteFunctionalityInternalThread extends Thread
	{
		/**
		 * mContext and notifManager are set in notificationProcess at the start of run, before the
		 * progress thread that locks on notifManager is started.
		 */
		private Context mContext;
		private NotificationManager notifManager;  
		private NotificationCompat.Builder mNotification;
		private ArrayList<File> arraylistfile=new ArrayList<File>();
		private String directory=null;
		private CharSequence contentTitle=null;
		private CharSequence contentText=null;
		private Intent notificationIntent=null;
		private PendingIntent contentIntent=null;
		/**
		 * Field initialisers run after Thread's constructor has assigned the id, so this is the
		 * new thread's id. It keys the notification, the pending intent's request code and the
		 * dialog-state preference, keeping concurrent operations apart.
		 */
		private int ID_NOTIFICATION=(int) this.getId();
		private File currentFileProcessed=new File("");
		DecimalFormat df = new DecimalFormat();
		private double currentSizeProcessed;
		private int currentTimeProcessed;
		/**
		 * globalValidation is true while the work runs and is read by both loops. The worker
		 * clears it under the notifManager lock when it ends, and the progress thread clears it on
		 * any exception. interruptstate copies isInterrupted() after each item.
		 */
		private boolean globalValidation = true,finishNotification=false,interruptstate=false;
		/**
		 * The notification is redrawn once a second for deletes; the copy thread uses 200 ms.
		 */
		private int timeThreadinMillis=1000;
		private double nextsizedata=0,savesizedata=0;
		private double totalSizeArrayList;

		public DeleteFunctionalityInternalThread(ArrayList<File> arraylistfile,String directory)
		{
		this.arraylistfile=arraylistfile;
		this.directory=directory;
			this.totalSizeArrayList=getTotalArraySize(arraylistfile);
		}

		@Override
		public void run() {
			// Must run before the progress thread starts, since that thread uses mNotification and
			// locks on notifManager.
			notificationProcess();
			
			//************************Threading update notification******************
				new Thread() {
					public void run() {
						// This progress thread redraws the notification every timeThreadinMillis
						// until the work sets globalValidation to false when it ends, so it stops
						// within one period. Percent = processed × 100 / total: 512 of 2048 bytes
						// gives 25.
						while(!interruptstate&&globalValidation)
						{
						try {
							nextsizedata = getCurrentSizeProcessed();
							// Shares this lock with the end of deleteFiles. The flag is tested
							// inside it, so no progress update is posted after the final
							// notification has replaced it.
							synchronized (notifManager) {
							if (!globalValidation) break;
							mNotification
							.setContentTitle((int) (nextsizedata * 100 / totalSizeArrayList) + "% "+ "Deleting: "
									+ getCurrentFileProcessed().getName())
									.setContentText(getSizeFile(nextsizedata) + "/"+ getSizeFile(totalSizeArrayList)+" "+speedProcess(savesizedata,nextsizedata,timeThreadinMillis))
									.setProgress(100,(int) (nextsizedata * 100 / totalSizeArrayList), false);		
							notifManager.notify(ID_NOTIFICATION, mNotification.build());
							}

							// Kept for the next round's speed, which is the difference between two
							// samples over one period.
							savesizedata=nextsizedata;
							sleep(timeThreadinMillis);
						} catch (InterruptedException er) {
							globalValidation=false;
							finishNotification=false;
						}
						 catch (Exception er) {
							globalValidation=false;
							finishNotification=false;
						}
						}
					}
				}.start();
				//***********************************
				deleteFiles(directory);
				// Cleared again after the work returns; deleteFiles has already done so under the
				// lock.
				globalValidation=false;			
		}	
		
		/**
		 * Bytes per second from two samples: 524288 bytes more after 1000 ms gives 524288, printed
		 * as "512K/S". No growth, or a drop, prints "0 B/S".
		 */
		public String speedProcess(double previoussizedata,double newsizedata,int millisecondtime){
			double result=(newsizedata-previoussizedata)*1000/millisecondtime;
			return (result>0)?getSizeFile(result)+"/S":"0 B/S";	
		}
		
		/**
		 * Builds the ongoing notification at 0 percent from the fragment's activity; the progress
		 * thread then updates this builder.
		 */
		public void notificationProcess(){
			mContext = getSherlockActivity();
			notifManager= (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotification = new NotificationCompat.Builder(mContext)
			.setSmallIcon(R.drawable.ic_launcher)
			.setTicker("Launch delete")
			.setContentTitle("Deleting")
			.setContentText("in progress")
			.setContentIntent(getPendingIntent())
			.setProgress(100, 0, false)
			.setOngoing(true).setWhen(Calendar.getInstance().getTimeInMillis());
		}
		/**
		 * Tapping opens MainActivity with the target directory and this thread's id. The id is
		 * also the request code, so FLAG_UPDATE_CURRENT refreshes only this operation's intent.
		 */
		private PendingIntent getPendingIntent() {
			Intent i = new Intent(mContext, MainActivity.class);
			i.putExtra("pathdirectorycopy", directory);
			i.putExtra("threadid", ID_NOTIFICATION);
			System.out.println("ZEZE in "+ID_NOTIFICATION+" is "+directory);
	        return PendingIntent.getActivity(mContext, ID_NOTIFICATION, i, PendingIntent.FLAG_UPDATE_CURRENT);
	    }  
		
		/**
		 * Stores one flag per operation under "progressid"+id.
		 */
		public void setDialogState(boolean state) {
			// Get the SharedPreferences of the progress dialogs
			actionbarTabPreferences = getSherlockActivity().getSharedPreferences(DIALOG_STATE, Context.MODE_PRIVATE);
			// Save the value
			actionbarTabPreferences.edit().putBoolean("progressid"+ID_NOTIFICATION, state).commit();
		}
		public boolean getDialogState()
		{
			// Get the SharedPreferences of the progress dialogs
			actionbarTabPreferences = getActivity().getSharedPreferences(DIALOG_STATE, Context.MODE_PRIVATE);
			// Return the value saved previously
			return actionbarTabPreferences.getBoolean("progressid"+ID_NOTIFICATION, false);
		}

		/**
		 * Deletes item by item until the list ends, the flag clears or the thread is interrupted,
		 * then reports through a toast and a final notification.
		 */
		public void deleteFiles(String directory) {
			int totalnumberfile=arraylistfile.size();
			for(int i=0;i<totalnumberfile&&globalValidation&&!interruptstate;i++){
				// Measured before deleting, because a deleted file reports length 0. Progress
				// grows by whole items, so a large folder moves the bar in one step.
				long itemSize=(long)(arraylistfile.get(i).isFile()?arraylistfile.get(i).length():getFolderSize(arraylistfile.get(i)));
				try {
					if(arraylistfile.get(i).isDirectory())
					{
						deleteFolder(arraylistfile.get(i));
					}
					else
					{
					arraylistfile.get(i).delete();	
					}
				} catch (Exception e) {e.printStackTrace();}	
				currentSizeProcessed=currentSizeProcessed+itemSize;
				setCurrentSizeProcessed(currentSizeProcessed);

				// Polled once per item, so an interrupt takes effect after the current item is
				// gone.
				interruptstate=isInterrupted();// Stop when the thread is interrupted

			}
			System.out.println("PIPI getCurrentSelectedTab: "+getCurrentSelectedTab()+"  getFragmentTabID:"+getFragmentTabID());
			// The toast and reload happen only when this tab is selected and still shows the
			// directory the delete was started from.
			if(getCurrentSelectedTab()==getFragmentTabID()&&directory.equals(getTitleActionBarTitleTab()))
			{
								getSherlockActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				boolean success=true;
				for(File f:arraylistfile)
				{
					// Success means none of the items still exists.
					if(f.exists())
						success=false;
				}
				if(success)
				{
					Toast.makeText(getActivity(), "Deletion successfull" ,Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getActivity(), "Deletion failed" ,Toast.LENGTH_SHORT).show();
				}
				updateListFragment();
				
			    }	    
				});

			}

			

			// On completion, the ongoing progress notification is replaced by one the user can tap
			// and that clears itself. When interrupted or failed, a ticker is posted and the
			// notification is cancelled right away.
			// The progress thread stops before the finished notification replaces its own.
			boolean completed;
			synchronized (notifManager) { completed=globalValidation&&!interruptstate; globalValidation=false; }
			if(completed){
				if(!finishNotification)
				{
				mNotification=null;
				mNotification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("Delete Completed")
				.setContentTitle("Delete Completed")
				.setContentText("Go into "+directory)
				.setContentIntent(getPendingIntent())
				.setOngoing(false).setAutoCancel(true);
				notifManager.notify(ID_NOTIFICATION, mNotification.build());
				}
				else
				{
					mNotification=null;
					mNotification = new NotificationCompat.Builder(mContext)
					.setSmallIcon(R.drawable.ic_launcher)
					.setTicker("Delete Completed")
					.setContentIntent(getPendingIntent());
					notifManager.notify(ID_NOTIFICATION, mNotification.build());

					notifManager.cancel(ID_NOTIFICATION);
				}}
			else
			{
				mNotification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("Delete Interrupted")
				.setContentIntent(getPendingIntent());
				notifManager.notify(ID_NOTIFICATION, mNotification.build());

				notifManager.cancel(ID_NOTIFICATION);
			}
		}

		public void setCurrentFileProcessed(File currentFileProcessed) {
			this.currentFileProcessed = currentFileProcessed;
		}
		public File getCurrentFileProcessed() {
			return currentFileProcessed;
		}
		public void setCurrentSizeProcessed(double currentSizeProcessed) {
			this.currentSizeProcessed = currentSizeProcessed;
		}
		public double getCurrentSizeProcessed() {
			return currentSizeProcessed;
		}
		public void setCurrentTimeProcessed(int currentTimeProcessed) {
			this.currentTimeProcessed = currentTimeProcessed;
		}
		public int getCurrentTimeProcessed() {
			return currentTimeProcessed;
		}
		// Delete the folder and all its content
		public void deleteFolder(File folder) {
			// Children go first because File.delete fails on a non-empty directory. When the
			// listing fails, only the final delete of the folder itself is tried.
			File[] files = folder.listFiles();
			if(files!=null) { // listFiles may return null
				for(File f: files) {
					if(f.isDirectory()) {
						deleteFolder(f);
					} 
					else
						f.delete();
				}
			}
			folder.delete();
		}
		

		
	}
	
	
	
	/**
	 * Copies the clipboard items into a directory on a background thread while a second thread
	 * updates a progress notification every 200 ms. Progress is counted per 1024-byte chunk. An
	 * item that throws sets copyFailed, and the rest continue. Pasting into an item's own
	 * directory gives the copy a " - Copy" name.
	 */
	public class PasteFunctionalityInternalThread extends Thread
	{
		private Context mContext;
		private NotificationManager notifManager;  
		private NotificationCompat.Builder mNotification;
		private ArrayList<File> arraylistfile=new ArrayList<File>();
		private String directory=null;
		private CharSequence contentTitle=null;
		private CharSequence contentText=null;
		private Intent notificationIntent=null;
		private PendingIntent contentIntent=null;
		private int ID_NOTIFICATION=(int) this.getId();
		private File currentFileProcessed=new File("");
		DecimalFormat df = new DecimalFormat();
		private long currentSizeProcessed;
		private int currentTimeProcessed;
		/**
		 * copyFailed turns the end toast into a failure even when every source still exists.
		 */
		private boolean globalValidation = true,finishNotification=false,interruptstate=false,copyFailed=false;
		private int timeThreadinMillis=200;
		private long nextsizedata=0,savesizedata=0;
		private double totalSizeArrayList;

		public PasteFunctionalityInternalThread(ArrayList<File> arraylistfile,String directory)
		{
		this.arraylistfile=arraylistfile;
		this.directory=directory;
		this.totalSizeArrayList=getTotalArraySize(arraylistfile);
		}

		@Override
		public void run() {
			notificationProcess();
			
			//************************Threading update notification******************
				new Thread() {
					public void run() {
						while(!interruptstate&&globalValidation)
						{
						try {
							nextsizedata = getCurrentSizeProcessed();
							synchronized (notifManager) {
							if (!globalValidation) break;
							mNotification
							.setContentTitle((int) (nextsizedata * 100 / totalSizeArrayList) + "% "+ "Copying: "
									+ getCurrentFileProcessed().getName())
									.setContentText(getSizeFile(nextsizedata) + "/"+ getSizeFile(totalSizeArrayList)+" "+speedProcess(savesizedata,nextsizedata,timeThreadinMillis))
									.setProgress(100,(int) (nextsizedata * 100 / totalSizeArrayList), false);		
							notifManager.notify(ID_NOTIFICATION, mNotification.build());
							}

							savesizedata=nextsizedata;
							sleep(timeThreadinMillis);
						} catch (InterruptedException er) {
							globalValidation=false;
							finishNotification=false;
						}
						 catch (Exception er) {
							globalValidation=false;
							finishNotification=false;
						}
						}
					}
				}.start();
				//***********************************
				pasteFiles(directory);
				globalValidation=false;			
			
			System.out.println("PIPI getCurrentSelectedTab: "+getCurrentSelectedTab()+"  getFragmentTabID:"+getFragmentTabID());
			
			// Reports only when this tab is selected and still shows the target directory. Success
			// needs no failed item and every source still present, since copying leaves the
			// sources in place.
			if(getCurrentSelectedTab()==getFragmentTabID()&&directory.equals(getTitleActionBarTitleTab()))
			{
								getSherlockActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				try {
					boolean success=!copyFailed;
					for(File f:arraylistfile)
					{
						if(!f.exists())
							success=false;
					}
					if(success)
					{
						Toast.makeText(getActivity(), "Copying successfull" ,Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(getActivity(), "Copying failed" ,Toast.LENGTH_SHORT).show();
					}
					updateListFragment();
				} catch (Exception e) {
				}
				
			    }	    
				});

			}
		}	
		/**
		 * Long arithmetic over the 200 ms period: 102400 bytes more gives 102400*1000/200 =
		 * 512000, printed as "500K/S".
		 */
		public String speedProcess(long previoussizedata,long newsizedata,int millisecondtime){
			long result=(newsizedata-previoussizedata)*1000/millisecondtime;
			return (result>0)?getSizeFile(result)+"/S":"0 B/S";	
		}
		
		public void notificationProcess(){
			mContext = getSherlockActivity();
			notifManager= (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotification = new NotificationCompat.Builder(mContext)
			.setSmallIcon(R.drawable.ic_launcher)
			.setTicker("Launch copy")
			.setContentTitle("Copying")
			.setContentText("in progress")
			.setContentIntent(getPendingIntent())
			.setProgress(100, 0, false)
			.setOngoing(true).setWhen(Calendar.getInstance().getTimeInMillis());
		}
		private PendingIntent getPendingIntent() {
			Intent i = new Intent(mContext, MainActivity.class);
			i.putExtra("pathdirectorycopy", directory);
			i.putExtra("threadid", ID_NOTIFICATION);
			System.out.println("ZEZE in "+ID_NOTIFICATION+" is "+directory);
	        return PendingIntent.getActivity(mContext, ID_NOTIFICATION, i, PendingIntent.FLAG_UPDATE_CURRENT);
	    }  
		
		public void setDialogState(boolean state) {
			// Get the SharedPreferences of the progress dialogs
			actionbarTabPreferences = getSherlockActivity().getSharedPreferences(DIALOG_STATE, Context.MODE_PRIVATE);
			// Save the value
			actionbarTabPreferences.edit().putBoolean("progressid"+ID_NOTIFICATION, state).commit();
		}
		public boolean getDialogState()
		{
			// Get the SharedPreferences of the progress dialogs
			actionbarTabPreferences = getActivity().getSharedPreferences(DIALOG_STATE, Context.MODE_PRIVATE);
			// Return the value saved previously
			return actionbarTabPreferences.getBoolean("progressid"+ID_NOTIFICATION, false);
		}

		public void pasteFiles(String directory) {
			int totalnumberfile=arraylistfile.size();
			for(int i=0;i<totalnumberfile&&globalValidation&&!interruptstate;i++){
				try {
					// The name is appended right after the directory string, which ends in "/"
					// below the root: "sdcard/DCIM/" and "a.jpg" give "sdcard/DCIM/a.jpg". The
					// test below adds "/" to this target's parent before comparing it with the
					// source's parent.
					File file=new File(directory+arraylistfile.get(i).getName());
					// Pasting into the same directory makes a " - Copy" name
					if(arraylistfile.get(i).getParent().equals("/"+file.getParent()))
					file=checkDuplicate(file);
					
					// A failing item sets copyFailed, and the loop goes on with the next one.
					copyDirectoryOrFile(arraylistfile.get(i),file);	
				} catch (IOException e) {e.printStackTrace();copyFailed=true;}	

			}

			// The progress thread stops before the finished notification replaces its own.
			boolean completed;
			synchronized (notifManager) { completed=globalValidation&&!interruptstate; globalValidation=false; }
			if(completed){
				if(!finishNotification)
				{
				mNotification=null;
				mNotification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("Copy Completed")
				.setContentTitle("Copy Completed")
				.setContentText("Go into "+directory)
				.setContentIntent(getPendingIntent())
				.setOngoing(false).setAutoCancel(true);
				notifManager.notify(ID_NOTIFICATION, mNotification.build());
				}
				else
				{
					mNotification=null;
					mNotification = new NotificationCompat.Builder(mContext)
					.setSmallIcon(R.drawable.ic_launcher)
					.setTicker("Copy Completed")
					.setContentIntent(getPendingIntent());
					notifManager.notify(ID_NOTIFICATION, mNotification.build());

					notifManager.cancel(ID_NOTIFICATION);
				}
				}
			else
			{
				mNotification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("Copy Interrupted")
				.setContentIntent(getPendingIntent());
				notifManager.notify(ID_NOTIFICATION, mNotification.build());

				notifManager.cancel(ID_NOTIFICATION);
			}
		}

		/**
		 * Appends " - Copy" before the extension until the name is free: "a.txt" becomes "a -
		 * Copy.txt", then "a - Copy - Copy.txt". A folder, or a name without a dot, gets it at the
		 * end, so "photos" becomes "photos - Copy". A free name is returned as given.
		 */
		public File checkDuplicate(File file)
		{
			File file1;
			if(file.exists()&&file.isDirectory())
			{

				file1=new File(file.getAbsolutePath()+" - Copy");
				file=checkDuplicate(file1);

			}
			else if(file.exists()&&file.isFile())
			{
				if(file.getName().contains("."))
					file1=new File(file.getParent()+"/"+file.getName().substring(0,file.getName().lastIndexOf("."))+" - Copy"+file.getName().substring(file.getName().lastIndexOf(".")));
				else
					file1=new File(file.getAbsolutePath()+" - Copy");	
				file=checkDuplicate(file1);
			}
			return file;
		}

		public void setCurrentFileProcessed(File currentFileProcessed) {
			this.currentFileProcessed = currentFileProcessed;
		}
		public File getCurrentFileProcessed() {
			return currentFileProcessed;
		}
		public void setCurrentSizeProcessed(long currentSizeProcessed) {
			this.currentSizeProcessed = currentSizeProcessed;
		}
		public long getCurrentSizeProcessed() {
			return currentSizeProcessed;
		}
		public void setCurrentTimeProcessed(int currentTimeProcessed) {
			this.currentTimeProcessed = currentTimeProcessed;
		}
		public int getCurrentTimeProcessed() {
			return currentTimeProcessed;
		}

		// If targetLocation does not exist, it will be created.
		public void copyDirectoryOrFile(File sourceLocation , File targetLocation) throws IOException {
			
			// Tested on each call, so a stop takes effect before the next entry of a folder tree.
			if(globalValidation&&!interruptstate){
			if (sourceLocation.isDirectory()) {
				if (!targetLocation.exists() && !targetLocation.mkdirs()) {
					throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
				}

				// The folder is created first, then each child is copied into it by recursion.
				// list() giving null is turned into an IOException, so the item counts as failed.
				String[] children = sourceLocation.list();
				if (children == null) {
					throw new IOException("Cannot list dir " + sourceLocation.getAbsolutePath());
				}
				for (int i=0; i<children.length; i++) {
					copyDirectoryOrFile(new File(sourceLocation, children[i]),new File(targetLocation, children[i]));
				}
			} else {

				// make sure the target directory exists
				File directory = targetLocation.getParentFile();
				if (directory != null && !directory.exists() && !directory.mkdirs()) {
					throw new IOException("Cannot create dir " + directory.getAbsolutePath());
				}

				// Shown in the notification title while this file is copied.
				setCurrentFileProcessed(sourceLocation);
				// try-with-resources closes both streams even when a read or write throws.
				try (InputStream in = new FileInputStream(sourceLocation);
						OutputStream out = new FileOutputStream(targetLocation)) {

				// Copy the bits from in stream to out stream
				byte[] buf = new byte[1024];
				int len;
				// The read comes before the flag tests, so on a stop the last chunk read is not
				// written.
				while ((len = in.read(buf)) > 0&&globalValidation&&!interruptstate) {
					out.write(buf, 0, len);
					currentSizeProcessed=currentSizeProcessed+len;
					setCurrentSizeProcessed(currentSizeProcessed);

					interruptstate=isInterrupted();// Stop when the thread is interrupted
				}
				}
			}
		}

		}
	}
	
	/**
	 * Moves the clipboard items on a background thread, using the same notification scheme. With
	 * samePeripheric, files are renamed into place. Otherwise each file is copied in 1024-byte
	 * chunks and its source deleted once fully handled. Failures are printed, and the next item
	 * continues.
	 */
	public class MoveFunctionalityInternalThread extends Thread
	{
		private Context mContext;
		private NotificationManager notifManager;  
		private NotificationCompat.Builder mNotification;
		private ArrayList<File> arraylistfile=new ArrayList<File>();
		private String directory=null;
		private CharSequence contentTitle=null;
		private CharSequence contentText=null;
		private Intent notificationIntent=null;
		private PendingIntent contentIntent=null;
		private int ID_NOTIFICATION=(int) this.getId();
		private File currentFileProcessed=new File("");
		DecimalFormat df = new DecimalFormat();
		private long currentSizeProcessed;
		private int currentTimeProcessed;
		private boolean globalValidation = true,finishNotification=false,interruptstate=false;
		private int timeThreadinMillis=1000;
		private long nextsizedata=0,savesizedata=0;
		/**
		 * Chosen by the caller from the first item's path and the target, through
		 * samePeripherical.
		 */
		private boolean samePeripheric=false;
		private double totalSizeArrayList;

		public MoveFunctionalityInternalThread(ArrayList<File> arraylistfile,String directory,boolean samePeripheric)
		{
		this.arraylistfile=arraylistfile;
		this.directory=directory;
		this.totalSizeArrayList=getTotalArraySize(arraylistfile);
		this.samePeripheric=samePeripheric;
		}

		@Override
		public void run() {
			System.out.println("OPOP "+samePeripheric);
			notificationProcess();
			
			//************************Threading update notification******************
				new Thread() {
					public void run() {
						while(!interruptstate&&globalValidation)
						{
						try {
							nextsizedata = getCurrentSizeProcessed();
							synchronized (notifManager) {
							if (!globalValidation) break;
							mNotification
							.setContentTitle((int) (nextsizedata * 100 / totalSizeArrayList) + "% "+ "Moving: "
									+ getCurrentFileProcessed().getName())
									.setContentText(getSizeFile(nextsizedata) + "/"+ getSizeFile(totalSizeArrayList)+" "+speedProcess(savesizedata,nextsizedata,timeThreadinMillis))
									.setProgress(100,(int) (nextsizedata * 100 / totalSizeArrayList), false);		
							notifManager.notify(ID_NOTIFICATION, mNotification.build());
							}

							savesizedata=nextsizedata;
							sleep(timeThreadinMillis);
						} catch (InterruptedException er) {
							globalValidation=false;
							finishNotification=false;
						}
						 catch (Exception er) {
							globalValidation=false;
							finishNotification=false;
						}
						}
					}
				}.start();
				//***********************************
				moveFiles(directory);
				globalValidation=false;			
			
			System.out.println("PIPI getCurrentSelectedTab: "+getCurrentSelectedTab()+"  getFragmentTabID:"+getFragmentTabID());
			
			if(getCurrentSelectedTab()==getFragmentTabID()&&directory.equals(getTitleActionBarTitleTab()))
			{
								getSherlockActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				// Success means no source still exists, so every item has left its old place.
				boolean success=true;
				for(File f:arraylistfile)
				{
					if(f.exists())
						success=false;
				}
				if(success)
				{
					Toast.makeText(getActivity(), "Moving successfull" ,Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getActivity(), "Moving failed" ,Toast.LENGTH_SHORT).show();
				}
				updateListFragment();
				
			    }	    
				});

			}
		}	
		
		public String speedProcess(long previoussizedata,long newsizedata,int millisecondtime){
			long result=(newsizedata-previoussizedata)*1000/millisecondtime;
			return (result>0)?getSizeFile(result)+"/S":"0 B/S";	
		}
		
		public void notificationProcess(){
			mContext = getSherlockActivity();
			notifManager= (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotification = new NotificationCompat.Builder(mContext)
			.setSmallIcon(R.drawable.ic_launcher)
			.setTicker("Launch move")
			.setContentTitle("Moving")
			.setContentText("in progress")
			.setContentIntent(getPendingIntent())
			.setProgress(100, 0, false)
			.setOngoing(true).setWhen(Calendar.getInstance().getTimeInMillis());
		}
		private PendingIntent getPendingIntent() {
			Intent i = new Intent(mContext, MainActivity.class);
			i.putExtra("pathdirectorycopy", directory);
			i.putExtra("threadid", ID_NOTIFICATION);
			System.out.println("ZEZE in "+ID_NOTIFICATION+" is "+directory);
	        return PendingIntent.getActivity(mContext, ID_NOTIFICATION, i, PendingIntent.FLAG_UPDATE_CURRENT);
	    }  
		
		public void setDialogState(boolean state) {
			// Get the SharedPreferences of the progress dialogs
			actionbarTabPreferences = getSherlockActivity().getSharedPreferences(DIALOG_STATE, Context.MODE_PRIVATE);
			// Save the value
			actionbarTabPreferences.edit().putBoolean("progressid"+ID_NOTIFICATION, state).commit();
		}
		public boolean getDialogState()
		{
			// Get the SharedPreferences of the progress dialogs
			actionbarTabPreferences = getActivity().getSharedPreferences(DIALOG_STATE, Context.MODE_PRIVATE);
			// Return the value saved previously
			return actionbarTabPreferences.getBoolean("progressid"+ID_NOTIFICATION, false);
		}

		public void moveFiles(String directory) {
			int totalnumberfile=arraylistfile.size();
			for(int i=0;i<totalnumberfile&&globalValidation&&!interruptstate;i++){
				try {
					// Target built as in pasteFiles, with the name right after the directory
					// string; no " - Copy" renaming is done for moves.
					File file=new File(directory+arraylistfile.get(i).getName());
					if(samePeripheric)
					moveDirectoryOrFileSamePeripheric(arraylistfile.get(i),file);
					else
					moveDirectoryOrFileNotSamePeriphric(arraylistfile.get(i),file);	
				} catch (IOException e) {e.printStackTrace();}	

			}

			// The progress thread stops before the finished notification replaces its own.
			boolean completed;
			synchronized (notifManager) { completed=globalValidation&&!interruptstate; globalValidation=false; }
			if(completed){
				if(!finishNotification)
				{
				mNotification=null;
				mNotification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("Move Completed")
				.setContentTitle("Move Completed")
				.setContentText("Go into "+directory)
				.setContentIntent(getPendingIntent())
				.setOngoing(false).setAutoCancel(true);
				notifManager.notify(ID_NOTIFICATION, mNotification.build());
				}
				else
				{
					mNotification=null;
					mNotification = new NotificationCompat.Builder(mContext)
					.setSmallIcon(R.drawable.ic_launcher)
					.setTicker("Move Completed")
					.setContentIntent(getPendingIntent());
					notifManager.notify(ID_NOTIFICATION, mNotification.build());

					notifManager.cancel(ID_NOTIFICATION);
				}
				}
			else
			{
				mNotification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("Move Interrupted")
				.setContentIntent(getPendingIntent());
				notifManager.notify(ID_NOTIFICATION, mNotification.build());

				notifManager.cancel(ID_NOTIFICATION);
			}
		}



		public void setCurrentFileProcessed(File currentFileProcessed) {
			this.currentFileProcessed = currentFileProcessed;
		}
		public File getCurrentFileProcessed() {
			return currentFileProcessed;
		}
		public void setCurrentSizeProcessed(long currentSizeProcessed) {
			this.currentSizeProcessed = currentSizeProcessed;
		}
		public long getCurrentSizeProcessed() {
			return currentSizeProcessed;
		}
		public void setCurrentTimeProcessed(int currentTimeProcessed) {
			this.currentTimeProcessed = currentTimeProcessed;
		}
		public int getCurrentTimeProcessed() {
			return currentTimeProcessed;
		}

		// Move by renaming; if targetLocation does not exist, it will be created.
		public void moveDirectoryOrFileSamePeripheric(File sourceLocation , File targetLocation) throws IOException {
			
			// Folders are recreated at the target and their children renamed into them one by one,
			// then the emptied source folder is deleted.
			if(globalValidation&&!interruptstate){
			if (sourceLocation.isDirectory()) {
				if (!targetLocation.exists() && !targetLocation.mkdirs()) {
					throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
				}

				String[] children = sourceLocation.list();
				if (children == null) {
					throw new IOException("Cannot list dir " + sourceLocation.getAbsolutePath());
				}
				for (int i=0; i<children.length; i++) {
					moveDirectoryOrFileSamePeripheric(new File(sourceLocation, children[i]),new File(targetLocation, children[i]));
				}
			} else {

				// make sure the target directory exists
				File directory = targetLocation.getParentFile();
				if (directory != null && !directory.exists() && !directory.mkdirs()) {
					throw new IOException("Cannot create dir " + directory.getAbsolutePath());
				}

				setCurrentFileProcessed(sourceLocation);
				System.out.println("LILI '"+targetLocation.getParentFile()+"/"+sourceLocation.getName()+"'");
				// The rename target is the target's parent plus the source name, the same path as
				// targetLocation. renameTo returns false across file systems or when it cannot
				// move, and that becomes an IOException.
				if(!sourceLocation.renameTo(new File(targetLocation.getParentFile().toString()+"/"+sourceLocation.getName())))
					throw new IOException("Cannot move " + sourceLocation.getAbsolutePath());
			}
			// Runs for files too, where the renamed source no longer exists and delete just
			// returns false.
			sourceLocation.delete();
		}

		}
		
		// Move by copying then deleting the source
		public void moveDirectoryOrFileNotSamePeriphric(File sourceLocation , File targetLocation) throws IOException {
			
			// Same shape as the copy, but each file's source is removed after it has been copied.
			if(globalValidation&&!interruptstate){
			if (sourceLocation.isDirectory()) {
				if (!targetLocation.exists() && !targetLocation.mkdirs()) {
					throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
				}

				String[] children = sourceLocation.list();
				if (children == null) {
					throw new IOException("Cannot list dir " + sourceLocation.getAbsolutePath());
				}
				for (int i=0; i<children.length; i++) {
					moveDirectoryOrFileNotSamePeriphric(new File(sourceLocation, children[i]),new File(targetLocation, children[i]));
				}
			} else {

				// make sure the target directory exists
				File directory = targetLocation.getParentFile();
				if (directory != null && !directory.exists() && !directory.mkdirs()) {
					throw new IOException("Cannot create dir " + directory.getAbsolutePath());
				}

				setCurrentFileProcessed(sourceLocation);
				try (InputStream in = new FileInputStream(sourceLocation);
						OutputStream out = new FileOutputStream(targetLocation)) {

				// Copy the bits from in stream to out stream
				byte[] buf = new byte[1024];
				int len;
				// The read comes before the flag tests, so a stop discards the chunk just read,
				// and the file is not deleted below.
				while ((len = in.read(buf)) > 0&&globalValidation&&!interruptstate) {
					out.write(buf, 0, len);
					currentSizeProcessed=currentSizeProcessed+len;
					setCurrentSizeProcessed(currentSizeProcessed);

					interruptstate=isInterrupted();// Stop when the thread is interrupted
				}
				}
			}
			// The source is deleted only once its content is handled in full: an interrupted or
			// failed move keeps it. For a directory, its children were handled first, so the now
			// empty directory can be removed.
			if(globalValidation&&!interruptstate)
			sourceLocation.delete();
		}

		}
	}


	/*************************************************************************************************
	 ****************************************CLASS USER ADAPTER*******************************
	 *************************************************************************************************/

	public class myAdapterInternal extends BaseAdapter {
		public final String TAG = "MyTabActivity";

		private LayoutInflater myInflater;
		private ArrayList<Produit> produits;
		/**
		 * One flag per row, sized when the adapter is made. updateListFragment builds a new
		 * adapter for every listing, so the array matches the rows it serves.
		 */
		boolean[] checkBoxState;

		public myAdapterInternal() {
		}

		/**
		 * Keeps a reference to the fragment's produits list rather than a copy.
		 */
		public myAdapterInternal(Context context, ArrayList<Produit> _produits) {
			myInflater = LayoutInflater.from(context);
			produits = _produits;//Set the list on the array list produits
			checkBoxState = new boolean[_produits.size()];
		}

		//Here, we must put the size of the array name produits
		@Override
		public int getCount() {
			return produits.size();
		}

		@Override
		public Object getItem(int arg0) {
			return produits.get(arg0);
		}

		//Return the position of the current item
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebinds a row: texts and checkbox from the row data, a delayed shared-file highlight,
		 * then an icon chosen from the name and details in a fixed order, with image thumbnails
		 * loaded later.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			System.out.println("QQQ");
			final ViewHolder holder;

			if (convertView == null) {//creation d'une nouvelle ligne si la ligne non reutilise
				convertView = myInflater.inflate(R.layout.socket_listitem, null);

				holder = new ViewHolder();

				holder.myImage = (ImageView)convertView.findViewById(R.id.imageView1);
				holder.text01 = (TextView) convertView.findViewById(R.id.txtNom);
				holder.text02 = (TextView) convertView.findViewById(R.id.txtDetail);
				holder.text03 = (TextView) convertView.findViewById(R.id.txtPath);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);


				convertView.setTag(holder);

			} else {                              //reutilisation de la ligne
				holder = (ViewHolder) convertView.getTag(); // find the view holder
			}
			holder.text01.setText(produits.get(position).nom);
			holder.text02.setText(produits.get(position).detail);
			holder.text03.setText(produits.get(position).path);
			System.out.println("QWQ produits:'"+produits.get(position).path+"'");
			// Reset to gray on every bind because a recycled row may still be green from another
			// entry.
			holder.text02.setTextColor(Color.GRAY);
			// Runs 200 ms later and only if the row is still on screen. The test looks for
			// ":"+path+name+":" in the string form of the share lines: path "/sdcard/" and "a.txt"
			// give ":/sdcard/a.txt:", the path field of that file's share line.
			handleimage.postDelayed(new Runnable() {
				public void run() {
					if(position>=listView.getFirstVisiblePosition()&&position<=listView.getLastVisiblePosition()){
						// Shared files are shown in green
				        if(filesharedadapter.toString().contains(":"+produits.get(position).path+produits.get(position).nom+":")){
				        	holder.text02.setTextColor(Color.GREEN);}
				    System.out.println("filesharedadaptera"+filesharedadapter);
					}
				}
			}, 200) ;

			// Restored from the array because a recycled checkbox keeps the last row's state; the
			// listener is replaced so it acts on this position.
			holder.checkbox.setChecked(checkBoxState[position]);
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The share lines are reloaded on each tap.
					filesharedadapter=readFilePathToShare();
					if (((CheckBox) v).isChecked()) {
						// Built the same way as in setAllCheckBoxToTrue, so remove() finds the
						// entry through File equality on the path.
						checkeditem.add(new File(produits.get(position).path+"/"+produits.get(position).nom));
						checkBoxState[position] = true;
					} else {
						checkeditem.remove(new File(produits.get(position).path+"/"+produits.get(position).nom));
						checkBoxState[position] = false;
					}
					checkNumberCheckboxActive();
				}
			});

			 // check whether the object is of .jpg like format
			 matcherImage = patternImage.matcher(produits.get(position).nom.toLowerCase());
			 // check whether the object is of .mp3 like format
			 matcherAudio = patternAudio.matcher(produits.get(position).nom.toLowerCase());
			 // check whether the object is of .3gp like format
			 matcherVideo = patternVideo.matcher(produits.get(position).nom.toLowerCase());
			 // check whether the object is of .docx like format
			 matcherDocument = patternDocument.matcher(produits.get(position).nom.toLowerCase());
			 // check whether the object is of .apk like format
			 matcherApplication = patternApplication.matcher(produits.get(position).nom.toLowerCase());

			// The same view as holder.myImage.
			final ImageView myImage=(ImageView)convertView.findViewById(R.id.imageView1);
			// The tests run in order, and the first match wins. A folder named "clip.mp4" gets the
			// video icon before the folder test is reached; the detail prefixes from
			// updateListFragment tell folders and hidden entries apart.
			if(matcherImage.matches())
			{
				myImage.setImageResource(R.drawable.file_image);
				// The tag holds the full path. Loadimage decodes from it, and later compares it
				// again to drop a result meant for a row this view no longer shows.
				myImage.setTag(produits.get(position).path+produits.get(position).nom);
				// Started after 250 ms and only while the row is visible, so fast scrolling does
				// not start a decode for every row it passes.
				handleimage.postDelayed(new Runnable() {
					public void run() {
						// Load the thumbnail only while the row is visible
						if(position>=listView.getFirstVisiblePosition()&&position<=listView.getLastVisiblePosition()){
					        System.out.println("LKLK '"+"'");
							new Loadimage().execute(myImage,position);
						}
					}
				}, 250) ;
			}
			
			else if(produits.get(position).nom.toLowerCase().endsWith(".apk"))
			{
				myImage.setImageResource(R.drawable.application);
				try{ 
					File file = new File(produits.get(position).path+produits.get(position).nom);
					String filePath = file.getPath();
	// sourceDir and publicSourceDir must point at the archive for loadIcon to take the icon from
	// it. A null result or any other failure falls back to the generic icon.
	PackageInfo packageInfo = 	convertView.getContext().getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
				    ApplicationInfo appInfo = packageInfo.applicationInfo;
				appInfo.sourceDir = filePath;
				appInfo.publicSourceDir = filePath;

				Drawable icon = appInfo.loadIcon(convertView.getContext().getPackageManager());
				myImage.setImageDrawable(icon);
				} catch(Exception e) { 
				myImage.setImageResource(R.drawable.application);
				}
			}
			else if(matcherVideo.matches())
				myImage.setImageResource(R.drawable.video);
			else if(produits.get(position).nom.toLowerCase().endsWith(".rar"))
			myImage.setImageResource(R.drawable.rar);
			else if(produits.get(position).nom.toLowerCase().endsWith(".zip"))
				myImage.setImageResource(R.drawable.zip);
			else if(produits.get(position).detail.startsWith("Folder"))
			myImage.setImageResource(R.drawable.folder);
			else if(matcherAudio.matches())
				myImage.setImageResource(R.drawable.audio);
			else if(produits.get(position).detail.startsWith("Hidden Folder"))
			{myImage.setImageResource(R.drawable.ghostfolder);}
			else if(produits.get(position).detail.startsWith("Hidden"))
			{myImage.setImageResource(R.drawable.ghost);}
			else if(produits.get(position).nom.contains("Problem occur")
			&&(produits.get(position).detail.contains("The path cant be read, some charactere cannot be read!!!")
					||produits.get(position).detail.contains("The directory that you looking for may not existing.")
					||produits.get(position).detail.contains("The directory require the permission to access to it.")))
				myImage.setImageResource(R.drawable.warning);
			
			else if(produits.get(position).nom.toLowerCase().endsWith(".dll"))
				myImage.setImageResource(R.drawable.dll);
			else if(produits.get(position).nom.toLowerCase().endsWith(".psd"))
				myImage.setImageResource(R.drawable.psd1);
			else if(produits.get(position).nom.toLowerCase().endsWith(".db"))
				myImage.setImageResource(R.drawable.database);
			else if(produits.get(position).nom.toLowerCase().endsWith(".xlsx"))
				myImage.setImageResource(R.drawable.excel);
			else if(produits.get(position).nom.toLowerCase().endsWith(".docx"))
				myImage.setImageResource(R.drawable.word);
			else if(produits.get(position).nom.toLowerCase().endsWith(".pdf"))
				myImage.setImageResource(R.drawable.pdf);
			else if(produits.get(position).nom.toLowerCase().endsWith(".jar"))
				myImage.setImageResource(R.drawable.appjava);
			else if(produits.get(position).nom.toLowerCase().endsWith(".pptx"))
				myImage.setImageResource(R.drawable.powerpoint);
			else if(produits.get(position).nom.toLowerCase().endsWith(".exe"))
				myImage.setImageResource(R.drawable.execute);
			else if(produits.get(position).nom.toLowerCase().endsWith(".txt"))
				myImage.setImageResource(R.drawable.notes);
			else if(produits.get(position).nom.toLowerCase().endsWith(".iso"))
				myImage.setImageResource(R.drawable.iso);
			else if(produits.get(position).detail.contains("File"))
			myImage.setImageResource(R.drawable.file);
			else
			myImage.setImageResource(R.drawable.unknown);

			return convertView;
		}
		/**
		 * Replaces checkeditem with a new list holding every row's path, marks all flags true and
		 * redraws.
		 */
		public void setAllCheckBoxToTrue(){
			int size=getCount();
			checkeditem = new ArrayList <File>();
			for(int i=0;i<size;i++)
			{
				checkBoxState[i]=true;
				checkeditem.add(new File(produits.get(i).path+"/"+produits.get(i).nom));
			}
			adpt.notifyDataSetChanged();
		}
		/**
		 * Swaps in an empty list, so the remove calls find nothing, and clears every flag; the
		 * selection ends up empty either way.
		 */
		public void setAllCheckBoxToFalse(){
			int size=getCount();
			checkeditem = new ArrayList <File>();
			for(int i=0;i<size;i++)
			{
				checkBoxState[i]=false;
				checkeditem.remove(new File(produits.get(i).path+"/"+produits.get(i).nom));
			}
			adpt.notifyDataSetChanged();
		}




		/**
		 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			ImageView myImage;
			TextView text01;
			TextView text02;
			TextView text03;
			CheckBox checkbox;
		}
	}

	

	/**
	 * Sums the sizes of a list item by item, checking for an interrupt between items, then clears
	 * its flag on the UI thread. The TextView passed in is kept in a field.
	 */
	public class CalculatingSizeThread extends Thread
	{
		private double totalSizeArrayList;
		private ArrayList<File> arraylistfile=new ArrayList<File>();
		private TextView text=null;
		private boolean globalValidation = true,interruptstate=false;

		public CalculatingSizeThread(ArrayList<File> arraylistfile,TextView text)
		{
		this.arraylistfile=arraylistfile;
		this.text=text;
		}

		@Override
		public void run() {
			getTotalArraySizeCalculating(arraylistfile);
			getSherlockActivity().runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
			
			globalValidation=false;	
	    }	    
		});
		}	
		
		
		/**
		 * Stops early when interrupted or when the flag clears, returning the sum so far; a folder
		 * inside the list is still measured whole.
		 */
		public double getTotalArraySizeCalculating(ArrayList<File> arraylist) {
			double size=0;
			for (int i=0;i<arraylist.size()&&globalValidation&&!interruptstate;i++) {
				interruptstate=isInterrupted();// Stop when the thread is interrupted
				if (arraylist.get(i).isFile())
					size+= arraylist.get(i).length();
				else {
					size+=getFolderSize(arraylist.get(i));
				}
			}
			return size;
		}

	}
	
		
	/**
	 * Decodes a thumbnail for one row off the UI thread. params[0] is the row's ImageView and
	 * params[1] its position; the path comes from the view's tag. The task cancels itself whenever
	 * the row scrolls out of view.
	 */
	class Loadimage extends AsyncTask<Object, Void, Bitmap>{
	    private ImageView imv;
	    private BitmapFactory.Options options ;
	    private int positionIndex;
	    private String path;
	    private Bitmap thumb;
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected Bitmap doInBackground(Object... params) {
	    	try{
	        positionIndex= (Integer)params[1];
	        imv=(ImageView) params[0];
	        path = imv.getTag().toString();
	        thumb = null;
	        checkItemVisibility();
	        options= new BitmapFactory.Options();
	        // The first pass reads only the dimensions, without allocating pixels. A file that is
	        // not a decodable image leaves them at 0 or below, and no thumbnail is made.
	        options.inJustDecodeBounds = true;
	        checkItemVisibility();
	        BitmapFactory.decodeFile(path,options);
	       
			if (options.outHeight > 0 && options.outWidth > 0) {
				checkItemVisibility();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 2;
				checkItemVisibility();
				// Raises the sample size until either side divided by it is 50 or less, then steps
				// back by one. A 4000x3000 image stops at 59 (3000/59 = 50) and decodes with 58,
				// which the decoder rounds down to the power of two 32, giving about 125 by 94.
				while (options.outWidth / options.inSampleSize > 50
						&& options.outHeight / options.inSampleSize > 50) {
					options.inSampleSize++;
					checkItemVisibility();
				}
				checkItemVisibility();
				options.inSampleSize--;
				checkItemVisibility();
				thumb = BitmapFactory.decodeFile(path, options);
				checkItemVisibility();
				 if(thumb!=null)
				 {
					checkItemVisibility();
					 // Stretched to 120 by 120 without filtering, so the aspect ratio is not kept.
					 thumb = Bitmap.createScaledBitmap(thumb, 120, 120, false);
					checkItemVisibility();
				 }
			}
			checkItemVisibility();
			System.out.println("PLtrue positiontaken:"+positionIndex+"  firstposition:"+listView.getFirstVisiblePosition()+" lastposition:"+listView.getLastVisiblePosition());
			checkItemVisibility();
			return thumb;
		
	    	} catch (Exception e) {
		    	// The image could not be decoded, the default icon stays
	    	return null;
		    }
			
		}

	    /**
	     * Not called when the task was cancelled, since AsyncTask then calls onCancelled instead.
	     */
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        try{
	        checkItemVisibility();
	        thumb=null;
	        options= null;
	        // Only set the image when the view still shows the same file
	        if(imv.getTag().toString().equals(path))
	        {
	            if(bitmap!=null&&imv!=null)
	            {
	                imv.setVisibility(View.VISIBLE);
	                imv.setImageBitmap(bitmap);
	            }else{
	                // A failed decode leaves the generic image icon.
	                imv.setImageResource(R.drawable.file_image);
	            }
	        }
	    }
	        catch (Exception e) {
	        	imv.setImageResource(R.drawable.file_image);
		    }
	    }
		
		
		/**
		 * Compares the task's row with the visible range on each call. cancel(true) marks the task
		 * so that onPostExecute is not called; the code in doInBackground still runs on to its
		 * return.
		 */
		public void checkItemVisibility() {
			if(positionIndex<listView.getFirstVisiblePosition()||positionIndex>listView.getLastVisiblePosition()) {
				// Cancel the loading when the row is no longer visible
				System.out.println("PLfalse positiontaken:"+positionIndex+"  firstposition:"+listView.getFirstVisiblePosition()+" lastposition:"+listView.getLastVisiblePosition());
				this.cancel(true);
			}
		}
	}

}
