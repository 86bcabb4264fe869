/*
 * Stand-in for the home-automation server's discovery responder: the server can't be had here.
 * Joins 230.13.42.20 on port 7234 and answers each probe "xhome_client_evo" by sending to
 * 230.13.42.20:7235 {"Available_Server":{...}}, which describes this machine and the web
 * (Apache) and websocket ports given as arguments.
 * Run: java stubs/responder/DiscoveryResponder.java APACHE_PORT WEBSOCKET_PORT
 */
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class DiscoveryResponder {

    static final String VERSION = "1.0";

    /** This machine's first IPv4 address off loopback, else the loopback address. */
    static String address() throws Exception {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public static void main(String[] args) throws Exception {
        InetAddress group = InetAddress.getByName("230.13.42.20");
        MulticastSocket socket = new MulticastSocket(7234);
        socket.joinGroup(group);
        System.out.println("Listening for probes on 230.13.42.20:7234");
        byte[] buffer = new byte[4096];
        while (true) {
            DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
            socket.receive(probe);
            if (!"xhome_client_evo".equals(new String(buffer, 0, probe.getLength(), StandardCharsets.UTF_8))) {
                continue;
            }
            String answer = "{\"Available_Server\":{"
                    + "\"Hostname\":\"" + InetAddress.getLocalHost().getHostName() + "\","
                    + "\"Server\":\"" + address() + "\","
                    + "\"User\":\"" + System.getProperty("user.name") + "\","
                    + "\"Os\":\"" + System.getProperty("os.name") + " " + System.getProperty("os.arch") + "\","
                    + "\"Port\":\"" + args[1] + "\","
                    + "\"Apache\":\"" + args[0] + "\","
                    + "\"Websocket\":\"" + args[1] + "\","
                    + "\"Version\":\"" + VERSION + "\"}}";
            byte[] data = answer.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, group, 7235));
            System.out.println("Answered " + probe.getAddress().getHostAddress() + ": " + answer);
        }
    }
}
