/*
 * Holds reseller branding, a logo bitmap and a theme color string, in static fields shared by
 * every instance and backed by the preferences file and the application object. The getters load
 * lazily: getLogoBitmap decodes the stored logo path on first use, and getAppTheme falls back from
 * the cache to the application object and then to a color resource. Setting a logo saves it as a
 * PNG in the app's files directory, records that path, and then notifies each registered
 * ResellerInfoListener.
 */
package com.fenvotor.android.model.reseller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import app.util.Preferences;
import app.view.ids.ColorRes;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.LaunchActivity;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

public class ResellerInfoModel {
	public static final String TAG = "ResellerInfoModel";
	
	public interface ResellerInfoListener {
		public void onResellerUpdate();
	}
	
	//reseller properties
	public static Bitmap logoBitmap;	
	public static String appTheme;
		
	//notify listeners when the model gets updated
	public HashSet<ResellerInfoListener> listeners = new HashSet<ResellerInfoListener>();
	
	/**
	 * If decoding yields null, the static field stays null and the next call reads the preferences
	 * and decodes again.
	 */
	public static Bitmap getLogoBitmap(Context context){	
		String logoImage = null;
		if (logoBitmap == null) {
			FenvotorApplication appState = (FenvotorApplication)context.getApplicationContext();
			logoImage = (String) Preferences.getFromFile(LaunchActivity.class.getSimpleName(), "logo_image", "");							
			appState.setLogoImage(logoImage);
			logoBitmap = BitmapFactory.decodeFile(logoImage);
		}
		return logoBitmap;
	}
			
	/**
	 * The value lands in the static field shared by all instances. A non-null theme is written to
	 * the preferences file, while null only clears the theme held by the application object.
	 */
	public void setAppTheme(Context context, String appTheme) {
		this.appTheme = appTheme;
		FenvotorApplication appState = (FenvotorApplication)context.getApplicationContext();
		if (appTheme != null)
			Preferences.putToFile(LaunchActivity.class.getSimpleName(), "app_theme", this.appTheme);
		else
		    appState.clearAppTheme();
	}
	
	public void removeAppTheme(Context context) {
		this.setAppTheme(context, null);
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException on an unparsable string. Only a theme read
	 * from the application object is cached, and the resource fallback leaves appTheme null.
	 * Example: an int of 0xFF2196F3 formats as "#ff2196f3" and is read as ARGB, while 0x002196F3
	 * formats as "#2196f3" and is read as opaque RGB.
	 */
	public static int getAppTheme(Context context) {
		String appThemeStr = appTheme;
		if (appThemeStr != null) {
			return Color.parseColor(appThemeStr);
		} else {
			FenvotorApplication appState = (FenvotorApplication)context.getApplicationContext();
			appThemeStr = appState.getAppTheme();
			if (appThemeStr == null) {
				int color = ContextCompat.c(context, ColorRes.app_theme_color);
				appThemeStr = String.format("#%x", color);
			} else {
				appTheme = appThemeStr;			
			}

			return Color.parseColor(appThemeStr); 
		}
	}
	
	/**
	 * Reads only the application object, not the static cache; a null context, a null string or an
	 * empty string gives false.
	 */
	public static boolean hasAppTheme(Context context) {
		if (context != null) {
			FenvotorApplication appState = (FenvotorApplication)context.getApplicationContext();
			String appThemeStr = appState.getAppTheme();
			return (appThemeStr != null) && (appThemeStr.length() >= 1);
		}
		return false;
	}
	
	/**
	 * getAppTheme fills the cache only when the application object holds a theme; when the
	 * resource fallback applies, appTheme stays null and this returns false.
	 */
	public static boolean isAppTheme(Context context) {
		if (appTheme == null) {
			getAppTheme(context);
		}
		return (appTheme != null) && (appTheme.length() > 0);
	}
		
	public void setLogoImage(Context context, Bitmap image){
		// A failed download (no bitmap) keeps the logo there is.
		if (image != null) {
			this.logoBitmap = image;
			saveImage(context, image);
		}
		invokeUpdateListeners();		
	}
	
	/**
	 * The path is handed to the application object before the file is written, and the file is
	 * also inserted into the device image gallery through MediaStore. Any failure is logged and
	 * the stream is closed; the caller is not told.
	 */
	private void saveImage(Context context, Bitmap finalBitmap) {
		
		FileOutputStream fout = null;
		try {
			String path = context.getFilesDir().getPath();
			String fileName = "logoImage.png";
			File f = new File(path+"/"+fileName);
			FenvotorApplication appState = (FenvotorApplication)context.getApplicationContext();
			appState.setLogoImage(f.getPath());
			
			fout = new FileOutputStream(f);
			// PNG is lossless, so the quality value of 100 has no effect.
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.flush();
			fout.close();
			
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					f.getAbsolutePath(),f.getName(), f.getName());
			
		} catch (Exception e) {
			if (e != null && e.getMessage() != null) {
				AppUtils.logError(context, TAG, e.getMessage());
			}

			if (fout != null) {
				try {
					fout.flush();
					fout.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		
	}
	
	
	/**
	 * HashSet iteration has no fixed order, and a listener that adds or removes listeners from
	 * inside onResellerUpdate makes this loop throw ConcurrentModificationException.
	 */
	private void invokeUpdateListeners() {
		for (ResellerInfoListener listener : listeners) {
			listener.onResellerUpdate();
		}
	}
	
	/**
	 * Adding the same listener twice keeps one entry, so it is called once per update.
	 */
	public void addListener(ResellerInfoListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(ResellerInfoListener listener) {
		listeners.remove(listener);
	}
}
