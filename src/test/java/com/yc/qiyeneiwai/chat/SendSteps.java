package com.yc.qiyeneiwai.chat;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Steps the chat-sending tests share. */
final class SendSteps {
    private static int tests;

    private SendSteps() {
    }

    /**
     * Robolectric starts every test with the clock at the same time, while the app's statics (e.g.
     * NoDoubleUtils' last tap) live on in the JVM: each test starts an hour after the previous one.
     */
    static synchronized void laterThanLastTest() {
        tests++;
        ShadowSystemClock.advanceBy(Duration.ofHours(tests));
    }
}
