/*
 * Tests the profile settings screen and the activities it relies on: name, gender and picture
 * changes, the image chooser, the photo pager, the video player and the city wheels. Each change
 * is checked in three places: on screen, on the test server through its findByPhone API, and in
 * the user's local database. Pictures count as displayed once the image loader's memory cache
 * holds a bitmap for their URL. Picture tests first write real PNG files to the DCIM folder so the
 * chooser has something to list.
 */
package com.brilaren.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.*;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.brilaren.R;
import com.brilaren.ServerTestBase;
import com.brilaren.dao.*;
import com.brilaren.entity.UserProfile;
import com.brilaren.home.activity.HomeActivity;
import com.brilaren.setting.activity.SettingUserActivity;
import com.brilaren.view.PhotoViewPageActivity;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.telterel.city.CityActivity;
import com.telterel.image.chooser.ImageChooserActivity;
import com.telterel.video.PlayVideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import kankan.wheel.widget.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.*;

import javax.imageio.ImageIO;

public class SettingsTest extends ServerTestBase {

    /** The setting screen from the drawer, once home's first pull to refresh is over. */
    private static SettingUserActivity settings(String phone) throws Exception {
        HomeActivity home = refreshed(loginToHome(phone));
        home.findViewById(R.id.setting_btn).performClick();
        return next(home, SettingUserActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Posts {"userBindingPhone": phone} to the test server and returns one field of the first
     * entry in "users" as a string. The phone is inserted into the JSON unescaped, so it must not
     * contain quotes, and an empty "users" array throws.
     */
    private static String serverUser(String phone, String field) throws Exception {
        return JsonParser.parseString(http("/platform/api/bee/findByPhone",
                "{\"userBindingPhone\":\"" + phone + "\"}")).getAsJsonObject().getAsJsonArray("users")
                .get(0).getAsJsonObject().get(field).getAsString();
    }

    /**
     * A new session with IdentityScopeType.None keeps no cache of entity objects, so load reads
     * the row currently on disk and sees changes the app wrote through its own session.
     */
    private static UserProfile localUser(long id) {
        return new DaoMaster(DBHelper.getDaoSession(RuntimeEnvironment.getApplication(), "" + id).getDatabase())
                .newSession(IdentityScopeType.None).getUserProfileDao().load(id);
    }

    /**
     * Writes n 40x40 black PNGs named p0..p(n-1). Each file is dated one minute older than the one
     * before, so p0 is newest and p2 is 120000 ms older than p0. The chooser test expects grid
     * position i to hold file i.
     */
    private static List<File> pictures(int n) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = new File(dir, "p" + i + ".png");
            ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", f);
            f.setLastModified(1600000000000L - i * 60000);
            files.add(f);
        }
        return files;
    }

    /**
     * Any cached size of the bitmap counts, since the loader stores a separate memory-cache entry
     * for each target size of one URL.
     */
    private static boolean shown(String url) {
        return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
    }

    @Test
    public void settingsShowProfileFromDrawer() throws Exception {
        SettingUserActivity s = settings("13800000003");
        // Name, phone and gender of user 3 come from the server's test data and are joined with
        // spaces for a single comparison.
        assertEquals("张师傅 13800000003 男",
                text(s, R.id.user_name) + " " + text(s, R.id.user_phone) + " " + text(s, R.id.user_gender));
        waitUntil("picture", () -> shown("http://files.example/user3.png"));
    }

    @Test
    public void nicknameRefusesEmptyAndLongThenIsStored() throws Exception {
        SettingUserActivity s = settings("13800000001");
        // Three tries in turn: an empty name is refused with a toast, a seven-character name is
        // cut to its first five characters, and the last name is accepted.
        for (String name : new String[] { "", "一二三四五六七", "新昵称" }) {
            s.findViewById(R.id.update_name).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((TextView) shadowOf(d).getView()).setText(name);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Running the main looper's queued work lets the refusal toast or the update start
            // before anything is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (name.isEmpty()) {
                assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
            } else if (name.length() > 5) {
                waitUntil("name cut to 5", () -> text(s, R.id.user_name).equals("一二三四五"));
            }
        }
        waitUntil("new name", () -> text(s, R.id.user_name).equals("新昵称"));
        assertEquals("新昵称", serverUser("13800000001", "userName"));
        assertEquals("新昵称", localUser(1).getUserName());
    }

    @Test
    public void genderIsChangedBothWays() throws Exception {
        SettingUserActivity s = settings("13800000002");
        assertEquals("女", text(s, R.id.user_gender));
        // which goes 1 then 0. Item 1 shows 男 and item 0 shows 女, and the server and the local row
        // both store the index as text. User 2 starts as 女, so the first change is a real one.
        for (int which = 1; which >= 0; which--) {
            s.findViewById(R.id.update_gender).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
            String shown = which == 1 ? "男" : "女";
            waitUntil("gender " + shown, () -> text(s, R.id.user_gender).equals(shown));
            assertEquals("" + which, serverUser("13800000002", "userGender"));
            assertEquals("" + which, localUser(2).getUserGender());
        }
    }

    @Test
    public void pictureIsChosenCroppedUploadedAndStored() throws Exception {
        File photo = pictures(1).get(0);
        SettingUserActivity s = settings("13800000004");
        s.findViewById(R.id.update_pic).performClick();
        ImageChooserActivity c = next(s, ImageChooserActivity.class);
        ((GridView) c.findViewById(R.id.kit_chooser_grid)).performItemClick(null, 0, 0);
        assertEquals("完成(1/1)", text(c, R.id.kit_action_bar_right));
        c.findViewById(R.id.kit_action_bar_right).performClick();
        // Robolectric does not pass results between activities by itself, so the chooser's result
        // is handed to the settings screen as its activity result.
        shadowOf(s).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        ShadowActivity.IntentForResult crop = shadowOf(s).getNextStartedActivityForResult();
        // The settings screen then asks a crop app, with request code 3, to crop the chosen file.
        assertEquals(3, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        // A crop app returns a 300x300 bitmap in the "data" extra. The app uploads it and stores
        // the returned URL.
        shadowOf(s).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        waitUntil("picture stored", () -> localUser(4).getUserPic().startsWith("http://media.bee.example/"));
        String url = localUser(4).getUserPic();
        assertEquals(url, serverUser("13800000004", "userPic"));
        // The path from the last slash on, e.g. "/abc.png" from ".../abc.png", is fetched from the
        // test server to show the upload was kept there.
        assertNotNull(http(url.substring(url.lastIndexOf('/')), null));
        waitUntil("new picture shown", () -> shown(url));
    }

    @Test
    public void chooserListsPicturesAndAllowsMaxSizeTicks() throws Exception {
        List<File> files = pictures(3);
        ImageChooserActivity c = start(ImageChooserActivity.class,
                new Intent().putExtra(ImageChooserActivity.MAX_SIZE, 2));
        GridView grid = c.findViewById(R.id.kit_chooser_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // Clicking 2, then 0, then 1 goes over the limit of 2 on the third click. That shows the
        // toast and leaves 2/2 ticked, and the result lists paths in click order (2, then 0).
        for (int i : new int[] { 2, 0, 1 }) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", text(c, R.id.kit_action_bar_right));
        c.findViewById(R.id.kit_action_bar_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals(List.of(files.get(2).getAbsolutePath(), files.get(0).getAbsolutePath()),
                shadowOf(c).getResultIntent().getStringArrayListExtra(ImageChooserActivity.RESULT_PICS_ARRAY));
    }

    @Test
    public void photoPagerPagesFromIndex() {
        ArrayList<String> urls = new ArrayList<>(List.of("http://files.example/ad1.png",
                "http://files.example/ad2.png", "http://files.example/launch.png"));
        PhotoViewPageActivity p = start(PhotoViewPageActivity.class, new Intent().putExtra("urls", urls)
                .putExtra("index", 1).putExtra("isShowNormalPic", true));
        ViewPager pager = p.findViewById(R.id.photo_view_pager);
        assertEquals(1, pager.getCurrentItem());
        // index 1 opens on the second picture, and the indicator counts from 1, so it shows "2/3".
        assertEquals("2/3", text(p, R.id.photo_indicator));
        waitUntil("second picture", () -> shown(urls.get(1)));
        pager.setCurrentItem(2);
        assertEquals("3/3", text(p, R.id.photo_indicator));
    }

    @Test
    public void videoStartsWhenPreparedAndWaitsWithoutNetwork() {
        Intent in = new Intent().putExtra("url", "http://files.example/v.mp4");
        PlayVideoActivity p = start(PlayVideoActivity.class, in);
        ShadowVideoView v = shadowOf((VideoView) p.findViewById(R.id.video_view));
        assertEquals(p.getString(R.string.server_url) + "/v.mp4", v.getVideoPath());
        assertTrue(p.findViewById(R.id.video_progress_bar).isShown());
        // Calling the prepared listener directly stands for the player becoming ready, which
        // starts playback and hides the progress bar.
        v.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        assertEquals(View.GONE, p.findViewById(R.id.video_progress_bar).getVisibility());
        // With no active network a new player sets no video path and keeps the progress bar
        // showing.
        shadowOf((ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        p = start(PlayVideoActivity.class, in);
        assertNull(shadowOf((VideoView) p.findViewById(R.id.video_view)).getVideoPath());
        assertTrue(p.findViewById(R.id.video_progress_bar).isShown());
    }

    @Test
    public void cityWheelsResetAndReturnCity() {
        String[] expected = { "江苏省苏州市姑苏区", "北京市朝阳区" };
        for (int run = 0; run < 2; run++) {
            CityActivity c = start(CityActivity.class, new Intent());
            WheelView p = c.findViewById(R.id.WheelView1), ci = c.findViewById(R.id.WheelView2),
                    a = c.findViewById(R.id.WheelView3);
            // Run 0: turning the province wheel resets the city and district wheels to 0, and
            // turning the city wheel resets the district wheel. It ends on province 3, city 1,
            // district 0. Run 1 starts a fresh screen and moves only the city wheel to 2 under
            // province 0.
            if (run == 0) {
                p.setCurrentItem(2);
                ci.setCurrentItem(1);
                a.setCurrentItem(2);
                p.setCurrentItem(3);
                assertEquals(0, ci.getCurrentItem() + a.getCurrentItem());
                a.setCurrentItem(1);
                ci.setCurrentItem(1);
                assertEquals(0, a.getCurrentItem());
            } else {
                ci.setCurrentItem(2);
            }
            // Tasks posted on the main looper within the next 600 ms run before the done button
            // reads the wheels.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            c.findViewById(R.id.kit_action_bar_right).performClick();
            assertEquals(expected[run], shadowOf(c).getResultIntent().getStringExtra("city"));
        }
    }
}
