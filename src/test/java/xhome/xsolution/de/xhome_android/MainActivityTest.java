/*
 * Drives MainActivity through Robolectric. At startup the spinner lists a built-in "Demo" server,
 * and within the 1.5 s that letTimerFire waits, a timer either fills the fields with defaults or,
 * when Auto_Login is stored, connects. Save, copy, delete and select are checked against the JSON
 * strings kept under "servers" in the default preferences and against the spinner items.
 * Connecting must store the fields as defaults and start Web_Content with host, ports, name and a
 * client id, which Web_Content turns into the URL it loads. Tests that change the fields stop the
 * timer first.
 */
package xhome.xsolution.de.xhome_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These are server entries in the JSON form the app stores; having two gives the spinner
     * another item to select, or one to keep after a delete.
     */
    private static final String GARAGE = server("Garage", "garage.example", "9000", "9001");
    private static final String CELLAR = server("Cellar", "cellar.example", "7000", "7001");

    /**
     * These are the same default preferences the activity reads; Robolectric gives each test fresh
     * application state.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Every device has one; Robolectric's settings leave it empty. */
    @Before
    public void setAndroidId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * JSONObject.put declares a checked JSONException, so a failure to build a fixture is turned
     * into a test failure.
     */
    private static String server(String hostname, String server, String apache, String websocket) {
        try {
            return new JSONObject().put("Hostname", hostname).put("Server", server)
                    .put("Apache", apache).put("Websocket", websocket).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes defaults in the form that save and connect store them; Auto_Login true makes the
     * timer connect instead of only filling fields. commit writes synchronously, so the activity
     * sees the values when it is created.
     */
    private void storeDefaults() {
        prefs.edit().putString("Default_Name", "Garage").putString("Default_IP", "garage.example")
                .putString("Default_Apache", "9000").putString("Default_WS", "9001")
                .putBoolean("Auto_Login", true).commit();
    }

    private Set<String> stored() {
        return new HashSet<>(prefs.getStringSet("servers", new HashSet<String>()));
    }

    private static List<String> listed(MainActivity activity) {
        Spinner spinner = activity.findViewById(R.id.server_spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add((String) spinner.getItemAtPosition(i));
        }
        return items;
    }

    private static EditText field(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void fill(MainActivity activity, String name, String ip, String port, String ws) {
        field(activity, R.id.name_field).setText(name);
        field(activity, R.id.ip_field).setText(ip);
        field(activity, R.id.port_field).setText(port);
        field(activity, R.id.ws_field).setText(ws);
    }

    private static List<String> fields(MainActivity activity) {
        List<String> values = new ArrayList<>();
        // Values come in the order name, IP, Apache port, websocket port, matching fill and the
        // expected lists.
        for (int id : new int[] {R.id.name_field, R.id.ip_field, R.id.port_field, R.id.ws_field}) {
            values.add(field(activity, id).getText().toString());
        }
        return values;
    }

    private static Intent opensGarageWebContent(MainActivity activity) {
        // getNextStartedActivity consumes the intent, so a later call returns the next one or
        // null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Web_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals("garage.example", intent.getStringExtra(MainActivity.Host));
        assertEquals("9000", intent.getStringExtra(MainActivity.Port));
        assertEquals("9001", intent.getStringExtra(MainActivity.WsPort));
        assertEquals("Garage", intent.getStringExtra(MainActivity.Servername));
        return intent;
    }

    /** Started with its timer stopped, so that it can't overwrite the fields. */
    private static MainActivity startWithoutTimer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.stoptimertask(null);
        return activity;
    }

    private static void letTimerFire() throws InterruptedException {
        // The real sleep lets the timer's delay pass; idle then runs anything the timer queued for
        // the main thread.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start_listsDefaultServerAndTimerFillsDefaults() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing stored, the only entry is the built-in default.
        assertEquals(List.of("home-server.example : Demo"), listed(activity));

        letTimerFire();

        // The timer fills the Demo defaults, with Apache port 8090 and websocket port 8092;
        // auto-login stays off and no activity is started.
        assertEquals(List.of("Demo", "home-server.example", "8090", "8092"), fields(activity));
        assertFalse(((ToggleButton) activity.findViewById(R.id.autlo_login_button)).isChecked());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void select_fillsFieldsWithTheChosenServer() {
        prefs.edit().putStringSet("servers", Set.of(GARAGE, CELLAR)).commit();
        MainActivity activity = startWithoutTimer();
        Spinner spinner = activity.findViewById(R.id.server_spinner);
        // With two items at positions 0 and 1, one minus the current position picks the other.
        int other = 1 - spinner.getSelectedItemPosition();

        spinner.setSelection(other);
        shadowOf(Looper.getMainLooper()).idle();

        // The order of a set read from preferences is not fixed, so the server at that position is
        // read from the list.
        if (listed(activity).get(other).startsWith("garage")) {
            assertEquals(List.of("Garage", "garage.example", "9000", "9001"), fields(activity));
        } else {
            assertEquals(List.of("Cellar", "cellar.example", "7000", "7001"), fields(activity));
        }
    }

    @Test
    public void save_updatesSelectedServerAndStoresDefaults() throws Exception {
        MainActivity activity = startWithoutTimer();
        fill(activity, "Garage", "garage.example", "9000", "9001");
        // Turns auto-login on, which save is expected to store as true.
        activity.findViewById(R.id.autlo_login_button).performClick();

        activity.findViewById(R.id.save_button).performClick();

        Set<String> servers = stored();
        // Saving replaces the selected built-in entry rather than adding one, leaving a single
        // entry.
        assertEquals(1, servers.size());
        JSONObject saved = new JSONObject(servers.iterator().next());
        assertEquals("Garage", saved.getString("Hostname"));
        assertEquals("garage.example", saved.getString("Server"));
        assertEquals("9000", saved.getString("Apache"));
        assertEquals("9001", saved.getString("Websocket"));
        // The form has no user field, yet the saved entry still carries User "Demo".
        assertEquals("Demo", saved.getString("User"));
        assertEquals("garage.example", prefs.getString("Default_IP", null));
        assertEquals("9000", prefs.getString("Default_Apache", null));
        assertEquals("9001", prefs.getString("Default_WS", null));
        assertEquals("Garage", prefs.getString("Default_Name", null));
        assertTrue(prefs.getBoolean("Auto_Login", false));
        assertEquals(List.of("garage.example : Garage"), listed(activity));

        // Changing only the name and saving again must update the same entry in place, still
        // leaving one item.
        field(activity, R.id.name_field).setText("Garage 2");
        activity.findViewById(R.id.save_button).performClick();

        assertEquals(List.of("garage.example : Garage 2"), listed(activity));
    }

    @Test
    public void copy_storesSelectedServerOnceMoreAsCopy() {
        MainActivity activity = startWithoutTimer();

        activity.findViewById(R.id.copy_button).performClick();

        // Copy keeps the original and adds a second entry whose hostname has " copy" appended.
        assertEquals(2, stored().size());
        assertEquals(Set.of("home-server.example : Demo", "home-server.example : Demo copy"),
                new HashSet<>(listed(activity)));
    }

    @Test
    public void delete_removesSelectedServer() {
        prefs.edit().putStringSet("servers", Set.of(GARAGE, CELLAR)).commit();
        MainActivity activity = startWithoutTimer();
        // Records which server the spinner selected at start, because that is the one delete must
        // remove.
        boolean garageSelected = listed(activity).get(
                ((Spinner) activity.findViewById(R.id.server_spinner)).getSelectedItemPosition())
                .startsWith("garage");

        activity.findViewById(R.id.delete_button).performClick();

        assertEquals(Set.of(garageSelected ? CELLAR : GARAGE), stored());
        assertEquals(List.of(garageSelected ? "cellar.example : Cellar" : "garage.example : Garage"),
                listed(activity));
    }

    @Test
    public void connect_storesDefaultsAndOpensWebContentWithServerAddress() {
        MainActivity activity = startWithoutTimer();
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // This MAC is expected back as client_id and, URL-encoded, in the loaded address.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
        fill(activity, "Garage", "garage.example", "9000", "9001");

        activity.findViewById(R.id.connect_button).performClick();

        assertEquals("garage.example", prefs.getString("Default_IP", null));
        assertEquals("Garage", prefs.getString("Default_Name", null));
        Intent intent = opensGarageWebContent(activity);
        assertEquals("aa:bb:cc:dd:ee:ff", intent.getStringExtra(MainActivity.client_id));

        // %s is the slot for the push token; %% escapes the percent signs of the encoded colons
        // (%3A) for String.format.
        String address = "http://garage.example:9000?ws_port=9001&client_type=android&client_noti_id=%s"
                + "&client_name=robolectric&client_id=aa%%3Abb%%3Acc%%3Add%%3Aee%%3Aff";
        WebView webView = loaded(intent);
        // With no token set, FirebaseInstanceId's getInstanceId fails, and the URL carries -1 in
        // the token slot.
        assertEquals(String.format(address, "-1"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());

        // With a token set, its colon is sent encoded as %3A; the finally block clears the
        // singleton's token so that later tests start without one.
        FirebaseInstanceId.getInstance().setToken("push:token");
        try {
            assertEquals(String.format(address, "push%3Atoken"), shadowOf(loaded(intent)).getLastLoadedUrl());
        } finally {
            FirebaseInstanceId.getInstance().setToken(null);
        }
    }

    @Test
    public void connect_withTheFixedMacOfNewerAndroid_sendsTheAndroidIdAsClientId() {
        MainActivity activity = startWithoutTimer();
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // The test name calls this the fixed MAC of newer Android; with it, the Android id set in
        // setAndroidId must be sent instead.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:00:00:00");

        activity.findViewById(R.id.connect_button).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("a1b2c3d4e5f60718", intent.getStringExtra(MainActivity.client_id));
    }

    private static WebView loaded(Intent intent) {
        // Builds a fresh Web_Content from the same intent; idling runs any queued loading before
        // the URL is read.
        Web_Content content = Robolectric.buildActivity(Web_Content.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return content.findViewById(R.id.webview);
    }

    @Test
    public void autoLogin_timerFillsStoredDefaultsAndConnects() throws Exception {
        storeDefaults();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        letTimerFire();

        // The toggle shows the stored Auto_Login, and the timer connects with the stored Garage
        // defaults.
        assertTrue(((ToggleButton) activity.findViewById(R.id.autlo_login_button)).isChecked());
        opensGarageWebContent(activity);
    }

    @Test
    public void tappingAutoLoginToggle_stopsTimerBeforeItFires() throws Exception {
        storeDefaults();
        // Only create runs before the click, so the toggle is tapped before start and resume; the
        // tap is expected to stop the timer.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().findViewById(R.id.autlo_login_button).performClick();
        MainActivity activity = controller.start().resume().visible().get();

        letTimerFire();

        // The fields show the Demo entry rather than the stored Garage defaults, and nothing is
        // started.
        assertEquals(List.of("Demo", "home-server.example", "8090", "8092"), fields(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
