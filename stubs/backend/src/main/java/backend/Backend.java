// Stand-in for the app's backend: one in-memory server that answers every script the app calls, by its path, whatever
// the host and prefix. The app's JVM reaches it through settings only (-Djdk.net.hosts.file maps the code's host names
// to 127.0.0.1, -Djavax.net.ssl.trustStore trusts its certificate; both made by app/backend.sh).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The server. Routing: the script key is the path after {@code apis/android/} ({@code global/...} and
 * {@code public/...} for {@code apis/global/} and {@code apis/public/}); any other path is its own key
 * ({@code app/x.php}, {@code api/x.php}, {@code service/...}, {@code upload/uploadVideo}). A GET that is no script is a
 * media fetch (see {@link Media}). An unknown script answers {@code {"result":0,"message":"unknown script"}} and is
 * logged.
 * <p>
 * Checks, for every script not registered as open: the caller is key_owner, else user_id, else my_user_id; a request
 * naming none is let through (legacy and hand-made requests). Otherwise the user must exist, a session_key sent must be
 * the user's login key (the one the last login sent), and a signature sent must be SHA-256 hex of
 * {@code "styc_" + time_stamp + "_" + userName + "_" + userId + "_app"} with time_stamp (yyyyMMddHHmm, local time)
 * within {@link #SIGNATURE_WINDOW_MINUTES} of now. A failed check answers the route's denial, by default
 * {@code {"result":0,"message":"invalid session"}}.
 * <p>
 * Adding a script: {@code b.on("path/x.php other/x.php", r -> Json.obj("result", 1))} in the part's *Scripts class,
 * registered in the constructor below. A handler returns a Map or List (sent as JSON), a String (plain text) or bytes.
 */
public class Backend {
    public static final int SIGNATURE_WINDOW_MINUTES = 5;

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(Handler handler, boolean open, Object denied) {}

    private static Backend instance;

    private final Map<String, Route> routes = new HashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    private int nextUserId = 1001;
    /** Codes "sent by e-mail" (password recovery, device check), by lower-case user name. */
    final Map<String, String> mailbox = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    public final Media media = new Media(this);
    public final AccountScripts accounts = new AccountScripts(this);

    // ---- shared stores (every part's scripts read and write these; reset() empties them) ----
    /** Follow requests to private accounts {user_id, other_user_id}, blocks {user_id, other_user_id}, profile visits. */
    public final Store followRequests = new Store(1), blocks = new Store(1), visits = new Store(1);
    /** Posts (moments) of every kind, their comments, likes {user_id, post_id}, views and reports. */
    public final Store posts = new Store(1), comments = new Store(1), likes = new Store(1), views = new Store(1),
            reports = new Store(1);
    /** Stories, their views, likes and replies. A story's row id is its id everywhere (Shapes.storyId): digits, from
     *  1000000001, so that StoryListUtils.parseStoryId, which skips five characters, reads the rest in row order. */
    public final Store stories = new Store(1000000001), storyViews = new Store(1), storyLikes = new Store(1),
            storyReplies = new Store(1);
    /** Chat rooms (private and group), their members and messages (with read and delivered marks). */
    public final Store rooms = new Store(1), members = new Store(1), messages = new Store(1);
    /** Inbox entries made when another user likes, comments, follows... */
    public final Store notifications = new Store(1);
    /** Start-up prompts shown {user_id, prompt}; analytics and pre-signup events {name, value / action, user_id}. */
    public final Store prompts = new Store(1), analytics = new Store(1);
    /** Coin purchases, gifts, wallet transactions, NFTs. */
    public final Store purchases = new Store(1), gifts = new Store(1), transactions = new Store(1), nfts = new Store(1);
    /** Content an operator puts in (news, religion, faq, shop items, stickers, gifs, frames...), by name; filled
     *  from content.json on reset. */
    private final Map<String, Store> content = new HashMap<>();
    /** Part live (LiveScripts): one table whose rows tell their "kind": live streams, their viewers and chat, Call Me
     *  profiles and calls, public chat terms, presence and messages, positions, anonymous and random chats. */
    public final Store live = new Store(1);
    /** Scripts asked for that no handler answers, since the last reset (tests fail on them). */
    public final List<String> unknownScripts = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    public Backend() {
        accounts.register();
        CallScripts.register(this);
        media.register();
        CoreScripts.register(this);
        FeedScripts.register(this);
        PostsScripts.register(this);
        UploadScripts.register(this);
        VideoScripts.register(this);
        StoriesScripts.register(this);
        ProfileScripts.register(this);
        NotificationsScripts.register(this);
        ChatScripts.register(this);
        LiveScripts.register(this);
        MoneyScripts.register(this);
        LifestyleScripts.register(this);
        loadContent();
    }

    // ---- start ----

    /** Starts the server once per JVM (idempotent) and returns it. Keystore: see {@link #keystore()}. */
    public static synchronized Backend ensureStarted() {
        if (instance == null) {
            Backend b = new Backend();
            // Started from a daemon thread, so the server's threads are daemons too and do not keep a test JVM alive.
            Exception[] failure = new Exception[1];
            Thread t = new Thread(() -> {
                try {
                    b.start(keystore(), Integer.getInteger("backend.http.port", 80),
                            Integer.getInteger("backend.https.port", 443));
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (failure[0] != null)
                throw new IllegalStateException("backend stand-in could not start: " + failure[0], failure[0]);
            instance = b;
        }
        return instance;
    }

    public static Backend start() {
        return ensureStarted();
    }

    /** -Dbackend.keystore, else target/backend/server.jks (run from app/), else app/target/backend/server.jks. */
    static File keystore() {
        String p = System.getProperty("backend.keystore");
        if (p != null) return new File(p);
        File f = new File("target/backend/server.jks");
        return f.isFile() ? f : new File("app/target/backend/server.jks");
    }

    /** Standalone: {@code java -cp stubs/backend/target/classes backend.Backend [keystore]}. */
    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) System.setProperty("backend.keystore", args[0]);
        ensureStarted();
        System.err.println("backend: listening on 127.0.0.1:" + Integer.getInteger("backend.http.port", 80) + " and :"
                + Integer.getInteger("backend.https.port", 443));
        Thread.currentThread().join();
    }

    public void start(File keystore, int httpPort, int httpsPort) throws Exception {
        if (!keystore.isFile()) throw new IOException("keystore not found: " + keystore + " (made by app/backend.sh)");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(keystore, pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        String address = System.getProperty("backend.address", "127.0.0.1");
        https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", this::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    /** Forgets all accounts, media, codes and queued pushes (between tests). */
    public synchronized void reset() {
        users.clear();
        mailbox.clear();
        pushes.clear();
        media.clear();
        unknownScripts.clear();
        for (Store st : new Store[] {followRequests, blocks, visits, posts, comments, likes, views, reports, stories,
                storyViews, storyLikes, storyReplies, rooms, members, messages, notifications, purchases, gifts,
                transactions, nfts, prompts, analytics}) st.clear();
        live.clear();
        accounts.reset();
        loadContent();
    }

    /** An operator's content store by name (news, faq, shop_items, stickers...), made on first use. */
    public synchronized Store content(String name) {
        return content.computeIfAbsent(name, k -> new Store(1));
    }

    /** Empties the content stores and fills them again from the data file content.json beside this class. */
    @SuppressWarnings("unchecked")
    private synchronized void loadContent() {
        content.values().forEach(Store::clear);
        try (var in = Backend.class.getResourceAsStream("content.json")) {
            if (in == null) return;
            Map<String, Object> all = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Map.Entry<String, Object> e : all.entrySet())
                for (Object row : (List<Object>) e.getValue()) content(e.getKey()).add((Map<String, Object>) row);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- routes ----

    /** Registers a handler under each of the space-separated keys; the session and signature are checked. */
    public void on(String keys, Handler h) {
        on(keys, Json.obj("result", 0, "message", "invalid session"), h);
    }

    /** As {@link #on(String, Handler)}, with the answer to give when the check fails. */
    public void on(String keys, Object denied, Handler h) {
        for (String k : keys.trim().split("\\s+")) routes.put(k, new Route(h, false, denied));
    }

    /** Registers a handler that does its own checks, or none (login, register, uploads...). */
    public void open(String keys, Handler h) {
        for (String k : keys.trim().split("\\s+")) routes.put(k, new Route(h, true, null));
    }

    /** Whether a handler answers the script key. */
    boolean answers(String key) {
        return routes.containsKey(key);
    }

    /** The script key of a path (see the class comment). */
    public static String scriptKey(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        for (String[] a : new String[][] {{"apis/android/", ""}, {"apis/global/", "global/"}, {"apis/public/", "public/"}}) {
            int i = p.indexOf(a[0]);
            if (i >= 0) return a[1] + p.substring(i + a[0].length());
        }
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String key = scriptKey(ex.getRequestURI().getPath());
            Route route = routes.get(key);
            Req r = Req.of(this, ex, key);
            Object out;
            int status = 200;
            if (Boolean.getBoolean("backend.verbose")) System.err.println("backend: " + r.method + " " + key + " " + r.params.keySet());
            if (route != null) {
                synchronized (this) {
                    out = route.open || authOk(r) ? route.handler.handle(r) : route.denied;
                }
            } else if (r.method.equals("GET") && !key.endsWith(".php")) {
                synchronized (this) {
                    out = media.get(r.path);
                }
                if (out == null) {
                    status = 404;
                    out = "not found";
                }
            } else {
                System.err.println("backend: unknown script " + key + " (" + r.host + r.path + ")");
                synchronized (this) {
                    unknownScripts.add(key);
                }
                out = Json.obj("result", 0, "message", "unknown script");
            }
            send(ex, status, out, r.path);
        } catch (Exception e) {
            System.err.println("backend: error in " + ex.getRequestURI() + ": " + e);
            e.printStackTrace();
            try {
                send(ex, 500, "error: " + e, "");
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, Object out, String path) throws IOException {
        byte[] body;
        String type;
        if (out instanceof byte[] b) {
            body = b;
            type = Media.contentType(path);
        } else if (out instanceof Map || out instanceof List) {
            body = Json.write(out).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else {
            String s = String.valueOf(out);
            body = s.getBytes(StandardCharsets.UTF_8);
            type = (s.startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- checks ----

    /** The check described in the class comment; public for handlers registered open that check themselves. */
    public boolean authOk(Req r) {
        String id = "";
        for (String k : new String[] {"key_owner", "user_id", "my_user_id"})
            if (id.isEmpty()) id = r.p(k).trim();
        if (id.isEmpty()) return true;
        User u = user(id);
        if (u == null) return false;
        if (r.has("session_key") && u.loginKey != null && !User.sameKey(u.loginKey, r.p("session_key"))) return false;
        return !r.has("signature") || signatureOk(u, r.p("time_stamp"), r.p("signature"));
    }

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    public static boolean signatureOk(User u, String timeStamp, String signature) {
        if (!timeStamp.matches("\\d{12}") || !signature.equalsIgnoreCase(sign(timeStamp, u.userName, String.valueOf(u.id))))
            return false;
        LocalDateTime t = LocalDateTime.parse(timeStamp, STAMP);
        return Duration.between(t, LocalDateTime.now()).abs().toMinutes() <= SIGNATURE_WINDOW_MINUTES;
    }

    /** SHA-256 hex of "styc_" + timeStamp + "_" + userName + "_" + userId + "_app", as the app signs. */
    public static String sign(String timeStamp, String userName, String userId) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest(("styc_" + timeStamp + "_" + userName + "_" + userId + "_app").getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String timeStamp() {
        return LocalDateTime.now().format(STAMP);
    }

    // ---- accounts ----

    public synchronized User user(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Every account, in the order made. */
    public synchronized List<User> allUsers() {
        return new ArrayList<>(users.values());
    }

    public synchronized User userByName(String userName) {
        for (User u : users.values()) if (u.userName.equalsIgnoreCase(userName.trim())) return u;
        return null;
    }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** Creates an account (register_script, or a test setting one up directly). */
    public synchronized User createUser(String userName, String email, String password, String fcmId) {
        User u = new User(nextUserId++, userName, email, password);
        if (fcmId != null && !fcmId.isEmpty()) {
            u.fcmId = fcmId;
            u.loginKey = User.loginKeyFor(fcmId);
            u.devices.add(fcmId);
        }
        users.put(u.id, u);
        return u;
    }

    public synchronized void deleteUser(User u) {
        users.remove(u.id);
    }

    /** The last code "e-mailed" to the user (password recovery or device check), or null. */
    public synchronized String lastCode(String userName) {
        return mailbox.get(userName.toLowerCase());
    }

    // ---- push queue ----

    /** Queues a data message for the user's current FCM token, as the push service would deliver it. */
    public synchronized void push(User to, Map<String, String> data) {
        if (to == null || to.fcmId == null || to.fcmId.isEmpty()) return;
        pushes.computeIfAbsent(to.fcmId, k -> new ArrayList<>()).add(new LinkedHashMap<>(data));
    }

    /** Removes and returns the data messages queued for a token, oldest first. */
    public synchronized List<Map<String, String>> takePushes(String token) {
        List<Map<String, String>> l = pushes.remove(token);
        return l == null ? new ArrayList<>() : l;
    }
}
