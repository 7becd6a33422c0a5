/*
 * Checks the splash screen's timing by advancing the paused main looper: at 1400 ms no activity
 * has started and the splash is still open, and 100 ms later DirectoryList has been started and
 * the splash is finishing.
 */
package com.zenlavex.insta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenlavex.insta.Activity.DirectoryList;
import com.zenlavex.insta.Activity.SplshScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheMainScreenAfterOneAndAHalfSecondsAndFinishes() {
        SplshScreenActivity splash = Robolectric.buildActivity(SplshScreenActivity.class).setup().get();

        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Together the two steps bound the delay to more than 1400 ms and at most 1500 ms.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DirectoryList.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
