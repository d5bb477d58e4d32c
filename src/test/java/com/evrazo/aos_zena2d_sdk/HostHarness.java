package com.evrazo.aos_zena2d_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.robolectric.RuntimeEnvironment;

import com.evrazo.aos_zena2d_sdk.listener.IListenerApi;
import com.evrazo.aos_zena2d_sdk.listener.IListenerZena2d;
import com.evrazo.aos_zena2d_sdk.point.PointWindow;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.AdServerStub;
import standin.AdvertisingIdServiceStub;

/**
 * The host app's part, shared by the example host and the tests: starts the stand-ins, saves their
 * addresses through the Setting screen (mode ETC), builds a plain host Activity and records every
 * listener call.
 */
class HostHarness {
    static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    static final String API_KEY = "api-key-123";

    final AdServerStub server;
    final ActivityController<Activity> host;
    final Activity activity;
    final Recorder listener = new Recorder();

    /** Every listener call, as text such as "onReady(1, true, SUCCESS)"; printed when print is set. */
    static class Recorder implements IListenerZena2d, IListenerApi {
        final List<String> calls = new CopyOnWriteArrayList<>();
        boolean print = false;

        private void add(String call) {
            calls.add(call);
            if (print) System.out.println(call);
        }

        boolean has(String call) { return calls.contains(call); }

        boolean hasPrefix(String prefix) {
            for (String call : calls) if (call.startsWith(prefix)) return true;
            return false;
        }

        @Override public void onInit(boolean success, String result) { add("onInit(" + success + ", " + result + ")"); }
        @Override public void onReady(int pid, boolean success, String result) { add("onReady(" + pid + ", " + success + ", " + result + ")"); }
        @Override public void onCreate(int pid, boolean success, String result) { add("onCreate(" + pid + ", " + success + ", " + result + ")"); }
        @Override public void onClick(int pid) { add("onClick(" + pid + ")"); }
        @Override public void onReward(int pid, String reward, int count) { add("onReward(" + pid + ", " + reward + ", " + count + ")"); }
        @Override public void onClose(int pid, String medId) { add("onClose(" + pid + ", " + medId + ")"); }
        @Override public void onError(int pid, String type, String result) { add("onError(" + pid + ", " + type + ", " + result + ")"); }
        @Override public void onRequest(String rewardKey, String result) { add("onRequest(" + rewardKey + ", " + result + ")"); }
        @Override public void onError(String error, String result) { add("onError(" + error + ", " + result + ")"); }
    }

    HostHarness(boolean withIdService) throws Exception {
        resetSdk();
        server = new AdServerStub("com.evrazo.aos_zena2d_sdk", API_KEY);
        if (withIdService) {
            new AdvertisingIdServiceStub(AD_ID, false).register(RuntimeEnvironment.getApplication());
        }
        ActivityController<Setting> setting = Robolectric.buildActivity(Setting.class).setup();
        ((Spinner) setting.get().findViewById(IdResources.modeSpinner)).setSelection(1);
        ((EditText) setting.get().findViewById(IdResources.keyInput)).setText(server.serverUrl());
        ((EditText) setting.get().findViewById(IdResources.valueInput)).setText(server.baseUrl());
        ((EditText) setting.get().findViewById(IdResources.extraInput)).setText(server.ethBaseUrl());
        setting.pause().stop().destroy();
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
    }

    /** The SDK keeps singletons; each host starts from none. */
    private static void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[]{Zena2d.class, ReadyAdStore.class, SdkHolder.class, ApiClient.class, AdApiClient.class, FileCacheManager.class}) {
            clearStatic(type, "instance");
        }
        clearStatic(PointWindowWeb.class, "webView");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Calls init; the listener hears onInit once the main looper was idled. */
    void init() {
        Zena2d.getInstance().init(activity, new String[]{" ", "app-1"}, listener);
    }

    void initAndWait() {
        init();
        await(() -> listener.hasPrefix("onInit("));
    }

    void ready(int pid) {
        Zena2d.getInstance().readyAd(pid, AdServerStub.MEDID);
        await(() -> listener.hasPrefix("onReady(" + pid + ","));
    }

    /** Idles the main looper until the condition holds, for 10 seconds at most. */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The banner's slides, laid over the host's content. */
    ViewFlipper bannerFlipper() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return (ViewFlipper) banner.getChildAt(0);
    }

    /**
     * createAd(2) and the VideoExo that it asks for, with the cached video's length registered
     * with the device's media player (the device's part).
     */
    ActivityController<VideoExo> startVideo() {
        String path = LocalVideoCache.getCachePath(activity, "video.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(server.videoSeconds * 1000, 0));
        Zena2d.getInstance().createAd(2);
        ActivityController<VideoExo> video = startRequested(VideoExo.class);
        shadowOf(Looper.getMainLooper()).idle();
        return video;
    }

    /** Lets the video play for its whole length. */
    void playToTheEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(server.videoSeconds + 1));
    }

    /** The wallet screen, as a host starts it, once its info has come back. */
    ActivityController<PointWindow> openWallet() {
        ActivityController<PointWindow> wallet = Robolectric.buildActivity(PointWindow.class).setup();
        awaitReply();
        return wallet;
    }

    /**
     * Adds the address through the ADD panel and the dialog's confirm panel and, once accepted,
     * its complete panel.
     */
    static void addAddress(ActivityController<PointWindow> wallet, String address) {
        wallet.get().findViewById(IdResources.addressBtn).performClick();
        ((EditText) wallet.get().findViewById(IdResources.inputAddress)).setText(address);
        wallet.get().findViewById(IdResources.addBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdResources.confirmBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitReply();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog.isShowing() && null != dialog.findViewById(IdResources.completeBtn)) {
            dialog.findViewById(IdResources.completeBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void withdraw(ActivityController<PointWindow> wallet, String amount) {
        ((EditText) wallet.get().findViewById(IdResources.pointText)).setText(amount);
        wallet.get().findViewById(IdResources.sendBtn).performClick();
        awaitReply();
    }

    static String text(ActivityController<PointWindow> wallet, int id) {
        return ((TextView) wallet.get().findViewById(id)).getText().toString();
    }

    /** Waits until the SDK's loading dialog, shown while a wallet request runs, is gone. */
    static void awaitReply() {
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The WebView of the point web window. */
    static WebView pointWebView(PointWindowWeb window) {
        ViewGroup root = (ViewGroup) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) return (WebView) root.getChildAt(i);
        }
        return null;
    }

    /** The Activity that the SDK asked the host to start, started as the host's part. */
    <T extends Activity> ActivityController<T> startRequested(Class<T> type) {
        await(() -> null != shadowOf(activity).peekNextStartedActivity());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A finger lifted at (x, y) of the view. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    void close() {
        if (!activity.isDestroyed()) host.pause().stop().destroy();
        server.stop();
    }
}
