/*
 * Starts MainActivity through Host and prints what it shows: the action bar title, each tab's
 * text, each row of the first list (name, detail, path) and the memory details text. It then draws
 * the window's decor view into an ARGB_8888 bitmap and writes it as a PNG to target/screen.png
 * under the "basedir" system property, or under the working folder when that is unset. Native
 * graphics mode is set so that drawing produces real pixels.
 */
package com.velvatra.westersharten;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would and shows what it shows: the action bar title, the tabs, the
 * first tab's rows, and the window in target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceContextImpl.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Host.start().get();
		ActionBar bar = activity.getSupportActionBar();
		System.out.println("Title: " + bar.getTitle());
		for (int i = 0; i < bar.getTabCount(); i++) {
			System.out.println("Tab " + i + ": " + bar.getTabAt(i).getText());
		}
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is a Produit, and its nom, detail and path fields are printed as
			// they are.
			Produit row = (Produit) list.getAdapter().getItem(i);
			System.out.println("  " + row.nom + " | " + row.detail + " | " + row.path);
		}
		System.out.println(((TextView) activity.findViewById(R.id.myDetailsMemory)).getText());
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a width or height of 0 would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File png = new File(System.getProperty("basedir", "."), "target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
