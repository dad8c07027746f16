/*
 * Robolectric tests of the job search screens, run against the test server. Keyword and form
 * searches fill a JobKeyWordResultActivity, its drop-downs filter it again, and back returns to
 * the screen that searched. The company screens page through resumes after a login that is kept in
 * the user_info preferences. A picker returns its choice as a result. XListView's adapter has an
 * item before the first row and a footer as its last item, so rows subtracts 2 and row reads
 * position i + 1. Toasts are waited for and then reset, so a later wait cannot match an old toast.
 */
package com.brilaren.job_search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilaren.KeyWordActivity;
import com.brilaren.R;
import com.brilaren.ServerTestBase;
import com.brilaren.View.XListView;
import com.brilaren.company_center.activity.*;
import com.brilaren.job_search.activity.*;
import com.brilaren.member_center.activity.PreviewResumeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class JobTest extends ServerTestBase {

    private static int rows(ListView l) {
        return l.getCount() - 2;
    }

    private static String row(ListView l, int i) {
        return texts(l.getAdapter().getView(i + 1, null, l));
    }

    private static XListView shows(Activity a, int n) {
        // Waits on the given screen until the list holds exactly n rows, so n = 0 waits for an
        // empty result.
        XListView l = a.findViewById(R.id.xListView);
        waitUntil(n + " rows", () -> rows(l) == n);
        return l;
    }

    private static void more(ListView l) {
        // Loading more is done by clicking the footer's content inside the view the adapter builds
        // for the last position.
        l.getAdapter().getView(l.getCount() - 1, null, l).findViewById(R.id.xlistview_footer_content).performClick();
    }

    private static void toast(String text) {
        waitUntil(text, () -> ShadowToast.showedToast(text));
        // The reset after a match keeps the next call from passing on the same toast.
        ShadowToast.reset();
    }

    /** A user's pull down on the list; its header comes back once the answer is in. */
    private static void pull(View l) {
        // Each pair is an action and a y: ACTION_DOWN (0) at 300, then ACTION_MOVE (2) and
        // ACTION_UP (1) at 700, which is a 400 px drag at x 10.
        for (int[] e : new int[][] {{0, 300}, {2, 700}, {1, 700}}) {
            l.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
        // The pull counts as done only once the header container's height is back to 0.
        waitUntil("header back", () -> l.findViewById(R.id.xlistview_header_container).getLayoutParams().height == 0);
    }

    private static JobKeyWordResultActivity keyword(KeyWordActivity k, String key) {
        ((TextView) k.findViewById(R.id.keyword_edit)).setText(key);
        k.findViewById(R.id.keyword_search_btn).performClick();
        return next(k, JobKeyWordResultActivity.class);
    }

    private static JobKeyWordResultActivity search(JobSearchActivity s) {
        s.findViewById(R.id.search_btn).performClick();
        return next(s, JobKeyWordResultActivity.class);
    }

    /** Opens a drop-down (its items from mact=classify), taps item pos and waits for n filtered rows. */
    private static void pick(Activity r, int tab, int pos, int n) {
        r.findViewById(tab).performClick();
        // The drop-down is the latest popup window recorded by the application shadow, and it must
        // be showing before its list is read.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitUntil("drop-down", () -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        ListView lv = app.getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        // The child at pos stands in for the row at pos, which matches only while the popup list
        // is not scrolled.
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
        shows(r, n);
    }

    private static void companyLogin(String user, String pwd) {
        // commit writes the values synchronously, so they are stored before the next screen is
        // started and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit()
                .putString("username", user).putString("userpwd", pwd).commit();
    }

    @Test
    public void keywordResultsPageUntilAllLoaded() {
        KeyWordActivity k = start(KeyWordActivity.class, new Intent());
        // Searching with an empty keyword must only show a prompt toast and start nothing.
        k.findViewById(R.id.keyword_search_btn).performClick();
        toast("请输入关键字");
        assertNull(shadowOf(k).getNextStartedActivity());
        // The keyword search gives 9 rows, and asking for more shows the all-loaded toast without
        // adding any.
        XListView l = shows(keyword(k, "公司"), 9);
        assertTrue(row(l, 0).startsWith("室内设计师|3000~5000元/月|华美装饰工程有限公司|北京市朝阳区|"));
        assertTrue(row(l, 8).startsWith("油漆工|"));
        more(l);
        toast("数据全部加载完成");
        assertEquals(9, rows(l));
        // A keyword with no matches gives 0 rows and the same toast, and a pull on the empty list
        // must still bring its header back.
        XListView none = shows(keyword(start(KeyWordActivity.class, new Intent()), "厨师"), 0);
        toast("数据全部加载完成");
        pull(none);
    }

    @Test
    public void searchFormFiltersByCategoryCityTradeDaysAndRowOpensJob() {
        JobSearchActivity s = start(JobSearchActivity.class, new Intent());
        ((TextView) s.findViewById(R.id.search_jobcategory)).setText("设计类");
        ((TextView) s.findViewById(R.id.search_trade)).setText("建筑设计");
        s.findViewById(R.id.search_date_3).performClick();
        s.findViewById(R.id.search_city).performClick();
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("city", "北京市海淀区"));
        JobKeyWordResultActivity r = search(s);
        XListView l = shows(r, 1);
        assertTrue(row(l, 0).startsWith("建筑设计师|5000元以上|华夏建筑设计院|北京市海淀区|"));
        // Position 1 is the first row after the header item. The detail screen must then load the
        // job and show its description and address.
        l.performItemClick(null, 1, 0);
        CompanyDetailsActivity d = next(r, CompanyDetailsActivity.class);
        waitUntil("job", () -> texts(d.getWindow().getDecorView()).contains("住宅及公共建筑方案设计。"));
        assertTrue(texts(d.getWindow().getDecorView()).contains("北京市海淀区学院路30号"));
    }

    @Test
    public void dropDownsFromClassifyReloadFilteredAndErrorShowsEmptyPicture() {
        JobKeyWordResultActivity r = search(start(JobSearchActivity.class, new Intent()));
        XListView l = shows(r, 10);
        offline(() -> {
            // Clicking the salary tab while offline shows the network error toast, empties the
            // list and shows the no-data picture.
            r.findViewById(R.id.txt_job_salary).performClick();
            toast("网络错误");
            assertEquals(0, rows(l));
            assertEquals(View.VISIBLE, r.findViewById(R.id.img_no).getVisibility());
        });
        // A pull brings back 10 rows, and more adds 4 to reach 14.
        pull(l);
        shows(r, 10);
        more(l);
        shows(r, 14);
        // Each pick narrows the list further: degree item 0 leaves 4 rows, salary item 3 leaves 3,
        // and age item 3 leaves 1. Degree item 5 then leaves 0.
        pick(r, R.id.txt_degree, 0, 4);
        pick(r, R.id.txt_job_salary, 3, 3);
        pick(r, R.id.txt_job_age, 3, 1);
        assertTrue(row(l, 0).startsWith("木工|2000~3000元/月|"));
        pick(r, R.id.txt_degree, 5, 0);
    }

    @Test
    public void backReturnsToTheScreenThatFitsKeys() {
        // Iterations 0 and 1 start from a keyword search and 2 and 3 from the form; even ones
        // press the back view and odd ones the back key.
        for (int i = 0; i < 4; i++) {
            Activity r = i < 2 ? keyword(start(KeyWordActivity.class, new Intent()), "公司")
                    : search(start(JobSearchActivity.class, new Intent()));
            if (i % 2 == 0) {
                r.findViewById(R.id.back).performClick();
            } else {
                r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            // Each iteration must start the screen that searched and finish the results screen.
            next(r, (i < 2 ? KeyWordActivity.class : JobSearchActivity.class).asSubclass(Activity.class));
            assertTrue(r.isFinishing());
        }
    }

    @Test
    public void companyListsPageToAllLoadedAndRowOpensResume() {
        // The correct company login is stored before any of the three screens starts.
        companyLogin("company", "123456");
        Class<?>[] screens = {ToEmployResumeActivity.class, FirmInterviewActivity.class, FrimCollectResumeActicity.class};
        // first holds each screen's first-page row count, and last the name on the resume of each
        // screen's last row.
        int[] first = {10, 4, 5};
        String[] last = {"吴刚", "吴刚", "马超"};
        for (int i = 0; i < 3; i++) {
            Activity a = start(screens[i].asSubclass(Activity.class), new Intent().putExtra("id", "1"));
            XListView l = shows(a, first[i]);
            // Only the first screen has a second page, which makes 10 + 1 = 11 rows.
            if (i == 0) {
                more(l);
                shows(a, 11);
            }
            more(l);
            toast("数据全部加载完成");
            // Since position 0 is the header item, position rows(l) is the last row.
            l.performItemClick(null, rows(l), 0);
            PreviewResumeActivity p = next(a, PreviewResumeActivity.class);
            String name = last[i] + "|";
            waitUntil("resume", () -> texts(p.getWindow().getDecorView()).contains(name));
        }
    }

    @Test
    public void refusedCompanyLoginShowsServerMessageAndRefreshAfterLoginShowsRows() {
        Class<?>[] screens = {ToEmployResumeActivity.class, FirmInterviewActivity.class, FrimCollectResumeActicity.class};
        int[] n = {10, 4, 5};
        for (int i = 0; i < 3; i++) {
            // A wrong password shows the server's message and a no-data picture, whose id differs
            // on the first screen.
            companyLogin("company", "654321");
            Activity a = start(screens[i].asSubclass(Activity.class), new Intent().putExtra("id", "1"));
            toast("用户名或密码错误");
            assertEquals(View.VISIBLE, a.findViewById(i == 0 ? R.id.img : R.id.img_no).getVisibility());
            // After the correct login is stored, a pull loads the rows and the footer must be
            // visible.
            companyLogin("company", "123456");
            pull(a.findViewById(R.id.xListView));
            shows(a, n[i]);
            assertEquals(View.VISIBLE, a.findViewById(R.id.xlistview_footer_content).getVisibility());
            // A third account is stored and pulled, and the only check is that the header comes
            // back.
            companyLogin("lvyuan", "111111");
            pull(a.findViewById(R.id.xListView));
        }
    }

    @Test
    public void jobAgeReturnsPickWith501AndEmptyWith50OnBack() {
        JobAgeActivity a = start(JobAgeActivity.class, new Intent());
        ((RadioGroup) a.findViewById(R.id.radiodroup)).getChildAt(3).performClick();
        a.findViewById(R.id.titlebar_save).performClick();
        assertEquals(501, shadowOf(a).getResultCode());
        assertEquals("2年以上", shadowOf(a).getResultIntent().getStringExtra("int_vaule"));
        a = start(JobAgeActivity.class, new Intent());
        // Back instead returns 50 with an empty string in the same extra and finishes the screen.
        a.findViewById(R.id.back).performClick();
        assertEquals(50, shadowOf(a).getResultCode());
        assertEquals("", shadowOf(a).getResultIntent().getStringExtra("int_vaule"));
        assertTrue(a.isFinishing());
    }
}
