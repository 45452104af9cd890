/*
 * Drives SdkPlatform's two review entry points in a Robolectric test that gets startGame from
 * ServerJobsTest. The PlayStandIn shadow makes ReviewManagerFactory.create return Play's
 * FakeReviewManager, so the in-app flow completes without the Play Store app. The tests run in
 * name order because they share the SdkPlatform singleton. The a_ case needs an SDK that has not
 * been initialized, while b_ and c_ call startGame first.
 */
package com.sf.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import com.example.pxlibrary.GameActivity;
import com.example.pxlibrary.ServerJobsTest;
import com.example.pxlibrary.UnityHost;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.sf.sdk.SFResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The game's own review (store from the config's score up, 4.0 on the stand-in server) and Play's
 * in-app review, whose Play Store side is Play's own FakeReviewManager. Before init both answer
 * false; the order runs that case first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReviewJobsTest.PlayStandIn.class, instrumentedPackages = "com.google.android.play.core.review")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReviewJobsTest extends ServerJobsTest {

    /**
     * Robolectric shadow class; the review package is listed in instrumentedPackages so that this
     * replacement of create takes effect.
     */
    @Implements(ReviewManagerFactory.class)
    public static class PlayStandIn {
        @Implementation
        protected static ReviewManager create(Context context) {
            return new FakeReviewManager(context);
        }
    }

    /**
     * Holds each Boolean the listener receives, in call order, so a single assertion checks both
     * how many answers came and what they were.
     */
    private final List<Object> results = new ArrayList<>();
    private final SFResultListener<Boolean> listener = results::add;

    @Test
    public void a_beforeInitBothAnswerFalse() {
        GameActivity game = UnityHost.launch();
        // Neither call needs the looper run before it answers; both results are already in the
        // list at the assertion.
        SdkPlatform.getInstance().launchGameCustomReview(5f, "fun", listener);
        SdkPlatform.getInstance().launchGooglePlayReview(game, listener);
        assertEquals(Arrays.asList(false, false), results);
    }

    @Test
    public void b_customReviewOpensTheStoreFromTheScoreUp() throws Exception {
        startGame();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A score of 4.0 is at the threshold and opens the store page. The 3.5 call below starts
        // nothing, yet both calls still report true.
        SdkPlatform.getInstance().launchGameCustomReview(4f, "fun", listener);
        assertEquals(Uri.parse("market://details?id=com.dorvovan.idlerpg.mushroom"), app.getNextStartedActivity().getData());
        SdkPlatform.getInstance().launchGameCustomReview(3.5f, "slow", listener);
        assertNull(app.getNextStartedActivity());
        assertEquals(Arrays.asList(true, true), results);
    }

    @Test
    public void c_playReviewRunsPlaysFlow() throws Exception {
        GameActivity game = startGame();
        SdkPlatform.getInstance().launchGooglePlayReview(game, listener);
        // The Play flow's callbacks are posted rather than run inline, so the looper must run
        // before the listener has an entry.
        UnityHost.runLooper();
        assertEquals(Collections.singletonList(true), results);
    }
}
