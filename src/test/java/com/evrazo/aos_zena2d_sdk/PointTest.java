/*
 * Drives the point screens through a fresh HostHarness per test, which is initialised before each
 * test and closed after it. One test covers the point web window's loaded URL and its close link.
 * The others cover the wallet's balance, adding an address, withdraw checks, error messages and
 * state across recreation. Results are read from the wallet's labels, from toasts or from the
 * newest AlertDialog's message. host.server.paths shows which wallet requests reached
 * AdServerStub.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.evrazo.aos_zena2d_sdk.point.PointWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointTest {
    private static final String ADDRESS = "0x00112233445566778899aabbccddeeff00112233";
    private HostHarness host;

    @Before
    public void setUp() throws Exception {
        host = new HostHarness(true);
        host.initAndWait();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void pointWebWindowLoadsThePageAndClosesOnTheCloseLink() {
        Zena2d.getInstance().createPointWindow();
        ActivityController<PointWindowWeb> window = host.startRequested(PointWindowWeb.class);
        WebView webView = HostHarness.pointWebView(window.get());

        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL must start with the base address saved through the Setting screen, followed by
        // the resource query.
        assertTrue(url, url.startsWith(host.server.baseUrl() + "?resource="));
        // Carries the platform, SDK version and OS parameters, so a change of SDK version string
        // breaks this check.
        assertTrue(url, url.contains("&platform=AOS&version=SDK1.3.9&os=Android"));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://close/");
        // The close link reports pid 3 with an empty medId and finishes the window.
        assertTrue(host.listener.has("onClose(3, )"));
        assertTrue(window.get().isFinishing());
    }

    @Test
    public void walletShowsTheInfoWithdrawsAndAddsAnAddress() {
        ActivityController<PointWindow> wallet = host.openWallet();
        // 10.0 P and Minimum 0.5 come from the wallet info reply; the 7.5 P expected after
        // withdrawing 2.5 depends on that balance.
        assertEquals("10.0 P", HostHarness.text(wallet, IdResources.coinText));
        assertEquals("Minimum 0.5", HostHarness.text(wallet, IdResources.sendPointLabel));

        HostHarness.addAddress(wallet, ADDRESS);
        assertEquals(ADDRESS, HostHarness.text(wallet, IdResources.addressText));

        HostHarness.withdraw(wallet, "2.5");
        assertEquals("7.5 P", HostHarness.text(wallet, IdResources.coinText));
        assertEquals("The points were sent.", lastMessage());
    }

    @Test
    public void anAddressThatIsNotConfirmedIsNotSent() {
        ActivityController<PointWindow> wallet = host.openWallet();
        // The same steps as HostHarness.addAddress up to the confirm dialog, except that cancelBtn
        // is pressed in place of confirmBtn.
        wallet.get().findViewById(IdResources.addressBtn).performClick();
        ((EditText) wallet.get().findViewById(IdResources.inputAddress)).setText(ADDRESS);
        wallet.get().findViewById(IdResources.addBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdResources.cancelBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancelling must send no put-address request, and the address label keeps its
        // empty-wallet text.
        assertFalse(host.server.paths.contains("/eth/ad-eth-putaddress"));
        assertEquals("No wallet address", HostHarness.text(wallet, IdResources.addressText));
    }

    @Test
    public void withdrawChecks() {
        ActivityController<PointWindow> wallet = host.openWallet();
        // With no address added yet, sending is refused with a toast, not a dialog.
        wallet.get().findViewById(IdResources.sendBtn).performClick();
        assertEquals("No wallet address", ShadowToast.getTextOfLatestToast());

        HostHarness.addAddress(wallet, ADDRESS);
        // An empty amount and 0.4 both fall below the 0.5 minimum, and both give the same message.
        for (String amount : new String[]{"", "0.4"}) {
            HostHarness.withdraw(wallet, amount);
            assertEquals("The amount is below the minimum.", lastMessage());
        }
        // 100 itself is refused, as the message says. None of the three amounts reaches the
        // withdraw endpoint.
        HostHarness.withdraw(wallet, "100");
        assertEquals("You can send less than 100 at a time.", lastMessage());
        assertFalse(host.server.paths.contains("/eth/ad-eth-withdraw"));
    }

    @Test
    public void serverErrorCodesShowTheirMessages() {
        ActivityController<PointWindow> wallet = host.openWallet();
        // A malformed address, and later a withdrawal of 20 against the 10.0 balance, each end in
        // their own AlertDialog message.
        HostHarness.addAddress(wallet, "not-an-address");
        assertEquals("The wallet address is not valid.", lastMessage());

        HostHarness.addAddress(wallet, ADDRESS);
        HostHarness.withdraw(wallet, "20");
        assertEquals("Your balance is too low.", lastMessage());
    }

    @Test
    public void walletStateIsKeptAcrossRecreation() {
        ActivityController<PointWindow> wallet = host.openWallet();
        HostHarness.addAddress(wallet, ADDRESS);
        // Opening the address panel before recreate lets the last check show that the panel's
        // visibility survives, along with the balance and address.
        wallet.get().findViewById(IdResources.addressBtn).performClick();

        wallet.recreate();
        assertEquals("10.0 P", HostHarness.text(wallet, IdResources.coinText));
        assertEquals(ADDRESS, HostHarness.text(wallet, IdResources.addressText));
        assertEquals(android.view.View.VISIBLE, wallet.get().findViewById(IdResources.addLayout).getVisibility());
    }


    /**
     * The wallet reports its results in AlertDialogs, so the newest one's message is the result of
     * the last action.
     */
    private static String lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
