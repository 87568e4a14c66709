/*
 * Checks that the launcher activity, HomeScreenActivity, opens Launch_app, finishes itself and
 * leaves an interstitial ad object in its static field. It also checks that all six home-screen
 * icons are visible and have a click listener.
 */
package com.zalritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalritor.front_page.HomeScreenActivity;
import com.zalritor.front_page.Launch_app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void launcherOpensHomeScreenWithItsSixIcons() {
        HomeScreenActivity launcher = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Launch_app.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The launcher is what fills this static field, which the ad gate on the home screen reads
        // later.
        assertNotNull(HomeScreenActivity.interstitialAd);

        // The home screen is built from the exact intent that the launcher started.
        Launch_app home = Robolectric.buildActivity(Launch_app.class, next).setup().get();
        int[] icons = {R.id.ic_greetings, R.id.ic_videos, R.id.ic_creations, R.id.ic_rate, R.id.ic_share, R.id.ic_more};
        for (int id : icons) {
            View icon = home.findViewById(id);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertTrue(icon.hasOnClickListeners());
        }
    }
}
