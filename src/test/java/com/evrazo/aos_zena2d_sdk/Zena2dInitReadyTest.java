/*
 * Checks init and readyAd against AdServerStub. It covers the config values init applies, the
 * files ready caches, ready's error results, the re-request count and the ad ID used when there is
 * no ID service. Each test builds its own HostHarness and may set server fields before init, so
 * that the config reply carries them.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class Zena2dInitReadyTest {
    private HostHarness host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void initAppliesTheConfigAndReadyCachesTheAssets() throws Exception {
        host = new HostHarness(true);
        // The config is given in seconds, megabytes and a count. The asserts below show how init
        // scales them: 7 s becomes 7000 ms and 20 MB becomes 20 × 1024 × 1024 bytes.
        host.server.rollingSeconds = 7;
        host.server.cacheMegabytes = 20;
        host.server.reRequests = 2;
        host.initAndWait();

        assertTrue(host.listener.has("onInit(true, SUCCESS)"));
        assertEquals(7000, ServerConfig.getRollingTime());
        assertEquals(20L * 1024 * 1024, ServerConfig.getMaxCacheSize());
        assertEquals(2, ServerConfig.getMaxReadyRefreshCount());
        assertEquals(HostHarness.AD_ID, Zena2d.getInstance().getAdID());

        host.ready(2);
        assertTrue(host.listener.has("onReady(2, true, SUCCESS)"));
        // Readying pid 2 caches these three files in LocalVideoCache.
        for (String name : new String[]{"video.mp4", "poster.png", "thumb.png"}) {
            assertNotNull(name, LocalVideoCache.getCachedFile(host.activity, name));
        }
        assertTrue(Zena2d.getInstance().isReadyAd(2));

        // clearReady drops the ready state, so isReadyAd(2) turns false.
        Zena2d.getInstance().clearReady();
        assertFalse(Zena2d.getInstance().isReadyAd(2));
    }

    @Test
    public void readyErrors() throws Exception {
        host = new HostHarness(true);
        // Before the config reply the SDK is not initialised yet.
        host.init();
        // readyAd called right after init, before the looper has run, is refused synchronously, so
        // this check needs no wait.
        Zena2d.getInstance().readyAd(1, AdServerStub.MEDID);
        assertTrue(host.listener.has("onReady(1, false, need ids and init)"));
        HostHarness.await(() -> host.listener.hasPrefix("onInit("));

        Zena2d.getInstance().readyAd(1, "unknown");
        HostHarness.await(() -> host.listener.has("onReady(1, false, AD_NOTFOUND)"));
        assertFalse(Zena2d.getInstance().isReadyAd(1));
    }

    @Test
    public void ownPackageCampaignIsAskedAgainUpToTheReRequestCount() throws Exception {
        host = new HostHarness(true);
        host.server.reRequests = 2;
        host.initAndWait();

        Zena2d.getInstance().readyAd(1, AdServerStub.OWN_PACKAGE_MEDID);
        HostHarness.await(() -> host.listener.hasPrefix("onReady(1,"));

        assertTrue(host.listener.has("onReady(1, false, AD_NOTFOUND)"));
        // With reRequests at 2 there are three install requests, the first try plus two more,
        // before ready ends in AD_NOTFOUND.
        assertEquals(3, host.server.paths.stream().filter("/ad/ad-install"::equals).count());
    }

    @Test
    public void withoutTheIdServiceTheStoredUuidIsTheAdId() throws Exception {
        host = new HostHarness(false);
        host.initAndWait();

        assertTrue(host.listener.has("onInit(true, SUCCESS)"));
        // Without the ID service, init stores a 36-character UUID under "uuid" in the "zena2d"
        // preferences, and getAdID returns that same value.
        String stored = host.activity.getSharedPreferences("zena2d", 0).getString("uuid", "");
        assertEquals(36, stored.length());
        assertEquals(stored, Zena2d.getInstance().getAdID());
    }
}
