/*
 * Keeps three integers (a web view font size, a seek bar progress value and a photo item position)
 * in one private SharedPreferences file, through a single lazily created instance. Each setter
 * writes through the one shared editor and then calls apply, so the value is visible to the
 * getters at once while the disk write finishes in the background.
 */
package com.telrirex.news.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    private static PreferenceManager sPreferenceManager = null;
    private SharedPreferences mPref = null;
    private SharedPreferences.Editor mEdit = null;
    private PreferenceManager(Context context) {
        // The file is named after the package.
        mPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        mEdit = mPref.edit();
    }
    public static PreferenceManager getInstance(Context context) {
        if (sPreferenceManager == null)
            sPreferenceManager = new PreferenceManager(context);
        return sPreferenceManager;
    }
    public void setWebViewFontSize(int _fontSize) {
        mEdit.putInt("font_size", _fontSize);
        mEdit.apply();
    }
    public void setSeekBarProgresStatus(int _progress) {
        mEdit.putInt("progress", _progress);
        mEdit.apply();
    }
    public int getWebViewFontSize() {
        // Falls back to 15 when no size was saved; the progress default is 35 and the position
        // default is 0.
        return mPref.getInt("font_size", 15);
    }
    public int getSeekBarProgresStatus() {
        return mPref.getInt("progress", 35);
    }
    
    public void setPhotoItemPosition(int position) {
        mEdit.putInt("position", position);
        mEdit.apply();
    }
    public int getPhotoItemPosition() {
        return mPref.getInt("position", 0);
    }
    
    
    
    
}
