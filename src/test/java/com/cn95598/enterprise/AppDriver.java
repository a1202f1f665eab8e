package com.cn95598.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn95598.enterprise.activity.IndexActivity;
import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.util.ActivityController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Drives the app as its host does, for the tests and the start example: the server stand-in
 * (started once per class loader, both addresses pointed at it before any web service loads),
 * screens started one after another, the main looper run until a condition holds.
 */
public final class AppDriver {
    private static final File DATA = new File("stubs/server/data");
    private static StubServer server;
    private static File served;

    private AppDriver() {
    }

    /** Starts the stand-in with its usual data folder if needed and resets the app's process-wide state. */
    public static StubServer standIn() throws Exception {
        return standIn(DATA);
    }

    /**
     * As standIn(), the stand-in answering from dataDir: started anew on the same port when it
     * served another folder, since the web services keep the address they were loaded with.
     */
    public static StubServer standIn(File dataDir) throws Exception {
        if (server == null) {
            server = StubServer.start(0, dataDir);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop()));
        } else if (!dataDir.equals(served)) {
            int port = server.port();
            server.stop();
            server = restart(port, dataDir);
        }
        served = dataDir;
        EnterpriseApplication.BigIP = server.baseUrl();
        EnterpriseApplication.DONTAIIP = server.baseUrl();
        ActivityController.getInstance().removeAllActivity();
        ActivityController.getInstance().setIsAppExit(true);
        return server;
    }

    /** Takes the stand-in out of reach, or brings it back on its port; the screens stay as they are. */
    public static void reachable(boolean on) throws Exception {
        if (on) {
            server = restart(server.port(), served);
        } else {
            server.stop();
        }
    }

    /** Starts the stand-in again on its port, waiting briefly while a connection of the stopped one still holds it. */
    private static StubServer restart(int port, File dataDir) throws Exception {
        for (int tries = 1; ; tries++) {
            try {
                return StubServer.start(port, dataDir);
            } catch (BindException e) {
                if (tries == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** The home screen of a user who has logged in, as a successful login leaves it. */
    public static org.robolectric.android.controller.ActivityController<IndexActivity> home() {
        ActivityController.getInstance().setIsAppExit(false);
        return Robolectric.buildActivity(IndexActivity.class).setup().visible();
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** Starts each screen the app asks for, in turn, and returns the last one. */
    public static Activity follow(Activity activity) throws ClassNotFoundException {
        idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            activity = start(next);
            idle();
        }
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work lands there), 15 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews (buttons and fields too) under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
