/*
 * Discovers a server on the local network by UDP multicast on group 230.13.42.20. sendMessage
 * sends a fixed probe to port 7234 over WiFi, and startMessageReceiver listens on port 7235,
 * passing each reply as text to MainActivity.Server_found. The two halves share the context and
 * use separate sockets. The receiver should be started before the probe is sent so that the reply
 * is caught.
 */
package xhome.xsolution.de.xhome_android.Discovery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import xhome.xsolution.de.xhome_android.MainActivity;

public class Server_Discovery {
    /**
     * Set true by startMessageReceiver and read by the receive loop before and after each blocking
     * receive; the loop ends once it is false.
     */
    private boolean receiveMessages = false;
    private Context context = null;
    private Thread receiverThread;
    /**
     * Sending socket, created lazily on the first WiFi send and reused by later sends; udpSocket
     * is the receiver's own socket.
     */
    private MulticastSocket socket = null;
    private MulticastSocket udpSocket;
    private String TAG;
    private static final Integer BUFFER_SIZE = 4096;
    private MainActivity main;

    public Server_Discovery (Context context, String tag, MainActivity main) throws IllegalArgumentException{
// tag : name used for the multicast lock.
        this.context = context.getApplicationContext();
        this.TAG = tag;
        this.main = main;
    }

    public boolean sendMessage(String message) throws IllegalArgumentException {
// send udp message.
        if (message == null || message.length() == 0) {
            throw new IllegalArgumentException();
        }
        System.out.println("try sendMessage");
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        String host = "230.13.42.20";
        int port = 7235;
        // Only an active WiFi network allows sending; with no network or another type the method
        // returns false without sending.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
            try{
                InetAddress multicastIP = InetAddress.getByName(host);
                if(socket == null){
                    socket = new MulticastSocket(port);
                    socket.joinGroup(multicastIP);
                }
                // The string is ASCII, so its character count equals its byte count. The packet
                // goes to port 7234, while replies are expected on 7235, where the receiver
                // listens.
                DatagramPacket datagramPacket = new DatagramPacket("xhome_client_evo".getBytes(),
                        "xhome_client_evo".length(), multicastIP, 7234);
                socket.send(datagramPacket);
                return true;

            } catch(Exception e){
                System.out.println(" There was a problem creating the sending socket. Aborting.");
                e.printStackTrace();
            }
        } else{
            System.out.println("Sorry! You need to be in a WiFi network in order to send UDP multicast packets. Aborting.");
        }
        return false;
    }

    public void startMessageReceiver() {
        System.out.println("try startMessageReceiver");
        Runnable runnableReceiver = new Runnable(){
// helper runnable that runs the listener loop.

            @Override
            public void run(){
                System.out.println("startMessageReceiver");
                byte[] inputBuffer = new byte[BUFFER_SIZE];
                DatagramPacket datagramPacket = new DatagramPacket(inputBuffer, inputBuffer.length);
                String inputMessage;
                while(receiveMessages){
                    try{
                        udpSocket.receive(datagramPacket);

                    } catch(IOException e){
                        System.out.println("There was a problem receiving the incoming message.");
                        e.printStackTrace();
                        // A failed receive does not end the loop; the next pass retries at once.
                        continue;
                    }

                    // The flag is checked again after the blocking receive, so a datagram that
                    // arrives after receiving was switched off is not delivered.
                    if(!receiveMessages){
                        return;
                    }

                    try{
                        // Only getLength bytes are decoded. For example, a 5-byte reply after a
                        // 20-byte one yields just the 5 new bytes, not leftovers in the shared
                        // buffer. Datagrams over 4096 bytes are truncated.
                        inputMessage = new String(datagramPacket.getData(), 0, datagramPacket.getLength(), "UTF8");
                        main.Server_found(inputMessage);
                        System.out.println(inputMessage);
                    } catch(Exception e){
                        e.printStackTrace();
                    }

                }
            }
        };
        receiveMessages = true;
        // Only the first successful call sets up the lock, socket and thread; later calls reuse
        // them.
        if(receiverThread == null){
            // acquires a multicast lock and inits socket before the thread starts, so that the
            // answer to a probe sent right after this call is not missed.
            WifiManager wManager = (WifiManager)
                    context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wManager != null){
                WifiManager.MulticastLock multicastLock = wManager.createMulticastLock(TAG);
                multicastLock.acquire();
            }
            String host = "230.13.42.20";
            int port = 7235;
            try{
                udpSocket = new MulticastSocket(port);
                udpSocket.joinGroup(InetAddress.getByName(host));

            } catch(IOException e){
                System.out.println("Impossible to create a new MulticastSocket on port " + port);
                e.printStackTrace();
                // If the socket cannot be opened, no thread starts, while receiveMessages stays
                // true.
                return;
            }
            receiverThread = new Thread(runnableReceiver);
        }
        // The thread is started only when it is not already running, so repeated calls during a
        // running loop do nothing more.
        if(!receiverThread.isAlive()){
            receiverThread.start();
        }
    }

}
