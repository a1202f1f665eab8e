/*
 * Checks two helpers under Robolectric: MyTimeUtils.friendlyFormat, which turns a "date time"
 * string into a label relative to today, and SharedPreUtil, which writes and reads typed values in
 * a named preferences file and clears it.
 */
package com.cn95598.enterprise;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cn95598.enterprise.util.MyTimeUtils;
import com.cn95598.enterprise.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Job 22: the helpers' rules. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Builds the input as friendlyFormat reads it; for example days 1 and "23:59:00" gives
     * yesterday's date, a space, then 23:59:00.
     */
    private static String daysAgo(int days, String time) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return MyTimeUtils.dateToStr(cal.getTime()) + " " + time;
    }

    @Test
    public void friendlyTimeNamesTodayYesterdayDaysAgoThenTheDate() {
        // Today drops the space before the time, while yesterday and the day before keep it.
        assertEquals("今天08:15:00", MyTimeUtils.friendlyFormat(daysAgo(0, "08:15:00")));
        assertEquals("昨天 23:59:00", MyTimeUtils.friendlyFormat(daysAgo(1, "23:59:00")));
        assertEquals("前天 00:01:00", MyTimeUtils.friendlyFormat(daysAgo(2, "00:01:00")));
        // Seven days gives a count; eight or more falls back to the date alone.
        assertEquals("7天前", MyTimeUtils.friendlyFormat(daysAgo(7, "12:00:00")));
        // An empty time leaves a trailing space that trim removes, leaving the bare date.
        assertEquals(daysAgo(8, "").trim(), MyTimeUtils.friendlyFormat(daysAgo(8, "12:00:00")));
        // Input that cannot be read as a time yields ":)".
        assertEquals(":)", MyTimeUtils.friendlyFormat("not a time"));
    }

    @Test
    public void preferencesKeepEachTypeAndClear() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> values = new HashMap<>();
        values.put("s", "text");
        values.put("i", 3);
        values.put("b", true);
        // The map form writes several types in one call; the single form below adds a long.
        SharedPreUtil.put(context, SharedPreUtil.USER_FILE, values);
        SharedPreUtil.put(context, SharedPreUtil.USER_FILE, "l", 5L);
        assertEquals("text", SharedPreUtil.get(context, SharedPreUtil.USER_FILE, "s", String.class));
        assertEquals(3, SharedPreUtil.get(context, SharedPreUtil.USER_FILE, "i", Integer.class));
        assertEquals(true, SharedPreUtil.get(context, SharedPreUtil.USER_FILE, "b", Boolean.class));
        assertEquals(5L, SharedPreUtil.get(context, SharedPreUtil.USER_FILE, "l", Long.class));
        SharedPreUtil.clear(context, SharedPreUtil.USER_FILE);
        // After clear a missing key reads as null.
        assertEquals(null, SharedPreUtil.get(context, SharedPreUtil.USER_FILE, "s", String.class));
    }
}
