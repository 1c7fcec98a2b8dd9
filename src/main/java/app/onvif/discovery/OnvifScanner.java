/*
 * Finds ONVIF cameras on the local network and maps their serial numbers to IP addresses.
 * sendProbe clears the lists, opens a fresh UDP socket, starts OnvifReceiverThread and sends a
 * WS-Discovery Probe. The receiver collects responding addresses until 5 seconds pass without a
 * packet. It then sets pendingCount and starts one DeviceInfoTask per address. Each task's
 * onDeviceResponse stores any serial found and decrements pendingCount; at zero the socket is
 * closed and every ScanListener is told the scan finished.
 */
package app.onvif.discovery;

import android.content.Context;
import android.os.StrictMode;

import app.log.DebugLog;
import app.util.AppUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class OnvifScanner {

    /**
     * Keys are IP addresses and values are serial strings. It is cleared by the receiver thread
     * when replies stop, not by sendProbe.
     */
    public HashMap<String, Object> serialsByAddress = new HashMap<>();
    public ArrayList<String> discoveredAddresses = new ArrayList<>();
    public ArrayList<String> responseAddresses = new ArrayList<>();
    public ArrayList<String> pendingAddresses = new ArrayList<>();
    /**
     * Set by the receiver to the number of responding addresses and decremented once per
     * onDeviceResponse.
     */
    public int pendingCount = 0;
    public Context context = null;

    public DatagramSocket socket = null;

    public HashSet<ScanListener> listeners = new HashSet<>();

    /**
     * A single shared scanner; the receiver thread sends every DeviceInfoTask to this instance.
     */
    public static OnvifScanner instance = new OnvifScanner();

    /**
     * This method tries to discover local NVT devices using an ONVIF UDP probe.
     */
    public void sendProbe() {

        /* Reset the address lists of any earlier scan. */
        this.discoveredAddresses.clear();

        this.pendingAddresses.clear();

        this.responseAddresses.clear();

        final byte[] message = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\">\n  <s:Header>\n    <a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action>\n    <a:MessageID>uuid:7539d2c6-1024-4b70-b4ac-35c05c4b581d</a:MessageID>\n    <a:ReplyTo>\n      <a:Address>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:Address>\n    </a:ReplyTo>\n    <a:To s:mustUnderstand=\"1\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To>\n  </s:Header>\n  <s:Body>\n    <Probe xmlns=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\">\n      <d:Types xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" xmlns:dp0=\"http://www.onvif.org/ver10/network/wsdl\">dp0:NetworkVideoTransmitter</d:Types>\n    </Probe>\n  </s:Body>\n</s:Envelope>".getBytes();
        // Allows all operations on the calling thread, which lets the socket send below run even
        // on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            // Closing the earlier socket makes a receiver still blocked in it fail with a
            // SocketException, which it logs and then stops.
            if (OnvifScanner.this.socket != null) {
                OnvifScanner.this.socket.close();
            }
            OnvifScanner.this.socket = new DatagramSocket();
            OnvifScanner.this.socket.setBroadcast(true);

            // The target address can be overridden with the onvif.discovery.address system
            // property.
            InetAddress address = InetAddress.getByName(System.getProperty("onvif.discovery.address", "239.255.255.250"));

            DatagramPacket packet = new DatagramPacket(message, message.length, address, 3702);

            (new OnvifReceiverThread(OnvifScanner.this)).start();
            // The receiver thread started just above reads replies on this same socket.
            OnvifScanner.this.socket.send(packet);

            System.out.println(getClass().getName() + "Broadcast packet sent to: " + address.getHostAddress());
        }
        catch (IOException e) {
            DebugLog.postTask(context, "ONVIFUDPScanner", new StringBuilder("IOException: ").append(e.getMessage()).toString());
        }
    }

    public void onDeviceResponse(String response, String ipAddress) {

        if (response != null) {
            // The serial is the regex match "AMC", then 3 digits, then 12 letters or digits: 18
            // characters in all. Replies with no match add nothing.
            String serial = AppUtils.findRegexGroup(response, "AMC[0-9]{3}[0-9a-zA-Z]{12}");

            if (serial != null) {
                this.serialsByAddress.put(ipAddress, serial);
                DebugLog.postTask(context, "ONVIFUDPScanner", new StringBuilder("\n\n").append(this.serialsByAddress.toString()).append("\n\n").toString());
            }
        }

        // Decremented even for a null or unmatched reply, so failed devices still count toward
        // finishing.
        --this.pendingCount;
        DebugLog.postTask(context, "ONVIFUDPScanner", new StringBuilder("count response: ").append(this.pendingCount).toString());

        // The check is <= 0 rather than == 0, so the listeners are also told when the count
        // started at 0 because no device replied.
        if (this.pendingCount <= 0) {

            if (this.socket != null) {
                this.socket.close();
            }

            // A copy, as a listener may remove itself when told
            for (ScanListener listener : new ArrayList<>(this.listeners)) {
                listener.onScanFinished();
            }
        }
    }

    /**
     * Sets the context used for logging on the shared instance and returns that instance.
     */
    public static OnvifScanner attachContext(Context context) {
        if (OnvifScanner.instance != null) {
            OnvifScanner.instance.context = context;
        }

        return OnvifScanner.instance;
    }

    public String findAddressBySerial(String serial) {
        if (this.serialsByAddress != null) {
            for (String address : this.serialsByAddress.keySet()) {
                // A linear search over the map's keys; the values are cast to String because
                // onDeviceResponse stores only strings. It returns null when no address has that
                // serial, and one of the matches if several do.
                if (((String) this.serialsByAddress.get(address)).equals(serial)) {
                    return address;
                }
            }
        }

        return null;
    }

    public interface ScanListener {
        void onScanFinished();
    }

}
