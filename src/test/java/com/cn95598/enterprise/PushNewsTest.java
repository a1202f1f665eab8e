package com.cn95598.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cn95598.enterprise.activity.DynamicReadActivity;
import com.cn95598.enterprise.activity.IndexActivity;
import com.cn95598.enterprise.activity.LoginActivity;
import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.db.dao.JpushDAO;
import com.cn95598.enterprise.db.model.Tb_Jpush;
import com.cn95598.enterprise.db.model.Tb_Warn;
import com.cn95598.enterprise.lib.swipemenu.SwipeMenuLayout;
import com.cn95598.enterprise.lib.swipemenu.SwipeMenuListView;
import com.cn95598.enterprise.util.ActivityController;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Jobs 11 to 15 and 21: messages, news, the news page, receiving and opening a push, push set-up. */
@RunWith(RobolectricTestRunner.class)
public class PushNewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private org.robolectric.android.controller.ActivityController<IndexActivity> home;

    @Before
    public void setUp() throws Exception {
        AppDriver.standIn();
    }

    /** The home screen of a logged-in user (the update offer closed) on the given tab. */
    private IndexActivity home(int tab) throws Exception {
        home = AppDriver.home();
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        int[] tabs = {R.id.img_index_platform, R.id.img_index_app, R.id.img_index_msg, R.id.img_index_dynamic};
        home.get().findViewById(tabs[tab]).performClick();
        AppDriver.idle();
        return home.get();
    }

    /** A push as the push service delivers it. */
    private void push(String type, String title, String text) throws Exception {
        String extra = new JSONObject().put("msgType", type).put("url", "/news/n02.html")
                .put("cover", "").put("originalId", "N2026002").toString();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, text)
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        AppDriver.idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String badge(IndexActivity a, int id) {
        TextView v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    private static List<String> titles(PullToRefreshListView p) {
        ListView l = p.getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++) {
            out.add(((Tb_Jpush) l.getItemAtPosition(i)).getTitle());
        }
        return out;
    }

    /** A finger put down at (x0, y0), moved to (x1, y1) in steps, lifted. */
    private static void drag(View v, float x0, float y0, float x1, float y1, int steps) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The news list of the home screen, once its first page is in. */
    private static PullToRefreshListView newsList(IndexActivity a) throws InterruptedException {
        PullToRefreshListView p = a.findViewById(R.id.lv_list);
        AppDriver.waitFor(() -> titles(p).size() == 10);
        return p;
    }

    /** A user's pull on the news list: down from its top, or up from its end; then the handler's 1 s delay. */
    private static void pull(PullToRefreshListView p, boolean down) {
        ListView l = p.getRefreshableView();
        l.setSelection(down ? 0 : l.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float x = p.getWidth() / 2f, top = p.getHeight() * .1f, bottom = p.getHeight() * .9f;
        drag(p, x, down ? top : bottom, x, down ? bottom : top, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Opens the swipe menu of row n as a left swipe does. */
    private static SwipeMenuLayout swipe(ListView lv, int n) {
        SwipeMenuLayout row = (SwipeMenuLayout) lv.getChildAt(n);
        float x = lv.getWidth() * .9f, y = (row.getTop() + row.getBottom()) / 2f;
        drag(lv, x, y, x - 2 * row.getMenuWidth(), y, 1);
        return row;
    }

    /** Per row of the messages list: u when its unread mark shows, s when it is highlighted. */
    private static String marks(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = ((SwipeMenuLayout) lv.getChildAt(i)).getContentView();
            sb.append(row.findViewById(R.id.v_msg_unread).getVisibility() == View.VISIBLE ? "u" : "")
                    .append(((ColorDrawable) row.getBackground()).getColor() == Color.TRANSPARENT ? "" : "s").append(',');
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- jobs

    /** Job 11: warnings newest first with a friendly time; a tap marks read, the swipe menu deletes. */
    @Test
    public void messagesTabListsMarksReadAndDeletesBySwipe() throws Exception {
        push("WARN", "1号变压器温度高", "温度85℃");
        push("NOTICE", "停电通知", "明日检修");
        push("ENERGY", "能耗超标", "本月超10%");
        IndexActivity a = home(2);
        SwipeMenuListView lv = a.findViewById(R.id.lv_jpush_msg);
        List<String> rows = AppDriver.texts(lv);
        assertEquals(List.of("能耗超标", "本月超10%"), rows.subList(0, 2));
        assertTrue(rows.get(2).startsWith("今天"));
        assertEquals(List.of("停电通知", "明日检修"), rows.subList(3, 5));
        assertEquals("1号变压器温度高", rows.get(6));
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals("3", badge(a, R.id.tv_unread));

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        AppDriver.idle();
        assertEquals("2", badge(a, R.id.tv_unread));

        SwipeMenuLayout row = swipe(lv, 1);
        assertEquals(row.getMenuWidth(), row.getScrollX()); // the content moved aside, the menu shows
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick(); // the delete item of the menu beside the content
        AppDriver.idle();
        assertEquals(2, new JpushDAO(app).getWarnCount());
        assertEquals("能耗超标", AppDriver.texts(lv).get(0));
        assertEquals("1号变压器温度高", AppDriver.texts(lv).get(3));
        assertEquals("1", badge(a, R.id.tv_unread));

        push("WARN", "2号变压器温度高", "温度90℃"); // comes on top: the marks stay with their warnings
        assertEquals("u,s,u,", marks(lv));
        assertEquals("2", badge(a, R.id.tv_unread));
    }

    /** Job 11: the title button on the messages tab deletes every warning after a confirm. */
    @Test
    public void titleButtonDeletesAllAfterConfirm() throws Exception {
        push("EXCEPTION", "3号表通讯中断", "请检查");
        IndexActivity a = home(2);
        a.findViewById(R.id.img_title_setting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确认全部删除？", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(0, new JpushDAO(app).getWarnCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals("", badge(a, R.id.tv_unread));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.img_title_setting).performClick();
        assertEquals("还没有推送的数据", ShadowToast.getTextOfLatestToast());
    }

    /** Job 12: the first page, pull up for the next until all are in, pull down to reload from the newest. */
    @Test
    public void newsTabPagesOnAndReloads() throws Exception {
        IndexActivity a = home(3);
        PullToRefreshListView p = newsList(a);
        assertEquals("园区配电房完成年度预防性试验", titles(p).get(0));
        pull(p, false);
        AppDriver.waitFor(() -> titles(p).size() == 13);
        assertEquals("移动客户端新版本上线", titles(p).get(12));
        pull(p, false);
        AppDriver.waitFor(() -> "已加载全部".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, titles(p).size());

        push("NEWS", "新闻推送", "正文");
        assertEquals("1", badge(a, R.id.tv_undyread));
        pull(p, true);
        AppDriver.waitFor(() -> !titles(p).contains("新闻推送"));
        assertEquals(13, titles(p).size());
        assertEquals("", badge(a, R.id.tv_undyread));
    }

    @Test
    public void aFailedReloadKeepsTheNewsShown() throws Exception {
        IndexActivity a = home(3);
        PullToRefreshListView p = newsList(a);
        AppDriver.reachable(false);
        pull(p, true);
        AppDriver.waitFor(() -> "获取数据异常".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.reachable(true);
        pull(p, false); // the next page joins the ten shown
        AppDriver.waitFor(() -> titles(p).size() == 13);
    }

    /** Jobs 12 and 13: tapping an unread item lowers the badge and opens its page; back steps through the history. */
    @Test
    public void newsItemOpensItsPage() throws Exception {
        IndexActivity a = home(3);
        PullToRefreshListView p = newsList(a);
        push("NEWS", "今冬用电高峰期错峰生产提示", "请各车间错峰");
        assertEquals("1", badge(a, R.id.tv_undyread));
        ListView l = p.getRefreshableView();
        l.performItemClick(l.getChildAt(1), 1, 0);
        assertEquals("", badge(a, R.id.tv_undyread));

        Activity page = AppDriver.follow(a);
        assertTrue(page instanceof DynamicReadActivity);
        WebView web = page.findViewById(R.id.wv_view);
        String url = EnterpriseApplication.DONTAIIP + "/news/n02.html";
        assertEquals(url, web.getUrl());
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("今冬用电高峰期错峰生产提示"));
        }
        // the page engine (none under Robolectric) records each page loaded; the link on the page is tapped
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, EnterpriseApplication.DONTAIIP + "/news/more.html");
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getUrl().endsWith("/news/more.html"));
        back(page);
        assertEquals(url, web.getUrl());
        assertFalse(page.isFinishing());
        back(page);
        assertTrue(page.isFinishing());
    }

    /** Job 14: a warning is stored, notified and shown at once; news is notified and put on top of the news tab. */
    @Test
    public void pushesAreStoredNotifiedAndShown() throws Exception {
        IndexActivity a = home(2);
        PullToRefreshListView p = newsList(a);
        push("WARN", "1号变压器温度高", "温度85℃");
        Tb_Warn w = new JpushDAO(app).getWarnData(0, 9).get(0);
        assertEquals("温度85℃", w.getMsg());
        assertTrue(w.getTime().startsWith(LocalDate.now().toString()));
        assertEquals("1号变压器温度高", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1号变压器温度高", AppDriver.texts(a.findViewById(R.id.lv_jpush_msg)).get(0));
        assertEquals("1", badge(a, R.id.tv_unread));

        push("NEWS", "新闻推送", "正文");
        assertEquals(2, notifications().size());
        assertEquals(1, new JpushDAO(app).getWarnCount());
        assertEquals(List.of("新闻推送", "园区配电房完成年度预防性试验"), titles(p).subList(0, 2));
        assertEquals("1", badge(a, R.id.tv_undyread));
    }

    /** Job 14: tabs made again show what came meanwhile; the messages badge moves on any tab. */
    @Test
    public void tabsShownAgainHoldWhatCameMeanwhile() throws Exception {
        IndexActivity a = home(3);
        newsList(a);
        a.findViewById(R.id.img_index_platform).performClick();
        push("WARN", "1号变压器温度高", "温度85℃");
        assertEquals("1", badge(a, R.id.tv_unread));
        a.findViewById(R.id.img_index_msg).performClick();
        AppDriver.idle();
        assertEquals("1号变压器温度高", AppDriver.texts(a.findViewById(R.id.lv_jpush_msg)).get(0));
        a.findViewById(R.id.img_index_dynamic).performClick();
        newsList(a);
    }

    /** Job 14: with push off in settings nothing is stored or shown. */
    @Test
    public void pushOffKeepsNothing() throws Exception {
        app.getSharedPreferences("saveMsgPush", Context.MODE_PRIVATE).edit().putBoolean("isMsgPush", false).commit();
        IndexActivity a = home(2);
        push("WARN", "1号变压器温度高", "温度85℃");
        push("NEWS", "新闻推送", "正文");
        assertEquals(0, new JpushDAO(app).getWarnCount());
        assertEquals(0, notifications().size());
        assertEquals("", badge(a, R.id.tv_unread) + badge(a, R.id.tv_undyread));
    }

    /** Job 15: a notification brings the home screen forward on its tab. */
    @Test
    public void notificationOpensItsTab() throws Exception {
        IndexActivity a = home(0);
        push("WARN", "1号变压器温度高", "温度85℃");
        push("NEWS", "新闻推送", "正文");
        ViewPager pager = a.findViewById(R.id.index_viewpager);
        home.newIntent(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        assertEquals(2, pager.getCurrentItem());
        home.newIntent(shadowOf(notifications().get(1).contentIntent).getSavedIntent());
        assertEquals(3, pager.getCurrentItem());
    }

    /** Job 21: the app registers tag PS (and remembers it did); a login sets alias PS_name. */
    @Test
    public void pushSetUpRegistersTagAndAlias() throws Exception {
        AppDriver.idle();
        assertEquals(Set.of("PS"), JPushInterface.getTags());
        assertTrue(app.getSharedPreferences("saveMsgPush", Context.MODE_PRIVATE).getBoolean("isSettedID", false));

        JPushInterface.setAlias(app, "", (code, alias, tags) -> { });
        Activity login = AppDriver.start(new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.ed_user_name)).setText("admin");
        ((EditText) login.findViewById(R.id.ed_pwd)).setText("123456");
        login.findViewById(R.id.btn_Login).performClick();
        AppDriver.waitFor(() -> "PS_admin".equals(JPushInterface.getAlias()));
    }

    // ---------------------------------------------------------------- rules

    /** Unread counts: reading lowers them, once per item; 99 and more show as 99+. */
    @Test
    public void unreadCounts() throws Exception {
        JpushDAO dao = new JpushDAO(app);
        for (int i = 1; i <= 100; i++) {
            dao.addWarn(new Tb_Warn(i, "0", "w" + i, "m", "2024-01-01 08:00:00", "", 0));
        }
        dao.setWarnRead(100);
        assertEquals(99, dao.getUnreadWarnCount());
        IndexActivity a = home(2);
        assertEquals("99+", badge(a, R.id.tv_unread));
        SwipeMenuListView lv = a.findViewById(R.id.lv_jpush_msg);
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertEquals("98", badge(a, R.id.tv_unread));

        PullToRefreshListView p = newsList(a);
        push("NEWS", "新闻一", "正文");
        push("NEWS", "新闻二", "正文");
        assertEquals("2", badge(a, R.id.tv_undyread));
        ListView l = p.getRefreshableView();
        l.performItemClick(l.getChildAt(1), 1, 0);
        l.performItemClick(l.getChildAt(1), 1, 0);
        assertEquals("1", badge(a, R.id.tv_undyread));
    }
}
