/*
 * Robolectric tests for BaseActivity through an empty subclass. They check that TAG is the
 * subclass's simple name, that isActive follows pause, that log and loggger print only while the
 * SolririoLib debug flag is on, that toast and setTextView work when called off the main thread,
 * how showView and hideView change visibility, and that startAct and startActRet start activities
 * and route the result to a callback.
 */
package xyz.solririo.lib.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class TestActivity extends BaseActivity {
    }

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity that setup has
     * created, started and resumed.
     */
    private final ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
    private final TestActivity activity = controller.get();

    @Test
    public void lifecycle() {
        assertEquals("TestActivity", activity.TAG);
        assertTrue(activity.isActive());
        controller.pause();
        assertFalse(activity.isActive());
    }

    @Test
    public void logsOnlyWhileDebug() {
        // With debug off by default neither call may log, so no entry contains "quiet".
        activity.log("quiet");
        activity.loggger("quiet");
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("quiet")));
        SolririoLib.setDebug(true);
        activity.log("on");
        activity.loggger("on");
        // The static flag is switched back off so it does not carry into other tests.
        SolririoLib.setDebug(false);
        // Entry 0 under the tag is "on", which also shows the quiet calls logged nothing there.
        assertEquals("on", ShadowLog.getLogsForTag("TestActivity").get(0).msg);
        assertFalse(ShadowLog.getLogsForTag("PRETTYLOGGER").isEmpty());
    }

    @Test
    public void toastAndSetTextViewFromAnyThread() throws InterruptedException {
        TextView textView = new TextView(activity);
        Thread thread = new Thread(() -> {
            activity.toast(android.R.string.ok);
            activity.setTextView(textView, android.R.string.ok);
        });
        thread.start();
        thread.join();
        // join only waits for the worker thread; idle then runs what the calls posted to the main
        // looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        // toast is expected to use the long duration.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals("OK", textView.getText().toString());
        // A null view is expected to be ignored without an exception.
        activity.setTextView(null, "ignored");
    }

    @Test
    public void showAndHideViews() {
        View view = new View(activity);
        // hideView takes effect at once, with no looper run needed.
        activity.hideView(view);
        assertEquals(View.GONE, view.getVisibility());
        activity.showView(view, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, view.getVisibility());
        // With 500 the view is expected to be hidden again after 500 ms, while 0 above leaves it
        // shown even after ten seconds.
        activity.showView(view, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void startAct() {
        // A null Intent is expected to start nothing.
        activity.startAct(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.startAct(new Intent("NEXT"));
        assertEquals("NEXT", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void startActRetHandsTheResultToTheCallback() {
        Intent data = new Intent();
        String[] delivered = {null};
        activity.startActRet(new Intent("PICK"), 7, (requestCode, resultCode, result) ->
                delivered[0] = requestCode + " " + resultCode + " " + (result == data));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        // The callback is expected to get request code 7, RESULT_OK which is -1, and the very
        // Intent passed back.
        assertEquals("7 -1 true", delivered[0]);
    }
}
