/*
 * Robolectric tests for the help pager in MainActivity. Each test initialises the store, installs
 * the Microphone helper whose sound the tests set, and launches the activity. Each then drives
 * page changes, touch swipes, menu clicks and lifecycle steps while advancing the main looper's
 * clock. They check the help text, the start page's countdown and result, the listening run, the
 * snackbar text and the notification count. tearDown leaves page 5 and cancels any run, so static
 * state in SoundMeter and WhistleToStart does not carry into the next test.
 */
package com.lorlavan.fendedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelpPagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() {
        // Points Utility at the test application's store before the activity reads settings such
        // as the help status.
        Utility.initializeSharedPreference(app);
        Microphone.install();
        launch();
    }

    @After
    public void tearDown() {
        if (pager.getCurrentItem() == 5) {
            select(4); // leaving page 5 drops ViewPagerHandling's static timer
        }
        // A test may end mid-run, and both classes keep their run state statically, so it is
        // cleared here before the next test.
        WhistleToStart.cancelConfiguration();
        SoundMeter.cancelConfiguration();
        SoundMeter.getInstance(app).destroy();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume, so the pager and the
        // settings list exist before any step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened();
    }

    private void opened() {
        main = controller.get();
        // Runs posted work, such as the settings fragment transaction committed in onCreate,
        // before any view is looked up.
        ShadowLooper.idleMainLooper();
        pager = (ViewPager) main.findViewById(R.id.viewPagerHelp);
    }

    private void select(int page) {
        // Without a smooth scroll, the page change and its listeners take effect at once instead
        // of over an animation.
        pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
    }

    /** Page 5 as the app reaches it: from page 4, whose neighbour it already holds. */
    private void toPageFive() {
        select(4);
        select(5);
    }

    private TextView help() {
        return (TextView) main.findViewById(R.id.textviewhelpText);
    }

    /** The snackbar's text, once an earlier one has animated away. */
    private String snackbar() {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        TextView t = (TextView) main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private String page5() {
        return ((TextView) main.findViewById(R.id.whistleToStartText)).getText().toString();
    }

    private View startButtonBox() {
        return (View) main.findViewById(R.id.startButton).getParent();
    }

    /** Touches the pager down at x = 200 and moves by dx (negative: toward the next page). */
    private void swipe(float dx) {
        long t = SystemClock.uptimeMillis();
        // No up event is sent, so the pager is left mid-gesture and the assertions read scrollX
        // right after the move.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 20, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx, 20, 0));
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void helpPagerPagesSwipeStartButtonAndHelpToggle() {
        assertEquals(6, pager.getAdapter().getCount());
        String[] lines = main.getResources().getStringArray(R.array.help_text);
        assertEquals(lines[0], help().getText().toString());
        // Counting down from 3 makes every select a real page change, since the pager starts on 0.
        for (int page = 3; page >= 0; page--) {
            select(page);
            assertEquals(View.VISIBLE, help().getVisibility());
            assertEquals(lines[page], help().getText().toString());
        }
        select(4);
        // On page 4 the help line is hidden but keeps its space, unlike the GONE it gets when help
        // is toggled off.
        assertEquals(View.INVISIBLE, help().getVisibility());
        int x = pager.getScrollX();
        swipe(-80);
        // A forward swipe on page 4 leaves the scroll position untouched and animates the start
        // button's container instead.
        assertEquals(x, pager.getScrollX());
        assertNotNull(startButtonBox().getAnimation());

        main.findViewById(R.id.startButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, help().getVisibility());

        shadowOf(main).clickMenuItem(R.id.action_help);
        assertEquals(View.GONE, main.findViewById(R.id.layoutPager).getVisibility());
        assertEquals(View.GONE, help().getVisibility());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertFalse(SoundMeter.isMeasuring()); // hiding stops the scheduled run too
        // A new activity on the same store, which reads the hidden state back through
        // Utility.getHelpStatus in onCreate.
        launch();
        assertEquals(View.GONE, main.findViewById(R.id.layoutPager).getVisibility());
        assertEquals(View.GONE, help().getVisibility());
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPager).getVisibility());
        assertEquals(View.VISIBLE, help().getVisibility());
    }

    @Test
    public void whistleOnPageFiveStartsTheAppAndSaysSo() throws Exception {
        toPageFive();
        // Entering page 5 schedules the run 3 s ahead and announces it in a snackbar.
        assertEquals("Configuration will be started in 3 sec", snackbar());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // Once the delay has passed, the countdown shows 10 seconds left.
        assertEquals(main.getString(R.string.whistle_now, 10), page5());
        Microphone.sound = Microphone.Sound.WHISTLE;
        Microphone.idleUntil(() -> !SoundMeter.isMeasuring(), 5000);
        assertEquals(main.getString(R.string.whistle_heard), page5());
        // A heard whistle also posts exactly one notification, which the cancelled and silent runs
        // below never do.
        assertEquals(1, notifications());
    }

    @Test
    public void onlyAForwardSwipeOnPageFourIsBlocked() {
        select(4);
        int x = pager.getScrollX();
        swipe(80); // backward: the pager follows the finger
        assertNotEquals(x, pager.getScrollX());
        assertNull(startButtonBox().getAnimation());

        // Page 3 is not blocked in either direction: a forward swipe from it scrolls too.
        select(3);
        x = pager.getScrollX();
        swipe(-80);
        assertNotEquals(x, pager.getScrollX());
        assertNull(startButtonBox().getAnimation());
    }

    @Test
    public void leavingPageFiveBeforeOrDuringTheRunCancelsIt() throws Exception {
        toPageFive();
        // Two seconds is still inside the 3 s delay, so nothing is measuring yet.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertFalse(SoundMeter.isMeasuring());
        select(4);
        assertEquals("Configuration has been interrupted", snackbar());
        // Waiting past the original start time shows the pending start was dropped, not just
        // delayed.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertFalse(SoundMeter.isMeasuring());

        select(5);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(SoundMeter.isMeasuring());
        // The run is live now; leaving page 5 mid-run must stop it as well.
        Microphone.idleFor(200);
        select(4);
        assertEquals("Configuration has been interrupted", snackbar());
        assertFalse(SoundMeter.isMeasuring());
        Microphone.sound = Microphone.Sound.WHISTLE;
        // A whistle after the cancel does not count: the page shows its prompt again and no
        // notification appears.
        Microphone.idleFor(300);
        assertEquals(main.getString(R.string.whistle_to_start_text), page5());
        assertEquals(0, notifications());

        // back in the app on page 5, the page's own countdown runs; leaving the app or the page
        // within 3 s drops it
        Microphone.sound = Microphone.Sound.SILENCE;
        select(5);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // This resume schedules a fresh countdown, which the pause and stop that follow must
        // cancel.
        controller.pause().stop().restart().resume();
        controller.pause().stop();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertFalse(SoundMeter.isMeasuring());
        controller.restart().resume();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(SoundMeter.isMeasuring());
        controller.pause().stop().restart().resume();
        select(4);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertFalse(SoundMeter.isMeasuring());
    }

    @Test
    public void runWithoutWhistleEndsSayingNoneWasHeard() throws Exception {
        toPageFive();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Microphone.idleUntil(() -> !SoundMeter.isMeasuring(), 20000);
        // A run that ends without a whistle reports 0 to the page, which shows the not-heard text,
        // and posts no notification.
        assertEquals(main.getString(R.string.whistle_not_heard), page5());
        assertEquals(0, notifications());
    }

    @Test
    public void recreatedActivityKeepsPagerAndSettingsWorking() {
        select(4);
        // Clears the splash launch from the first creation, so the check after recreate sees only
        // new starts.
        shadowOf(app).clearNextStartedActivities();
        // recreate passes a saved state, so onCreate skips the splash screen while still
        // rebuilding the pager and the settings fragment.
        controller.recreate();
        opened();
        assertNull(shadowOf(app).getNextStartedActivity()); // no second splash screen
        main.findViewById(R.id.startButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(SoundMeter.isMeasuring());
        ListView settings = (ListView) main.findViewById(android.R.id.list);
        // Row 1 of the settings list opens a dialog holding timeList; finding it shows the rebuilt
        // settings fragment still responds.
        settings.performItemClick(settings.getChildAt(1), 1, 1);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.timeList));
    }
}
