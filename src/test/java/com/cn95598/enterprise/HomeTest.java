package com.cn95598.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn95598.enterprise.activity.IndexActivity;
import com.cn95598.enterprise.util.ActivityController;
import com.cn95598.enterprise.util.Formatter;
import com.cn95598.enterprise.web.BaseWebService;
import com.cn95598.enterprise.web.VersionWebService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/** Jobs 4, 5, 19 and 20: tabs, the overview, the update check and leaving. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        // Also drops every screen the app tracks and sets its exit flag, which home() then clears.
        base = AppDriver.standIn().baseUrl();
    }

    private IndexActivity home() {
        return AppDriver.home().get();
    }

    @Test
    public void overviewShowsTheServedQuantitiesCountsAndPies() throws Exception {
        IndexActivity home = home();
        // The overview is filled by a background request; once this first figure is in, the others
        // are checked too.
        AppDriver.waitFor(() -> AppDriver.text(home, R.id.tv_index_power_day).length() > 0);
        JSONObject data = new JSONObject(BaseWebService.getWebData(base + "/mobile/getMonitoRenergy.json?enc="
                + BaseWebService.getInstance().getEnc())).getJSONObject("data");
        // Each row pairs a JSON key with the unit appended to its numbers, and lines up with the
        // matching row of ids below.
        String[][] rows = {{"power", " kw.h"}, {"water", " t"}, {"steam", " t"}};
        int[][] ids = {
                {R.id.tv_index_power_day, R.id.tv_index_power_month, R.id.tv_index_power_year, R.id.tv_index_power_monitor},
                {R.id.tv_index_water_day, R.id.tv_index_water_month, R.id.tv_index_water_year, R.id.tv_index_water_monitor},
                {R.id.tv_index_steam_day, R.id.tv_index_steam_month, R.id.tv_index_steam_year, R.id.tv_index_steam_monitor}};
        for (int i = 0; i < 3; i++) {
            JSONObject kind = data.getJSONObject(rows[i][0]);
            String[] periods = {"day-quantity", "month-quantity", "year-quantity"};
            for (int p = 0; p < 3; p++) {
                // The served figure goes through the same one-decimal formatter, then the unit is
                // appended.
                assertEquals(Formatter.float2StrDecimal1((float) kind.getDouble(periods[p])) + rows[i][1], AppDriver.text(home, ids[i][p]));
            }
            // The fourth view shows online and offline counts; for example 5 online and 2 offline
            // must read "5/2".
            assertEquals(kind.getInt("online") + "/" + kind.getInt("offline"), AppDriver.text(home, ids[i][3]));
        }
        for (int id : new int[] {R.id.wbv_elec, R.id.wbv_water, R.id.wbv_gas}) {
            // Each pie page is fed by a script call, so its last loaded URL must be a createChart
            // call carrying values.
            assertTrue(shadowOf((WebView) home.findViewById(id)).getLastLoadedUrl().startsWith("javascript:createChart([{value:"));
        }
        // open throws when the asset is absent, which fails the test; nothing is read from it.
        home.getAssets().open("echart/echarts.min.js").close(); // the pages' chart library is packed beside them
    }

    @Test
    public void newerServedVersionShowsLogAndDownloadsToTheInstaller() throws Exception {
        IndexActivity home = home();
        // The version check answers in the background, and its offer shows as the latest alert
        // dialog.
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        HashMap<String, String> served = new VersionWebService().getVersionInfo();
        assertEquals(served.get("log"), ((TextView) dialog.findViewById(R.id.tv_log)).getText().toString());
        // The cancel button shows on this unforced offer, unlike in forcedUpdateHasNoCancel.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_cancle).getVisibility());
        dialog.findViewById(R.id.tv_ok).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued so the next line can take it; it only appears once the
        // download has finished in the background.
        AppDriver.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] expected = Files.readAllBytes(new File("stubs/server/data/download/app.apk").toPath());
        // The file the intent points at must hold the served apk's bytes; both are decoded as
        // UTF-8 only so that assertEquals can compare them.
        assertEquals(new String(expected, "UTF-8"), new String(Files.readAllBytes(new File(Uri.parse(install.getDataString()).getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void homeClosedBeforeTheVersionAnswerOffersNoUpdate() throws Exception {
        // Cleared by hand because home() is not used here, and standIn left the exit flag set.
        ActivityController.getInstance().setIsAppExit(false);
        // Only create runs before finish, so the screen is gone while its version request is still
        // out.
        Robolectric.buildActivity(IndexActivity.class).create().get().finish();
        // Real time lets the background answer come in; idle then delivers it on the main looper,
        // where the finished screen must open no dialog.
        Thread.sleep(2000); // the check answers meanwhile
        AppDriver.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedUpdateHasNoCancel() throws Exception {
        AppDriver.standIn(new File("stubs/server/data-forced-update")); // its version.txt says impose_update 1
        home();
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(new VersionWebService().getVersionInfo().get("log"), ((TextView) dialog.findViewById(R.id.tv_log)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancle).getVisibility());
        // Not cancelable, so neither back nor a tap outside closes the forced offer.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    /**
     * The resource id the image's drawable was created from, as recorded by Robolectric's drawable
     * shadow.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabClicksAndSwipesChangeTitleIconsAndTitleButton() throws Exception {
        IndexActivity home = home();
        // A tap on a tab icon moves the pager, and the title, title button and tab icons follow.
        home.findViewById(R.id.img_index_app).performClick();
        assertEquals("应用", AppDriver.text(home, R.id.tv_index_title));
        assertEquals(View.GONE, home.findViewById(R.id.img_title_setting).getVisibility());
        assertEquals(R.mipmap.tab_icon02_application_p, icon(home, R.id.img_index_app));
        assertEquals(R.mipmap.tab_icon_home_n, icon(home, R.id.img_index_platform));
        ((ViewPager) home.findViewById(R.id.index_viewpager)).setCurrentItem(2, true);
        assertEquals("消息", AppDriver.text(home, R.id.tv_index_title));
        // On the messages tab the title button becomes a delete icon.
        assertEquals(R.mipmap.ic_delete, icon(home, R.id.img_title_setting));
        assertEquals(R.mipmap.tab_icon_notice_p, icon(home, R.id.img_index_msg));
        home.findViewById(R.id.img_index_dynamic).performClick();
        assertEquals("动态", AppDriver.text(home, R.id.tv_index_title));
        home.findViewById(R.id.img_index_platform).performClick();
        assertEquals("首页", AppDriver.text(home, R.id.tv_index_title));
        assertEquals(R.mipmap.title_bar_setting_icon, icon(home, R.id.img_title_setting));
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesEveryScreen() throws Exception {
        IndexActivity home = home();
        // onKeyUp is called directly, twice with no time between, so the second press falls inside
        // the two-second window.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
        // Besides home finishing, the app-wide exit flag is set.
        assertTrue(ActivityController.getInstance().isAppExit());
    }
}
