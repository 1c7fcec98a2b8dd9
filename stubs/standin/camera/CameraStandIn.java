// Stand-in for a camera on the local network (a device, not to be had here). It serves one
// CameraDevice on an address of its own on this machine's loopback network (127.0.0.1 for the
// first camera running, 127.0.0.2 for a second, ...), as each camera on a LAN has its own address:
// - HTTP, and HTTPS on port 443 (the certificate is the cloud stand-in's, which names those
//   addresses): the CGI/ISAPI calls the app's camera tasks make (activation challenge and
//   activation, activation status, password change, reboot, device information, snapshot) and
//   the ONVIF device_service GetDeviceInformation;
// - the ONVIF WS-Discovery answer (a ProbeMatch to a NetworkVideoTransmitter probe) to a probe
//   sent to UDP 127.0.0.1:3702;
// - the vendor scan answer (DeviceScanner's request, Hanwha's scan) to a scan sent to UDP
//   127.0.0.1:7701, from Hanwha (formerly Samsung) cameras only, as other makers' devices don't
//   speak it.
// The two UDP ports stand for the multicast group and the broadcast address that reach every
// device on a LAN: one listener on each, shared by all the cameras running, hands a probe or scan
// to each camera, which answers from its own address.
// Each answer is computed from the device state and the request; the activation really checks the
// RSA/AES exchange and the password calls really check the credentials.
// start() points the app's LAN addresses at loopback by setting the system properties that
// OnvifScanner and DeviceScanner read (onvif.discovery.address, device.scan.address), so that no
// run or test sends to the multicast group or the broadcast address.
package standin.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CameraStandIn {
    public static final int ONVIF_DISCOVERY_PORT = 3702;
    public static final int DEVICE_SCAN_PORT = 7701;
    private static final String STORE_PASSWORD = "changeit";
    /** The makers whose cameras answer the vendor scan. */
    public static final List<String> SCAN_MAKERS = List.of("HANWHATECHWIN", "SAMSUNG");
    /** How many cameras can run at once, each on its own address (the certificate names them). */
    public static final int MAXIMUM_CAMERAS = 8;
    /** The cameras running, which the shared discovery and scan listeners hand the requests to. */
    private static final List<CameraStandIn> RUNNING = new CopyOnWriteArrayList<>();
    /** The shared listeners on the discovery and scan ports while a camera runs. */
    private static final List<DatagramSocket> LISTENERS = new ArrayList<>();

    /** A request to the camera's web server. */
    public static final class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type, body and extra headers. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** What answers one path. */
    public interface Route {
        Reply answer(CameraDevice device, Request request) throws Exception;
    }

    public final CameraDevice device;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    /** The camera's own UDP socket, on its address, that it answers discovery and scans from. */
    private DatagramSocket udp;
    private final SecureRandom random = new SecureRandom();
    private SSLContext tls;
    private volatile boolean running;

    private CameraStandIn(CameraDevice device) {
        this.device = device;
        route("POST", "/ISAPI/Security/challenge", this::challenge);
        route("PUT", "/ISAPI/System/activate", this::activate);
        route("GET", "/SDK/activateStatus", (d, r) -> json(200, "{\"Activated\":" + d.activated + "}"));
        route("GET", "/cgi-bin/userManager.cgi", this::userManager);
        route("GET", "/cgi-bin/magicBox.cgi", this::magicBox);
        route("POST", "/onvif/device_service", this::deviceService);
        route("GET", "/ISAPI/System/deviceInfo", this::deviceInfo);
        route("PUT", "/ISAPI/System/reboot", (d, r) -> {
            d.reboots++;
            return status(1, "OK");
        });
        route("GET", "/stw-cgi/video.cgi", this::snapshot);
        CameraUpgrade.register(this);
    }

    /**
     * Serves the device at each of the given TCP ports (HTTPS on 443, else HTTP; 0 picks a free port)
     * on the first loopback address (127.0.0.1, 127.0.0.2, ...) where they are free, with the
     * certificate of the key store in keyDir (the cloud stand-in's, CloudServer.keyStore), and
     * answers the ONVIF discovery and the vendor scan on UDP.
     */
    public static CameraStandIn start(CameraDevice device, File keyDir, int... ports) throws IOException {
        CameraStandIn camera = new CameraStandIn(device);
        camera.tls = serverContext(standin.cloud.CloudServer.keyStore(keyDir));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (int host = 1; camera.udp == null; host++) {
            InetAddress address = InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) host});
            try {
                for (int port : ports) {
                    // port 443 is HTTPS's, from the first byte; the others are HTTP's
                    ServerSocket server = port == 443 ? camera.tls.getServerSocketFactory().createServerSocket() : new ServerSocket();
                    camera.servers.add(server);
                    server.setReuseAddress(true);
                    server.bind(new InetSocketAddress(address, port));
                }
                camera.udp = new DatagramSocket(new InetSocketAddress(address, 0));
            } catch (IOException e) {
                camera.stop();
                camera.servers.clear();
                if (host == MAXIMUM_CAMERAS) {
                    throw e;
                }
            }
        }
        camera.running = true;
        synchronized (LISTENERS) {
            if (RUNNING.isEmpty()) {
                try {
                    DatagramSocket discovery = new DatagramSocket(new InetSocketAddress(loopback, ONVIF_DISCOVERY_PORT));
                    LISTENERS.add(discovery);
                    DatagramSocket scan = new DatagramSocket(new InetSocketAddress(loopback, DEVICE_SCAN_PORT));
                    LISTENERS.add(scan);
                    camera.thread("camera-standin-onvif", () -> serveUdp(discovery, CameraStandIn::probeMatch));
                    camera.thread("camera-standin-scan", () -> serveUdp(scan, CameraStandIn::scanAnswer));
                } catch (IOException e) {
                    camera.stop();
                    throw e;
                }
            }
            RUNNING.add(camera);
        }
        for (ServerSocket server : camera.servers) {
            camera.thread("camera-standin-http", () -> camera.accept(server));
        }
        System.setProperty("onvif.discovery.address", loopback.getHostAddress());
        System.setProperty("device.scan.address", loopback.getHostAddress());
        return camera;
    }

    public void stop() {
        running = false;
        for (ServerSocket server : servers) {
            try {
                server.close();
            } catch (IOException e) {
                // already closed
            }
        }
        if (udp != null) {
            udp.close();
        }
        synchronized (LISTENERS) {
            RUNNING.remove(this);
            if (RUNNING.isEmpty()) {
                for (DatagramSocket socket : LISTENERS) {
                    socket.close();
                }
                LISTENERS.clear();
            }
        }
    }

    /**
     * The address the app reaches the camera at: the camera's IP alone when it answers on the
     * standard ports 80 and 443, else IP:port of the first port.
     */
    public String address() {
        String ip = servers.get(0).getInetAddress().getHostAddress();
        boolean standard = false;
        boolean secure = false;
        for (ServerSocket server : servers) {
            standard |= server.getLocalPort() == 80;
            secure |= server.getLocalPort() == 443;
        }
        return standard && secure ? ip : ip + ":" + servers.get(0).getLocalPort();
    }

    /** Adds or replaces what answers METHOD path (other parts of the stand-in add theirs). */
    public void route(String method, String path, Route route) {
        synchronized (routes) {
            routes.put(method + " " + path, route);
        }
    }

    private void thread(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    // -------------------------------------------------------------------------------------------
    // HTTP, and HTTPS on port 443
    // -------------------------------------------------------------------------------------------

    private void accept(ServerSocket server) {
        while (running) {
            try {
                Socket socket = server.accept();
                thread("camera-standin-connection", () -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket connection = socket) {
            connection.setSoTimeout(15000);
            exchange(connection.getInputStream(), connection.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private void exchange(InputStream rawIn, OutputStream out) throws IOException {
        InputStream in = new BufferedInputStream(rawIn);
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return;
        }
        String[] parts = line.split(" ");
        Request request = new Request();
        request.method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        int q = target.indexOf('?');
        request.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        header.substring(colon + 1).trim());
            }
        }
        request.body = readBody(in, request.headers);
        Reply reply = answer(request);
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ')
                .append(reply.status == 200 ? "OK" : reply.status == 401 ? "Unauthorized" : "Error")
                .append("\r\nContent-Type: ").append(reply.type)
                .append("\r\nContent-Length: ").append(reply.body.length)
                .append("\r\nConnection: close\r\n");
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (String size = readLine(in); size != null; size = readLine(in)) {
                int length = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (length == 0) {
                    readLine(in);
                    break;
                }
                body.write(readFully(in, length));
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            read += n;
        }
        return data;
    }

    private Reply answer(Request request) {
        synchronized (device) {
            device.requests.add(request.method + " " + request.path);
            Route route;
            synchronized (routes) {
                route = routes.get(request.method + " " + request.path);
            }
            if (route == null) {
                return new Reply(404, "text/plain", "Not found");
            }
            try {
                return route.answer(device, request);
            } catch (Exception e) {
                return new Reply(400, "text/plain", "Bad request: " + e.getMessage());
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // What the camera answers
    // -------------------------------------------------------------------------------------------

    /** The Basic credentials of the request match the device's, and the device is activated. */
    public static boolean authorized(CameraDevice device, Request request) {
        String header = request.headers.get("authorization");
        if (!device.activated || header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon >= 0 && device.checkCredentials(pair.substring(0, colon), pair.substring(colon + 1));
    }

    public static Reply unauthorized() {
        Reply reply = new Reply(401, "text/plain", "Unauthorized");
        reply.headers.put("WWW-Authenticate", "Basic realm=\"camera\"");
        return reply;
    }

    private static Reply json(int status, String body) {
        return new Reply(status, "application/json", body);
    }

    private static Reply status(int code, String text) {
        return new Reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ResponseStatus><statusCode>" + code + "</statusCode><statusString>" + text
                + "</statusString></ResponseStatus>");
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</(?:\\w+:)?" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    /**
     * POST with &lt;PublicKey&gt;&lt;key&gt;Base64 of the hex RSA modulus&lt;/key&gt;: a fresh AES key
     * (32 hex digits), encrypted with that public key (exponent 65537, PKCS#1), sent back as
     * Base64 of the hex of the cipher text under "key".
     */
    private Reply challenge(CameraDevice device, Request request) throws Exception {
        if (device.activated) {
            return json(403, "{\"statusString\":\"Error: already activated\"}");
        }
        String key = element(request.text(), "key");
        if (key == null) {
            return json(400, "{\"statusString\":\"Error: no key\"}");
        }
        String modulusHex = new String(Base64.getMimeDecoder().decode(key), StandardCharsets.US_ASCII);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(modulusHex, 16), BigInteger.valueOf(65537)));
        byte[] aesKey = new byte[16];
        random.nextBytes(aesKey);
        device.challengeKey = hex(aesKey);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] sealed = rsa.doFinal(device.challengeKey.getBytes(StandardCharsets.US_ASCII));
        String answer = Base64.getEncoder().encodeToString(hex(sealed).getBytes(StandardCharsets.US_ASCII));
        return json(200, "{\"key\":\"" + answer + "\"}");
    }

    /**
     * PUT with &lt;ActivateInfo&gt;&lt;password&gt;: Base64 of two hex parts, the AES-ECB encryption
     * (with the challenge key) of the key's first 16 hex digits, which proves the key was read,
     * then of the new password padded with zeros to 16 bytes. The password becomes admin's.
     */
    private Reply activate(CameraDevice device, Request request) throws Exception {
        String sent = element(request.text(), "password");
        if (device.activated || device.challengeKey == null || sent == null) {
            return json(403, "{\"statusString\":\"Error: no challenge\"}");
        }
        String both = new String(Base64.getMimeDecoder().decode(sent), StandardCharsets.US_ASCII);
        byte[] key = unhex(device.challengeKey);
        String proof = hex(aes(Cipher.ENCRYPT_MODE, key,
                device.challengeKey.substring(0, 16).getBytes(StandardCharsets.US_ASCII)));
        device.challengeKey = null;
        if (both.length() <= 32 || !both.substring(0, 32).equalsIgnoreCase(proof)) {
            return json(401, "{\"statusString\":\"Error: wrong key\"}");
        }
        byte[] padded = aes(Cipher.DECRYPT_MODE, key, unhex(both.substring(32)));
        int length = padded.length;
        while (length > 0 && padded[length - 1] == 0) {
            length--;
        }
        String password = new String(padded, 0, length, StandardCharsets.UTF_8);
        if (password.isEmpty()) {
            return json(400, "{\"statusString\":\"Error: empty password\"}");
        }
        device.password = password;
        device.activated = true;
        return status(1, "OK");
    }

    /** GET userManager.cgi?action=modifyPassword&name=&pwd=&pwdOld= with the old credentials. */
    private Reply userManager(CameraDevice device, Request request) {
        if (!authorized(device, request)) {
            return unauthorized();
        }
        String name = request.query.get("name");
        String pwd = request.query.get("pwd");
        if (!"modifyPassword".equals(request.query.get("action")) || !device.username.equals(name)
                || pwd == null || pwd.isEmpty() || !device.password.equals(request.query.get("pwdOld"))) {
            return new Reply(400, "text/plain", "Error\r\nInvalid parameter\r\n");
        }
        device.password = pwd;
        return new Reply(200, "text/plain", "OK\r\n");
    }

    /** GET magicBox.cgi?action=reboot. */
    private Reply magicBox(CameraDevice device, Request request) {
        if (!authorized(device, request)) {
            return unauthorized();
        }
        if (!"reboot".equals(request.query.get("action"))) {
            return new Reply(400, "text/plain", "Error\r\nBad action\r\n");
        }
        device.reboots++;
        return new Reply(200, "text/plain", "OK\r\n");
    }

    /** ONVIF GetDeviceInformation. */
    private Reply deviceService(CameraDevice device, Request request) {
        if (!request.text().contains("GetDeviceInformation")) {
            return new Reply(400, "application/soap+xml", "<s:Fault/>");
        }
        return new Reply(200, "application/soap+xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\"><s:Body><tds:GetDeviceInformationResponse>"
                + "<tds:Manufacturer>" + device.manufacturer + "</tds:Manufacturer><tds:Model>" + device.model
                + "</tds:Model><tds:FirmwareVersion>" + device.firmwareVersion + "</tds:FirmwareVersion>"
                + "<tds:SerialNumber>" + device.serialNumber + "</tds:SerialNumber><tds:HardwareId>" + device.plainMac()
                + "</tds:HardwareId></tds:GetDeviceInformationResponse></s:Body></s:Envelope>");
    }

    /** ISAPI device information. */
    private Reply deviceInfo(CameraDevice device, Request request) {
        if (!authorized(device, request)) {
            return unauthorized();
        }
        return new Reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceInfo>"
                + "<deviceName>" + device.model + "</deviceName><model>" + device.model + "</model><serialNumber>"
                + device.serialNumber + "</serialNumber><macAddress>" + device.mac.toLowerCase(Locale.ROOT)
                + "</macAddress><firmwareVersion>" + device.firmwareVersion + "</firmwareVersion>"
                + "<firmwareReleasedDate>" + device.firmwareReleasedDate + "</firmwareReleasedDate></DeviceInfo>");
    }

    /** A JPEG picture of the camera's view: a plain frame in a colour of its own. */
    private Reply snapshot(CameraDevice device, Request request) throws IOException {
        if (!authorized(device, request)) {
            return unauthorized();
        }
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.drawString(device.model, 8, 48);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return new Reply(200, "image/jpeg", jpeg.toByteArray());
    }

    // -------------------------------------------------------------------------------------------
    // UDP: ONVIF discovery and the vendor scan
    // -------------------------------------------------------------------------------------------

    private interface Datagram {
        String answer(CameraStandIn camera, String request);
    }

    /** Hands each request on the shared socket to every running camera; each answers from its own. */
    private static void serveUdp(DatagramSocket socket, Datagram handler) {
        byte[] buffer = new byte[16384];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                for (CameraStandIn camera : RUNNING) {
                    String answer;
                    synchronized (camera.device) {
                        answer = handler.answer(camera, request);
                    }
                    if (answer != null) {
                        byte[] data = answer.getBytes(StandardCharsets.UTF_8);
                        camera.udp.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                // the socket closed, or one answer could not be sent
            }
        }
    }

    /** A ProbeMatch for a WS-Discovery Probe that asks for network video transmitters. */
    private String probeMatch(String probe) {
        if (!probe.contains("discovery/Probe") || !probe.contains("NetworkVideoTransmitter")) {
            return null;
        }
        String messageId = element(probe, "MessageID");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\" xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
                + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\"><s:Header>"
                + "<a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</a:Action>"
                + "<a:RelatesTo>" + messageId + "</a:RelatesTo></s:Header><s:Body><d:ProbeMatches><d:ProbeMatch>"
                + "<a:EndpointReference><a:Address>urn:uuid:" + device.plainMac() + "</a:Address></a:EndpointReference>"
                + "<d:Types>dn:NetworkVideoTransmitter</d:Types><d:XAddrs>http://" + address()
                + "/onvif/device_service</d:XAddrs></d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>";
    }

    /**
     * The vendor scan answer to DeviceScanner's request (its first line) from a camera of a maker
     * that speaks the scan: one "name=value" line each for the device's MAC, model, manufacturer,
     * serial number and web port.
     */
    private String scanAnswer(String request) {
        if (!request.startsWith(SCAN_REQUEST) || !SCAN_MAKERS.contains(device.type)) {
            return null;
        }
        return SCAN_ANSWER + "\nmac=" + device.mac + "\nmodel=" + device.model + "\nmanufacturer="
                + device.manufacturer + "\nserial=" + device.serialNumber + "\nport=" + servers.get(0).getLocalPort()
                + "\nname=" + device.model + "\ntype=" + device.type + "\n";
    }

    /** The first line of DeviceScanner's request and of its answer. */
    public static final String SCAN_REQUEST = "DEVICE_SCAN_REQUEST";
    public static final String SCAN_ANSWER = "DEVICE_SCAN_ANSWER";

    // -------------------------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------------------------

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    private static byte[] unhex(String text) {
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    private static SSLContext serverContext(File keyStore) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
