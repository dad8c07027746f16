/*
 * Tests the log tab on home: the list's pages, likes, the add menu for each user level, choosing
 * an owner, the event detail with its comments, and events added locally and then sent by the
 * upload services. Helpers drive the screens as a user would. logs() logs in and opens the tab,
 * row() scrolls a position into view, scrollToEnd() asks for the next page, pick() answers the
 * image chooser with a freshly written file, and send() fills and submits the add screen. Results
 * are checked on screen, in the current user's local database through db(), and on the server
 * through http().
 */
package com.brilaren.event;

import static android.os.Looper.getMainLooper;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilaren.BeeApplication;
import com.brilaren.Constants;
import com.brilaren.R;
import com.brilaren.ServerTestBase;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.DaoSession;
import com.brilaren.entity.EventModel;
import com.brilaren.event.activity.*;
import com.brilaren.home.activity.HomeActivity;
import com.brilaren.home.fragment.LogFragment;
import com.brilaren.login.activity.LoginActivity;
import com.brilaren.services.UploadService;
import com.brilaren.upload.SResource;
import com.telterel.image.chooser.ImageChooserActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogTest extends ServerTestBase {

    @Test
    public void logListShowsLogsOfLevelAndLoadsMore() throws Exception {
        HomeActivity h = loginToHome("13800000003");
        h.findViewById(R.id.log_btn).performClick();
        // One task at a time, 1 ms apart, until the list exists and has rows, so the tap below
        // lands before the first refresh has run.
        step(() -> h.findViewById(R.id.log_list) == null || ((ListView) h.findViewById(R.id.log_list)).getChildCount() == 0, 1);
        ListView l = h.findViewById(R.id.log_list);
        tap(l.getChildAt(0));
        // A tap on row 0 at this point starts no screen.
        assertNull(shadowOf(h).getNextStartedActivity());
        refreshBegins(h);
        // The scroll listener is called while the refresh is running, before its answer arrives;
        // the wait then expects the count of page 0.
        frag(h).onScroll.onScrollStateChanged(l, SCROLL_STATE_IDLE);
        waitUntil("page 0", () -> l.getCount() == 11);
        assertEquals("张师傅|05-10 17:45|木工吊顶龙骨完成。|赞|3|评论|1|", texts(row(l, 4)));
        assertEquals(3, ((GridView) row(l, 4).findViewById(R.id.photo_grid_view)).getCount());
        // The next page adds one row to the count: 11 → 12.
        scrollToEnd(l, frag(h).onScroll);
        waitUntil("page 1", () -> l.getCount() == 12);
        assertTrue(texts(row(l, 10)).contains("水电改造完成"));
    }

    @Test
    public void likeCountsOnce() throws Exception {
        HomeActivity h = logs("13800000002");
        ListView l = h.findViewById(R.id.log_list);
        // The like is shown at once, before the request is answered.
        row(l, 0).findViewById(R.id.good_count).performClick();
        assertEquals("1 true", good(l));
        // Scrolling to row 9 and back (good() calls row(l, 0)) rebinds row 0, and the like must
        // survive that.
        row(l, 9);
        assertEquals("1 true", good(l));
        waitUntil("like sent", ServerTestBase::requestsDone);
        h.findViewById(R.id.home_btn).performClick();
        runTasks(100);
        h.findViewById(R.id.log_btn).performClick();
        runTasks(200);
        // Going to home and back builds a new list view, so "1 true" after its refresh comes from
        // the server's data.
        waitUntil("refresh", () -> l != h.findViewById(R.id.log_list) && ((ListView) h.findViewById(R.id.log_list)).getCount() > 1);
        assertEquals("1 true", good(h.findViewById(R.id.log_list)));
    }

    @Test
    public void addMenuByLevel() throws Exception {
        HomeActivity h = logs("13800000001");
        // User 1's menu has no add item at all.
        assertNull(item(h, R.id.add_log));
        h = logs("13800000002");
        menu(h, R.id.add_log);
        assertEquals("log", next(h, AddEventActivity.class).getIntent().getStringExtra("eventType"));
    }

    @Test
    public void levelCChoosesOwnerFirst() throws Exception {
        HomeActivity h = logs("13800000003");
        menu(h, R.id.add_log);
        // User 3 must pick an owner before the add screen opens.
        ChoseYeZhuActivity c = next(h, ChoseYeZhuActivity.class);
        ((TextView) c.findViewById(R.id.search_phone)).setText("13800000001");
        c.findViewById(R.id.search).performClick();
        ListView l = c.findViewById(R.id.yezhu_list);
        // Searching user 1's phone gives a count of 2; row 1 is tapped.
        waitUntil("owners", () -> l.getCount() == 2);
        assertTrue(texts(l).contains("翠湖天地8-1502"));
        tap(row(l, 1));
        AddEventActivity a = next(c, AddEventActivity.class);
        // An event added for a chosen owner has type "workLog", not "log".
        assertEquals("workLog", a.getIntent().getStringExtra("eventType"));
        menu(h, R.id.add_log);
        ListView history = next(h, ChoseYeZhuActivity.class).findViewById(R.id.yezhu_list);
        runTasks(100);
        // Opened again, the chooser's list starts with the owner chosen before.
        assertEquals("装修用户:翠湖天地8-1502", texts(history).split("\\|")[0]);
    }

    @Test
    public void eventDetailPagesCommentsAndSendsComment() throws Exception {
        HomeActivity h = logs("13800000001");
        ListView l = h.findViewById(R.id.log_list);
        tap(row(l, 4));
        EventDetailActivity d = next(h, EventDetailActivity.class);
        ListView c = d.findViewById(R.id.log_detail);
        refreshBegins(d);
        d.onScroll.onScrollStateChanged(c, SCROLL_STATE_IDLE);
        // The adapter builds a fresh view for position 1 and its load-more text is clicked; this
        // and the refresh above together give a count of 12.
        c.getAdapter().getView(1, null, c).findViewById(R.id.loadmore_text).performClick();
        waitUntil("page 0", () -> c.getCount() == 12);
        assertTrue(texts(row(c, 0)).contains("卫生间防水做完"));
        // With the server down, the next-page request ends without rows; once the server is back
        // the same scroll loads that page: 12 → 14.
        offline(() -> {
            scrollToEnd(c, d.onScroll);
            waitUntil("page 1 failed", ServerTestBase::requestsDone);
        });
        scrollToEnd(c, d.onScroll);
        waitUntil("page 1", () -> c.getCount() == 14);
        assertTrue(texts(row(c, 12)).contains("不客气。"));
        ((TextView) d.findViewById(R.id.comment_content)).setText("收到了师傅");
        d.findViewById(R.id.send_comment).performClick();
        // Each sent comment adds one row: 14 → 15 for text.
        waitUntil("comment", () -> c.getCount() == 15);
        assertTrue(texts(c).contains("收到了师傅"));
        // A comment whose photo file is deleted before its upload still adds its row (16); the
        // photo comment after it gives 17.
        new File(photoComment(d, "图没了")).delete(); // its photo is gone before the upload
        waitUntil("comment without its photo", () -> c.getCount() == 16);
        String photo = photoComment(d, "看图");
        waitUntil("photo comment", () -> c.getCount() == 17);
        // Row 1 of the local comment table is the one whose photo resource (the last one stored)
        // refers to it by id. It is checked against the server once the services have removed it
        // locally.
        Long id = db().getSCommentDao().loadAll().get(1).getId();
        List<SResource> rs = db().getSResourceDao().loadAll();
        SResource r = rs.get(rs.size() - 1);
        assertEquals(id.intValue(), (int) r.getReferrenceObjectId());
        assertEquals(photo, r.getResourceLocation());
        // Waits in 200 ms turns, since the upload services poll every 5 s.
        waitUntil("comment photo", 200, () -> db().getSCommentDao().load(id) == null);
        String s = http("/platform/api/bee/getLogComment", "{\"pageNumber\":1,\"eventModels\":[{\"eventId\":"
                + ((EventModel) d.getIntent().getSerializableExtra("event")).getEventId() + "}]}");
        // The server's comments for this event list that comment id with its text and a
        // comment_photo resource whose name ends in "_android".
        assertTrue(s, Pattern.compile("\"commentId\":" + id + ",\"commentContent\":\"看图\".*?files\\.example/\\d+_android\",\"resourceType\":\"comment_photo").matcher(s).find());
        PtrFrameLayout p = d.findViewById(R.id.material_style_ptr_frame);
        waitUntil("at rest", () -> atRest(p));
        // Records the lowest adapter count from here on, to catch a page load and a refresh that
        // overlap.
        int[] least = least(c, () -> c.getAdapter().getCount());
        scrollToEnd(c, d.onScroll);
        p.autoRefresh(true); // while the next page loads
        waitUntil("refreshed", () -> !p.isRefreshing());
        // Neither the count nor its lowest value leaves 12: the refresh replaced the pages with
        // page 0, and no moment showed fewer rows.
        assertEquals(12, least[0]);
        assertEquals(12, c.getCount());
    }

    private static String photoComment(EventDetailActivity d, String text) throws Exception {
        // The add-image button opens the chooser, which pick() answers.
        d.findViewById(R.id.add_comment_img_btn).performClick();
        String photo = pick(d);
        ((TextView) d.findViewById(R.id.comment_content)).setText(text);
        // Moves both the main looper's clock and real time 600 ms before the send click, as the
        // login helper does before its click.
        runTasks(600);
        Thread.sleep(600);
        d.findViewById(R.id.send_comment).performClick();
        return photo;
    }

    @Test
    public void addEventValidatesAndStoresLocally() throws Exception {
        HomeActivity h = logs("13800000004");
        menu(h, R.id.add_log);
        AddEventActivity a = next(h, AddEventActivity.class);
        assertEquals("log", a.getIntent().getStringExtra("eventType"));
        menu(a, R.id.add_event);
        // Submitting with no content only toasts.
        assertEquals("请输入内容", toast());
        // The second add screen is opened from the home button rather than the menu.
        h.findViewById(R.id.send_xuqiu_btn).performClick();
        AddEventActivity x = next(h, AddEventActivity.class);
        send(x, "", "阳台做花园", false);
        assertEquals("请输入标题", toast());
        // Clears the record so the count below covers only the services started by this send.
        shadowOf(h).clearStartedServices();
        String photo = send(x, "阳台", "阳台做花园", true);
        assertTrue(x.isFinishing());
        assertEquals("阳台", db().getSEventDao().loadAll().get(0).getEventSubject());
        assertEquals(photo, db().getSResourceDao().loadAll().get(0).getResourceLocation());
        // Two services were started by the send that stored the event and its photo locally.
        assertEquals(2, shadowOf(h).getAllStartedServices().size());
    }

    @Test
    public void servicesUploadEventsAndPhotos() throws Exception {
        HomeActivity h = logs("13800000002");
        menu(h, R.id.add_log);
        // One event with text only and one with a photo, both from user 2.
        send(next(h, AddEventActivity.class), "", "只有文字", false);
        menu(h, R.id.add_log);
        send(next(h, AddEventActivity.class), "", "带一张图", true);
        // Waits until both local tables are empty, meaning the services sent the event and the
        // resource rows.
        waitUntil("uploads", 200, () -> db().getSEventDao().count() + db().getSResourceDao().count() == 0);
        ListView l = h.findViewById(R.id.log_list);
        PtrFrameLayout p = h.findViewById(R.id.material_style_ptr_frame);
        waitUntil("list at rest", () -> atRest(p) && requestsDone());
        p.autoRefresh(true); // the user pulls to refresh
        // After a pull to refresh, the newest event is first with one photo and the text-only one
        // is second.
        waitUntil("refresh with the photo", () -> texts(row(l, 0)).contains("带一张图")
                && ((GridView) row(l, 0).findViewById(R.id.photo_grid_view)).getCount() == 1);
        assertTrue(texts(row(l, 1)).contains("只有文字"));
        uploaded("2", "带一张图", "files");
    }

    @Test
    public void olderUploadServiceDoesTheWholeJob() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("sp", 0).edit().putBoolean("is_f", false).commit();
        // Logs in without next(), so HomeActivity is never built and the bound upload services are
        // never hosted; only the service started below does the work.
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.user_phone)).setText("13800000004");
        ((TextView) login.findViewById(R.id.user_password)).setText("12345678");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        send(start(AddEventActivity.class, new Intent().putExtra("eventType", "log")), "", "旧服务日志", true);
        // The second event's photo file is deleted before any upload.
        new File(send(start(AddEventActivity.class, new Intent().putExtra("eventType", "log")), "", "图没了", true)).delete();
        // Creates the service and hands it one start command with start id 1.
        Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        waitUntil("upload", 200, () -> db().getSEventDao().count() + db().getSResourceDao().count() == 0);
        String cycle = "+".repeat(15);
        assertEquals(3, ShadowLog.getLogsForTag(cycle).size()); // an event a cycle; one more drops the lost photo
        runTasks(6000);
        assertEquals(5, ShadowLog.getLogsForTag(cycle).size()); // one loop polls on
        assertEquals(Constants.BroadCast_Intent.ON_EVENT_SEND_COMPLETED,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        uploaded("4", "旧服务日志", "media.bee");
    }

    /**
     * Finds text in the user's logs from the server, with status "A", type "log", and a resource
     * on the given host whose name ends in "_android". It then fetches that name from the server
     * root and expects a non-empty body.
     */
    private static void uploaded(String user, String text, String host) throws Exception {
        String logs = http("/platform/api/bee/getLogEventByRole", "{\"currentUser\":{\"userId\":" + user + "}}");
        Matcher m = Pattern.compile(text + "\",\"eventStatus\":\"A\",\"eventType\":\"log\".*?" + host
                + "\\.example/(\\d+_android)").matcher(logs);
        assertTrue(logs, m.find());
        assertFalse(http("/" + m.group(1), null).isEmpty());
    }

    private static String send(AddEventActivity a, String title, String text, boolean photo) throws Exception {
        ((TextView) a.findViewById(R.id.event_title)).setText(title);
        ((TextView) a.findViewById(R.id.event_content)).setText(text);
        // The photo is picked before submitting, so send() returns its path, or null when no photo
        // was asked for.
        String p = photo ? pick(a) : null;
        menu(a, R.id.add_event);
        return p;
    }

    private static String pick(Activity a) throws Exception {
        // Lets the grid lay out so that child 0 exists.
        runTasks(100);
        ((GridView) a.findViewById(R.id.res_grid_view)).getChildAt(0).findViewById(R.id.event_image).performClick();
        // The image cell starts the chooser for a result rather than a plain start.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageChooserActivity.class.getName(), r.intent.getComponent().getClassName());
        // The name comes from nanoTime, so each call writes a new file under the app's external
        // files directory.
        File f = new File(a.getExternalFilesDir(null), System.nanoTime() + ".png");
        Files.write(f.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        ArrayList<String> paths = new ArrayList<>(List.of(f.getPath()));
        // The chooser's answer is a list of paths under RESULT_PICS_ARRAY, here a single path.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("RESULT_PICS_ARRAY", paths));
        return f.getPath();
    }

    private static HomeActivity logs(String phone) throws Exception {
        HomeActivity h = loginToHome(phone);
        h.findViewById(R.id.log_btn).performClick();
        // Home's first refresh begins 100 ms after the screen, so 200 ms lets it start before the
        // wait for more than one row.
        runTasks(200);
        ListView l = h.findViewById(R.id.log_list);
        waitUntil("logs", () -> l.getCount() > 1);
        return h;
    }

    private static MenuItem item(Activity a, int id) {
        // A fresh menu each time, filled by the activity for the current user, so the result is
        // null when the item is not offered.
        Menu m = new RoboMenu(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        return m.findItem(id);
    }

    private static void menu(Activity a, int id) {
        // The same entry point a tap on the options item reaches.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(a, id));
    }

    private static LogFragment frag(HomeActivity h) {
        // The fragment shown in R.id.content; tests call its onScroll listener directly.
        return (LogFragment) h.getFragmentManager().findFragmentById(R.id.content);
    }

    private static View row(ListView l, int p) {
        // Scrolls p into view and lays out. The child index is relative to the first visible row:
        // first visible 3 and p 4 give child 1.
        l.setSelection(p);
        runTasks(100);
        return l.getChildAt(p - l.getFirstVisiblePosition());
    }

    private static String good(ListView l) {
        // Text and checked state of row 0's like button, e.g. "1 true".
        CompoundButton b = row(l, 0).findViewById(R.id.good_count);
        return b.getText() + " " + b.isChecked();
    }

    private static void scrollToEnd(ListView l, AbsListView.OnScrollListener s) {
        // Brings position count − 2 into view, then reports an idle scroll, which the listener
        // treats as the end being reached.
        row(l, l.getCount() - 2);
        s.onScrollStateChanged(l, SCROLL_STATE_IDLE);
    }

    /** A finger down and up on the row; a list that takes the tap shows it pressed until it clicks. */
    private static void tap(View v) {
        ListView l = (ListView) v.getParent();
        long t = SystemClock.uptimeMillis();
        // Action codes 0 and 1 are MotionEvent's down and up, sent 5 px inside the row's top-left
        // corner.
        for (int a = 0; a < 2; a++) {
            l.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 5, v.getTop() + 5, 0));
        }
        // Runs tasks until the list's pressed state clears after the tap, then runs whatever is
        // due now.
        step(l::isPressed, 1);
        runTasks(0);
    }

    /** Runs tasks one by one; the pull-to-refresh scroller re-posts itself at "now", so the clock moves on after each. */
    private static void step(BooleanSupplier more, int ms) {
        // The getNextScheduledTaskTime() check of zero ends the loop when nothing is queued, even
        // if more still holds.
        while (more.getAsBoolean() && shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() > 0) {
            shadowOf(getMainLooper()).runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        }
    }

    private static String toast() {
        // Runs tasks due within 10 ms, then returns the latest toast's text; unlike MessageTest,
        // it resets nothing first.
        runTasks(10);
        return ShadowToast.getTextOfLatestToast();
    }

    private static DaoSession db() {
        // Opens the database of whoever is logged in, by the name the application gives for it.
        return DBHelper.getDaoSession(RuntimeEnvironment.getApplication(), BeeApplication.getDBName(RuntimeEnvironment.getApplication()));
    }
}
