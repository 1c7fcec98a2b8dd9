package app.onvif.discovery;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.log.DebugLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;

/**
 * Collects replies to the discovery probe until the socket stays quiet for 5 seconds, then starts
 * one DeviceInfoTask per replying address.
 */
public class OnvifReceiverThread extends Thread {

    public final OnvifScanner scanner;

    public void run() {

        try {
            sleep(1);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            // The timeout is what ends the loop: the first 5-second gap without a packet throws
            // SocketTimeoutException.
            this.scanner.socket.setSoTimeout(5000);

            while (true) {
                DebugLog.postTask(this.scanner.context, "ONVIFUDPScanner", "Ready to receive broadcast packets!");

                //Receive a packet
                byte[] recvBuf = new byte[15000];
                DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
                this.scanner.socket.receive(packet);

                //Packet received
                DebugLog.postTask(this.scanner.context, "ONVIFUDPScanner", "Packet received from: " + packet.getAddress().getHostAddress());

                // A device that replies twice is listed twice and so gets two DeviceInfoTasks.
                this.scanner.responseAddresses.add(packet.getAddress().getHostAddress());
            }
        }
        catch (SocketTimeoutException e) {
            // No more replies: ask every responding device for its information
            DebugLog.postTask(this.scanner.context, "ONVIFUDPScanner", "Finished getting data");

            this.scanner.pendingAddresses.clear();
            this.scanner.serialsByAddress.clear();
            // pendingCount must equal the number of tasks started below, since each reply
            // decrements it and listeners fire at zero. With no replies nothing starts, so the
            // scanner is told of an empty reply on the main thread, which ends the scan.
            this.scanner.pendingCount = this.scanner.responseAddresses.size();
            if (this.scanner.responseAddresses.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        OnvifReceiverThread.this.scanner.onDeviceResponse(null, null);
                    }
                });
            }

            for (String address : this.scanner.responseAddresses) {
                DebugLog.postTask(this.scanner.context, "ONVIFUDPScanner", "Parse IP " + address);
                (new DeviceInfoTask(OnvifScanner.instance, address)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
        }
        catch (IOException e) {
            // Any other receive error ends collection without starting device requests.
            DebugLog.postTask(this.scanner.context, "ONVIFUDPScanner", new StringBuilder("Error receiving data: ").append(e.getMessage()).toString());
        }
    }

    public OnvifReceiverThread(OnvifScanner scanner) {
        super();
        this.scanner = scanner;
    }
}
