/*
 * Tests the account flows end to end against the test server from ServerTestBase: splash routing,
 * first login with the guide, registration and password reset by SMS code, password change,
 * auto-login refusal, logout and input checks. Helpers drive views by id and read three kinds of
 * state that persist between steps: the "sp" preferences, the per-user profile database and the
 * chat manager's current user. Screens are chained through the base class's next(...), which
 * returns the activity of the given class started from the one passed in. Most clicks go through
 * click(...), so the app's double-click guard lets each one through.
 */
package com.brilaren.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brilaren.R;
import com.brilaren.ServerTestBase;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.UserProfileDao;
import com.brilaren.entity.UserProfile;
import com.brilaren.home.activity.HomeActivity;
import com.brilaren.home.activity.LaunchActivity;
import com.brilaren.home.activity.NavigateActivity;
import com.brilaren.login.activity.*;
import com.brilaren.setting.activity.SettingUserActivity;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends ServerTestBase {

    /**
     * Tests read the stored login from this file: "ln" holds the user id as text, "un" the phone
     * and "up" the password, and a missing "ln" means no stored login.
     */
    private static SharedPreferences sp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp", 0);
    }

    /**
     * Each user id has its own database session, so a profile is read from the database named by
     * that id, e.g. profiles("1").load(1L) for user 1.
     */
    private static UserProfileDao profiles(String id) {
        return DBHelper.getDaoSession(RuntimeEnvironment.getApplication(), id).getUserProfileDao();
    }

    /** Clicks 600 ms after the last click (OnBanDoubleClickListener). */
    private static void click(Activity a, int id) {
        runTasks(600);
        a.findViewById(id).performClick();
    }

    /**
     * idText alternates view ids and texts: even indexes are Integer ids and odd indexes are
     * Strings. type(a, R.id.phone, "13800000009") sets one field, and an odd-length array fails on
     * idText[i + 1].
     */
    private static void type(Activity a, Object... idText) {
        for (int i = 0; i < idText.length; i += 2) {
            ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void toast(String t) {
        // Only the most recent toast is compared, so an earlier toast with the same text does not
        // satisfy the wait.
        waitUntil(t, () -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void enter(LoginActivity a, String phone, String pwd) {
        type(a, R.id.user_phone, phone, R.id.user_password, pwd);
        click(a, R.id.login_btn);
    }

    private static LoginActivity login() {
        return start(LoginActivity.class, new Intent());
    }

    /** A stored login (chat too) whose profile is in the user's database, then the splash. */
    private static HomeActivity splash(long id, String phone, String pwd) {
        // The chat login must be finished before the splash starts, so the stored login the splash
        // finds is complete for both the app server and chat.
        EMChatManager.getInstance().login("" + id, pwd, null);
        waitUntil("chat", () -> EMChatManager.getInstance().getCurrentUser() != null);
        UserProfile p = new UserProfile();
        p.setUserId(id);
        p.setUserBindingPhone(phone);
        p.setUserLevel("A");
        // The seeded name differs from the server's, so the auto-login test can see it replaced
        // once home fetches the profile.
        p.setUserName("旧名");
        profiles("" + id).insertOrReplace(p);
        sp().edit().putString("ln", "" + id).putString("un", phone).putString("up", pwd).commit();
        LaunchActivity l = start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
        // Two seconds is the splash delay that the next test pins down: nothing has started at
        // 1900 ms, and the next screen has started by 2100 ms.
        runTasks(2000);
        return next(l, HomeActivity.class);
    }

    private static SettingUserActivity settings(String phone) {
        HomeActivity h = refreshed(loginToHome(phone));
        click(h, R.id.setting_btn);
        return next(h, SettingUserActivity.class);
    }

    @Test
    public void splashWithoutLoginOpensLoginAfterTwoSeconds() {
        LaunchActivity launch = start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
        runTasks(1900);
        assertNull(shadowOf(launch).getNextStartedActivity());
        runTasks(200);
        next(launch, LoginActivity.class);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void splashWithStoredLoginOpensHomeWhichLogsInAgain() {
        splash(1, "13800000001", "12345678");
        // The name changing from the seeded value to the server's shows that home logged in again
        // and stored the fetched profile.
        waitUntil("profile from auto-login", () -> "王业主".equals(profiles("1").load(1L).getUserName()));
        assertEquals("1", sp().getString("ln", ""));
    }

    @Test
    public void loginShowsGuideOnFirstRunThenHome() {
        LoginActivity a = login();
        enter(a, "13800000001", "12345678");
        NavigateActivity g = next(a, NavigateActivity.class);
        assertEquals("1", sp().getString("ln", ""));
        assertEquals("13800000001", sp().getString("un", ""));
        assertEquals("12345678", sp().getString("up", ""));
        assertEquals("13800000001", profiles("1").load(1L).getUserBindingPhone());
        assertEquals("1", EMChatManager.getInstance().getCurrentUser());
        ViewPager pager = g.findViewById(R.id.navigate_view_pager);
        // The guide has three pages. The pager jumps to the last one without scrolling, and after
        // 600 ms each child with a click listener is clicked, because the guide's button has no id
        // to find it by.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        runTasks(600);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        refreshed(next(g, HomeActivity.class));
        // A second login screen comes up with the stored password filled in, and this time login
        // goes straight to home without the guide.
        a = login();
        assertEquals("12345678", text(a, R.id.user_password));
        click(a, R.id.login_btn);
        next(a, HomeActivity.class);
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        LoginActivity a = login();
        a.findViewById(R.id.register).performClick();
        RegisterActivity r = next(a, RegisterActivity.class);
        type(r, R.id.phone, "13800000009");
        click(r, R.id.send_sms);
        toast("验证码已经发送到您的手机上");
        // The send button counts down from 60 seconds and stays disabled; one second later it
        // reads 59.
        assertEquals("60秒后重新获取", text(r, R.id.send_sms));
        assertFalse(r.findViewById(R.id.send_sms).isEnabled());
        runTasks(1000);
        assertEquals("59秒后重新获取", text(r, R.id.send_sms));
        // The code typed is the one the test server recorded as sent to this phone.
        type(r, R.id.user_name, "新人", R.id.password, "12345678", R.id.code, server.lastSmsCode("13800000009"));
        click(r, R.id.register_btn);
        toast("恭喜您，注册成功!");
        assertTrue(r.isFinishing());
        runTasks(600);
        loginToHome("13800000009");
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        // With "is_f" set to false, the later login goes straight to home instead of the guide
        // shown in the first-run test.
        sp().edit().putBoolean("is_f", false).commit();
        LoginActivity a = login();
        a.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity f = next(a, ForgetPasswordActivity.class);
        type(f, R.id.phone, "13800000003");
        click(f, R.id.send_sms);
        toast("验证码已经发送到您的手机上");
        type(f, R.id.code, server.lastSmsCode("13800000003"));
        click(f, R.id.forget_pass_next_btn);
        ChangePasswordActivity c = next(f, ChangePasswordActivity.class);
        // When change-password is reached from a reset, the old-password row is hidden.
        assertEquals(View.GONE, c.findViewById(R.id.old_pwd_view).getVisibility());
        type(c, R.id.password, "87654321", R.id.password2, "87654321");
        click(c, R.id.change_pwd_btn);
        toast("重置密码成功,请牢记您的密码");
        assertTrue(c.isFinishing());
        // The reset screen finished, so the original login activity is still there and is reused.
        enter(a, "13800000003", "87654321");
        next(a, HomeActivity.class);
    }

    @Test
    public void changePasswordReturnsToLoginAndOldOneIsRefused() {
        SettingUserActivity s = settings("13800000004");
        s.findViewById(R.id.change_pwd).performClick();
        ChangePasswordActivity c = next(s, ChangePasswordActivity.class);
        type(c, R.id.old_password, "12345678", R.id.password, "87654321", R.id.password2, "87654321");
        click(c, R.id.change_pwd_btn);
        LoginActivity a = next(c, LoginActivity.class);
        // After the change the stored login is cleared, but the password field already shows the
        // new password.
        assertFalse(sp().contains("ln"));
        assertEquals("87654321", text(a, R.id.user_password));
        enter(a, "13800000004", "12345678");
        toast("密码错误");
        enter(a, "13800000004", "87654321");
        next(a, HomeActivity.class);
    }

    @Test
    public void refusedAutoLoginReturnsToLogin() {
        // The stored password "wrong_pwd" makes home's auto-login fail, which sends the user to
        // login and removes "ln".
        HomeActivity h = refreshed(splash(2, "13800000002", "wrong_pwd"));
        next(h, LoginActivity.class);
        assertFalse(sp().contains("ln"));
    }

    @Test
    public void logoutFromSettings() {
        SettingUserActivity s = settings("13800000001");
        click(s, R.id.logout_btn);
        next(s, LoginActivity.class);
        // Logout also ends the chat session, not just the stored login.
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertFalse(sp().contains("ln"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void loginInputChecks() {
        LoginActivity a = login();
        // A ten-digit phone is refused first, then an empty password. Neither attempt starts a
        // screen or stores a login.
        enter(a, "1380000000", "12345678");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        enter(a, "13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(sp().contains("ln"));
    }
}
