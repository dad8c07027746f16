/*
 * Robolectric tests of HomeActivity, run against the test server of ServerTestBase. The bottom
 * tabs swap the fragment in R.id.content, and an unread badge counts a chat message and a contact
 * request. The drawer shows the user and a button that depends on the user, and the units list
 * pages, refreshes, filters by tags and opens a unit detail that takes comments. Helpers read list
 * rows from the adapter rather than from laid-out children. Many steps run scheduled tasks for
 * fixed times, so that delayed work such as a header scrolling back or a click guard expiring is
 * over before the next check.
 */
package com.brilaren.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilaren.BeeApplication;
import com.brilaren.R;
import com.brilaren.ServerTestBase;
import com.brilaren.bee.activity.BeeUnitActivity;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.DaoSession;
import com.brilaren.dialog.TagDialog;
import com.brilaren.event.activity.AddEventActivity;
import com.brilaren.home.activity.HomeActivity;
import com.brilaren.home.activity.HtmlActivity;
import com.brilaren.home.fragment.*;
import com.brilaren.setting.activity.SettingUserActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.videogo.openapi.EzvizAPI;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

public class HomeTest extends ServerTestBase {

    /** Lets the guard of OnBanDoubleClickListener pass the next click. */
    private static void click(View v) throws InterruptedException {
        // 600 ms pass both as scheduled tasks and as wall-clock time before the click, so the
        // guard sees the gap whichever clock it reads.
        runTasks(600);
        Thread.sleep(600);
        v.performClick();
    }

    private static Fragment shown(HomeActivity h) {
        return h.getFragmentManager().findFragmentById(R.id.content);
    }

    private static int rows(ListView l) {
        // Footers are left out, so a list that shows only its footer counts 0.
        return l.getAdapter().getCount() - l.getFooterViewsCount();
    }

    private static String row(ListView l, int i) {
        // A new row view is built for position i through the adapter. This works for rows that are
        // off screen too, and the view is never attached to the list.
        return texts(l.getAdapter().getView(i, null, l));
    }

    /** Waits for the list reload the pull to refresh starts 100 ms later, until done, then lets the header scroll back. */
    private static void reload(String what, BooleanSupplier done) throws InterruptedException {
        runTasks(100);
        waitUntil(what, done);
        runTasks(3000);
    }

    private static View openDrawer(HomeActivity h) {
        // The home menu item opens the drawer, and 1000 ms of tasks pass before its content is
        // read.
        shadowOf(h).clickMenuItem(android.R.id.home);
        runTasks(1000);
        return h.findViewById(R.id.left_content);
    }

    /** Home after login with page 1 of the units loaded by the first pull to refresh. */
    private static HomeActivity home(String phone) throws InterruptedException {
        HomeActivity h = loginToHome(phone);
        ListView l = h.findViewById(R.id.unit_list);
        reload("units", () -> rows(l) > 0);
        return h;
    }

    @Test
    public void tabsSwitchFragmentsAndBadgeCountsUnread() throws Exception {
        HomeActivity h = loginToHome("13800000001");
        assertTrue(shown(h) instanceof HomeFragment);
        int[] tabs = {R.id.log_btn, R.id.forum_btn, R.id.msg_btn, R.id.home_btn};
        Class<?>[] frags = {LogFragment.class, ForumFragment.class, MessageFragment.class, HomeFragment.class};
        // Each tab click must leave the matching fragment in R.id.content, and the loop ends back
        // on the home tab.
        for (int i = 0; i < 4; i++) {
            h.findViewById(tabs[i]).performClick();
            runTasks(600);
            assertEquals(frags[i], shown(h).getClass());
        }
        TextView badge = h.findViewById(R.id.un_read_text);
        assertEquals(View.GONE, badge.getVisibility());
        // One text message from user 2 and one contact request from user 3 together must make the
        // badge visible with 2.
        EMMessage m = EMMessage.createTxtSendMessage("你好", "1");
        m.setFrom("2");
        EMChatManager.getInstance().sendMessage(m, null);
        EMContactManager.getInstance().addContactAs("3", "1", "加个好友");
        waitUntil("badge 2", () -> badge.getVisibility() == View.VISIBLE && "2".contentEquals(badge.getText()));
        // A second HomeActivity is created and destroyed. Each of the two private listener lists
        // of EMChatManager, read by reflection, must then hold just 1 entry, the one kept by the
        // home that is still open.
        Robolectric.buildActivity(HomeActivity.class).create().destroy();
        for (String name : new String[] { "eventListeners", "connectionListeners" }) {
            Field f = EMChatManager.class.getDeclaredField(name);
            f.setAccessible(true);
            assertEquals(name + " of a closed home", 1, ((List<?>) f.get(EMChatManager.getInstance())).size());
        }
    }

    @Test
    public void drawerShowsUserAndRequirementOnlyForLevelsAAndD() throws Exception {
        HomeActivity h = home("13800000001");
        View left = openDrawer(h);
        ImageView pic = left.findViewById(R.id.user_pic);
        waitUntil("user picture", () -> pic.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        // The first user's drawer lists the name, settings and the requirement button.
        assertEquals("王业主|设置|发布需求|", texts(left));
        click(left.findViewById(R.id.setting_btn));
        next(h, SettingUserActivity.class);
        // Goes through click so the drawer buttons pass their double-click guard one after the
        // other; the requirement button opens AddEventActivity with eventType xuqiu.
        click(left.findViewById(R.id.send_xuqiu_btn));
        assertEquals("xuqiu", next(h, AddEventActivity.class).getIntent().getStringExtra("eventType"));
        // The second user's drawer has only the name and settings.
        assertEquals("李管理|设置|", texts(openDrawer(home("13800000002"))));
    }

    /** The user scrolls the list to its end and lets go. */
    private static void toEnd(HomeFragment f, ListView l) {
        // The last adapter item is a footer, so the list sits at its very end before the idle
        // state is reported to the fragment's listener.
        l.setSelection(l.getAdapter().getCount() - 1);
        runTasks(10);
        f.onScroll.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void unitsPageBannersAndConfig() throws Exception {
        // Clearing the Ezviz token first shows that loading the home screen stores a new one,
        // which must start with at.
        EzvizAPI.getInstance().setAccessToken(null);
        HomeActivity h = loginToHome("13800000001");
        ListView l = h.findViewById(R.id.unit_list);
        HomeFragment f = (HomeFragment) shown(h);
        // An idle scroll reported while the first pull is still running must not add a page, so
        // exactly 5 rows remain once it ends.
        refreshBegins(h);
        f.onScroll.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("units", () -> rows(l) > 0);
        runTasks(3000);
        assertEquals(5, rows(l));
        assertEquals("阳光花园3-201|翠湖天地8-1502|", row(l, 0));
        assertTrue(EzvizAPI.getInstance().getAccessToken().startsWith("at."));
        DaoSession db = DBHelper.getDaoSession(h, BeeApplication.getDBName(h));
        // Tags and config models are saved into this user's database; the test waits for 6 tags
        // and 3 config models.
        waitUntil("tags and config", () -> db.getTagDao().count() == 6 && db.getConfigModelDao().count() == 3);
        offline(() -> { // no network while page 2 loads: asked for again later
            toEnd(f, l);
            // The failure shows the app's default server error string as a toast.
            waitUntil("failed", () -> h.getString(R.string.server_error_default_msg).equals(ShadowToast.getTextOfLatestToast()));
        });
        // For page 2 the check is the row count, 5 + 1 = 6. Page 3 returns nothing and only shows
        // the no-more-units toast, so the lambda checks rows or the toast depending on the page.
        for (int page = 2; page <= 3; page++) {
            toEnd(f, l);
            int p = page;
            waitUntil("page " + page, () -> p == 2 ? rows(l) == 6
                    : h.getString(R.string.no_more_unit).equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals("桃源居2-101|御景湾别墅8号|", row(l, 5));
        int[] least = least(l, () -> rows(l));
        PtrFrameLayout p = h.findViewById(R.id.material_style_ptr_frame);
        runTasks(600); // the header's completion that an earlier page's end may have put off by up to 500 ms comes first
        toEnd(f, l);
        // A refresh begun while the next page is being fetched must end with page 1 only. That
        // means 5 rows and 5 in least[0], and the wait needs both the header at rest and no
        // request pending.
        p.autoRefresh(true); // while the next page loads
        waitUntil("refreshed while paging", () -> atRest(p) && requestsDone());
        assertEquals(5, least[0]);
        assertEquals(5, rows(l));
        View banner = h.findViewById(R.id.postion_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ViewPager pager = banner.findViewById(R.id.kit_banner_pager);
        // The banner holds two pages, and clicking the first opens HtmlActivity with the ad's url
        // extra.
        assertEquals(2, pager.getAdapter().getCount());
        click(pager.getChildAt(0));
        HtmlActivity html = next(h, HtmlActivity.class);
        assertEquals("http://files.example/ad1.html", html.getIntent().getStringExtra("url"));
        // The web view does not load the extra's host; it loads the server_url resource followed
        // by the extra's path.
        assertEquals(html.getString(R.string.server_url) + "/ad1.html", shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadedUrl());
        boolean[] answered = { false };
        // The JsResult sends its outcome to the receiver, so true in answered means the chrome
        // client confirmed the alert itself.
        shadowOf((WebView) html.findViewById(R.id.webview)).getWebChromeClient()
                .onJsAlert(null, null, "hi", new JsResult(r -> answered[0] = r.getResult()));
        assertTrue("alert answered", answered[0]);
    }

    private static CheckBox tag(TagDialog d, String name) {
        // Searches the flow layout's children for the label equal to name and returns that item's
        // checkbox, failing the test when no label matches.
        ViewGroup flow = d.getView().findViewById(R.id.flowLayout);
        for (int i = 0; i < flow.getChildCount(); i++) {
            View item = flow.getChildAt(i);
            if (name.contentEquals(((TextView) item.findViewById(R.id.tag_name)).getText())) {
                return item.findViewById(R.id.tag_checkBox);
            }
        }
        throw new AssertionError("no tag " + name);
    }

    private static TagDialog openTags(HomeActivity h) {
        shadowOf(h).clickMenuItem(R.id.search);
        runTasks(100);
        // The dialog is found under fragment tag 1, so null means it was never shown.
        return (TagDialog) h.getFragmentManager().findFragmentByTag("1");
    }

    @Test
    public void tagFilterReloadsFilteredUnits() throws Exception {
        HomeActivity h = loginToHome("13800000001");
        ListView l = h.findViewById(R.id.unit_list);
        refreshBegins(h);
        // Asking for the filter while the first refresh runs must show no dialog.
        assertNull("filter opened while refreshing", openTags(h));
        reload("units", () -> rows(l) == 5);
        TagDialog d = openTags(h);
        assertTrue(d.getDialog().isShowing());
        // The dialog shows one entry for each of the 6 tags stored at login.
        assertEquals(6, ((ViewGroup) d.getView().findViewById(R.id.flowLayout)).getChildCount());
        // Checking a single tag and searching reloads the list with only the 2 units that carry
        // it.
        tag(d, "中式").performClick();
        d.getView().findViewById(R.id.search_btn).performClick();
        reload("filtered", () -> rows(l) == 2);
        assertEquals("金色家园5-301|望京新城4-1203|", row(l, 0));
        assertEquals("御景湾别墅8号|", row(l, 1));
        // Reopening the dialog keeps the chosen tag checked and leaves the other tags unchecked.
        d = openTags(h);
        assertTrue(tag(d, "中式").isChecked());
        assertFalse(tag(d, "田园").isChecked());
    }

    @Test
    public void unitDetailAndUnitComment() throws Exception {
        HomeActivity h = home("13800000001");
        ListView l = h.findViewById(R.id.unit_list);
        // The image of row 0 is built through the adapter, and clicking it opens the unit's detail
        // screen.
        l.getAdapter().getView(0, null, l).findViewById(R.id.unit_img).performClick();
        BeeUnitActivity u = next(h, BeeUnitActivity.class);
        assertTrue(texts(u.findViewById(android.R.id.content)).startsWith(
                "阳光花园3-201|标签：现代简约 小户型|地址：北京市朝阳区阳光花园3号楼201|电话：13800000001|三室两厅，现代简约，水电阶段|"));
        // The unit has 2 pictures.
        assertEquals(2, ((ViewGroup) u.findViewById(R.id.unit_xg_pics)).getChildCount());
        ((TextView) u.findViewById(R.id.unit_comment_content)).setText("进度不错");
        // A sent comment must become the single row of the list, holding the poster's name, a
        // MM-dd HH:mm time and the text, and it must hide the no-comment view.
        click(u.findViewById(R.id.unit_send_comment));
        ViewGroup list = u.findViewById(R.id.unit_comment_list);
        waitUntil("comment", () -> list.getChildCount() == 1);
        assertTrue(texts(list).matches("王业主\\|\\d\\d-\\d\\d \\d\\d:\\d\\d\\|进度不错\\|"));
        assertEquals(View.GONE, u.findViewById(R.id.unit_no_comment).getVisibility());
    }
}
