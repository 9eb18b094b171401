/*
 * Keeps voice-track names and the default track in one private SharedPreferences file behind a
 * singleton. init must run first, since every getPrefs call uses the stored context; voice names
 * sit under Sound plus the slot number.
 */
package com.milero.ebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.milero.album.R;

public class PreferencesService {
	private final static String PREFS_NAME = "com.milero.ebooksj";
 	
	private final static String PREF_SOUND_NAME = "Sound";
	private final static String PREF_DEFAULT_SOUND = "DefaultSound";
 	
	private static Context mContext;
	private static PreferencesService mSingleton = new PreferencesService();
	
	private PreferencesService() {}
	
	public static PreferencesService instance() {
		return mSingleton;
	}
	

	
	public static void init(Context context) {
		mContext = context;
	}
	
	public SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
 	public void savePreferences(String key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key, value);
		editor.commit();
	}
 	
 	
 	public int saveVoiceName(String value) {
 		int i=1;
 		// Finds the first unused slot: with Sound1 and Sound3 saved it returns 2, so deleted slots
 		// are reused.
 		while (getPrefs().contains(PREF_SOUND_NAME+i))
 				i++;
 		
		savePreferences(PREF_SOUND_NAME+i, value);
		return i;
	}
 	
 	public void saveVoiceName(int i, String value) {
		savePreferences(PREF_SOUND_NAME+i, value);
	}
 	
 	
 	public String getVoiceName(int i) {
 		String s;
 		// Slot 0 is the built-in voice, and its name comes from resources.
 		if (i==0)
 			s= mContext.getResources().getString(R.string.authors);
 		else
 		{
 			s=getPrefs().getString(PREF_SOUND_NAME+i, "\"no name\"");
 			// Drops the surrounding quotes, so stored values need at least two characters; the
 			// default gives no name.
 			s=s.substring(1, s.length()-1);
 		}
 		return s;
	}
 	
 	public void deleteVoiceName(int i) {
 		SharedPreferences.Editor editor = getPrefs().edit();
		editor.remove(PREF_SOUND_NAME+i);
		editor.commit();
	}

 	public void setdefaultVoice(int i) {
 		savePreferences(PREF_DEFAULT_SOUND, Integer.toString(i));
	}
 
 	public int getdefaultVoice() {
		// -1 is returned when no default is saved.
		return Integer.decode(getPrefs().getString(PREF_DEFAULT_SOUND, "-1"));
	}
}
