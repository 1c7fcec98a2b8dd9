// Stand-in for the cloud service the app talks to (not to be had here): a small HTTPS server on
// this machine's loopback address, started in-process by the start command and by tests. It keeps
// its state in memory (accounts with passwords and session tokens, push tokens, sign-in and reset
// codes, and the e-mails it "sends", kept as a list that a run or a test can read) and computes
// each answer from that state and the request, with the status codes and JSON fields the app's
// tasks read. Paths follow the api_url_* templates in src/main/res/values/strings_api.xml.
// Cameras, labels, schedules and user data are in CloudState and Account; each area of the
// service registers its routes (route(path or pattern, handler)) from its own file.
package standin.cloud;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudServer {
    public static final int DEFAULT_PORT = 8443;
    public static final String STORE_PASSWORD = "changeit";
    /** The sign-in and reset links in e-mails use the app's deep-link scheme. */
    public static final String LINK_SCHEME = "fenvotor";

    /** One account. Fields are read and written under the server's lock. */
    public static final class Account {
        public String name;
        public String username;
        public String password;
        public String email;
        public String timezone;
        /** When true, login answers "data" without a token until the e-mailed code is sent. */
        public boolean mfa;
        /** A reseller account's theme; its login answer then carries app_theme and logo_url. */
        public String resellerTheme;
        public String pushToken;
        public String deviceId;
        public String mfaCode;
        public String resetCode;
        public String resetActivation;
        /**
         * The user data the users endpoint sends (string values, as GetUserDataTask reads them):
         * system_status, timezone, camera_limit, subuser_type, plan_key, every *_supported...
         */
        public final Map<String, String> user = new LinkedHashMap<>();
        public final Map<String, CloudState.Camera> cameras = new LinkedHashMap<>();
        public final Map<String, CloudState.Label> labels = new LinkedHashMap<>();
        public final Map<String, CloudState.Schedule> schedules = new LinkedHashMap<>();
        /** The addresses that get the account's notifications. */
        public final List<String> emails = new ArrayList<>();
        /** The account's network shares, each a JSON object of string and number values. */
        public final List<JsonObject> nas = new ArrayList<>();
        /** Feedback the app sent, each the posted "data" object. */
        public final List<JsonObject> feedback = new ArrayList<>();
        /** Add-ons bought, by type ("Ai", "Uhd"): how many cameras each may serve. */
        public final Map<String, Integer> addOns = new LinkedHashMap<>();
        /** The permissions of the account's group policy (Live, Playback, Download). */
        public final List<String> permissions = new ArrayList<>(java.util.Arrays.asList("Live", "Playback", "Download"));
    }

    /** An e-mail the service sent. */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        @Override
        public String toString() {
            return "to " + to + ": " + subject + " / " + body;
        }
    }

    /** A reply: status and an optional body. */
    static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, String json) {
            this(status, json == null ? null : json.getBytes(StandardCharsets.UTF_8), "application/json");
        }

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        /** A body written over time, outside the lock, until the client stops reading (a live stream). */
        Stream stream;

        interface Stream {
            void write(OutputStream out) throws IOException, InterruptedException;
        }
    }

    /** A parsed request handed to a route. */
    static final class Request {
        String method;
        String path;
        String host;
        Map<String, String> query = new HashMap<>();
        String authorization;
        String deviceId;
        byte[] body;
        /** Every value of each query name, in order (for names sent more than once). */
        Map<String, List<String>> queryAll = new HashMap<>();
        /** The path segments that the {} parts of a pattern route matched, then the rest of a ** part. */
        List<String> ids = new ArrayList<>();

        String id(int index) {
            return index < ids.size() ? ids.get(index) : null;
        }

        /** The session token: the Authorization header, raw or after "Bearer ". */
        String token() {
            String value = authorization;
            if (value != null && value.regionMatches(true, 0, "Bearer ", 0, 7)) {
                value = value.substring(7);
            }
            return value == null ? null : value.trim();
        }

        /** The request body as JSON, or null when it is empty or not JSON. */
        JsonElement jsonBody() {
            if (body == null || body.length == 0) {
                return null;
            }
            try {
                return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                return null;
            }
        }

        String param(String name) {
            return query.get(name);
        }

        /** A query value the app sends as Base64 of its text (android.util.Base64.DEFAULT). */
        String base64Param(String name) {
            String value = query.get(name);
            if (value == null) {
                return null;
            }
            try {
                return new String(Base64.getMimeDecoder().decode(value.trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /** A route's answer; a pattern route may answer null to let a later route of the same path answer. */
    interface Route {
        Reply answer(Request request);
    }

    /** A route for paths whose segments match a pattern: {} is one segment, a last ** the rest. */
    private static final class PatternRoute {
        final String[] parts;
        final Route route;

        PatternRoute(String pattern, Route route) {
            this.parts = trim(pattern).split("/");
            this.route = route;
        }

        /** The matched ids, or null when the path doesn't match. */
        List<String> match(String path) {
            String[] segments = path.split("/");
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if ("**".equals(parts[i]) && i == parts.length - 1) {
                    if (segments.length <= i) {
                        return null;
                    }
                    ids.add(String.join("/", java.util.Arrays.copyOfRange(segments, i, segments.length)));
                    return ids;
                }
                if (i >= segments.length) {
                    return null;
                }
                if ("{}".equals(parts[i])) {
                    if (segments[i].isEmpty()) {
                        return null;
                    }
                    ids.add(segments[i]);
                } else if (!parts[i].equals(segments[i])) {
                    return null;
                }
            }
            return segments.length == parts.length ? ids : null;
        }
    }

    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Mail> mails = new ArrayList<>();
    private final Map<String, List<Route>> routes = new HashMap<>();
    private final List<PatternRoute> patternRoutes = new ArrayList<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private HttpsServer server;
    private ExecutorService executor;
    private volatile boolean upgradeRequired;

    private CloudServer() {
        route("/api/v1/login", this::login);
        route("/api/v1/login/update", this::loginUpdate);
        route("/api/v1/logout", this::logout);
        route("/api/v1/users/register", this::register);
        route("/api/v1/users/username/remind", this::usernameRemind);
        route("/api/v1/users/password/reset", this::passwordReset);
        route("/api/v1/users/password/reset/confirm", this::passwordResetConfirm);
        route("/api/v1/users/password/reset/set", this::passwordResetSet);
        route("/api/v1/users/password/score", this::passwordScore);
        route("/reseller/logo.png", this::resellerLogo);
        route("/terms", request -> new Reply(200,
                "Terms of use of the cloud stand-in.".getBytes(StandardCharsets.UTF_8), "text/plain"));
        // The areas of the service, each in its own file with a static register(CloudServer):
        // one line per area.
        SessionApi.register(this);
        AnalyticsAreasApi.register(this);
        CameraForms.register(this);
        SchedulesApi.register(this);
        AccountApi.register(this);
        AddCameraApi.register(this);
        UpgradeApi.register(this);
        CameraConfigApi.register(this);
        ViewingApi.register(this);
    }

    /**
     * Adds a route. A path without {} or ** is exact; a path may have several routes, tried in
     * the order added until one answers (not null), so each area answers its own methods. A pattern
     * (e.g. "/api/v1/labels/{}" or "/api/v1/cameras/{}/storage/**") is tried, in the order
     * added, after the exact routes, and its matches are in request.ids.
     */
    void route(String path, Route route) {
        if (path.contains("{}") || path.contains("**")) {
            patternRoutes.add(new PatternRoute(path, route));
        } else {
            routes.computeIfAbsent(trim(path), k -> new ArrayList<>()).add(route);
        }
    }

    private static String trim(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    // ---------------------------------------------------------------------------------------
    // Start and stop
    // ---------------------------------------------------------------------------------------

    /**
     * Starts the service on 127.0.0.1:port (0 picks a free port) with the certificate of the key
     * store in dir, made there with the JDK's keytool when missing.
     */
    public static CloudServer start(int port, File dir) throws IOException {
        CloudServer cloud = new CloudServer();
        cloud.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        cloud.server.setHttpsConfigurator(new HttpsConfigurator(serverContext(dir)));
        cloud.server.createContext("/", cloud.new Dispatcher());
        cloud.executor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "cloud-standin");
            thread.setDaemon(true);
            return thread;
        });
        cloud.server.setExecutor(cloud.executor);
        cloud.server.start();
        return cloud;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Requests being answered right now (a run waits for 0). */
    public int requestsInFlight() {
        return inFlight.get();
    }

    /** Every endpoint answers 426 (upgrade required) while this is on. */
    public void setUpgradeRequired(boolean on) {
        upgradeRequired = on;
    }

    /** The server's key store (with its key) in dir, made with keytool when missing. */
    public static File keyStore(File dir) throws IOException {
        File keys = new File(dir, "cloud-standin-keys.p12");
        File trust = new File(dir, "cloud-standin-trust.p12");
        if (!keys.isFile() || !trust.isFile()) {
            dir.mkdirs();
            keys.delete();
            trust.delete();
            File cert = new File(dir, "cloud-standin.cer");
            // the camera stand-ins' addresses too (127.0.0.1 to 127.0.0.8), which share the certificate
            StringBuilder names = new StringBuilder("SAN=dns:localhost");
            for (int host = 1; host <= standin.camera.CameraStandIn.MAXIMUM_CAMERAS; host++) {
                names.append(",ip:127.0.0.").append(host);
            }
            keytool("-genkeypair", "-alias", "cloud", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=127.0.0.1",
                    "-ext", names.toString(),
                    "-keystore", keys.getPath(), "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-alias", "cloud", "-keystore", keys.getPath(),
                    "-storepass", STORE_PASSWORD, "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "cloud", "-file", cert.getPath(),
                    "-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        }
        return keys;
    }

    /** A trust store holding only the server's certificate; the JVM of a run uses it. */
    public static File trustStore(File dir) throws IOException {
        keyStore(dir);
        return new File(dir, "cloud-standin-trust.p12");
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        for (String arg : args) {
            command.add(arg);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static SSLContext serverContext(File dir) throws IOException {
        try (InputStream in = new FileInputStream(keyStore(dir))) {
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

    // ---------------------------------------------------------------------------------------
    // State a run or a test sets up and reads
    // ---------------------------------------------------------------------------------------

    /** Adds an account, as an operator of the service would. */
    public Account addAccount(String username, String password, String email) {
        Account account = new Account();
        account.name = username;
        account.username = username;
        account.password = password;
        account.email = email;
        defaultUserData(account);
        synchronized (lock) {
            accounts.put(username.toLowerCase(Locale.ROOT), account);
        }
        return account;
    }

    /** The user data an account starts with (its owner's, with every feature on). */
    private static void defaultUserData(Account account) {
        Map<String, String> user = account.user;
        user.put("system_status", "ENABLED");
        user.put("media_recycle", "1");
        user.put("media_retention", "RETENTION_7DAY");
        user.put("sharded_user", "0");
        user.put("storage_buffer", "CIRCULAR");
        user.put("email_opt_in", "0");
        user.put("camera_limit", "10");
        user.put("support_email", "support@example.com");
        user.put("subuser_type", "OWNER");
        user.put("plan_key", "standard");
        user.put("scheduling", "1");
        user.put("camera_labels_supported", "1");
        user.put("edge_storage_supported", "1");
        user.put("bulk_add_supported", "1");
        user.put("camc_supported", "1");
        user.put("uniden_supported", "1");
        for (String[] type : CameraForms.TYPES) {
            user.put(type[3], "1");
        }
        user.put("motion_analytics_supported", "1");
        user.put("line_analytics_supported", "1");
    }

    /** Adds a camera to an account, as the add-camera flow would; its hash is made here. */
    public CloudState.Camera addCamera(String username, String name, String type, String model) {
        synchronized (lock) {
            Account account = accounts.get(username.toLowerCase(Locale.ROOT));
            CloudState.Camera camera = new CloudState.Camera(hex(8));
            defaultCamera(camera, name, type, model);
            account.cameras.put(camera.hash, camera);
            return camera;
        }
    }

    /** The fields a camera starts with, as the camera list sends them. */
    static void defaultCamera(CloudState.Camera camera, String name, String type, String model) {
        // Seeded cameras were added a day ago, so they have a day of recordings.
        camera.set("added", String.valueOf(System.currentTimeMillis() / 1000 - 86400));
        camera.set("camera_name", name);
        camera.set("camera_type", type);
        camera.set("camera_model", model);
        camera.set("camera_manufacturer", type);
        camera.set("camera_token", camera.hash.toUpperCase(Locale.ROOT));
        camera.set("camera_username", "admin");
        camera.set("camera_password", "admin");
        camera.set("camera_quality", "HIGH");
        camera.set("record_mode", "CONTINUOUS");
        camera.set("live_hostname", "https://127.0.0.1:" + DEFAULT_PORT + "/live/" + camera.hash);
        camera.set("live_mapping", "MJPEG");
        // recording on (ENABLED, or the hash of the motion schedule picked; DISABLED off), as the app writes it
        camera.set("camera_status", "ENABLED");
        camera.set("motion_detection", "1");
        camera.set("ptz_supported", "0");
        camera.set("cap_pantilt_supported", "0");
        camera.set("wifi_supported", "0");
        camera.set("wifi_qr_supported", "0");
        camera.set("test_supported", "1");
        camera.set("reconfig_supported", "1");
        camera.set("cloud_storage_only", "0");
        camera.set("camera_capabilities", "{\"analytics\":[\"motion\"],\"md_area_zones\":\"4\"}");
        camera.set("auto_config", "1");
        camera.detectEvents(Long.parseLong(camera.get("added")), System.currentTimeMillis() / 1000);
        CameraConfigApi.modelTraits(camera, model);
        // a camera that records to an SD card has its slot
        camera.set("sd_card_supported", "1".equals(camera.get("sd")) ? "1" : "0");
        // a model named with "-PTZ" pans and tilts
        camera.set("ptz_supported", model != null && java.util.Arrays.asList(model.split("-")).contains("PTZ") ? "1" : "0");
    }

    /** Adds a label to an account and puts the given cameras in it. */
    public CloudState.Label addLabel(String username, String name, CloudState.Camera... cameras) {
        synchronized (lock) {
            Account account = accounts.get(username.toLowerCase(Locale.ROOT));
            CloudState.Label label = new CloudState.Label(String.valueOf(nextId()), name);
            account.labels.put(label.id, label);
            for (CloudState.Camera camera : cameras) {
                camera.labels.add(label.id);
            }
            return label;
        }
    }

    /** Adds a schedule (with no entries) to an account. */
    public CloudState.Schedule addSchedule(String username, String name) {
        synchronized (lock) {
            CloudState.Schedule schedule = new CloudState.Schedule(hex(8), name);
            accounts.get(username.toLowerCase(Locale.ROOT)).schedules.put(schedule.hash, schedule);
            return schedule;
        }
    }

    /** Adds an address that gets the account's notifications. */
    public void addEmail(String username, String email) {
        synchronized (lock) {
            accounts.get(username.toLowerCase(Locale.ROOT)).emails.add(email);
        }
    }

    /**
     * Adds a network share, as the app's share form does ({nas_name, nas_ip, share_name, nas_user,
     * nas_hash, nas_id}); the given cameras record to it (their nas_id names it), mounted.
     */
    public JsonObject addNas(String username, String name, CloudState.Camera... cameras) {
        synchronized (lock) {
            JsonObject nas = new JsonObject();
            nas.addProperty("nas_name", name);
            nas.addProperty("nas_ip", "192.168.1.20");
            nas.addProperty("share_name", "recordings");
            nas.addProperty("nas_user", "admin");
            nas.addProperty("nas_hash", hex(8));
            nas.addProperty("nas_id", String.valueOf(nextId()));
            accounts.get(username.toLowerCase(Locale.ROOT)).nas.add(nas);
            for (CloudState.Camera camera : cameras) {
                camera.set("nas_id", nas.get("nas_id").getAsString());
            }
            return nas;
        }
    }

    /** The camera with this hash in any account, or null. */
    public CloudState.Camera camera(String hash) {
        synchronized (lock) {
            for (Account account : accounts.values()) {
                CloudState.Camera camera = hash == null ? null : account.cameras.get(hash);
                if (camera != null) {
                    return camera;
                }
            }
            return null;
        }
    }

    /** A file of an XML catalogue (add, edit, analytics): listed in the catalogue's supported.xml. */
    static final class XmlForm {
        final String supportedName;
        final String type;
        final String content;
        final int version;

        XmlForm(String supportedName, String type, String content, int version) {
            this.supportedName = supportedName;
            this.type = type;
            this.content = content;
            this.version = version;
        }
    }

    /** The XML catalogues by name ("add", "edit", "analytics"), each its files by name. */
    final Map<String, Map<String, XmlForm>> xmlForms = new LinkedHashMap<>();
    private int xmlVersion;

    /**
     * Puts a file in an XML catalogue; supported.xml lists it under supportedName (the user data
     * key, e.g. hikvision_supported, that lets a user see it) and type, with a version newer than
     * any before, so the app downloads it again.
     */
    void xmlForm(String catalogue, String file, String supportedName, String type, String content) {
        synchronized (lock) {
            xmlForms.computeIfAbsent(catalogue, k -> new LinkedHashMap<>())
                    .put(file, new XmlForm(supportedName, type, content, ++xmlVersion));
        }
    }

    /** Cameras on the LAN that have reached the service (a run or a test adds them). */
    public final List<standin.camera.CameraStandIn> lanCameras = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The user names of all accounts. */
    List<String> usernames() {
        synchronized (lock) {
            return new ArrayList<>(accounts.keySet());
        }
    }

    private int lastId = 100;

    /** A new number for ids the service hands out (labels, jobs...). */
    int nextId() {
        return ++lastId;
    }

    public Account account(String username) {
        synchronized (lock) {
            return accounts.get(username.toLowerCase(Locale.ROOT));
        }
    }

    /** The e-mails sent so far, oldest first. */
    public List<Mail> mails() {
        synchronized (lock) {
            return new ArrayList<>(mails);
        }
    }

    /** The account a session token belongs to, or null. */
    public Account accountOfToken(String token) {
        synchronized (lock) {
            String username = token == null ? null : sessions.get(token);
            return username == null ? null : accounts.get(username);
        }
    }

    /** Ends the account's sessions, as the service does when it revokes them: their tokens are refused from then on. */
    public void endSessions(String username) {
        synchronized (lock) {
            sessions.values().removeIf(key -> key.equals(username.toLowerCase(Locale.ROOT)));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Endpoints (each runs under the lock)
    // ---------------------------------------------------------------------------------------

    /** GET api_url_login: username, password[, secretkey], notify_token, device details. */
    private Reply login(Request request) {
        if (!"GET".equals(request.method)) {
            return new Reply(405, null);
        }
        Account account = findByUsername(request.param("username"));
        if (account == null || !account.password.equals(request.param("password"))) {
            return new Reply(401, null);
        }
        if (account.mfa) {
            String key = request.param("secretkey");
            if (account.mfaCode == null || key == null || !account.mfaCode.equals(key.trim())) {
                account.mfaCode = digits(6);
                send(account.email, "Your sign-in code", "Your sign-in code is " + account.mfaCode + ".");
                JsonObject data = new JsonObject();
                data.addProperty("mfa_required", true);
                data.addProperty("delivery", "email");
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                return new Reply(200, json(answer));
            }
            account.mfaCode = null;
        }
        account.pushToken = request.param("notify_token");
        account.deviceId = request.param("device_id");
        String token = hex(16);
        sessions.put(token, key(account));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("accepted_gdpr", true);
        if (account.resellerTheme != null) {
            answer.addProperty("app_theme", account.resellerTheme);
            answer.addProperty("logo_url", "https://" + request.host + "/reseller/logo.png?user=" + key(account));
        }
        return new Reply(200, json(answer));
    }

    /** GET api_url_login_update: auth_token, notify_token, device details. */
    private Reply loginUpdate(Request request) {
        if (!"GET".equals(request.method)) {
            return new Reply(405, null);
        }
        Account account = sessionAccount(request.param("auth_token"));
        if (account == null) {
            return new Reply(401, null);
        }
        account.pushToken = request.param("notify_token");
        account.deviceId = request.param("device_id");
        return new Reply(200, null);
    }

    /**
     * DELETE api_url_logout with the Authorization header; the token is void afterwards. A session
     * that has already ended (the app logs out after the service refused its token) ends again.
     */
    private Reply logout(Request request) {
        if (!"DELETE".equals(request.method)) {
            return new Reply(405, null);
        }
        if (isBlank(request.authorization)) {
            return new Reply(401, null);
        }
        sessions.remove(request.authorization);
        return new Reply(200, null);
    }

    /** GET api_url_user_register: name, username, password, password2, email, email2[, timezone]. */
    private Reply register(Request request) {
        if (!"GET".equals(request.method)) {
            return new Reply(405, null);
        }
        String name = request.param("name");
        String username = request.param("username");
        String password = request.param("password");
        String email = request.param("email");
        if (isBlank(name) || isBlank(username) || isBlank(password) || isBlank(email)
                || !password.equals(request.param("password2"))
                || !email.equalsIgnoreCase(request.param("email2")) || !email.contains("@")) {
            return new Reply(400, null);
        }
        if (findByUsername(username) != null) {
            return new Reply(430, null);
        }
        if (findByEmail(email) != null) {
            return new Reply(431, null);
        }
        if (score(password, new String[] {name, username, email}) < 2) {
            return new Reply(498, null);
        }
        Account account = new Account();
        account.name = name.trim();
        account.username = username.trim();
        account.password = password;
        account.email = email.trim();
        account.timezone = request.param("timezone");
        defaultUserData(account);
        accounts.put(key(account), account);
        send(account.email, "Welcome", "Your account " + account.username + " is ready.");
        return new Reply(200, null);
    }

    /** PUT api_url_users_username_remind: email (Base64). */
    private Reply usernameRemind(Request request) {
        if (!"PUT".equals(request.method)) {
            return new Reply(405, null);
        }
        Account account = findByEmail(request.base64Param("email"));
        if (account == null) {
            return new Reply(404, null);
        }
        send(account.email, "Your user name", "Your user name is " + account.username + ".");
        return new Reply(200, null);
    }

    /** PUT api_url_users_password_reset: username (Base64 of a user name or an e-mail address). */
    private Reply passwordReset(Request request) {
        if (!"PUT".equals(request.method)) {
            return new Reply(405, null);
        }
        Account account = findByUsernameOrEmail(request.base64Param("username"));
        if (account == null) {
            return new Reply(404, null);
        }
        account.resetCode = digits(6);
        account.resetActivation = null;
        send(account.email, "Reset your password", "User name " + account.username
                + ", verification code " + account.resetCode + ", link " + LINK_SCHEME
                + "://password-reset?layout=confirm&token=" + account.resetCode);
        return new Reply(200, null);
    }

    /** PUT api_url_users_password_reset_confirm: token (Base64 user name or e-mail), code; answers activation. */
    private Reply passwordResetConfirm(Request request) {
        if (!"PUT".equals(request.method)) {
            return new Reply(405, null);
        }
        Account account = findByUsernameOrEmail(request.base64Param("token"));
        if (account == null) {
            return new Reply(404, null);
        }
        String code = request.param("code");
        if (account.resetCode == null || code == null || !account.resetCode.equals(code.trim())) {
            return new Reply(401, null);
        }
        account.resetActivation = hex(8);
        JsonObject answer = new JsonObject();
        answer.addProperty("activation", account.resetActivation);
        return new Reply(200, json(answer));
    }

    /** PUT api_url_users_password_reset_set: token, activation, password, confirm_password (Base64). */
    private Reply passwordResetSet(Request request) {
        if (!"PUT".equals(request.method)) {
            return new Reply(405, null);
        }
        Account account = findByUsernameOrEmail(request.base64Param("token"));
        if (account == null) {
            return new Reply(404, null);
        }
        String activation = request.base64Param("activation");
        if (account.resetActivation == null || !account.resetActivation.equals(activation)) {
            return new Reply(401, null);
        }
        String password = request.base64Param("password");
        if (isBlank(password) || !password.equals(request.base64Param("confirm_password"))) {
            return new Reply(400, null);
        }
        if (score(password, new String[] {account.name, account.username, account.email}) < 2) {
            return new Reply(498, null);
        }
        account.password = password;
        account.resetCode = null;
        account.resetActivation = null;
        send(account.email, "Password changed", "The password of " + account.username + " was changed.");
        return new Reply(200, null);
    }

    /** POST PASSWORD_SCORE_URL with {"password", "user_input": [...]}: success, score, message. */
    private Reply passwordScore(Request request) {
        if (!"POST".equals(request.method)) {
            return new Reply(405, null);
        }
        String password = "";
        List<String> inputs = new ArrayList<>();
        try {
            JsonElement parsed = new JsonParser().parse(new String(request.body, StandardCharsets.UTF_8));
            if (parsed.isJsonObject()) {
                JsonObject object = parsed.getAsJsonObject();
                if (object.has("password") && !object.get("password").isJsonNull()) {
                    password = object.get("password").getAsString();
                }
                if (object.has("user_input") && object.get("user_input").isJsonArray()) {
                    for (JsonElement input : object.get("user_input").getAsJsonArray()) {
                        if (!input.isJsonNull()) {
                            inputs.add(input.getAsString());
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            return new Reply(400, null);
        }
        int score = score(password, inputs.toArray(new String[0]));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", score >= 2);
        answer.addProperty("score", score);
        answer.addProperty("message", scoreMessage(password, score));
        return new Reply(200, json(answer));
    }

    /** GET the reseller logo named in a login answer: a PNG in the account's theme colour. */
    private Reply resellerLogo(Request request) {
        Account account = request.param("user") == null ? null : accounts.get(request.param("user"));
        if (account == null || account.resellerTheme == null) {
            return new Reply(404, null);
        }
        BufferedImage image = new BufferedImage(240, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1565C0 ^ (account.resellerTheme.hashCode() & 0x7F7F7F)));
        g.fillRect(0, 0, 240, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            return new Reply(500, null);
        }
        return new Reply(200, out.toByteArray(), "image/png");
    }

    // ---------------------------------------------------------------------------------------
    // Rules and helpers
    // ---------------------------------------------------------------------------------------

    /**
     * Password score 0 to 4: under 8 characters 0; otherwise one point per kind of character
     * beyond the first (lower case, upper case, digits, others) and one for 12 characters or
     * more; a password holding one of the user's own words scores at most 1. 2 or more passes.
     */
    public static int score(String password, String[] userInputs) {
        if (password == null || password.length() < 8) {
            return 0;
        }
        boolean lower = false, upper = false, digit = false, other = false;
        for (char c : password.toCharArray()) {
            if (Character.isLowerCase(c)) {
                lower = true;
            } else if (Character.isUpperCase(c)) {
                upper = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            } else {
                other = true;
            }
        }
        int kinds = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        int score = Math.min(4, kinds - 1 + (password.length() >= 12 ? 1 : 0));
        String lowered = password.toLowerCase(Locale.ROOT);
        if (userInputs != null) {
            for (String input : userInputs) {
                for (String word : input == null ? new String[0] : input.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                    if (word.length() >= 3 && lowered.contains(word)) {
                        score = Math.min(score, 1);
                    }
                }
            }
        }
        return Math.max(0, score);
    }

    private static String scoreMessage(String password, int score) {
        if (password.length() < 8) {
            return "minPasswordSizeNotMet";
        }
        if (score < 2) {
            return "Add capitals, digits or symbols, and leave out your own names.";
        }
        return score >= 4 ? "Strong password." : "Good password.";
    }

    private Account findByUsername(String username) {
        return username == null ? null : accounts.get(username.trim().toLowerCase(Locale.ROOT));
    }

    private Account findByUsernameOrEmail(String who) {
        Account account = findByUsername(who);
        return account != null ? account : findByEmail(who);
    }

    private Account findByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email.trim())) {
                return account;
            }
        }
        return null;
    }

    /** The account of the request's session token (Authorization header), or null. */
    Account authorized(Request request) {
        return sessionAccount(request.token());
    }

    /** Deletes an account; its sessions end with it. */
    void removeAccount(Account account) {
        accounts.remove(key(account));
        sessions.values().removeIf(username -> username.equals(key(account)));
    }

    Account sessionAccount(String token) {
        String username = token == null ? null : sessions.get(token);
        return username == null ? null : accounts.get(username);
    }

    private static String key(Account account) {
        return account.username.toLowerCase(Locale.ROOT);
    }

    void send(String to, String subject, String body) {
        mails.add(new Mail(to, subject, body));
    }

    String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder text = new StringBuilder();
        for (byte b : value) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    static String json(JsonElement object) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(object);
    }

    static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    // ---------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------

    private final class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            inFlight.incrementAndGet();
            try {
                Request request = new Request();
                request.method = exchange.getRequestMethod();
                request.path = exchange.getRequestURI().getPath();
                request.host = exchange.getRequestHeaders().getFirst("Host");
                request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
                request.deviceId = exchange.getRequestHeaders().getFirst("X-Device-ID");
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null) {
                    for (String pair : query.split("&")) {
                        if (pair.isEmpty()) {
                            continue;
                        }
                        int equals = pair.indexOf('=');
                        String name = equals < 0 ? pair : pair.substring(0, equals);
                        String value = equals < 0 ? "" : pair.substring(equals + 1);
                        request.query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                        request.queryAll.computeIfAbsent(URLDecoder.decode(name, "UTF-8"), k -> new ArrayList<>())
                                .add(URLDecoder.decode(value, "UTF-8"));
                    }
                }
                request.body = exchange.getRequestBody().readAllBytes();
                String path = request.path.length() > 1 && request.path.endsWith("/")
                        ? request.path.substring(0, request.path.length() - 1) : request.path;
                List<Route> exact = routes.get(path);
                Reply reply = null;
                if (upgradeRequired && exact != null) {
                    reply = new Reply(426, null);
                } else if (exact != null) {
                    for (Route route : exact) {
                        synchronized (lock) {
                            reply = route.answer(request);
                        }
                        if (reply != null) {
                            break;
                        }
                    }
                }
                if (reply == null) {
                    for (PatternRoute pattern : patternRoutes) {
                        List<String> ids = pattern.match(path);
                        if (ids == null) {
                            continue;
                        }
                        if (upgradeRequired) {
                            reply = new Reply(426, null);
                            break;
                        }
                        request.ids = ids;
                        synchronized (lock) {
                            reply = pattern.route.answer(request);
                        }
                        if (reply != null) {
                            break;
                        }
                    }
                }
                if (reply == null) {
                    reply = new Reply(404, null);
                }
                if (reply.stream != null) {
                    // A live stream is not a request under way: a run does not wait for its end.
                    exchange.getResponseHeaders().set("Content-Type", reply.type);
                    exchange.sendResponseHeaders(reply.status, 0);
                    inFlight.decrementAndGet();
                    try (OutputStream out = exchange.getResponseBody()) {
                        reply.stream.write(out);
                    } catch (IOException | InterruptedException e) {
                        // the client stopped reading, or the service stops
                    } finally {
                        inFlight.incrementAndGet();
                    }
                    return;
                }
                byte[] body = reply.body == null ? new byte[0] : reply.body;
                if (reply.body != null) {
                    exchange.getResponseHeaders().set("Content-Type", reply.type);
                }
                exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
                if (body.length > 0) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            } finally {
                exchange.close();
                inFlight.decrementAndGet();
            }
        }
    }
}
