/*
 * Reads and writes string, int, boolean and string-set values in a private preferences file named
 * "PREF". This is a different file from the default preferences that MainActivity uses. Every
 * public method calls get first, so one SharedPreferences instance, cached in a static field,
 * serves all calls. Writes use commit, which blocks until the value is stored.
 */
package xhome.xsolution.de.xhome_android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefsHelper {

    private static final String PREF_FILE = "PREF";
    /**
     * Shared by all PrefsHelper instances; filled on the first call and kept for the life of the
     * process.
     */
    private static SharedPreferences theSingletone;

    public void setSharedPreferenceString(Context context, String key, String value) {
        get(context);
        SharedPreferences.Editor prefsPrivateEditor = theSingletone.edit();
        prefsPrivateEditor.putString(key, value);
        prefsPrivateEditor.commit();
    }

    public void setSharedPreferenceInt(Context context,String key,
                                              int value){
        get(context);SharedPreferences.Editor prefsPrivateEditor =
                theSingletone.edit();
        prefsPrivateEditor.putInt(key, value);
        prefsPrivateEditor.commit();
    }

    public void setSharedPreferenceBoolean(Context context,String key,
                                                  boolean value){
        get(context);SharedPreferences.Editor prefsPrivateEditor =
                theSingletone.edit();
        prefsPrivateEditor.putBoolean(key, value);
        prefsPrivateEditor.commit();
    }

    public String getSharedPreferenceString(Context context, String key, String defValue) {
        get(context);
        String pref = theSingletone.getString(key, defValue);
        return pref;
    }

    public int getSharedPreferenceInt(Context context, String key, int defValue) {
        get(context);
        int pref = theSingletone.getInt(key, defValue);
        return pref;
    }

    public boolean getSharedPreferenceBoolean(Context context, String key, boolean defValue) {
        get(context);
        boolean pref = theSingletone.getBoolean(key, defValue);
        return pref;
    }

    /**
     * Removes and commits the key before putting the set, the same two-step write MainActivity
     * uses for its server list, so the new set is stored as a fresh value.
     */
    public void setSharedPreferenceStringSet(Context context,String key, Set<String> toSet) {

        get(context);
        SharedPreferences.Editor prefsPrivateEditor = theSingletone.edit();
        prefsPrivateEditor.remove(key);
        prefsPrivateEditor.commit();
        prefsPrivateEditor.putStringSet(key, toSet);
        prefsPrivateEditor.commit();
    }

    public Set<String> getSharedPreferenceStringSet(Context context,String key, Set<String> defValue) {
        get(context);
        Set<String> pref = theSingletone.getStringSet(key, defValue);
        return pref;
    }

    /**
     * Uses the application context, so no activity is kept alive by the static field; after the
     * first call the context argument is ignored.
     */
    private SharedPreferences get(Context context){
        if(theSingletone == null){
            theSingletone = context.getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
        }
        return theSingletone;
    }
}
