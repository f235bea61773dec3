/*
 * Launches the main activity under Robolectric and checks that it starts the splash screen and
 * shows a six-page help pager and a six-row settings list. It then builds the splash screen from
 * the intent it was started with and checks when it closes on its own.
 */
package com.lorlavan.fendedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsSplashOverHelpPagerAndSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the launch posted to the main looper, so the started activity and the
        // adapters are in place before they are read.
        ShadowLooper.idleMainLooper();

        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splashIntent.getComponent().getClassName());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPagerHelp);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPager).getVisibility());
        ListView settings = (ListView) main.findViewById(android.R.id.list);
        assertEquals(6, settings.getAdapter().getCount());

        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup();
        // Back is pressed first to check that it does not cut the splash short. After 2900 ms of
        // idling the splash is still open, and after 200 ms more (3100 ms in all) it is finishing,
        // so the close falls between those two times.
        splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(splash.get().isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(splash.get().isFinishing());
    }
}
