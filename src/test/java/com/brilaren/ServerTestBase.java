package com.brilaren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.easemob.chat.EMChat;
import com.telterel.util.CommonUtil;
import com.brilaren.dao.DBHelper;
import com.brilaren.home.activity.HomeActivity;
import com.brilaren.login.activity.LoginActivity;
import com.brilaren.services.UploadObjectServices;
import com.brilaren.services.UploadResServices;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import stubserver.StubServer;

/**
 * Runs the stand-in server on the port of the app's own setting (string server_url) and gives the tests
 * the waits a user's run needs: Volley and the chat answer through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * There is one server for all tests of a class. offline() replaces it, and stopServer() clears
     * it so the next class starts a new one.
     */
    protected static StubServer server;
    /**
     * These are the activities built through start() in the current test. settle() looks only at
     * these.
     */
    private static final List<Activity> started = new ArrayList<>();

    @Before
    public void startServer() {
        // The server is started once per class and reused by the later tests of that class.
        if (server == null) {
            server = serve();
        }
        EMChat.getInstance().clearAll();
        started.clear();
        try {
            // a new process: the double-click guard has seen no click yet
            Field lastClick = CommonUtil.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, -1);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopQueue() {
        // an answer still on its way would be handed to the next test's main looper before its application exists
        waitUntil("requests answered", ServerTestBase::requestsDone);
        BeeApplication.getInstance().getRequestQueue().stop();
        DBHelper.clearDBConnect();
    }

    /** The stand-in server on the port of the app's setting, its data loaded from the seed. */
    private static StubServer serve() {
        // server_url must carry an explicit port, because URI.getPort() gives -1 otherwise.
        return StubServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
    }

    /** Runs {@code step} while the stand-in server is down (no network), then starts it again from its seed. */
    protected static void offline(Runnable step) {
        // Anything written to the server before this is gone afterwards, because the server comes
        // back from its seed.
        server.stop();
        step.run();
        server = serve();
    }

    /**
     * The fewest rows {@code count} finds in the list from now on, followed as its adapter changes ({@code count} reads the
     * adapter: the list's own count follows only after this observer).
     */
    protected static int[] least(ListView list, IntSupplier count) {
        // The value is an array so the observer can lower it and the caller sees the latest value.
        // For example, an adapter going 12, 0, 12 leaves 0.
        int[] least = {count.getAsInt()};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                least[0] = Math.min(least[0], count.getAsInt());
            }
        });
        return least;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Runs the main looper (and real time for the other threads) until the condition holds. Tasks run one at a
     * time with the clock moving on between them: a pull-to-refresh animation re-posts itself at the same instant.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The looper clock moves 10 ms a turn by default.
        waitUntil(what, 10, condition);
    }

    /** As above, the clock moving {@code step} ms a turn: the upload services poll every 5 s. */
    protected static void waitUntil(String what, long step, BooleanSupplier condition) {
        // The deadline is 15 s of real time, apart from the looper's clock. With 20 ms sleeps that
        // is at most about 750 turns: 7.5 s of looper time at step 10, 150 s at step 200.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            runTasks(step);
            try {
                // The real sleep lets Volley's and the chat's own threads post their answers to
                // the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Tasks posted in answer to what made the condition true still run before the caller goes
        // on.
        runTasks(10);
    }

    /**
     * Runs the main looper's tasks due within the next {@code ms} milliseconds, one by one, and then those due by the
     * moved clock: a header's scroll left due would make the idle() of Robolectric's next call loop forever.
     */
    protected static void runTasks(long ms) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // end is fixed before the loop, so tasks posted by the tasks run here also count if they
        // are due by then.
        long end = SystemClock.uptimeMillis() + ms;
        // A zero time means the queue is empty. Math.max keeps running tasks already due once the
        // 1 ms steps have pushed the clock past end.
        for (Duration next; !(next = looper.getNextScheduledTaskTime()).isZero()
                && next.toMillis() <= Math.max(end, SystemClock.uptimeMillis()); ) {
            looper.runOneTask();
            // The clock moves after each task. Without this, a task that re-posts itself at the
            // same instant would be due forever and its animation would never end.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        // The clock lands exactly on end, and never moves back if the tasks already passed it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
    }

    /** Waits for the next activity that {@code from} starts and creates, starts and resumes it as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        final Intent[] intent = new Intent[1];
        waitUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(intent[0].getComponent());
        if (!expected.getName().equals(intent[0].getComponent().getClassName())) {
            fail("expected " + expected.getName() + " but " + intent[0].getComponent().getClassName() + " was started");
        }
        return start(expected, intent[0]);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Screens already open must be at rest before setup() idles the looper; see settle().
        settle();
        if (type == HomeActivity.class) {
            // The binders are registered before setup(), so a bind made while HomeActivity is
            // created finds them.
            hostUploadServices();
        }
        // setup() takes the activity through create, start, resume and visible, as Android does.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        started.add(activity);
        return activity;
    }

    /**
     * Building a screen idles the looper, where a moving pull-to-refresh header re-posts itself at the same instant:
     * first let the platform requests answer and the headers of the screens already open come to rest.
     */
    private static void settle() {
        waitUntil("lists at rest", () -> {
            for (Activity activity : started) {
                // Destroyed screens are skipped, whatever state their headers are in.
                if (!activity.isDestroyed() && moving(activity.getWindow().getDecorView())) {
                    return false;
                }
            }
            return requestsDone();
        });
    }

    /** No platform request is waiting for its answer. */
    protected static boolean requestsDone() {
        try {
            // This reads Volley's private field. If the field is missing, an AssertionError is
            // thrown rather than a silent pass.
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(BeeApplication.getInstance().getRequestQueue());
            // Volley adds and removes requests under this set's lock. Reading under it avoids
            // seeing the set mid-change from a network thread.
            synchronized (requests) {
                return requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean moving(View view) {
        if (view instanceof PtrFrameLayout) {
            PtrFrameLayout ptr = (PtrFrameLayout) view;
            // A PtrFrameLayout's children are not searched. It counts as moving only while it has
            // a header that is not at rest.
            return ptr.getHeaderView() != null && !atRest(ptr);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (moving(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Android creates a bound service and hands its binder to the caller; Robolectric needs to be given it. */
    private static void hostUploadServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : List.of(UploadObjectServices.class, UploadResServices.class)) {
            Intent intent = new Intent(app, type);
            // Only create() is run. The binder from onBind is what bindService will hand to the
            // caller.
            Service service = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, type), service.onBind(intent));
        }
    }

    /** Runs the looper a task at a time until the screen's pull to refresh has begun, before its answer can come in. */
    protected static void refreshBegins(Activity screen) {
        PtrFrameLayout ptr = screen.findViewById(R.id.material_style_ptr_frame);
        // The clock does not move here, so the refresh's answer cannot be handled before the
        // refresh is seen to begin.
        while (!ptr.isRefreshing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Runs home's first pull-to-refresh (it begins 100 ms after the screen) until its answer is in and its header back. */
    protected static HomeActivity refreshed(HomeActivity home) {
        PtrFrameLayout ptr = home.findViewById(R.id.material_style_ptr_frame);
        // 150 ms covers the 100 ms delay before the first refresh begins.
        runTasks(150);
        waitUntil("home refresh", () -> atRest(ptr) && requestsDone());
        return home;
    }

    /** No refresh running and the header scrolled back: a pull to refresh can begin. */
    protected static boolean atRest(PtrFrameLayout ptr) {
        // A bottom at or above 0 means the header lies wholly above the frame's top.
        return !ptr.isRefreshing() && ptr.getHeaderView().getBottom() <= 0;
    }

    /** Logs in through the login screen as a user does (guide already seen) and returns the home screen. */
    protected static HomeActivity loginToHome(String phone) {
        // is_f set to false skips the guide, as the doc above says. commit() writes before the
        // screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp", 0).edit().putBoolean("is_f", false).commit();
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.user_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.user_password)).setText("12345678");
        runTasks(600); // typing takes a while: no double click
        login.findViewById(R.id.login_btn).performClick();
        // This fails unless login starts HomeActivity within the wait.
        return next(login, HomeActivity.class);
    }

    /** Asks the stand-in server directly: a GET, or a platform call with {@code json} as its jsonStr; null unless 200. */
    protected static String http(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.server_url) + path).openConnection();
        // setDoOutput makes the request a POST carrying the form body. Without json it stays a
        // GET.
        if (json != null) {
            c.setDoOutput(true);
            // The body has the form jsonStr=<URL-encoded json>, in UTF-8.
            c.getOutputStream().write(("jsonStr=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        }
        // Any status other than 200 gives null, and the body is not read.
        return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), "UTF-8") : null;
    }

    /** All visible texts under a view, joined by "|". */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE hides all its children too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint. An empty field with hint "x" yields "x|".
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('|');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
