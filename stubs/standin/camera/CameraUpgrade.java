// Stand-in for a camera on the local network (a device, not to be had here): the upgrade centre's
// side of the camera that CameraStandIn serves. It adds the camera's answers for
// - the ISAPI firmware and SDK upgrade: device information (the firmware running), upload (PUT
//   /ISAPI/System/updateFirmware, Digest authentication, the file as the body), install progress
//   (/ISAPI/System/upgradeStatus), the reboot that installs it (/ISAPI/System/reboot), SDK start,
//   stop and upload;
// - the vendor CGI of the scanned cameras (/stw-cgi/...): device information, firmware upload as a
//   multipart form, install progress, reboot, the SDK ("opensdk"), the capabilities, flip, mirror,
//   WDR and focus settings, the password, the time zone and the motion settings.
// A firmware file is the text the cloud stand-in serves (UpgradeApi): "FIRMWARE", then model=,
// version= and date= lines. The camera takes only a file for its own model, installs it over a few
// progress polls and runs it from the next reboot. Settings live in CameraDevice.settings.
package standin.camera;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CameraUpgrade {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String REALM = "camera";

    private CameraUpgrade() {
    }

    /** Adds the upgrade routes to a camera (called from CameraStandIn's constructor). */
    static void register(CameraStandIn camera) {
        camera.route("GET", "/ISAPI/System/deviceInfo", CameraUpgrade::isapiDeviceInfo);
        camera.route("PUT", "/ISAPI/System/updateFirmware", (d, r) -> isapiUpload(d, r, true));
        camera.route("PUT", "/ISAPI/System/sdk/upload", (d, r) -> isapiUpload(d, r, false));
        camera.route("GET", "/ISAPI/System/upgradeStatus", CameraUpgrade::isapiUpgradeStatus);
        camera.route("PUT", "/ISAPI/System/reboot", (d, r) -> {
            reboot(d);
            return isapiStatus(200, 1, "OK");
        });
        camera.route("PUT", "/ISAPI/System/sdk/start", (d, r) -> isapiSdk(d, r, "Running"));
        camera.route("PUT", "/ISAPI/System/sdk/stop", (d, r) -> isapiSdk(d, r, "Stopped"));
        camera.route("GET", "/stw-cgi/system.cgi", CameraUpgrade::system);
        camera.route("POST", "/stw-cgi/system.cgi", CameraUpgrade::system);
        camera.route("GET", "/stw-cgi/attributes.cgi", CameraUpgrade::attributes);
        camera.route("GET", "/stw-cgi/image.cgi", CameraUpgrade::image);
        camera.route("GET", "/stw-cgi/security.cgi", CameraUpgrade::security);
        camera.route("GET", "/stw-cgi/opensdk.cgi", CameraUpgrade::openSdk);
        camera.route("POST", "/stw-cgi/opensdk.cgi", CameraUpgrade::openSdk);
        camera.route("GET", "/stw-cgi/eventsources.cgi", CameraUpgrade::eventSources);
    }

    // -------------------------------------------------------------------------------------------
    // Device state
    // -------------------------------------------------------------------------------------------

    static String setting(CameraDevice device, String name, String otherwise) {
        String value = device.settings.get(name);
        return value == null ? otherwise : value;
    }

    /** A reboot runs the installed firmware, if any. */
    static void reboot(CameraDevice device) {
        device.reboots++;
        String version = device.settings.remove("installedFirmware");
        String date = device.settings.remove("installedFirmwareDate");
        if (version != null) {
            device.firmwareVersion = version;
            device.firmwareReleasedDate = date;
        }
    }

    /**
     * The firmware file in the body (raw or inside a multipart form): its model, version and date,
     * or null when it is no firmware file or one for another model.
     */
    static String[] firmwareFile(CameraDevice device, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String model = line(text, "model");
        String version = line(text, "version");
        if (!text.contains("FIRMWARE") || version == null || !device.model.equals(model)) {
            return null;
        }
        return new String[] {model, version, line(text, "date")};
    }

    private static String line(String text, String name) {
        Matcher m = Pattern.compile("(?m)^" + name + "=(.*?)\\r?$").matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** The file is taken: it installs over the next progress polls. */
    static void startInstall(CameraDevice device, String[] file) {
        device.settings.put("pendingFirmware", file[1]);
        device.settings.put("pendingFirmwareDate", file[2] == null ? device.firmwareReleasedDate : file[2]);
        device.settings.put("installProgress", "0");
    }

    /** One progress poll: 50 points further; at 100 the firmware is installed for the next reboot. */
    static int pollInstall(CameraDevice device) {
        if (!device.settings.containsKey("pendingFirmware")) {
            return 100;
        }
        int progress = Math.min(100, Integer.parseInt(setting(device, "installProgress", "0")) + 50);
        device.settings.put("installProgress", String.valueOf(progress));
        if (progress >= 100) {
            device.settings.put("installedFirmware", device.settings.remove("pendingFirmware"));
            device.settings.put("installedFirmwareDate", device.settings.remove("pendingFirmwareDate"));
            device.settings.remove("installProgress");
        }
        return progress;
    }

    // -------------------------------------------------------------------------------------------
    // Authentication: Basic (CameraStandIn.authorized) or Digest (RFC 2617, MD5)
    // -------------------------------------------------------------------------------------------

    static boolean authorized(CameraDevice device, CameraStandIn.Request request) throws Exception {
        if (CameraStandIn.authorized(device, request)) {
            return true;
        }
        String header = request.headers.get("authorization");
        if (!device.activated || header == null || !header.regionMatches(true, 0, "Digest ", 0, 7)) {
            return false;
        }
        Map<String, String> fields = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header.substring(7));
        while (m.find()) {
            fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        // Any nonce is accepted here. It is never compared with one that challenge() issued, and
        // nc is not checked against earlier requests. Under RFC 2617, a Digest server accepts only
        // a nonce it issued. In this stub, a response built on any nonce passes as long as the
        // username, password and method digest match.
        if (!device.username.equals(fields.get("username")) || fields.get("nonce") == null || fields.get("uri") == null) {
            return false;
        }
        // Only plain MD5 with qop=auth is computed here, and the algorithm field is ignored. Under
        // RFC 2617, MD5-sess adds the nonce and cnonce to HA1, and qop=auth-int adds a hash of the
        // entity body to HA2. This stub computes HA1 and HA2 the same way whatever the client asks
        // for.
        String ha1 = md5(device.username + ":" + REALM + ":" + device.password);
        String ha2 = md5(request.method + ":" + fields.get("uri"));
        String expected = fields.get("qop") == null
                ? md5(ha1 + ":" + fields.get("nonce") + ":" + ha2)
                : md5(ha1 + ":" + fields.get("nonce") + ":" + fields.get("nc") + ":" + fields.get("cnonce") + ":" + fields.get("qop") + ":" + ha2);
        return expected.equalsIgnoreCase(fields.get("response"));
    }

    static CameraStandIn.Reply challenge() {
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        CameraStandIn.Reply reply = new CameraStandIn.Reply(401, "text/plain", "Unauthorized");
        reply.headers.put("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + hex(nonce) + "\", qop=\"auth\"");
        return reply;
    }

    private static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1)));
    }

    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    // -------------------------------------------------------------------------------------------
    // ISAPI
    // -------------------------------------------------------------------------------------------

    static CameraStandIn.Reply isapiStatus(int httpStatus, int code, String text) {
        return new CameraStandIn.Reply(httpStatus, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ResponseStatus><statusCode>" + code + "</statusCode><statusString>" + text
                + "</statusString></ResponseStatus>");
    }

    /** A firmware upload answers statusCode 7 (reboot required), an SDK upload 1 (OK). */
    static CameraStandIn.Reply isapiUpload(CameraDevice device, CameraStandIn.Request request, boolean firmware) throws Exception {
        if (!authorized(device, request)) {
            return challenge();
        }
        if (!firmware) {
            String version = line(new String(request.body, StandardCharsets.ISO_8859_1), "version");
            if (version == null) {
                return isapiStatus(400, 6, "Invalid Content");
            }
            device.settings.put("sdkVersion", version);
            return isapiStatus(200, 1, "OK");
        }
        String[] file = firmwareFile(device, request.body);
        if (file == null) {
            return isapiStatus(400, 6, "Invalid Content");
        }
        startInstall(device, file);
        return isapiStatus(200, 7, "Reboot Required");
    }

    /** The device information the upgrade reads (firmware version and date), Digest as the other ISAPI calls. */
    static CameraStandIn.Reply isapiDeviceInfo(CameraDevice device, CameraStandIn.Request request) throws Exception {
        if (!authorized(device, request)) {
            return challenge();
        }
        return new CameraStandIn.Reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceInfo>"
                + "<deviceName>" + device.model + "</deviceName><model>" + device.model + "</model><serialNumber>"
                + device.serialNumber + "</serialNumber><macAddress>" + device.mac.toLowerCase(java.util.Locale.ROOT)
                + "</macAddress><firmwareVersion>" + device.firmwareVersion + "</firmwareVersion>"
                + "<firmwareReleasedDate>" + device.firmwareReleasedDate + "</firmwareReleasedDate></DeviceInfo>");
    }

    static CameraStandIn.Reply isapiUpgradeStatus(CameraDevice device, CameraStandIn.Request request) throws Exception {
        if (!authorized(device, request)) {
            return challenge();
        }
        int progress = pollInstall(device);
        return new CameraStandIn.Reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<upgradeStatus><upgrading>" + (progress < 100) + "</upgrading><percent>" + progress
                + "</percent></upgradeStatus>");
    }

    static CameraStandIn.Reply isapiSdk(CameraDevice device, CameraStandIn.Request request, String status) throws Exception {
        if (!authorized(device, request)) {
            return challenge();
        }
        device.settings.put("sdkStatus", status);
        return isapiStatus(200, 1, "OK");
    }

    // -------------------------------------------------------------------------------------------
    // The vendor CGI: "Key=Value" lines
    // -------------------------------------------------------------------------------------------

    static CameraStandIn.Reply values(String... lines) {
        return new CameraStandIn.Reply(200, "text/plain", String.join("\n", lines) + "\n");
    }

    static CameraStandIn.Reply fail(String why) {
        return new CameraStandIn.Reply(400, "text/plain", "Result=Fail\nReason=" + why + "\n");
    }

    static boolean isTrue(String value) {
        return "True".equalsIgnoreCase(value) || "On".equalsIgnoreCase(value);
    }

    static CameraStandIn.Reply system(CameraDevice device, CameraStandIn.Request request) throws Exception {
        if (!authorized(device, request)) {
            return challenge();
        }
        String menu = request.query.get("msubmenu");
        String action = request.query.get("action");
        if ("deviceinfo".equals(menu)) {
            return values("Model=" + device.model, "FirmwareVersion=" + device.firmwareVersion,
                    "SerialNumber=" + device.serialNumber, "MACAddress=" + device.mac);
        }
        if ("firmwareupdate".equals(menu) && "control".equals(action) && "POST".equals(request.method)) {
            String[] file = firmwareFile(device, request.body);
            if (file == null) {
                return fail("InvalidFirmware");
            }
            startInstall(device, file);
            return values("Result=OK");
        }
        if ("firmwareupdate".equals(menu) && "view".equals(action)) {
            int progress = pollInstall(device);
            return values("Status=" + (progress < 100 ? "Installing" : "Done"), "Progress=" + progress);
        }
        if ("power".equals(menu) && "Reboot".equals(request.query.get("Mode"))) {
            reboot(device);
            return isapiStatus(200, 1, "OK");
        }
        if ("timezonelist".equals(menu)) {
            return new CameraStandIn.Reply(200, "text/plain", "0:GMT\n1:GMT+01:00\n2:GMT-05:00\n");
        }
        if ("date".equals(menu) && "set".equals(action) && request.query.get("TimeZoneIndex") != null) {
            device.settings.put("timeZoneIndex", request.query.get("TimeZoneIndex"));
            device.settings.put("dstEnable", String.valueOf(isTrue(request.query.get("DSTEnable"))));
            return values("Result=OK");
        }
        return fail("UnknownCommand");
    }

    /** What the camera can set: flip, mirror and WDR, simple focus when it has a motorised lens. */
    static CameraStandIn.Reply attributes(CameraDevice device, CameraStandIn.Request request) throws Exception {
        if (!authorized(device, request)) {
            return challenge();
        }
        if (!"capabilities".equals(request.query.get("msubmenu"))) {
            return fail("UnknownCommand");
        }
        return values("Flip=True", "Mirror=True", "WDR=True",
                "SimpleFocus=" + setting(device, "simpleFocusSupported", "False"),
                "MotionSensitivity=" + setting(device, "motionSensitivity", "3"),
                "MotionDuration=" + setting(device, "motionDuration", "5"));
    }

    static CameraStandIn.Reply image(CameraDevice device, CameraStandIn.Request request) throws Exception {
        if (!authorized(device, request)) {
            return challenge();
        }
        String menu = request.query.get("msubmenu");
        String action = request.query.get("action");
        if ("flip".equals(menu) && "view".equals(action)) {
            return values("Flip=" + setting(device, "flip", "False"), "Mirror=" + setting(device, "mirror", "False"));
        }
        if ("flip".equals(menu) && "set".equals(action)) {
            String flip = request.query.get("Flip");
            String mirror = request.query.get("Mirror");
            if (flip == null || mirror == null) {
                return fail("MissingParameter");
            }
            device.settings.put("flip", isTrue(flip) ? "True" : "False");
            device.settings.put("mirror", isTrue(mirror) ? "True" : "False");
            return values("Result=OK");
        }
        if ("wdr".equals(menu) && "view".equals(action)) {
            return values("WDR=" + setting(device, "wdr", "Off"));
        }
        if ("wdr".equals(menu) && "set".equals(action) && request.query.get("WDR") != null) {
            device.settings.put("wdr", isTrue(request.query.get("WDR")) ? "On" : "Off");
            return values("Result=OK");
        }
        if ("focus".equals(menu) && "SimpleFocus".equals(request.query.get("Mode"))) {
            device.settings.put("simpleFocusRuns", String.valueOf(Integer.parseInt(setting(device, "simpleFocusRuns", "0")) + 1));
            return values("Result=OK");
        }
        return fail("UnknownCommand");
    }

    /** users&action=update&UserID=&Password=: the new password, checked with the current one. */
    static CameraStandIn.Reply security(CameraDevice device, CameraStandIn.Request request) throws Exception {
        if (!authorized(device, request)) {
            return challenge();
        }
        String password = request.query.get("Password");
        if (!"users".equals(request.query.get("msubmenu")) || !"update".equals(request.query.get("action"))
                || !device.username.equals(request.query.get("UserID")) || password == null || password.isEmpty()) {
            return fail("InvalidParameter");
        }
        device.password = password;
        return values("Result=OK");
    }

    /** The camera's SDK: version and status, start, stop, setup, install (a file with version=). */
    static CameraStandIn.Reply openSdk(CameraDevice device, CameraStandIn.Request request) throws Exception {
        if (!authorized(device, request)) {
            return challenge();
        }
        String action = request.query.get("action");
        String mode = request.query.get("Mode");
        if ("view".equals(action) && "Status".equals(request.query.get("Install"))) {
            return values("Status=Done", "Progress=100");
        }
        if ("view".equals(action)) {
            return values("Version=" + setting(device, "sdkVersion", "1.0"), "Status=" + setting(device, "sdkStatus", "Running"));
        }
        if ("control".equals(action) && ("Start".equals(mode) || "Stop".equals(mode) || "Setup".equals(mode))) {
            if (!"Setup".equals(mode)) {
                device.settings.put("sdkStatus", "Start".equals(mode) ? "Running" : "Stopped");
            }
            return values("Result=OK");
        }
        if ("install".equals(action) && "POST".equals(request.method)) {
            String version = line(new String(request.body, StandardCharsets.ISO_8859_1), "version");
            if (version == null) {
                return fail("InvalidPackage");
            }
            device.settings.put("sdkVersion", version);
            device.settings.put("sdkStatus", "Stopped");
            return values("Result=OK");
        }
        return fail("UnknownCommand");
    }

    static CameraStandIn.Reply eventSources(CameraDevice device, CameraStandIn.Request request) throws Exception {
        if (!authorized(device, request)) {
            return challenge();
        }
        if (!"videoanalysis".equals(request.query.get("msubmenu")) || !"set".equals(request.query.get("action"))) {
            return fail("UnknownCommand");
        }
        for (String name : new String[] {"StartTime", "EndTime", "PauseTime", "TotalTime"}) {
            if (request.query.get(name) != null) {
                device.settings.put("motion" + name, request.query.get(name));
            }
        }
        return values("Result=OK");
    }
}
