package testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import app.util.JsonRequestBuilder;

import backend.Backend;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.daltetec.sestyc.PushReceiver;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend stand-in once per JVM and empties it before each test (use with {@link BackendTestRunner}).
 * Volley delivers its answers on the main looper: {@link Reply#await()} idles it until the answer has come.
 */
public class BackendRule extends ExternalResource {

    public static final long TIMEOUT_MS = 15_000;

    public Backend backend;

    @Override
    protected void before() {
        backend = Backend.ensureStarted();
        backend.reset();
        createProviders();
        forgetLocalReceivers();
    }

    /**
     * A new process has no local broadcast receivers; the library's singleton outlives Robolectric's reset, so the
     * screens of an earlier test would still get this test's broadcasts.
     */
    private static void forgetLocalReceivers() {
        try {
            java.lang.reflect.Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As a device does when the app's process starts: creates the content providers the manifest declares (Firebase's
     * init provider among them). Robolectric makes a provider only on first use.
     */
    @SuppressWarnings("unchecked")
    private static void createProviders() {
        Context c = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            for (ProviderInfo p : info.providers)
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(p.name)).create(p);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets what the test started finish in the test: waits until no request is on its way (see {@link #settled()}) and
     * the main looper has run what the answers posted, again while those ask anew, so no late answer runs while the next
     * test is set up. Then fails the test when the app asked for a script the stand-in does not answer.
     */
    @Override
    protected void after() {
        do {
            idleUntil(BackendRule::settled);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!settled());
        if (!backend.unknownScripts.isEmpty()) fail("unknown scripts called: " + backend.unknownScripts);
    }

    /**
     * Hands the data messages the backend queued for a token to the app's FirebaseMessagingService, as the push
     * service would, waiting until at least one has been queued; returns how many were delivered.
     */
    public int deliverPushes(String token) {
        List<Map<String, String>>[] queued = new List[1];
        idleUntil(() -> !(queued[0] = backend.takePushes(token)).isEmpty());
        PushReceiver receiver = Robolectric.buildService(PushReceiver.class).create().get();
        for (Map<String, String> data : queued[0]) {
            receiver.onMessageReceived(new RemoteMessage.Builder(token).setData(data).build());
        }
        return queued[0].size();
    }

    /** Idles the main looper, with short sleeps, until done answers true; fails after {@link #TIMEOUT_MS}. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.nanoTime() + TIMEOUT_MS * 1_000_000;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) fail("no answer within " + TIMEOUT_MS + " ms");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Whether no thread but the stand-in's reads or connects a socket, and every Volley dispatcher waits on an empty
     * queue (a dispatcher posts its answer to the main looper before it waits again).
     */
    private static boolean settled() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || t.getName().equals("backend")) continue;
            boolean waits = false;
            for (StackTraceElement f : e.getValue()) {
                if (f.getClassName().startsWith("sun.nio.ch.NioSocketImpl")) return false;
                waits |= f.getMethodName().equals("take");
            }
            if (t.getClass().getName().startsWith("com.android.volley.")
                    && !(waits && t.getState() == Thread.State.WAITING && queuesEmpty(t))) return false;
        }
        return true;
    }

    private static boolean queuesEmpty(Thread dispatcher) {
        try {
            for (java.lang.reflect.Field f : dispatcher.getClass().getDeclaredFields()) {
                if (!java.util.concurrent.BlockingQueue.class.isAssignableFrom(f.getType())) continue;
                f.setAccessible(true);
                if (!((java.util.Collection<?>) f.get(dispatcher)).isEmpty()) return false;
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer of one Volley request (a Volley listener pair, or a JsonRequestBuilder listener). */
    public static class Reply implements Response.Listener<String>, Response.ErrorListener,
            JsonRequestBuilder.ResponseListener {
        private volatile boolean done;
        private volatile String body;
        private volatile VolleyError error;

        @Override
        public void onResponse(String response) {
            body = response;
            done = true;
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            error = e;
            done = true;
        }

        @Override
        public void onSuccess(Context context, String response) {
            onResponse(response);
        }

        @Override
        public void onError(Context context, VolleyError e) {
            onErrorResponse(e);
        }

        /** Idles the main looper until the answer has come; its body, or a failure naming the error. */
        public String await() {
            idleUntil(() -> done);
            if (body == null) throw new AssertionError("request failed: " + error, error);
            return body;
        }
    }
}
