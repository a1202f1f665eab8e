package com.cn95598.enterprise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cn95598.enterprise.activity.IndexActivity;
import com.cn95598.enterprise.activity.LoginActivity;
import com.cn95598.enterprise.activity.WelComeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1: the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.standIn();
    }

    private Activity launch() throws Exception {
        Activity welcome = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), WelComeActivity.class));
        // Three seconds of looper time let the launcher's delayed step run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return welcome;
    }

    @Test
    public void firstLaunchFadesToHomeWhichAsksForLogin() throws Exception {
        Activity welcome = launch();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // Home, once started, must queue the login screen.
        Activity index = AppDriver.start(next);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondLaunchGoesStraightToLogin() throws Exception {
        launch();
        // The first launch's screens stay queued as well; follow starts every queued screen in
        // order, and the last one reached must be login.
        Activity second = AppDriver.follow(launch());
        assertEquals(LoginActivity.class, second.getClass());
    }
}
