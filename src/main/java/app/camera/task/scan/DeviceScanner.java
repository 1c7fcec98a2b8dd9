package app.camera.task.scan;

import app.device.status.DeviceInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The vendor scan for cameras on the local network: one UDP request sent to the broadcast address,
 * then every answer that arrives until the network stays quiet is read as a DeviceInfo. The
 * address is read from the "device.scan.address" system property when it is set, so a run can
 * point the scan at this machine.
 */
public class DeviceScanner {

    public static final String BROADCAST_ADDRESS = "255.255.255.255";
    public static final int SCAN_PORT = 7701;
    public static final String SCAN_REQUEST = "DEVICE_SCAN_REQUEST";
    public static final String SCAN_ANSWER = "DEVICE_SCAN_ANSWER";

    public interface ScanListener {
        void onScanFinished(ScanEvent event);

        void onScanProgress(ScanRequestData data, Integer status);
    }

    /** Where one scan request goes, and how long answers are waited for. */
    public static class ScanRequestData {
        public final String address;
        public final int port;
        public final int timeoutMillis;

        public ScanRequestData(String address, int port, int timeoutMillis) {
            this.address = address;
            this.port = port;
            this.timeoutMillis = timeoutMillis;
        }

        public static ScanRequestData broadcast() {
            return new ScanRequestData(System.getProperty("device.scan.address", BROADCAST_ADDRESS), SCAN_PORT, 3000);
        }
    }

    /**
     * Sends the request and collects the answers. A device that answers twice is listed once.
     * An error before anything was sent gives a FAILURE event.
     */
    public static ScanEvent scan(ScanRequestData data) {
        ScanEvent event = new ScanEvent();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.setSoTimeout(data.timeoutMillis);
            byte[] request = (SCAN_REQUEST + "\n").getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(data.address), data.port));
            byte[] buffer = new byte[4096];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                DeviceInfo device = parseAnswer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8),
                        packet.getAddress().getHostAddress());
                if (device != null && !contains(event.devices, device)) {
                    event.devices.add(device);
                }
            }
            event.status = ScanEvent.ScanStatus.SUCCESS;
        } catch (IOException e) {
            event.status = ScanEvent.ScanStatus.FAILURE;
        }
        return event;
    }

    /** An answer is its first line, then one "name=value" line per property. */
    public static DeviceInfo parseAnswer(String answer, String address) {
        String[] lines = answer.split("\n");
        if (!SCAN_ANSWER.equals(lines[0].trim())) {
            return null;
        }
        DeviceInfo device = new DeviceInfo();
        device.address = address;
        device.port = 80;
        for (String line : lines) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            switch (name) {
                case "mac": device.mac = value; break;
                case "model": device.model = value; break;
                case "manufacturer": device.manufacturer = value; break;
                case "serial": device.serialNumber = value; break;
                case "name": device.name = value; break;
                case "type": device.deviceType = value; break;
                case "port":
                    try {
                        device.port = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        // keeps the default web port
                    }
                    break;
                default:
                    break;
            }
        }
        device.deviceId = device.mac;
        return device.mac == null ? null : device;
    }

    private static boolean contains(List<DeviceInfo> devices, DeviceInfo device) {
        for (DeviceInfo known : devices) {
            if (known.mac.equals(device.mac)) {
                return true;
            }
        }
        return false;
    }
}
