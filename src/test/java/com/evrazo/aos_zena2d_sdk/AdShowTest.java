/*
 * Robolectric tests that drive each ad placement through the public Zena2d calls against the
 * harness's server. They check the host listener's recorded calls, the request paths the server
 * saw and the state of the shown activities. Each test builds its own HostHarness, initialises it
 * and readies a placement. The main looper is idled or awaited explicitly so that posted callbacks
 * run before the assertions.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class AdShowTest {
    private HostHarness host;

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so one test's host and server do not carry into the
        // next.
        host.close();
    }

    @Test
    public void bannerShowsClicksAppendsTheNextAdAndCloses() throws Exception {
        host = new HostHarness(true);
        host.initAndWait();
        host.ready(0);
        Zena2d.getInstance().createAd(0);
        // Waiting on the prefix first lets a failed create show up as a wrong assertion instead of
        // a timeout.
        HostHarness.await(() -> host.listener.hasPrefix("onCreate(0,"));
        assertTrue(host.listener.has("onCreate(0, true, SUCCESS)"));
        assertTrue(Zena2d.getInstance().isBanner());

        ViewFlipper flipper = host.bannerFlipper();
        // Two children in the flipper mark the banner as built, and the ad-action request must
        // have gone out by then.
        HostHarness.await(() -> flipper.getChildCount() == 2);
        assertTrue(host.server.paths.contains("/ad/ad-action"));
        // The next ad is asked for only while the last slide shows; now the first one does.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The ad-install count is still two after the delay, so no next-ad request went out while
        // the first slide was showing.
        assertEquals(2, host.server.paths.stream().filter("/ad/ad-install"::equals).count());

        // A tap at (1,1) falls inside the first slide, so it counts as a click and opens the
        // advertised app's store page with ACTION_VIEW.
        HostHarness.tap(flipper.getChildAt(0), 1, 1);
        HostHarness.await(() -> host.listener.has("onClick(0)"));
        Intent opened = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.advertised", opened.getDataString());

        Zena2d.getInstance().removeBanner();
        HostHarness.await(() -> host.listener.has("onClose(0, " + AdServerStub.MEDID + ")"));
        assertFalse(Zena2d.getInstance().isBanner());
    }

    @Test
    public void removeBannerCalledTwiceFromAnotherThreadClosesOnce() throws Exception {
        host = new HostHarness(true);
        host.initAndWait();
        host.ready(0);
        Zena2d.getInstance().createAd(0);
        HostHarness.await(() -> host.listener.hasPrefix("onCreate(0,"));

        // Both calls finish on a non-main thread before the looper is idled, so any close work
        // they post runs together, yet exactly one onClose may result.
        Thread caller = new Thread(() -> {
            Zena2d.getInstance().removeBanner();
            Zena2d.getInstance().removeBanner();
        });
        caller.start();
        caller.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.listener.calls.stream().filter(call -> call.startsWith("onClose(0,")).count());
    }

    @Test
    public void interstitialShowsRewardsAClickAfterTheImpressionReplyAndCloses() throws Exception {
        host = new HostHarness(true);
        host.initAndWait();
        host.ready(1);
        Zena2d.getInstance().createAd(1);
        ActivityController<Interstitial> ad;
        View image;
        // The ad request's reply must be in before the server is held back, which keeps the
        // impression reply out while the first tap lands.
        HostHarness.await(() -> null != shadowOf(host.activity).peekNextStartedActivity());
        synchronized (host.server) {
            ad = host.startRequested(Interstitial.class);
            assertTrue(host.listener.has("onCreate(1, true, SUCCESS)"));
            image = ((ViewGroup) ad.get().contentLayout).getChildAt(0);
            HostHarness.tap(image, 1, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No click is reported while the impression reply is held back.
        assertFalse(host.listener.has("onClick(1)"));

        // impressionType reaching 2 marks the impression reply as handled. Only after that does a
        // tap report a click and pay the reward.
        HostHarness.await(() -> 2 == ad.get().impressionType);
        HostHarness.tap(image, 1, 1);
        HostHarness.await(() -> host.listener.has("onReward(1, coin, 10)"));
        assertTrue(host.listener.has("onClick(1)"));

        ad.get().onBackPressed();
        // onClose is reported within onBackPressed itself, and the activity finishes.
        assertTrue(host.listener.has("onClose(1, " + AdServerStub.MEDID + ")"));
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void interstitialThatComesUpAfterTheHostIsGoneStillShows() throws Exception {
        host = new HostHarness(true);
        host.initAndWait();
        host.ready(1);
        Zena2d.getInstance().createAd(1);
        HostHarness.await(() -> null != shadowOf(host.activity).peekNextStartedActivity());
        // The host activity is destroyed after the interstitial's start intent was issued but
        // before the interstitial comes up.
        host.host.pause().stop().destroy();

        ActivityController<Interstitial> ad = host.startRequested(Interstitial.class);
        ImageView image = (ImageView) ((ViewGroup) ad.get().contentLayout).getChildAt(0);
        // A non-null drawable shows the image loaded without the host activity.
        assertNotNull(image.getDrawable());
    }

    @Test
    public void videoPlaysToTheEndRewardsOnCloseAndCloses() throws Exception {
        host = new HostHarness(true);
        host.initAndWait();
        host.ready(2);
        ActivityController<VideoExo> ad = host.startVideo();
        assertTrue(host.listener.has("onCreate(2, true, SUCCESS)"));
        // The end card has the poster and the app's details.
        assertTrue(ad.get().installable);

        // The countdown text proves playback started before it is driven to the end.
        HostHarness.await(() -> ad.get().countdownText.getText().toString().endsWith("seconds left"));
        host.playToTheEnd();
        assertTrue(ad.get().playComplete);
        assertEquals(View.VISIBLE, ad.get().endCardLayout.getVisibility());

        ad.get().onBackPressed();
        HostHarness.await(() -> host.listener.has("onClose(2, " + AdServerStub.MEDID + ")"));
        // The reward is reported at close, after the video ran to its end, along with the ad-coord
        // request.
        assertTrue(host.listener.has("onReward(2, coin, 5)"));
        assertTrue(host.server.paths.contains("/ad/ad-coord"));
    }

    @Test
    public void createBannerWithoutAReadyBannerDoesNothing() throws Exception {
        host = new HostHarness(true);
        host.initAndWait();
        Zena2d.getInstance().createAd(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Zena2d.getInstance().isBanner());
        assertFalse(host.listener.hasPrefix("onCreate(0,"));
        // Nothing is shown and no event request goes out when no banner was readied.
        assertFalse(host.server.paths.contains("/ad/ad-event"));
    }

    @Test
    public void videoClosedBeforeTheRewardAsksToExitAndSendsNothing() throws Exception {
        host = new HostHarness(true);
        host.initAndWait();
        host.ready(2);
        ActivityController<VideoExo> ad = host.startVideo();

        ad.get().onBackPressed();
        // Closing mid-play only opens the exit dialog. It neither reports a close nor sends
        // ad-coord.
        assertTrue(ad.get().exitDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.server.paths.contains("/ad/ad-coord"));
        assertFalse(host.listener.hasPrefix("onClose(2,"));
    }

    @Test
    public void videoWatchReportThatFailsIsAnErrorAndClosesTheAd() throws Exception {
        host = new HostHarness(true);
        host.initAndWait();
        host.ready(2);
        ActivityController<VideoExo> ad = host.startVideo();
        host.playToTheEnd();

        // With the server stopped, the watch report fails. The ad still closes, the failure
        // arrives as onError of type WATCH, and no reward is given.
        host.server.stop();
        ad.get().onBackPressed();
        HostHarness.await(() -> host.listener.hasPrefix("onClose(2,"));
        assertTrue(host.listener.hasPrefix("onError(2, WATCH, "));
        assertFalse(host.listener.hasPrefix("onReward(2,"));
    }
}
