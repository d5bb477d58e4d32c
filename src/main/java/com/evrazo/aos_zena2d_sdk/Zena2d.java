/*
 * A singleton that connects one host Activity to an ad backend. init stores the activity,
 * registers lifecycle and response callbacks, gathers app and device details, and asks for the
 * advertising ID. That ID's callback sends the config request. The host then calls readyAd to
 * fetch ad metadata. That response downloads the ad's files, and once they are in, the file
 * callback reports onReady. createAd sends the ad request, and its response shows a banner
 * (placement 0), an Interstitial (1) or a VideoExo screen (2). Every server reply passes through
 * parseResponse, which turns the Error code into IListenerZena2d calls. State is shared through
 * ReadyAdStore entries keyed by placement and through the banner field.
 */
package com.evrazo.aos_zena2d_sdk;

import callback.AdFileCallback;
import callback.AdResponseCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.evrazo.aos_zena2d_sdk.AdvertisingIdHelper.AdvertisingIdInfo;
import com.evrazo.aos_zena2d_sdk.BannerAdController.BannerPosition;
import com.evrazo.aos_zena2d_sdk.BannerAdController.BannerSize;
import com.evrazo.aos_zena2d_sdk.SdkHolder.FileType;
import com.evrazo.aos_zena2d_sdk.SdkHolder.RequestType;
import com.evrazo.aos_zena2d_sdk.listener.IListenerApi;
import com.evrazo.aos_zena2d_sdk.listener.IListenerZena2d;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

import static com.evrazo.aos_zena2d_sdk.ViewUtils.getString;
import static com.evrazo.aos_zena2d_sdk.ViewUtils.getStringList;
import static com.evrazo.aos_zena2d_sdk.ViewUtils.parseJson;
import static com.evrazo.aos_zena2d_sdk.ViewUtils.put;

public class Zena2d implements Application.ActivityLifecycleCallbacks, AdvertisingIdHelper.AdvertisingIdListener{

//region [FIELD]

    private boolean initialized         = false;
    /**
     * Set by readyAd(0) when no banner exists. createAd(0) and isReadyAd(0) both require it, and
     * createAd and removeBanner clear it.
     */
    private boolean bannerRequested     = false;
    /**
     * createAd(0) clears this and removeBanner sets it. showReadyAd builds the banner only while
     * it is false, so a removeBanner that arrives before the ad-request reply stops the banner
     * from being built.
     */
    private boolean bannerRemovable     = true;
    /**
     * Written by checkInstaller. It is true only when the recorded installer is the Play Store
     * package.
     */
    private boolean installedFromStore  = true;

    /**
     * Holds at most one dialog at a time: startDialog returns early while this is set, and
     * stopDialog dismisses it and clears it.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds an ActivityInfo orientation constant chosen by setOrientationFix.
     */
    private int orientation         = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Counts READY retries made by retryReady. There is one counter for all placements, and
     * requestReadyAd resets it to zero when it starts a fresh READY request.
     */
    private int readyRefreshCount   = 0;

    private BannerPosition bannerGravity    = BannerPosition.BOTTOM;
    private BannerSize bannerSize          = BannerSize.ADAPTIVE;

    /**
     * The first non-blank entry from the ids passed to init. checkAdIds refuses to proceed while
     * it is empty.
     */
    private String  appId               = "";
    private String  radioVersion        = "";
    /**
     * JSON text with versionName and versionCode, built by buildAppInfo.
     */
    private String  appInfoJson         = "";
    /**
     * buildDeviceInfo fills this only once, because it returns early when the field is non-empty.
     */
    private String  deviceInfoJson      = "";
    private String  deviceInfoBase64    = "";
    /**
     * Device identifier used as a fallback. It is loaded or generated by loadPreferences, and
     * getAdID replaces it with the advertising ID when one is available.
     */
    private String  uuid                = "";
    /**
     * First-run timestamp in UTC, kept in preferences so that later runs reuse it.
     */
    private String  installTime         = "";


    /**
     * Start-of-day millis last recorded after a successful config. It is persisted under
     * "todayTime".
     */
    private long todayTime              = 0;

    /**
     * Null until AdvertisingIdHelper reports back, and set to null again when that lookup fails.
     */
    private AdvertisingIdInfo   adIdInfo;

    /**
     * These flags are written only through the package-level setters below.
     */
    private boolean keyboardUsed    = false;
    private boolean rooted          = false;
    private boolean paused          = false;
    private boolean busyBoxFound    = false;

    /**
     * activity is the host passed to init and is used for preferences, intents and UI posting.
     * foregroundActivity is set through setForegroundActivity, and the impression and close paths
     * read it as the ad screen currently shown.
     */
    private Activity    activity;
    private Activity    foregroundActivity;

    /**
     * Created lazily by getInstance. It keeps an Activity reference until onActivityDestroyed
     * clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Zena2d instance;

    /**
     * Kept in a field so onActivityDestroyed can remove the same listener from the decor view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Non-null while a banner controller exists. It is created, replaced and destroyed on the UI
     * thread.
     */
    private BannerAdController banner;

    private IListenerZena2d     listener;

    /**
     * The last ad or point-window intent started. onActivityResumed starts it again when no
     * foreground ad screen is recorded.
     */
    private Intent  pendingIntent;

    /**
     * Refreshed by the global layout listener on every layout pass.
     */
    private boolean keyboardShown;

//endregion

//region [privateMethod]

    private Zena2d()
    {
    }

    /**
     * Asynchronous. The result arrives in onAdvertisingIdClientFinish or
     * onAdvertisingIdClientFail. It is called from init and from every onActivityResumed.
     */
    private void requestAdvertisingId()
    {
        AdvertisingIdHelper.fetchAdvertisingId(activity, this);
    }

    /**
     * Runs after a successful ad-request reply for an entry that is not isReady(). Placement 0
     * builds a banner, 1 starts Interstitial and 2 starts VideoExo; any other value does nothing.
     * getReadyAd reports to the listener itself when no ad is stored, so each branch just returns
     * on null.
     */
    private void showReadyAd(int placement)
    {
        switch (placement)
        {
            case 0 :
            {
                final AdInfo adInfo = getReadyAd(placement, true);
                if (adInfo == null) {return;}
                if (!bannerRemovable)
                {
                    // BannerAdController works with views, so it is created on the UI thread.
                    // bannerRemovable is read before posting, not inside the runnable.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new banner starts with 0 elapsed seconds and a final flag of true.
                            // The reattach path in init passes false there instead.
                            banner = new BannerAdController(activity, bannerGravity, bannerSize, 0, true);
                            banner.addItem(adInfo);
                        }
                    });
                }
                break;
            }
            case 1:
            {
                AdInfo adInfo = getReadyAd(placement, true);
                if (adInfo == null) {return;}
                startAdActivity(Interstitial.class, adInfo.getMedId(), adInfo.isEth(), adInfo.getData().toString());
                break;
            }
            case 2:
            {
                AdInfo adInfo = getReadyAd(placement, true);
                if (adInfo == null) {return;}
                startAdActivity(VideoExo.class, adInfo.getMedId(), adInfo.isEth(), adInfo.getData().toString());
                break;
            }
        }
    }

    /**
     * Keyboard reports can come from any thread, so the flag update is posted to the UI thread.
     */
    private void onKeyboardChanged(boolean isShow)
    {
        activity.runOnUiThread(() -> {
            markKeyboardUsed(isShow);
        });
    }

    /**
     * If the package lookup throws NameNotFoundException, appInfoJson becomes the empty object
     * "{}". Both values are stored as strings; for example, versionCode 12 becomes "12".
     */
    private void buildAppInfo()
    {
        JSONObject obj = new JSONObject();

        try
        {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);

            String versionName  = pi.versionName;
            int versionCode     = pi.versionCode;

            put(obj, "versionName", versionName);
            put(obj, "versionCode", String.valueOf(versionCode));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        appInfoJson = obj.toString();

    }

    private boolean checkAdIds()
    {
        // An init call whose ids were all null or blank leaves appId empty, and the checks that
        // use this method then refuse to proceed.
        if("".equals(appId))
        {
            Log.d("zena2d", "need ids for init");
            return false;
        }
        return true;
    }

    /**
     * Builds a JSON snapshot of Build fields plus an "OS" entry, and a NO_WRAP Base64 copy of it.
     * The early return makes this run once per process, even though both init and initApi call it.
     */
    private void buildDeviceInfo()
    {
        if(!TextUtils.isEmpty(deviceInfoJson))
        {
            return;
        }
        JSONObject obj = new JSONObject();

        // Scans the public constants of Build.VERSION_CODES to find the one equal to the running
        // SDK level. For example, SDK_INT 30 matches the field R and yields "R 30".
        final Field[] fields = android.os.Build.VERSION_CODES.class.getFields();

        for (final Field field : fields)
        {
            String fieldName = field.getName();
            int fieldValue =  -1;
            try
            {
                // These fields are static, so the object argument is ignored. A field that is not
                // an int throws IllegalArgumentException, which is caught, and its value stays -1
                // so it never matches.
                fieldValue = field.getInt(new Object());
            }
            catch (final IllegalArgumentException e)
            { e.printStackTrace();}
            catch (final IllegalAccessException e)
            {  e.printStackTrace();}
            catch (final NullPointerException e)
            {  e.printStackTrace();}

            if (fieldValue == android.os.Build.VERSION.SDK_INT)
            {
                put(obj, "OS", fieldName + " " + fieldValue);
            }


        }

        put(obj, "MODEL", android.os.Build.MODEL);
        put(obj, "BRAND", Build.BRAND);
        put(obj, "BOARD", Build.BOARD);
        put(obj, "BOOTLOADER", Build.BOOTLOADER);
        put(obj, "VERSION", Build.VERSION.RELEASE);
        put(obj, "DEVICE", Build.DEVICE);
        put(obj, "DISPLAY", Build.DISPLAY);
        put(obj, "HARDWARE", Build.HARDWARE);
        put(obj, "HOST", Build.HOST);
        put(obj, "ID", Build.ID);
        put(obj, "MANUFACTURER", Build.MANUFACTURER);
        put(obj, "PRODUCT", Build.PRODUCT);
        put(obj, "TAGS", Build.TAGS);
        put(obj, "TIME", String.valueOf(Build.TIME));
        put(obj, "TYPE", Build.TYPE);
        put(obj, "USER", Build.USER);

        deviceInfoJson = obj.toString();

        // NO_WRAP produces a single line with no trailing newline. The bytes come from the
        // platform default charset.
        deviceInfoBase64 = Base64.encodeToString(deviceInfoJson.getBytes(), Base64.NO_WRAP);
    }

    private void initRadioVersion()
    {
        // Build.getRadioVersion() can return null. Normalising to "" means getRadioVersion never
        // hands null to callers.
        radioVersion = Build.getRadioVersion();
        if(radioVersion == null || radioVersion.isEmpty())
        {
            radioVersion = "";
        }

        // Also starts the su and BusyBox checks and subscribes to keyboard visibility, so these
        // begin as soon as init runs.
        new DeviceSecurityCheck(new BusyBoxChecker().thread, new SuChecker().thread);

        KeyboardChecker
                .from(activity)
                .setListener(show -> {onKeyboardChanged(show);});
    }

    private void checkInstaller()
    {
        PackageManager pm = activity.getPackageManager();
        String installer = "";
        // Before API 30 the installer comes from getInstallerPackageName. From API 30 it comes
        // from InstallSourceInfo's initiating package. A lookup failure leaves installer as "".
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            installer = pm.getInstallerPackageName(activity.getPackageName());
        }
        else
        {
            try
            {
                InstallSourceInfo info = pm.getInstallSourceInfo(activity.getPackageName());

                installer = info.getInitiatingPackageName();
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }


        }
        // A null or unknown installer yields false. Only the Play Store package name gives true.
        installedFromStore = "com.android.vending".equals(installer);
        Log.d("zena2d", "market: " + installer + " : " + installedFromStore);
    }

    private boolean isInitialized()
    {
        // Logs but still returns the flag. Callers decide whether to report to the listener.
        if(!initialized)
        {
            Log.d("zena2d", "no init complete");
        }

        return initialized;
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first IPv4 address
     * that is not loopback. It returns null when there is none or when SocketException is thrown.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();

                for (Enumeration<InetAddress> enu = networkInterface.getInetAddresses(); enu.hasMoreElements(); ) {
                    InetAddress ip = enu.nextElement();

                    if (!ip.isLoopbackAddress() && (ip instanceof Inet4Address)) {
                        return ip.getHostAddress();
                    }
                }

            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads and, on first run, creates the persisted uuid (random, uppercased) and installTime. It
     * also loads todayTime. A single apply() writes whichever new values were set.
     */
    private void loadPreferences()
    {
        SharedPreferences sp = activity.getSharedPreferences("zena2d", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        uuid = sp.getString("uuid", "");
        if("".equals(uuid))
        {
            uuid = UUID.randomUUID().toString().toUpperCase();
            editor.putString("uuid", uuid);
        }

        installTime = sp.getString("installTime", "");
        if("".equals(installTime))
        {
            // The US locale and UTC timezone make the stored text independent of device settings.
            // The format is, for example, "2000-01-01 00:00:00".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            installTime = sdf.format(new Date());
            editor.putString("installTime", installTime);
        }

        todayTime = sp.getLong("todayTime", 0);
        editor.apply();
    }

    /**
     * Returns the hardware address of the interface named wlan0 as colon-separated uppercase hex.
     * It returns "" when that interface is missing, has no address, or any exception is thrown.
     */
    private String getMacAddress()
    {
        String macAddress = "";
        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ne : interfaces)
            {
                if (ne.getName().equalsIgnoreCase("wlan0"))
                {
                    byte[] macBytes = ne.getHardwareAddress();

                    if(macBytes == null)
                    {
                        break;
                    }

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < macBytes.length; i++)
                    {
                        // %02X on a byte prints its unsigned value, so a negative byte still gives
                        // two hex digits. For example, {0x0A, 0x1B} builds "0A:1B:", and the
                        // trailing colon is then dropped.
                        sb.append(String.format("%02X:", macBytes[i]));
                    }
                    if (sb.length() > 0)
                    {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    macAddress = sb.toString();
                    break;
                }
            }
        }
        catch (Exception e)
        {
        }

        return macAddress;
    }

    /**
     * Returns the stored entry only when hasAd(pid) is true, passing removable through to the
     * store. Otherwise it tells the listener the ready step has not completed: onError when a
     * stored entry isReady(), onCreate(false) in all other cases. It then returns null.
     */
    private AdInfo getReadyAd(int pid, boolean removable)
    {
        if (!ReadyAdStore.getInstance().hasAd(pid))
        {
            AdInfo adInfo = ReadyAdStore.getInstance().getAd(pid, removable);
            if(adInfo != null && adInfo.isReady())
            {
                listener.onError(pid, "readyAd call before", "");
            }
            else
            {
                listener.onCreate(pid, false, "readyAd call before");
            }
            return null;
        }
        else
        {
            return ReadyAdStore.getInstance().getAd(pid, removable);
        }
    }

    /**
     * CampURL may be "" or null depending on getString, and callers check for both.
     */
    private String getCampUrl(JSONObject obj)
    {
        return getString(obj, "CampURL");
    }

//endregion

//region [CallBack]

    private JSONObject parseResponse(int pid, String request, String result)
    {
        // With a null body, onError(RESPONSE_ERROR) is sent and null is returned. Otherwise the
        // Error field picks the path, and the parsed object is returned only for SUCCESS and
        // ALREADY_ADREQ. For example, a READY reply for placement 0 with Error "AD_NOTFOUND" while
        // a banner exists calls the store, sends onReady(0, false, "AD_NOTFOUND"), removes the
        // banner and returns null.
        if(result == null)
        {
            listener.onError(pid, "RESPONSE_ERROR", "null");
            return null;
        }

        JSONObject data = parseJson(result);
        String error = getString(data, "Error");
        switch(error)
        {
            case "SUCCESS":
                break;
            case "AD_EXPIRED":
                // The result is discarded, so this call is made only for its effect on the stored
                // entry. The same applies to the other getAd(pid, true) calls whose value is
                // unused.
                ReadyAdStore.getInstance().getAd(pid, true);
                listener.onCreate(pid, false, error);
                data = null;
                break;
            case "AD_DISABLED":
            case "AD_NOTFOUND":
            case "EXCEEDED_IMPRESSION":
                ReadyAdStore.getInstance().getAd(pid, true);
                listener.onReady(pid, false, error);
                if("READY".equals(request) && 0 == pid && null != banner)
                {
                    removeBanner();
                }
                data = null;
                break;
            case "UNKNOWN_MEDID":
            case "UNKNOWN":
                handleError(error, pid, request, result);
                data = null;
                break;
            case "ALREADY_ADREQ":
                // This is not treated as a failure: the object is still returned, so the calling
                // callback carries on.
                Log.d("zena2d", "error : " + error + " - " + pid + " - " + result);
                break;
            default:
                handleError(error, pid, request, result);
                Log.d("zena2d", "error : " + error + " - " + pid + " - " + request);
                data = null;
                break;
        }

        return data;
    }


//endregion


//region [INSTANCE]

    public static Zena2d getInstance()
    {
        // The first call creates the object, and every later call returns that same object.
        if(instance == null) {
            instance = new Zena2d();
        }

        return instance;
    }
//endregion

//region [SDK CoreFunc]

    private void requestInit()
    {
        // Without a usable ID, init fails straight away. With one, initialized is set before the
        // config reply arrives, so a later ID callback does not send config again. The config
        // error path resets the flag.
        String adId = getAdID();

        if(adId == null)
        {
            listener.onInit(false, "no adid");
            return;
        }

        initialized = true;

        AdApiClient.getInstance().reportUserEvent(adId, RequestType.AD_CONFIG);
    }

    /**
     * Sends AD_REQ only for a stored entry that is idle and not yet requested. setRequested(true)
     * blocks duplicate requests, and it also keeps removeBanner from recycling the entry.
     */
    private void requestAd(int pid)
    {
        String adId = getAdID();
        if(adId == null) {return;}
        AdInfo adInfo = getReadyAd(pid, false);

        if(adInfo == null || !adInfo.isIdle() || adInfo.isRequested()) {return;}

        adInfo.setRequested(true);
        JSONObject data = adInfo.getData();
        String bidId = getString(data, "BidID");

        AdApiClient.getInstance().reportEvent(pid, adId, adInfo.getMedId(), bidId, RequestType.AD_REQ);
    }

    /**
     * For each file name of the ad, a cached file goes straight to the registered file callback,
     * on this thread. A missing file is downloaded from base URL + placement path + name into the
     * cache path. An empty name list triggers no file callback here.
     */
    private void downloadAssets(int pid, AdInfo adInfo)
    {
        ArrayList<String> fileNames = adInfo.getFileNames();
        for (String name : fileNames)
        {
            File cache = LocalVideoCache.getCachedFile(activity, name);
            if (null == cache)
            {
                String fullUrl = ServerConfig.getBaseUrl() + ServerConfig.getPath(pid) + name;
                String filePath = LocalVideoCache.getCachePath(activity, name);
                LocalVideoCache.createCacheDir();
                AdApiClient.getInstance().downloadFile(fullUrl, filePath, FileType.ALL, null, pid);
            }
            else
            {
                AdFileCallback fileCallback = SdkHolder.getInstance().getFileCallback(FileType.ALL);
                if (null != fileCallback)
                {
                    fileCallback.onFileReady(cache, null, pid);
                }
            }
        }
    }

    /**
     * Called when a READY reply points at the host's own package. For example, with a maximum of
     * 3, counts 1 to 3 each send a new AD_READY, and the fourth call drops the entry and reports
     * onReady(false, "AD_NOTFOUND"). Without an ID, the entry is dropped and no listener call is
     * made.
     */
    private void retryReady(int pid, String medId)
    {
        readyRefreshCount += 1;

        if(ServerConfig.getMaxReadyRefreshCount() < readyRefreshCount)
        {
            ReadyAdStore.getInstance().getAd(pid, true);
            listener.onReady(pid, false, "AD_NOTFOUND");
            return;
        }

        String adId = getAdID();
        if (adId == null)
        {
            ReadyAdStore.getInstance().getAd(pid, true);
        }
        else
        {
            AdApiClient.getInstance().reportInstall(pid, adId, medId, RequestType.AD_READY);
        }
        Log.d("zena2d", "readyRefreshCount: " + readyRefreshCount + " / " + ServerConfig.getMaxReadyRefreshCount());
    }

    /**
     * Limit-ad-tracking counts as unavailable, so getAdID falls back to the stored uuid.
     */
    private boolean isAdIdUnavailable()
    {
        return (adIdInfo == null || adIdInfo.isLimitAdTrackingEnabled());
    }

    /**
     * Builds six response callbacks and one file callback and registers them with SdkHolder by
     * request type. This runs on every init, because onActivityDestroyed clears the registered
     * callbacks.
     */
    private void registerCallbacks()
    {
        // [Config Callback] - Init
        AdResponseCallback configCallback = new AdResponseCallback()
        {
            @Override
            public void onSuccess(int pid, String medId, String data)
            {
                JSONObject obj = parseResponse(pid, "CONFIG", data);
                if(null == obj)
                {
                    return;
                }

                // The server sends parallel Keys and Values arrays, and entries are paired by
                // index.
                ArrayList<String> keyList = getStringList(obj, "Keys");
                ArrayList<String> valueList = getStringList(obj, "Values");

                Map<String, String> map = new HashMap<>();
                for(int i = 0; i < keyList.size(); i++)
                {
                    map.put(keyList.get(i), valueList.get(i));
                }


                ServerConfig.setCoordinateAccuracy(map.get("Coordinate accuracy"));
                // Seconds become milliseconds ("30" gives 30000), and megabytes become bytes ("50"
                // gives 52428800).
                ServerConfig.setRollingTime(Integer.parseInt(map.get("Banner rolling time")) * 1000);
                ServerConfig.setMaxCacheSize(Integer.parseInt(map.get("Maximum cache size")) * 1024 * 1024);
                ServerConfig.setMaxReRequests(Integer.parseInt(map.get("Number of ad re-requests")));

                // The cache manager is touched only after setMaxCacheSize. Its return value is
                // ignored.
                FileCacheManager.getInstance();

                listener.onInit(true, "SUCCESS");

                // Stores today's start-of-day millis once per day. If the saved todayTime is
                // already at or after today's start, nothing is written.
                long time = ViewUtils.toDayStartMillis(ViewUtils.today());

                if(todayTime >= time)
                {
                    return;
                }

                todayTime = time;
                if(activity != null)
                {
                    SharedPreferences sp = activity.getSharedPreferences("zena2d", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("todayTime", todayTime);
                    editor.apply();
                }
            }

            // Clearing initialized lets the next advertising-ID callback, which follows every
            // resume, send the config request again.
            @Override
            public void onError(int pid, String data, String result)
            {
                initialized = false;
                listener.onInit(false, result);
            }
        };

        // [Ready Callback]
        AdResponseCallback readyCallback = new AdResponseCallback()
        {
            @Override
            public void onSuccess(int pid, String medId, String data)
            {
                // Creates a store entry when none exists yet. When CampURL names this app's own
                // package, the READY step is retried so the host is not shown its own campaign.
                // Otherwise the ad data is kept and its files are fetched.
                JSONObject obj = parseResponse(pid, "READY", data);
                if (null == obj) {return;}

                AdInfo adInfo = ReadyAdStore.getInstance().getAd(pid, false);
                if(adInfo == null)
                {
                    adInfo = new AdInfo(medId, pid, false);
                    ReadyAdStore.getInstance().putAd(pid, adInfo);
                }

                if(isSamePackage(getCampUrl(obj)))
                {
                    // 추가요청
                    retryReady(pid, medId);
                    return;
                }

                adInfo.setData(obj);

                downloadAssets(pid, adInfo);
            }

            @Override
            public void onError(int pid, String data, String result)
            {
                ReadyAdStore.getInstance().getAd(pid, true);
                listener.onReady(pid, false, result);
            }
        };

        // [Request Callback]
        AdResponseCallback reqCallback = new AdResponseCallback()
        {
            @Override
            public void onSuccess(int pid, String medId, String data)
            {
                JSONObject obj = parseResponse(pid, "REQ", data);
                if (obj == null) {return;}

                // An entry that isReady() is taken from the store and added to the existing
                // banner's rotation. Any other entry is shown through showReadyAd.
                if(ReadyAdStore.getInstance().getAd(pid, false).isReady())
                {
                    final AdInfo adInfo = ReadyAdStore.getInstance().getAd(pid, true);

                    if(null == banner)
                    {
                        return;
                    }

                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Checked again inside the runnable, because removeBanner can clear
                            // the field before this runs.
                            if(null != banner)
                            {
                                banner.addItem(adInfo);
                            }
                        }
                    });
                }
                else
                {
                    showReadyAd(pid);
                }
            }

            @Override
            public void onError(int pid, String data, String result)
            {
                // The entry is taken with removable true, and its isReady() state decides which
                // listener callback receives the failure.
                if(ReadyAdStore.getInstance().getAd(pid, true).isReady())
                {
                    listener.onReady(pid, false, result);
                }
                else
                {
                    listener.onCreate(pid, false, result);
                }
            }
        };

        // [Impression Callback]
        AdResponseCallback impCallback = new AdResponseCallback()
        {
            @Override
            public void onSuccess(int pid, String medId, String data)
            {
                // The parsed result is not checked. For interstitial and video placements, the
                // impression state is set only on a foreground ad screen showing that same
                // placement.
                parseResponse(pid, "IMPRESSION", data);
                if(pid == 1 || pid == 2)
                {
                    if(foregroundActivity == null)
                    {
                        return;
                    }

                    BaseAdActivity curActivity = (BaseAdActivity) foregroundActivity;
                    if(curActivity.getProductIndex() == pid)
                    {
                        curActivity.setImpressionState();
                    }
                }
            }

            @Override
            public void onError(int pid, String data, String result)
            {
                listener.onError(pid, "IMPRESSION", result);
            }
        };

        // [ClickCallback]
        AdResponseCallback clickCallback = new AdResponseCallback()
        {
            @Override
            public void onSuccess(int pid, String medId, String data)
            {
                JSONObject obj = parseResponse(pid, "CLICK", data);
                if (null == obj) {return;}

                // Only placement 1 reports a reward on click. An empty Rewards value counts as 0,
                // and "5" gives 5.
                if (1 == pid)
                {
                    String rewards = getString(obj, "Rewards");
                    int count = "".equals(rewards) ? 0 : Integer.parseInt(rewards);
                    listener.onReward(pid, getString(obj, "Reward"), count);
                }
            }

            @Override
            public void onError(int pid, String data, String result)
            {
                listener.onError(pid, "CLICK", result);
            }
        };

        //[Video Watch Callback]
        AdResponseCallback watchCallback = new AdResponseCallback()
        {
            @Override
            public void onSuccess(int pid, String medId, String data)
            {
                JSONObject obj = parseResponse(pid, "WATCH", data);
                if (null == obj) {return;}

                // Rewards are parsed the same way as for clicks, and the ad screen is closed on
                // both success and error.
                String rewards = getString(obj, "Rewards");
                int count = "".equals(rewards) ? 0 : Integer.parseInt(rewards);
                listener.onReward(pid, getString(obj, "Reward"), count);
                closeAd();
            }

            @Override
            public void onError(int pid, String data, String result)
            {
                listener.onError(pid, "WATCH", result);
                closeAd();
            }
        };

        // [File Callback]
        AdFileCallback fileCallback = new AdFileCallback()
        {
            @Override
            public void onFileReady(File file, View view, int pid)
            {
                // Calls with no entry or no pending asset are ignored, so an extra callback cannot
                // complete the entry twice.
                AdInfo adInfo = ReadyAdStore.getInstance().getAd(pid, false);
                if (null == adInfo) {return;}

                if (!adInfo.hasPendingAsset())
                {
                    return;
                }

                adInfo.completeAsset();

                // Ready entries go straight on to an ad request. Others notify the host that the
                // ad is ready, once the last asset is in.
                if(adInfo.isReady())
                {
                    requestAd(pid);
                }
                else if(adInfo.isIdle())
                {
                    listener.onReady(pid, true, "SUCCESS");
                }
            }

            @Override
            public void onFileError(String data, int pid)
            {
                // Any file failure drops the entry and reports a failed ready step.
                ReadyAdStore.getInstance().getAd(pid, true);
                listener.onReady(pid, false, data);
            }
        };

        // Registering again for the same type on the next init replaces the earlier callbacks.
        SdkHolder.getInstance().setResponseCallback(RequestType.AD_CONFIG, configCallback);
        SdkHolder.getInstance().setResponseCallback(RequestType.AD_READY, readyCallback);
        SdkHolder.getInstance().setResponseCallback(RequestType.AD_REQ, reqCallback);
        SdkHolder.getInstance().setResponseCallback(RequestType.AD_IMPRESSION, impCallback);
        SdkHolder.getInstance().setResponseCallback(RequestType.AD_CLICK, clickCallback);
        SdkHolder.getInstance().setResponseCallback(RequestType.AD_VIDEOWATCH, watchCallback);
        SdkHolder.getInstance().setFileCallback(FileType.ALL, fileCallback);
    }

    /**
     * Tracks keyboard visibility from layout passes on the host's decor view.
     */
    private void registerLayoutListener()
    {
        final View decorView = activity.getWindow().getDecorView();

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if(decorView == null)
                {
                    return;
                }

                keyboardShown = KeyboardChecker.isShown(decorView);
            }
        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Passes medID, isEth and the ad data as JSON text. The intent is saved as pendingIntent so
     * onActivityResumed can start it again when no ad screen is recorded as foreground.
     */
    private void startAdActivity(Class<?> cls, String medID, boolean isEth, String readyInfo)
    {
        Intent intent = new Intent(activity, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("medID", medID);
        intent.putExtra("isEth", isEth);
        intent.putExtra("readyInfo", readyInfo);
        setPendingIntent(intent);
        activity.startActivity(intent);
    }

    /**
     * Routes a failure by request name. CONFIG clears initialized. READY drops the entry. REQ
     * reports onCreate for entries that are not isReady() and onReady for the rest. WATCH also
     * closes the ad. Any other request goes to onError.
     */
    private void handleError(String error, int pid, String request, String result)
    {
        switch (request)
        {
            case "CONFIG":
                initialized = false;
                listener.onInit(false, error);
                break;
            case "READY":
                ReadyAdStore.getInstance().getAd(pid, true);
                listener.onReady(pid, false, error);
                break;
            case "REQ":
                if(!ReadyAdStore.getInstance().getAd(pid, true).isReady())
                {
                    listener.onCreate(pid, false, error);
                    return;
                }
                listener.onReady(pid, false, error);
                break;
            case "WATCH":
                listener.onError(pid, error, result);
                closeAd();
                break;
            default:
                listener.onError(pid, error, result);
                break;
        }
    }

    /**
     * Only true is applied. A false report never clears keyboardUsed here.
     */
    private void markKeyboardUsed(boolean isShow)
    {
        if(isShow)
        {
            setKeyboardUsed(true);
        }
    }

    /**
     * Splits on "=" and uses the second part only when there are exactly two parts. For example,
     * "details?id=com.example.game" yields "com.example.game". An empty URL, a URL without "=" or
     * one with several "=" gives "", which does not match.
     */
    private boolean isSamePackage(String campUrl)
    {
        String pn = "";
        if(campUrl != null && !"".equals(campUrl))
        {
            String[] split = campUrl.split("=");
            if(2 == split.length)
            {
                pn = split[1];
            }
        }

        return activity.getPackageName().equals(pn);
    }

//endregion

//region [API FUNCTION]

    void sendVideoWatch(int pid, String medId, JSONObject obj, String watchInfo)
    {
        // Sends the watch report with the ad's BidID, and the reply goes to the watch callback.
        // Nothing is sent without an ID.
        String id = getAdID();
        if (null == id) {return;}
        String bidId = getString(obj, "BidID");
        AdApiClient.getInstance().reportCoord(pid, id, medId, bidId, watchInfo, RequestType.AD_VIDEOWATCH);
    }

    /**
     * Any exception from parsing or starting the view intent, such as no app to handle it, is
     * caught and logged.
     */
    void openUrl(String url)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * These setters are package-level entry points for the SDK's other classes.
     */
    void setBusyBoxFound(boolean busyBoxFound)
    {
        this.busyBoxFound = busyBoxFound;
    }

    void setKeyboardUsed(boolean keyboardUsed)
    {
        this.keyboardUsed = keyboardUsed;
    }

    void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    void setRooted(boolean rooted)
    {
        this.rooted = rooted;
    }

    /**
     * Returns "" until init has run buildAppInfo.
     */
    String getAppInfo()
    {
        return appInfoJson;
    }

    /**
     * 광고했던 저장된 광고데이터 삭제
     */
    public void clearReady()
    {
        ReadyAdStore.getInstance().clear();
    }

    /**
     * Posting is done on the captured activity. Inside the runnable the field is read again, and
     * only a BaseAdActivity is closed.
     */
    public void closeAd()
    {
        if(foregroundActivity == null)
        {
            return;
        }

        final Activity curActivity = foregroundActivity;
        curActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(foregroundActivity instanceof BaseAdActivity)
                {
                    ((BaseAdActivity)foregroundActivity).closeAd();
                }
            }
        });
    }

    /**
     * 준비된 광고 생성 요청
     *
     * @param pid  생성 타입
     */
    public void createAd(int pid)
    {
        // Needs a completed init and an app ID. For placement 0 it returns quietly when a banner
        // already exists or readyAd(0) was not called, and otherwise arms the banner by clearing
        // bannerRemovable. Placements 3 and above are ignored.
        if (!isInitialized() || !checkAdIds())
        {
            listener.onCreate(pid, false, "need ids and init");
            return;
        }

        switch (pid)
        {
            case 0:
                if(banner != null)
                {
                    return;
                }
                if(!bannerRequested)
                {
                    return;
                }
                bannerRequested = false;
                bannerRemovable = false;
                break;
            default:
                if(3 <= pid)
                {
                    return;
                }
                break;
        }

        requestAd(pid);
    }

    /**
     * Opens the point window with the ID encoded as UTF-8 Base64. DEFAULT mode, unlike NO_WRAP,
     * adds line breaks and a trailing newline to the extra.
     */
    public void createPointWindow()
    {
        String adId = getAdID();
        if (adId == null) {return;}
        byte[] encode = new byte[0];
        try
        {
            encode = adId.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        String encodeId = Base64.encodeToString(encode, Base64.DEFAULT);

        Intent intent = new Intent(activity, PointWindowWeb.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("resource", encodeId);
        setPendingIntent(intent);
        activity.startActivity(intent);
    }

    /**
     * Returns "" until init has run initRadioVersion, and never null after that.
     */
    String getRadioVersion()
    {
        return radioVersion;
    }

    Activity getActivity()
    {
        return activity;
    }

    String getDeviceInfo()
    {
        return deviceInfoJson;
    }

    String getDeviceInfoBase64()
    {
        return deviceInfoBase64;
    }

    /**
     * 광고아이디 체크 정책 : uuid gen, sp save, limit get
     *
     * @return 광고아이디
     */
    public String getAdID()
    {
        // Returns null when there is no activity. An available advertising ID that differs from
        // the lowercased stored uuid replaces it and is persisted. In every other case the stored
        // uuid is returned.
        if (null == activity)
        {
            return null;
        }

        String result = null;

        if (!isAdIdUnavailable())
        {
            result = adIdInfo.getId();
        }

        if (null != result && !result.equals(uuid.toLowerCase()))
        {
            uuid = result;
            SharedPreferences sp = activity.getSharedPreferences("zena2d", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("uuid", uuid);
            editor.apply();
        }
        else
        {
            result = uuid;
        }

        if (null == result)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (!activity.isFinishing())
                    {
                        Toast.makeText(activity, StringIds.adidLimitToast, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else if (36 != result.length())
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (!activity.isFinishing())
                    {
                        Toast.makeText(activity, StringIds.invalidAdid, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            result = null;
        }

        return result;
    }

    /**
     * 현재 설정된 서버타입을 얻는다.
     *
     * @return 서버타입
     */
    public int getServer()
    {
        return ServerConfig.getServerType();
    }

    /**
     * 광고 SDK의 버전
     *
     * @return SDK 버전
     */
    public String getVersion()
    {
        return "1.3.9";
    }

    String getInstallTime()
    {
        return installTime;
    }

    boolean isBusyBoxFound()
    {
        return busyBoxFound;
    }

    /**
     * 사용할 ID 초기화
     *
     * @param activity Activity
     * @param ids      ID들
     * @param listener 타겟이 될 리스너를 매개변수로 입력한다.
     */
    public void init(final Activity activity, String[] ids, IListenerZena2d listener)
    {
        // The guard can only fail if init runs before getInstance has created the singleton.
        if (instance == null)
        {
            return;
        }

        if(null != this.activity) // onActivityDestroyed 에서 처리되지 못한 경우
        {
            onActivityDestroyed(this.activity);
        }

        // Registering on the Application lets this object see every activity's lifecycle.
        // onActivityDestroyed unregisters it when the init activity ends.
        this.activity = activity;
        this.activity.getApplication().registerActivityLifecycleCallbacks(this);

        SdkHolder.getInstance().setListener(listener);

        this.listener = listener;

        // Takes the first id that is not null and not empty once spaces are removed. For example,
        // {null, " ", "abc"} sets "abc".
        if (null != ids)
        {
            for (String id : ids)
            {
                if (null != id && !id.replace(" ", "").equals(""))
                {
                    appId = id;
                    break;
                }
            }
        }


        // Callbacks and preferences are set up before requestAdvertisingId, so the config reply
        // has a registered callback and getAdID has a uuid to fall back on.
        registerLayoutListener();
        registerCallbacks();

        loadPreferences();
        initRadioVersion();
        buildAppInfo();
        buildDeviceInfo();
        checkInstaller();
        requestAdvertisingId();
        getLocalIpAddress();
        getMacAddress();

        // 기존 배너가 있으면 새 액티비티에 다시 생성
        if (null == banner)
        {
            return;
        }

        // onActivityDestroyed destroys the banner but keeps the field. Here its position, size,
        // elapsed time and items are moved into a new controller on the new activity, after a 100
        // ms wait off the UI thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                Zena2d.this.activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(banner == null)
                        {
                            return;
                        }
                        BannerPosition position = banner.getPosition();
                        BannerSize size = banner.getSizeMode();
                        int seconds = banner.getSecondsElapsed();
                        ArrayList<AdInfo> items = banner.getItems();
                        banner.destroy();
                        banner = new BannerAdController(Zena2d.this.activity, position, size, seconds, false);
                        banner.setItems(items);
                    }
                });
            }
        }).start();
    }

    /**
     * @param activity Activity
     * @param APIKey      ID들
     * @param listener 타겟이 될 리스너를 매개변수로 입력한다.
     */
    public void initApi(final Activity activity, String APIKey, IListenerApi listener)
    {
        if (instance == null)
        {
            return;
        }

        // Builds device info first so it is available to ApiClient. This path does not need init.
        buildDeviceInfo();
        ApiClient.getInstance().init(activity, APIKey, listener);
    }

    /**
     * 배너 활성화 상태값 반환
     *
     * @return 배너 활성화 상태
     */
    public Boolean isBanner()
    {
        // Returns a boxed Boolean based on whether a banner controller exists.
        return null != banner;
    }

    /**
     * 광고 준비상태 체크
     *
     * @param pid 광고 타입
     * @return 준비완료상태
     */
    public boolean isReadyAd(int pid)
    {
        // An ad counts as ready when its stored entry is idle. Placement 0 also needs a pending
        // readyAd request, and 3 and above are never ready.
        switch (pid)
        {
            case 0:
                return (ReadyAdStore.getInstance().hasAd(pid)) && ReadyAdStore.getInstance().getAd(pid, false).isIdle() && bannerRequested;
            default:
                if (3 <= pid)
                {
                    return false;
                }
                return (ReadyAdStore.getInstance().hasAd(pid)) && ReadyAdStore.getInstance().getAd(pid, false).isIdle();
        }
    }

    boolean isKeyboardUsed()
    {
        return keyboardUsed;
    }

    /**
     * True when the host activity is in picture-in-picture or multi-window mode; false when there
     * is no host.
     */
    boolean isInPipOrMultiWindow()
    {
        return null != activity && (activity.isInPictureInPictureMode() || activity.isInMultiWindowMode());
    }

    boolean isPaused()
    {
        return paused;
    }

    /**
     * Sends the impression with the ad's BidID, and the reply goes to the impression callback.
     */
    void sendImpression(int pid, String medId, JSONObject obj)
    {
        String id = getAdID();
        if (null == id) {return;}
        String bidId = getString(obj, "BidID");
        AdApiClient.getInstance().reportAction(pid, id, medId, bidId, RequestType.AD_IMPRESSION);
    }

    boolean isRooted()
    {
        return rooted;
    }

    /**
     * An empty CampURL does nothing, and onClick is not sent. The URL "point.window" opens the
     * point window without a click report. Any other URL is reported with its resolution and then
     * opened, and onClick follows in both of these cases.
     */
    void handleClick(int pid, String medId, JSONObject obj, String resolution)
    {
        String id = getAdID();
        if ( null == id) {return;}
        String bidId = getString(obj, "BidID");
        String url = getCampUrl(obj);
        if ( null == url || "".equals(url))
        {
            return;
        }

        if ("point.window".equals(url))
        {
            createPointWindow();
        }
        else
        {
            AdApiClient.getInstance().reportCoordWithUrl(pid, id, medId, bidId, url, resolution, RequestType.AD_CLICK);
            openUrl(url);
        }

        listener.onClick(pid);
    }

    /**
     * 광고 준비 요청
     *
     * @param pid        광고 타입
     * @param medId      매체ID
     * @param bannerMode 배너 상태 여부
     */
    void requestReadyAd(int pid, String medId, boolean bannerMode)
    {
        // An entry that is both stored and idle is either sent on to an ad request (banner mode)
        // or reported ready again. An idle entry that the store does not report is replaced, as is
        // a missing one, and a new READY request starts with the retry count reset. A busy entry
        // is left alone.
        String id = getAdID();
        if (null == id) {return;}

        AdInfo adInfo = ReadyAdStore.getInstance().getAd(pid, false);

        if ((ReadyAdStore.getInstance().hasAd(pid)) && adInfo.isIdle())
        {
            if(bannerMode)
            {
                adInfo.setKeep(true);
                requestAd(pid);
            }
            else
            {
                listener.onReady(pid, true, "SUCCESS"); // 이미 준비되었는데 중복요청인경우
            }
            return;
        }

        if(adInfo == null || adInfo.isIdle())
        {
            if(adInfo != null && adInfo.isIdle())
            {
                adInfo = ReadyAdStore.getInstance().getAd(pid, true);
            }

            readyRefreshCount = 0;
            adInfo = new AdInfo(medId, pid, bannerMode);
            ReadyAdStore.getInstance().putAd(pid, adInfo);

            AdApiClient.getInstance().reportInstall(pid, id, medId, RequestType.AD_READY);
        }
        else
        {
            Log.d("zena2d", "Readying or DownLoading...");
        }
    }

    /**
     * Read by the ad screens. It holds the last intent set through setPendingIntent.
     */
    Intent getPendingIntent()
    {
        return pendingIntent;
    }

    //@formatter:off
    //endregion

    //region [Activity Callbacks]
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {

    }

    /**
     * Runs cleanup only for the init activity. The banner is destroyed but the field is kept so
     * the next init can rebuild it. Callbacks, the layout listener and the dialog are released,
     * and both activity references are cleared.
     */
    @Override
    public void onActivityDestroyed(Activity activity)
    {
        if (activity != this.activity)
        {
            return;
        }

        Log.d("zena2d", "onActivityDestroyed");

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(banner != null)
                {
                    banner.destroy();
                }
            }
        });

        this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

        stopDialog();

        SdkHolder.getInstance().clearCallbacks();
        SdkHolder.getInstance().release();
        this.activity = null;
        foregroundActivity = null;
    }

    /**
     * Only the init activity's pause is forwarded to the banner.
     */
    @Override
    public void onActivityPaused(Activity activity)
    {
        if(activity == this.activity)
        {
            if(null != banner)
            {
                banner.onPaused();
            }
        }
    }

    /**
     * Runs for every activity. It resumes the banner, starts the pending ad intent again when no
     * ad screen is foreground, and refreshes the advertising ID.
     */
    @Override
    public void onActivityResumed(Activity activity)
    {
        if( activity == this.activity && banner != null)
        {
            banner.onResumed();
        }

        if(foregroundActivity == null && pendingIntent != null)
        {
            this.activity.startActivity(pendingIntent);
        }

        requestAdvertisingId();
    }

    /**
     * The remaining lifecycle hooks are required by the interface and do nothing here.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    @Override
    public void onActivityStopped(Activity activity)
    {

    }

    /**
     * On failure the ID is cleared, so getAdID falls back to the stored uuid. Init is still
     * attempted with that uuid.
     */
    @Override
    public void onAdvertisingIdClientFail(Exception exception)
    {
        adIdInfo = null;
        if(!initialized)
        {
            requestInit();
        }
    }

    /**
     * Each result replaces the cached info. Only the first callback before a successful init sends
     * the config request.
     */
    @Override
    public void onAdvertisingIdClientFinish(AdvertisingIdInfo adInfo)
    {
        adIdInfo = adInfo;
        if(!initialized)
        {
            requestInit();
        }
    }
//endregion

    void setForegroundActivity(Activity activity)
    {
        // Ad screens register themselves here. The impression, close and resume paths read this
        // field.
        foregroundActivity = activity;
    }

    void setPendingIntent(Intent intent)
    {
        pendingIntent = intent;
    }

    /**
     * Requires a completed init and an app ID. Placement 0 is refused while a banner exists, and a
     * successful call marks the banner as requested. Placements 3 and above are ignored without a
     * callback.
     */
    public void readyAd(int pid, String medId)
    {
        if (!isInitialized() || !checkAdIds())
        {
            listener.onReady(pid, false, "need ids and init");
            return;
        }

        switch (pid)
        {
            case 0:
                if (null == banner)
                {
                    requestReadyAd(pid, medId, false);
                    bannerRequested = true;
                }
                else
                {
                    listener.onReady(pid, false, "removeBanner call before");
                }
                break;
            default:
                if (3 > pid)
                {
                    requestReadyAd(pid, medId, false);
                }
                break;
        }
    }
    //@formatter:on

    public void removeBanner()
    {
        // The flags are reset even when no banner exists. This lets createAd(0) be armed again
        // only through a new readyAd(0).
        bannerRequested = false;
        bannerRemovable = true;

        if(null == banner)
        {
            return;
        }

        if(null == activity)
        {
            return;
        }

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An earlier posted removal may have cleared the banner already.
                if(null == banner) return;
                String medId = banner.getMedId();
                ArrayList<AdInfo> items = banner.getItems();
                banner.destroy();
                banner = null;
                // onClose carries the first item's placement. Items not in use and not already
                // requested are stored again with keep off, so they can be used later.
                listener.onClose(items.get(0).getPlacement(), medId);

                for(AdInfo ad : items)
                {
                    if(ad.isInUse() || ad.isRequested())
                    {
                        continue;
                    }

                    ad.setKeep(false);
                    ReadyAdStore.getInstance().putAd(ad.getPlacement(), ad);
                    Log.d("zena2d", "recycle: " + ad.getFileNames());
                }
            }
        });
    }

    public void requestApi(String key)
    {
        ApiClient.getInstance().requestInit(key);
    }

    /**
     * 0 selects BOTTOM and any other value selects TOP. This takes effect for banners created
     * later.
     */
    public void setBannerGravity(int gravity)
    {
        setBannerGravity(gravity == 0 ? BannerPosition.BOTTOM : BannerPosition.TOP);
    }

    /**
     * A null value is ignored and the current position is kept.
     */
    public void setBannerGravity(BannerPosition gravity)
    {
        if(null == gravity)
        {
            return;
        }
        bannerGravity = gravity;
    }

    /**
     * 0 selects ADAPTIVE and any other value selects FIXED.
     */
    public void setBannerSize(int bannerSize)
    {
        setBannerSize(bannerSize == 0 ? BannerSize.ADAPTIVE : BannerSize.FIXED);
    }

    public void setBannerSize(BannerSize bannerSize)
    {
        if(null == bannerSize)
        {
            return;
        }
        this.bannerSize = bannerSize;
    }

    public void setOrientationFix(int orientation)
    {
        // Values other than 1 to 4 leave SCREEN_ORIENTATION_UNSPECIFIED.
        this.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        switch (orientation)
        {
            case 1:
                this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 2:
                this.orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case 3:
                this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case 4:
                this.orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;

        }
        // Logs both the requested code and the constant it mapped to.
        Log.d("zena2d", "orientation : " + orientation + " : " + this.orientation);

    }

    public void setServer(int server)
    {
        ServerConfig.setServerType(server);
    }

    /**
     * The dialog is shown on the given context, but its text comes from the init activity, so init
     * must have run. A second call while a dialog is showing does nothing.
     */
    public void startDialog(Context context)
    {
        if (null != progressDialog) {return;}
        progressDialog = ProgressDialog.show(context, "", activity.getResources().getString(StringIds.loading), true);
    }

    public void stopDialog()
    {
        // Safe to call repeatedly. onActivityDestroyed calls it so the dialog does not outlive the
        // host.
        if (null == progressDialog) {return;}
        progressDialog.dismiss();
        progressDialog = null;
    }
}
