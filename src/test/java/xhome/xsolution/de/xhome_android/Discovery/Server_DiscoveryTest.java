/*
 * Exercises multicast server discovery end to end. A separate responder process answers the probes
 * that a started MainActivity sends on Wi-Fi. The test expects that answer to be stored once in
 * the "servers" string set and listed in the spinner next to the built-in default entry. Feeding
 * Server_found a repeated answer or text that is not JSON must leave the stored set unchanged. Off
 * Wi-Fi, no probe may reach the group port, and an empty message must be refused.
 */
package xhome.xsolution.de.xhome_android.Discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

import xhome.xsolution.de.xhome_android.MainActivity;
import xhome.xsolution.de.xhome_android.R;

/** Runs inside the network namespace of the README's test command: nothing leaves the machine. */
@RunWith(RobolectricTestRunner.class)
public class Server_DiscoveryTest {

    /**
     * Returns a copy, because the set that getStringSet returns must not be modified or kept by
     * callers.
     */
    private static Set<String> stored(MainActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return new HashSet<>(prefs.getStringSet("servers", new HashSet<String>()));
    }

    @Test
    public void onWifi_responderIsFoundListedAndStoredOnce() throws Exception {
        // Passes Apache port 8095 and websocket port 8096 as arguments, and sends the responder's
        // errors to the test's own stderr.
        Process responder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/responder/DiscoveryResponder.java", "8095", "8096")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            // Blocks until the responder prints its first line, which it does after joining the
            // group, so the activity's probes are not sent before anyone listens.
            new BufferedReader(new InputStreamReader(responder.getInputStream())).readLine();
            ConnectivityManager connectivity =
                    RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            // Reports an active, connected Wi-Fi network, so the activity takes its discovery
            // path.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED));

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Polls at most 100 times, 100 ms apart, so about ten seconds, until the set holds two
            // entries, because the answer comes back over the network.
            for (int i = 0; i < 100 && stored(activity).size() < 2; i++) {
                Thread.sleep(100);
            }
            // Runs whatever is queued on the main looper, so the spinner reflects the stored set
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();

            Set<String> servers = stored(activity);
            // The two entries are the built-in default and the responder's server.
            assertEquals(2, servers.size());
            JSONObject found = null;
            for (String server : servers) {
                // Only the responder's entry carries the Apache port given at its start.
                if (server.contains("\"Apache\":\"8095\"")) {
                    found = new JSONObject(server);
                }
            }
            assertEquals(InetAddress.getLocalHost().getHostName(), found.getString("Hostname"));
            assertEquals("8096", found.getString("Websocket"));
            Spinner spinner = activity.findViewById(R.id.server_spinner);
            Set<Object> listed = new HashSet<>();
            for (int i = 0; i < spinner.getCount(); i++) {
                listed.add(spinner.getItemAtPosition(i));
            }
            // Spinner items read "Server : Hostname".
            assertEquals(Set.of("home-server.example : Demo",
                    found.getString("Server") + " : " + found.getString("Hostname")), listed);

            // Repeats the same answer, which must not add a duplicate, then sends text that is not
            // JSON, which must be ignored without throwing.
            activity.Server_found("{\"Available_Server\":" + found + "}");
            activity.Server_found("no such JSON");
            assertEquals(servers, stored(activity));
        } finally {
            // The responder loops forever, so it is stopped here even when an assertion fails.
            responder.destroy();
        }
    }

    @Test
    public void sendMessage_offWifiSendsNothingAndRejectsEmptyMessage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Server_Discovery discovery = new Server_Discovery(activity, "test", activity);
        InetAddress group = InetAddress.getByName("230.13.42.20");
        // Listens on the probe group and port, so any probe would arrive within the 500 ms
        // timeout.
        try (MulticastSocket probes = new MulticastSocket(7234)) {
            probes.joinGroup(group);
            probes.setSoTimeout(500);

            // False means nothing was sent; the timeout below confirms that no datagram reached
            // the group.
            assertFalse(discovery.sendMessage("xhome_client_evo"));
            assertThrows(SocketTimeoutException.class,
                    () -> probes.receive(new DatagramPacket(new byte[64], 64)));
        }
        // An empty message is refused with an exception rather than a false return.
        assertThrows(IllegalArgumentException.class, () -> discovery.sendMessage(""));
    }
}
