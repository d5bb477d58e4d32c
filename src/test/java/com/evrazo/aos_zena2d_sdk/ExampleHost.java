/*
 * Walks one HostHarness through every job of the SDK in turn: init, readying pids 0 to 2, banner,
 * interstitial, video, point web window, wallet, reward API and heartbeat. It prints each result
 * and, through the Recorder's print flag, every listener call. All steps share one Zena2d
 * singleton and one host Activity. Each Activity the SDK asks for is taken off the host's
 * started-activity queue by startRequested before the next job starts. Each wait idles the main
 * looper through HostHarness.await, which fails after 10 seconds.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrazo.aos_zena2d_sdk.point.PointWindow;
import com.google.firebase.l.HeartbeatTest;
import com.google.firebase.l.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AdServerStub;

/**
 * The example host app (the README's run command): starts the stand-ins, sets the server
 * addresses on the Setting screen, then runs each job of the SDK as a host does, printing every
 * listener call. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        HostHarness host = new HostHarness(true);
        // With print set, the Recorder echoes each listener call to stdout as it arrives, so the
        // calls appear between this method's own lines.
        host.listener.print = true;
        Zena2d sdk = Zena2d.getInstance();
        System.out.println("SDK " + sdk.getVersion() + ", ad server at " + ServerConfig.getServerUrl());

        host.initAndWait();
        System.out.println("getAdID: " + sdk.getAdID());
        // Pids 0, 1 and 2 are the banner, interstitial and video that createAd shows below. ready
        // waits for each pid's onReady before moving on.
        for (int pid = 0; pid < 3; pid++) host.ready(pid);

        System.out.println("-- banner");
        sdk.createAd(0);
        HostHarness.await(() -> host.listener.hasPrefix("onCreate(0,"));
        // The banner is read only once its flipper holds two slides. Tapping child 0 then starts
        // an Activity whose data URL is printed.
        HostHarness.await(() -> host.bannerFlipper().getChildCount() == 2);
        System.out.println("banner slides: " + host.bannerFlipper().getChildCount());
        HostHarness.tap(host.bannerFlipper().getChildAt(0), 1, 1);
        // Taking the started Intent off the queue keeps a later startRequested from picking up
        // this click's Intent instead of the one it waits for.
        System.out.println("opened: " + shadowOf(host.activity).getNextStartedActivity().getDataString());
        sdk.removeBanner();
        HostHarness.await(() -> host.listener.hasPrefix("onClose(0,"));

        System.out.println("-- interstitial");
        sdk.createAd(1);
        ActivityController<Interstitial> interstitial = host.startRequested(Interstitial.class);
        // Waits until impressionType is 2 before tapping the content's first child, which leads to
        // onReward for pid 1.
        HostHarness.await(() -> 2 == interstitial.get().impressionType);
        HostHarness.tap(((ViewGroup) interstitial.get().contentLayout).getChildAt(0), 1, 1);
        HostHarness.await(() -> host.listener.hasPrefix("onReward(1,"));
        // The click's Intent is dropped for the same reason as after the banner tap, so startVideo
        // finds the VideoExo Intent next.
        shadowOf(host.activity).getNextStartedActivity();
        interstitial.get().onBackPressed();

        System.out.println("-- video");
        ActivityController<VideoExo> video = host.startVideo();
        System.out.println("countdown: " + video.get().countdownText.getText());
        // playToTheEnd idles the looper for the registered video length plus one second, so
        // playComplete and the countdown printed next show the state after the end.
        host.playToTheEnd();
        System.out.println("ended: " + video.get().playComplete + ", countdown: " + video.get().countdownText.getText());
        video.get().onBackPressed();
        HostHarness.await(() -> host.listener.hasPrefix("onClose(2,"));

        System.out.println("-- point web window");
        sdk.createPointWindow();
        ActivityController<PointWindowWeb> web = host.startRequested(PointWindowWeb.class);
        WebView webView = HostHarness.pointWebView(web.get());
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl().replace("\n", "\\n"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://close/");

        System.out.println("-- wallet");
        // openWallet returns only once no loading dialog is showing, so the balance and address
        // read next come from the server's reply.
        ActivityController<PointWindow> wallet = host.openWallet();
        System.out.println("balance: " + HostHarness.text(wallet, IdResources.coinText) + ", address: " + HostHarness.text(wallet, IdResources.addressText)
                + ", " + HostHarness.text(wallet, IdResources.sendPointLabel));
        HostHarness.addAddress(wallet, "0x00112233445566778899aabbccddeeff00112233");
        // The balance printed next drops by the amount withdrawn; PointTest shows 10.0 P becoming
        // 7.5 P.
        HostHarness.withdraw(wallet, "2.5");
        System.out.println("after withdrawing 2.5: " + HostHarness.text(wallet, IdResources.coinText) + ", address: " + HostHarness.text(wallet, IdResources.addressText));
        wallet.get().onBackPressed();

        System.out.println("-- reward API");
        sdk.initApi(host.activity, HostHarness.API_KEY, host.listener);
        // lastIndexOf > 0 is used rather than hasPrefix because the onInit from initAndWait
        // already sits at index 0. This waits for a second onInit(true, SUCCESS), the one initApi
        // produces.
        HostHarness.await(() -> host.listener.calls.lastIndexOf("onInit(true, SUCCESS)") > 0);
        sdk.requestApi("reward-key-1");
        HostHarness.await(() -> host.listener.hasPrefix("onRequest("));

        System.out.println("-- heartbeat");
        // The first build, under the host's own name, has its h() result awaited before the build
        // named after the SDK version.
        HeartbeatTest.build(RuntimeEnvironment.getApplication(), "example-host/1.0", true).h().getResult();
        g heartbeat = HeartbeatTest.build(RuntimeEnvironment.getApplication(), "zena2d/" + sdk.getVersion(), true);
        heartbeat.h().getResult();
        System.out.println("payload: " + HeartbeatTest.decode(heartbeat.a().getResult()));

        // close destroys the host Activity if it is still alive and stops the server.
        host.close();
    }

}
