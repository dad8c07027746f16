/*
 * Robolectric tests of the forum part of HomeActivity, run against the server that ServerTestBase
 * provides. Each test logs a user in, opens the forum tab or one of its sub-tabs, and checks list
 * rows, likes, paging, pull to refresh, opening a post and the add menu item. The helpers all read
 * views through the shared home field, so a test must log in through open or loginToHome before
 * calling any of them. A row is reached by scrolling the ListView with setSelection and then
 * reading the child at the adapter position minus the first visible position.
 */
package com.brilaren.forum;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.brilaren.R;
import com.brilaren.ServerTestBase;
import com.brilaren.dao.DBHelper;
import com.brilaren.event.activity.*;
import com.brilaren.home.activity.HomeActivity;
import com.brilaren.upload.SEventDao;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class ForumTest extends ServerTestBase {
    /**
     * Assigned by open or directly by a test; tab, ptr, add, tap, row and end all read views
     * through it.
     */
    private HomeActivity home;

    /** Waits as ServerTestBase does, then lets the header scroll back. */
    private static void until(String what, BooleanSupplier c) {
        waitUntil(what, c);
        runTasks(2000);
    }

    /** Pulls again whenever a refresh has ended. */
    private void refreshUntil(String what, BooleanSupplier c) throws Exception {
        until(what, () -> {
            // The check runs on every poll, so each poll starts a new pull once the previous one
            // has ended, and the condition is evaluated after that pull has been started. A change
            // stored on the server therefore shows up after however many reloads it takes.
            if (!ptr().isRefreshing()) {
                ptr().autoRefresh(true);
            }
            return c.getAsBoolean();
        });
    }

    private ListView open(String phone) throws Exception {
        // Logs in with the given phone and switches to the forum tab, returning that tab's list
        // once its first page has loaded.
        home = loginToHome(phone);
        return tab(R.id.forum_btn);
    }

    private ListView tab(int id) throws Exception {
        home.findViewById(id).performClick();
        // 300 ms of scheduled tasks let the fragment switch take place before the list is looked
        // up.
        runTasks(300);
        ListView l = home.findViewById(R.id.forum_list);
        // Waits for more than one item with no refresh running, so callers read a loaded page and
        // not a list in the middle of a refresh.
        until("posts", () -> l.getCount() > 1 && !ptr().isRefreshing());
        return l;
    }

    private PtrFrameLayout ptr() {
        return home.findViewById(R.id.material_style_ptr_frame);
    }

    private MenuItem add() {
        // A fresh RoboMenu goes through the activity's create and prepare panel callbacks, so the
        // item's visibility reflects the current tab and user. Each call builds a new item, which
        // is why the tests call add() again after every tab change.
        Menu m = new RoboMenu(home);
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
        return m.findItem(R.id.add_log);
    }

    private CompoundButton good(ListView l, int p) {
        return row(l, p).findViewById(R.id.good_count);
    }

    private View row(ListView l, int p) {
        // Scrolling to p makes that position be laid out; getChildAt returns null if p did not
        // become visible.
        l.setSelection(p);
        runTasks(10);
        return l.getChildAt(p - l.getFirstVisiblePosition());
    }

    private void tap(ListView l, int p) {
        // The down and up events are sent 5 px to the right of and 5 px below the row's top, 50 ms
        // apart, through the list's own touch handling, so its item click runs as it would for a
        // real tap.
        int y = row(l, p).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        // 500 ms of tasks let any activity the tap starts be recorded before a test asks for it.
        runTasks(500);
    }

    /** A fling stopping at the end, laid out at once. */
    private void end(ListView l) {
        // Selects the second-to-last position because the last item is not a post. It then forces
        // an exact measure and layout at the current size, so the selection takes effect at once
        // instead of waiting for a layout pass.
        l.setSelection(l.getCount() - 2);
        l.measure(makeMeasureSpec(l.getWidth(), EXACTLY), makeMeasureSpec(l.getHeight(), EXACTLY));
        l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
        ((ForumListFragment) home.getFragmentManager().findFragmentById(R.id.forum_content))
                .onScroll.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void threeTabsListTheirPostsAndLikes() throws Exception {
        ListView l = open("13800000001");
        assertEquals(11, l.getCount());
        // The first user's default tab holds 11 items; row 0 is read as its text fields joined by
        // |.
        assertEquals("赵设计|05-10 10:30|软装搭配小技巧|赞|0|评论|0|", texts(row(l, 0)));
        ListView admin = tab(R.id.forum1);
        int n = admin.getCount();
        // Admin rows are counted from the end with n - 2 and n - 3, so these checks do not depend
        // on how many newer posts the tab holds.
        assertEquals("李管理|04-20 09:00|【公告】社区装修规范|赞|3|评论|1|", texts(row(admin, n - 2)));
        assertTrue(good(admin, n - 2).isChecked());
        // The click must raise the count to 1 at once. refreshUntil then reloads from the server
        // until the same row shows the like as stored, and the checked state must survive that
        // reload.
        good(admin, n - 3).performClick();
        assertEquals("1", good(admin, n - 3).getText());
        refreshUntil("like stored", () -> texts(row(admin, n - 3)).equals("李管理|04-25 09:00|【公告】论坛发帖须知|赞|1|评论|0|"));
        assertTrue(good(admin, n - 3).isChecked());
        ListView mine = tab(R.id.forum3);
        assertEquals(5, mine.getCount());
        assertTrue(texts(row(mine, 3)).contains("分享：卫生间防水怎么做|赞|2|评论|1|"));
    }

    @Test
    public void pagingEndFooterAndRefresh() throws Exception {
        home = loginToHome("13800000001");
        home.findViewById(R.id.forum_btn).performClick();
        runTasks(20);
        ListView l = home.findViewById(R.id.forum_list);
        // A tap made before the first page is in must not start any activity.
        tap(l, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        until("page 0", () -> l.getCount() == 11 && !ptr().isRefreshing());
        // The page after the first is requested with no network. Waiting until requests are done
        // lets the failed request finish, so that the next end() asks for the same page again.
        offline(() -> {
            end(l);
            until("page 1 failed", ServerTestBase::requestsDone);
        });
        // The retry succeeds: 11 + 2 = 13 items, with the post from the new page at position 11.
        end(l);
        until("page 1", () -> l.getCount() == 13);
        assertTrue(texts(row(l, 11)).contains("分享：卫生间防水怎么做"));
        // A further end only shows the toast that there are no more posts, and the count stays at
        // 13.
        end(l);
        until("no more", () -> "没有更多帖子了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, l.getCount());
        // least[0] is checked against 11 once the refresh below has ended.
        int[] least = least(l, () -> l.getAdapter().getCount());
        end(l);
        // A refresh started while a page request is in flight must end with only the refreshed
        // first page: 11 items, and 11 in least[0].
        ptr().autoRefresh(true); // while the next page loads
        until("refreshed while paging", () -> !ptr().isRefreshing());
        assertEquals(11, least[0]);
        assertEquals(11, l.getCount());
        // Here the order is reversed, with the list back at its top, the refresh started first and
        // the page request made while it runs. The count must again be 11.
        row(l, 0);
        ptr().autoRefresh(true);
        end(l);
        until("refreshed", () -> !ptr().isRefreshing());
        assertEquals(11, l.getCount());
    }

    @Test
    public void postOpensDetailWithForumComments() throws Exception {
        open("13800000001");
        ListView mine = tab(R.id.forum3);
        // Row 3 of this user's own tab is the post whose detail screen must list its comments.
        tap(mine, 3);
        EventDetailActivity d = next(home, EventDetailActivity.class);
        ListView c = d.findViewById(R.id.log_detail);
        // The detail list is polled until a comment's text appears, and it must also contain the
        // post's title.
        until("comments", () -> texts(c).contains("很实用，收藏了。"));
        assertTrue(texts(c).contains("分享：卫生间防水怎么做"));
    }

    @Test
    public void addMenuByTabAndLevel() throws Exception {
        open("13800000001");
        // For this user the add item is shown on the default forum tab, and its click starts an
        // activity with eventType forum.
        assertTrue(add().isVisible());
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, add());
        assertEquals("forum", shadowOf(home).getNextStartedActivity().getStringExtra("eventType"));
        tab(R.id.forum1);
        // The item is hidden on both sub-tabs, and it must show again after leaving to home and
        // coming back to the forum tab.
        assertFalse(add().isVisible());
        tab(R.id.forum3);
        assertFalse(add().isVisible());
        home.findViewById(R.id.home_btn).performClick();
        runTasks(300);
        tab(R.id.forum_btn);
        assertTrue(add().isVisible());
    }

    @Test
    public void adminPostAppearsInItsTabAfterUpload() throws Exception {
        // The second user also gets the add item on the admin tab, and the post screen it opens
        // receives eventType admin_forum.
        open("13800000002");
        ListView admin = tab(R.id.forum1);
        assertTrue(add().isVisible());
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, add());
        AddEventActivity post = next(home, AddEventActivity.class);
        assertEquals("admin_forum", post.getIntent().getStringExtra("eventType"));
        ((TextView) post.findViewById(R.id.event_title)).setText("停水通知");
        ((TextView) post.findViewById(R.id.event_content)).setText("明天停水");
        shadowOf(post).clickMenuItem(R.id.add_event);
        assertTrue(post.isFinishing());
        // Saving writes the post into the local SEventDao of database 2. It counts as sent once no
        // row has a null ServerEventId, and it must still be unsent right after saving.
        SEventDao ev = DBHelper.getDaoSession(home, "2").getSEventDao();
        BooleanSupplier sent = () -> ev.queryBuilder().where(SEventDao.Properties.ServerEventId.isNull()).count() == 0;
        assertFalse(sent.getAsBoolean());
        until("sent", sent);
        // Reloads until row 0 is the second user's post with the new title.
        refreshUntil("shown", () -> texts(row(admin, 0)).matches("李管理\\|.*\\|停水通知\\|.*"));
        tab(R.id.forum3);
        assertFalse(add().isVisible());
    }
}
