/*
 * Stand-in for the push service's client library (not served by any registry): the members the
 * app calls, nothing more. See README.md.
 */
package cn.jpush.android.api;

import android.app.Activity;

/** Stand-in: a plain Activity, as the push client's base activity is for the app. */
public class InstrumentedActivity extends Activity {
}
