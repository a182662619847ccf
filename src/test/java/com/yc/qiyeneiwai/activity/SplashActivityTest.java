/*
 * Robolectric tests of the splash screen's agreement prompt, each run against the Backend.
 * Agreeing stores consent that SPUtil.isSplashAgree reports. The splash then leaves on its timer,
 * and a later launch skips the prompt. Refusing closes the app and leaves the consent unset.
 */
package com.yc.qiyeneiwai.activity;

import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void firstLaunchAsksForAgreementAndAgreeingOpensMainAfterTheTimer() {
        AppDriver app = new AppDriver().launch(SplashActivity.class);
        assertTrue(app.shows("confirm"));
        app.tap("confirm");
        assertTrue(SPUtil.isSplashAgree(RuntimeEnvironment.getApplication()));
        assertSame(SplashActivity.class, app.top().getClass());
        // Right after agreeing, the splash is still on top. Waiting 2.1 seconds lets its timer
        // fire, so the change of screen comes from the timer and not from the tap.
        app.waitFor(2.1);
        assertNotEquals(SplashActivity.class, app.top().getClass());
        assertTrue(app.waitUntil(() -> app.top().getClass() != SplashActivity.class));

        // This second launch in the same test reads the consent stored by the first launch, so the
        // prompt must stay hidden and only the timer runs.
        AppDriver second = new AppDriver().launch(SplashActivity.class);
        assertFalse(second.shows("confirm"));
        second.waitFor(2.1);
        assertNotEquals(SplashActivity.class, second.top().getClass());
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        AppDriver app = new AppDriver().launch(SplashActivity.class);
        app.tap("cancel");
        assertTrue(app.closed());
        assertFalse(SPUtil.isSplashAgree(RuntimeEnvironment.getApplication()));
    }
}
