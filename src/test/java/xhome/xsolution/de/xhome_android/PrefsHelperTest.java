/*
 * Checks that PrefsHelper's setters and getters round-trip string, int, boolean and string-set
 * values. It also checks that they are written to the private preferences file named "PREF", not
 * the default file, so code that opens that file directly sees the same values.
 */
package xhome.xsolution.de.xhome_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void values_areKeptInPrivateFilePrefAndStringSetIsReplaced() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper helper = new PrefsHelper();

        helper.setSharedPreferenceString(context, "name", "Garage");
        helper.setSharedPreferenceInt(context, "port", 9000);
        helper.setSharedPreferenceBoolean(context, "auto", true);
        helper.setSharedPreferenceStringSet(context, "servers", Set.of("a", "b"));
        // Writing the set again replaces it entirely, so "a" and "b" are gone rather than merged
        // with "c".
        helper.setSharedPreferenceStringSet(context, "servers", Set.of("c"));

        assertEquals("Garage", helper.getSharedPreferenceString(context, "name", null));
        assertEquals(9000, helper.getSharedPreferenceInt(context, "port", 0));
        assertTrue(helper.getSharedPreferenceBoolean(context, "auto", false));
        assertEquals(Set.of("c"), helper.getSharedPreferenceStringSet(context, "servers", null));
        // Opening the file directly shows where the helper writes.
        SharedPreferences file = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        assertEquals("Garage", file.getString("name", null));
        assertEquals(9000, file.getInt("port", 0));
        assertTrue(file.getBoolean("auto", false));
        assertEquals(Set.of("c"), file.getStringSet("servers", null));
    }
}
