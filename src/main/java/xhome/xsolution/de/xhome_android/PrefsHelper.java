/*
 * Reads and writes string, int, boolean and string-set values in the private preferences file
 * "PREF", which is separate from the default preferences MainActivity uses. Every method first
 * calls get, which on the first call opens the file through the application context and caches it
 * in a static field shared by all instances. Later context arguments therefore only matter until
 * that happens. Writes are committed synchronously.
 */
package xhome.xsolution.de.xhome_android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefsHelper {

    private static final String PREF_FILE = "PREF";
    private static SharedPreferences theSingleton;

    public void setSharedPreferenceString(Context context, String key, String value) {
        get(context);
        SharedPreferences.Editor prefsPrivateEditor = theSingleton.edit();
        prefsPrivateEditor.putString(key, value);
        prefsPrivateEditor.commit();
    }

    public void setSharedPreferenceInt(Context context,String key,
                                              int value){
        get(context);SharedPreferences.Editor prefsPrivateEditor =
                theSingleton.edit();
        prefsPrivateEditor.putInt(key, value);
        prefsPrivateEditor.commit();
    }

    public void setSharedPreferenceBoolean(Context context,String key,
                                                  boolean value){
        get(context);SharedPreferences.Editor prefsPrivateEditor =
                theSingleton.edit();
        prefsPrivateEditor.putBoolean(key, value);
        prefsPrivateEditor.commit();
    }

    public String getSharedPreferenceString(Context context, String key, String defValue) {
        get(context);
        return theSingleton.getString(key, defValue);
    }

    public int getSharedPreferenceInt(Context context, String key, int defValue) {
        get(context);
        return theSingleton.getInt(key, defValue);
    }

    public boolean getSharedPreferenceBoolean(Context context, String key, boolean defValue) {
        get(context);
        return theSingleton.getBoolean(key, defValue);
    }

    public void setSharedPreferenceStringSet(Context context,String key, Set<String> toSet) {

        get(context);
        SharedPreferences.Editor prefsPrivateEditor = theSingleton.edit();
        // Removing and committing the key first makes the put write the new set even when it is
        // the same instance read earlier.
        prefsPrivateEditor.remove(key);
        prefsPrivateEditor.commit();
        prefsPrivateEditor.putStringSet(key, toSet);
        prefsPrivateEditor.commit();
    }

    public Set<String> getSharedPreferenceStringSet(Context context,String key, Set<String> defValue) {
        get(context);
        return theSingleton.getStringSet(key, defValue);
    }

    private SharedPreferences get(Context context){
        if(theSingleton == null){
            // The application context is used, so the static cache holds no reference to the
            // activity or service that was passed in.
            theSingleton = context.getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
        }
        return theSingleton;
    }
}
