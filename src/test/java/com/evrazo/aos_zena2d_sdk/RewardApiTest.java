/*
 * Checks the reward API: initApi with a key, then requestApi, with results read from the
 * Recorder's call list and the server's request paths. Each test builds its own HostHarness, with
 * or without the advertising ID service, and tearDown closes it.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardApiTest {
    private HostHarness host;

    @After
    public void tearDown() {
        host.close();
    }

    private void initApi(String apiKey) {
        Zena2d.getInstance().initApi(host.activity, apiKey, host.listener);
        // Waits only for an onInit of any kind; each test checks for itself whether it succeeded.
        HostHarness.await(() -> host.listener.hasPrefix("onInit("));
    }

    @Test
    public void requestRunsInitStartAndRewardAndReportsTheKey() throws Exception {
        host = new HostHarness(true);
        initApi(HostHarness.API_KEY);
        assertTrue(host.listener.has("onInit(true, SUCCESS)"));

        Zena2d.getInstance().requestApi("reward-key-1");
        // Waiting for either callback lets a failure end in the assertion below, not in a timeout.
        HostHarness.await(() -> host.listener.hasPrefix("onRequest(") || host.listener.hasPrefix("onError("));
        // The whole call list is compared, so any extra callback fails the test; the reward key
        // comes back with an empty result.
        assertEquals("[onInit(true, SUCCESS), onRequest(reward-key-1, )]", host.listener.calls.toString());
        assertTrue(host.server.paths.contains("/base/api/v1/request/reward"));
    }

    @Test
    public void repliesThatAreNotEncodedAreReadAsTheyCome() throws Exception {
        host = new HostHarness(true);
        // With plainRewardReplies set, the server sends its reward replies unencoded, and the same
        // onRequest must still arrive.
        host.server.plainRewardReplies = true;
        initApi(HostHarness.API_KEY);
        Zena2d.getInstance().requestApi("reward-key-1");
        HostHarness.await(() -> host.listener.hasPrefix("onRequest(") || host.listener.hasPrefix("onError("));
        assertTrue(host.listener.has("onRequest(reward-key-1, )"));
    }

    @Test
    public void requestErrors() throws Exception {
        host = new HostHarness(true);
        initApi("wrong-key");
        // An empty reward key is rejected at once, with no wait. The wrong API key shows as
        // INVALID_APIKEY only once a request has gone to the server.
        Zena2d.getInstance().requestApi("");
        assertTrue(host.listener.has("onError(no rewardKey, )"));

        Zena2d.getInstance().requestApi("reward-key-1");
        HostHarness.await(() -> host.listener.has("onError(INVALID_APIKEY, )"));
    }

    @Test
    public void withoutTheIdServiceInitFails() throws Exception {
        host = new HostHarness(false);
        initApi(HostHarness.API_KEY);
        assertTrue(host.listener.has("onInit(false, no adid)"));
    }
}
