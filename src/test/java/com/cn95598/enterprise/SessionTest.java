package com.cn95598.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cn95598.enterprise.activity.AboutActivity;
import com.cn95598.enterprise.activity.HelpActivity;
import com.cn95598.enterprise.activity.IndexActivity;
import com.cn95598.enterprise.activity.LoginActivity;
import com.cn95598.enterprise.activity.SettingActivity;
import com.cn95598.enterprise.util.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

/** Jobs 2, 3, 16, 17 and 18: log in, remember password, settings, log out, about and help. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        AppDriver.standIn();
        app = RuntimeEnvironment.getApplication();
    }

    private Activity login(String name, String pwd, boolean toggleRemember) throws Exception {
        Activity login = AppDriver.start(new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.ed_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.ed_pwd)).setText(pwd);
        // The click flips the box from whatever state the screen restored, so a second call with
        // true on a remembered login turns it back off.
        if (toggleRemember) {
            login.findViewById(R.id.cbx_savepwd).performClick();
        }
        // Without this reset, a toast left by an earlier login in the same test could satisfy the
        // next wait or assertion.
        ShadowToast.reset();
        login.findViewById(R.id.btn_Login).performClick();
        return login;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A successful login writes the user name under "name" and the label under "lable", spelled as
     * the app stores it.
     */
    private SharedPreferences saveName() {
        return app.getSharedPreferences("saveName", Context.MODE_PRIVATE);
    }

    @Test
    public void rightPasswordReachesHomeAndSavesNameAndLabel() throws Exception {
        Activity login = login("admin", "123456", false);
        AppDriver.waitFor(() -> "登录成功".equals(toast()));
        assertEquals(IndexActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(JPushInterface.getTags().contains("admin"));
        assertEquals("admin", saveName().getString("name", null));
        assertEquals("系统管理员", saveName().getString("lable", null));
    }

    @Test
    public void passwordWithUrlCharactersLogsIn() throws Exception {
        // A one-user data folder: users.txt rows are name, password, real name and user type
        // separated by tabs, as Data reads them.
        File dir = Files.createTempDirectory("users").toFile();
        // The password holds &, +, %25, a space and #, each of which changes meaning in a URL
        // query or form body unless encoded.
        Files.writeString(dir.toPath().resolve("users.txt"), "admin\ta&b+c%25 d#\t系统管理员\t1\n");
        AppDriver.standIn(dir);
        login("admin", "a&b+c%25 d#", false);
        // Waiting for any toast and then comparing makes a failure show the toast that actually
        // appeared.
        AppDriver.waitFor(() -> toast() != null);
        assertEquals("登录成功", toast());
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        Activity login = login("admin", "wrong", false);
        AppDriver.waitFor(() -> "登录失败".equals(toast()));
        // No started activity means the app stayed on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyNameOrPasswordOrNoNetworkSendsNothing() throws Exception {
        // An empty name is refused before any request, so the toast is checked at once.
        Activity login = login("", "123456", false);
        assertEquals("请输入用户名", toast());
        login = login("admin", "", false);
        AppDriver.idle();
        assertEquals("请输入密码", toast());
        // The absence of the failure toast shows no login answer came back for the empty password.
        assertFalse(ShadowToast.showedToast("登录失败"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // With no active network the app must stop before sending.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login = login("admin", "123456", false);
        AppDriver.waitFor(() -> "当前没有网络".equals(toast()));
        assertNull(login.getFragmentManager().findFragmentByTag("dialog")); // the loading dialog is gone
    }

    @Test
    public void passwordIsFilledOnNextStartOnlyWhenRemembered() throws Exception {
        login("admin", "123456", true);
        AppDriver.waitFor(() -> "登录成功".equals(toast()));
        Activity again = AppDriver.start(new Intent(app, LoginActivity.class));
        // First pass: the box was clicked on, so the saved password fills the field.
        assertEquals("123456", ((EditText) again.findViewById(R.id.ed_pwd)).getText().toString());

        // The restored box is already checked, so this click unchecks it and the password must be
        // forgotten.
        login("admin", "123456", true);
        AppDriver.waitFor(() -> "登录成功".equals(toast()));
        again = AppDriver.start(new Intent(app, LoginActivity.class));
        assertEquals("", ((EditText) again.findViewById(R.id.ed_pwd)).getText().toString());
        // The name is kept whether or not the password is remembered.
        assertEquals("admin", ((EditText) again.findViewById(R.id.ed_user_name)).getText().toString());
    }

    private Activity settingsFromHome() throws Exception {
        login("admin", "123456", false);
        AppDriver.waitFor(() -> "登录成功".equals(toast()));
        // follow(null) yields the home screen that the successful login started.
        Activity index = AppDriver.follow(null);
        index.findViewById(R.id.img_title_setting).performClick();
        return AppDriver.follow(index);
    }

    @Test
    public void settingsShowUserAndKeepPushSwitch() throws Exception {
        Activity settings = settingsFromHome();
        assertEquals(SettingActivity.class, settings.getClass());
        assertEquals("系统管理员", ((TextView) settings.findViewById(R.id.tv_username)).getText().toString());
        settings.findViewById(R.id.img_msgpush).performClick();
        // The preference defaults to true here, so false can only come from the click writing it.
        assertFalse(app.getSharedPreferences("saveMsgPush", Context.MODE_PRIVATE).getBoolean("isMsgPush", true));
        Activity again = AppDriver.start(new Intent(app, SettingActivity.class));
        // A restarted settings screen reads the stored switch to pick the unchecked toggle image.
        assertEquals(R.mipmap.toggle_btn_unchecked,
                shadowOf(again.findViewById(R.id.img_msgpush).getBackground()).getCreatedFromResId());

        again.findViewById(R.id.rlt_about).performClick();
        Activity about = AppDriver.follow(again);
        assertEquals(AboutActivity.class, about.getClass());
        // The action bar's home button closes the about screen, and below the help screen
        // likewise.
        about.findViewById(R.id.actionbar_home).performClick();
        assertTrue(about.isFinishing());
        again.findViewById(R.id.rlt_help).performClick();
        Activity help = AppDriver.follow(again);
        assertEquals(HelpActivity.class, help.getClass());
        help.findViewById(R.id.actionbar_home).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void logOutClosesEveryScreenClearsCacheAndAsksForLoginAgain() throws Exception {
        Activity settings = settingsFromHome();
        // A second home screen is opened to prove log-out finishes screens other than settings.
        Activity index = AppDriver.start(new Intent(app, IndexActivity.class));
        assertFalse(index.isFinishing());
        // A cache entry with a 3600-second lifetime, which log-out must remove.
        ACache.get(app).put("ELECTRICITY", "cached", 3600);
        settings.findViewById(R.id.btn_log_out).performClick();
        // Log-out first asks for confirmation; the positive button confirms it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the finishes and the new start take effect.
        AppDriver.idle();
        assertTrue(settings.isFinishing());
        assertTrue(index.isFinishing());
        assertNull(ACache.get(app).getAsObject("ELECTRICITY"));
        assertEquals(LoginActivity.class, AppDriver.follow(settings).getClass());
        // Opening home after log-out closes it at once and sends the user to login, so the
        // logged-in state is gone.
        Activity home = AppDriver.start(new Intent(app, IndexActivity.class));
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
