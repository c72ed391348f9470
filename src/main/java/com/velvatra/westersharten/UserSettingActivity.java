/*
 * Settings screen that inflates R.xml.settings and attaches click handlers to three preferences
 * found by key. The reset entry asks for confirmation, and only its Yes button calls
 * resetFilePathToShare, which replaces the private file filepathtoshare.txt with an empty UTF
 * string. The device entry shows a dialog built from Build fields, and the about entry calls
 * showAboutDialog. Each handler returns true so the click counts as handled. All handlers run on
 * the UI thread, including the file write.
 */
package com.velvatra.westersharten;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserSettingActivity extends PreferenceActivity  {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findPreference calls. findPreference returns null for a key
        // missing from the XML, and the listener call after it would then throw a
        // NullPointerException.
        addPreferencesFromResource(R.xml.settings);
        Preference myPref_Shared_Files = findPreference("pref_key_reset_shared_files");
        myPref_Shared_Files
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                                AlertDialog.Builder dialogReset = new AlertDialog.Builder(
                                                UserSettingActivity.this)
                                                .setTitle("Reset Content Shared")
                                                .setMessage("Are you sure you want to reset all files shared?")
                                                .setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                	// Cancel needs no action because the builder's
                                                	// buttons dismiss the dialog when tapped.
                                                	@Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                }
                                                )
                                                .setPositiveButton("Yes",
                                                new DialogInterface.OnClickListener() {

                                                	@Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                                 // This is the only path to the reset; closing the
                                                                 // dialog any other way leaves the file untouched.
                                                                 resetFilePathToShare();

                                                        }
                                               
                                                }

                                                );

                                dialogReset.show();
                                return true;
                        }
                });
        
        Preference myPref_Get_Info_Device = findPreference("pref_key_info_device");
        myPref_Get_Info_Device.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The values are read on each click, not cached, and are joined one per line with
				// "\n" in the message below.
				String VERSIONRELEASE = Build.VERSION.RELEASE;
				String MODEL = Build.MODEL;
				String BRAND = Build.BRAND;
				String DISPLAY = Build.DISPLAY;
				String CPU_ABI = Build.CPU_ABI;
				String HARDWARE = Build.HARDWARE;
				String ID = Build.ID;
				String SERIAL = Build.SERIAL;
				String HOST = Build.HOST;
				
				AlertDialog.Builder dialogAbout = new AlertDialog.Builder(
                        UserSettingActivity.this)
                        .setTitle("Info Device")
                        .setMessage("Version release: "+VERSIONRELEASE+
                        		"\nModel: "+MODEL+
                        		"\nBrand: "+BRAND+
                        		"\nDisplay: "+DISPLAY+
                        		"\nCPU_ABI: "+CPU_ABI+
                        		"\nHardware: "+HARDWARE+
                        		"\nID: "+ID+
                        		"\nSerial: "+SERIAL+
                        		"\nHost: "+HOST
                        		)
                        .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                                // Empty handler: the Ok button only dismisses the dialog.
                                public void onClick(DialogInterface dialog,
                                                int which) {

                                }
                        });

				dialogAbout.show();
                return true;
				
			}
        	 
         });
        
        Preference myPref_About = findPreference("pref_key_about");
        myPref_About
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            showAboutDialog();
                            return true;
                        }
                });
	}
	
	/**
	 * Overwrites rather than deletes. MODE_PRIVATE opens the app-private file for writing from the
	 * start, creating it if absent and discarding any old content.
	 */
	public void resetFilePathToShare() {
		try {
			FileOutputStream fos = openFileOutput("filepathtoshare.txt",
					Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			// writeUTF of "" writes only the two-byte length prefix, which is zero. The file ends
			// up 2 bytes long, and a matching readUTF returns an empty string.
			dos.writeUTF("");
			dos.flush();
			dos.close();

		} catch (IOException e) {
			// Failures are only printed, and the caller is not told.
			e.printStackTrace();
		}
	}
	
	   /**
	    * Called from the about preference. Each call builds a fresh dialog with the launcher icon
	    * and fixed text.
	    */
	   public void showAboutDialog() {
		   	AlertDialog.Builder dialogAbout = new AlertDialog.Builder(this)
                   .setIcon(R.drawable.ic_launcher)
                   .setTitle("About Developer")
                   .setMessage("Developed by Jane Doe\nVersion: 1.00")
                   .setPositiveButton("Ok",
                   new DialogInterface.OnClickListener() {

                           public void onClick(DialogInterface dialog,
                                           int which) {

                           }
                   });

		   	dialogAbout.show();
	   }
}
