package com.evrazo.aos_zena2d_sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * JSON, screen and touch helpers shared by the SDK's classes.
 */
public final class ViewUtils {
    private static Point screenSize;

    public static void put(JSONObject obj, String key, String value) {
        if (null == obj) return;
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty object for null or malformed text, so callers can read keys without a check.
     */
    public static JSONObject parseJson(String text) {
        if (null == text) return new JSONObject();
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * "" when the key is missing, so callers can switch on the result.
     */
    public static String getString(JSONObject obj, String key) {
        String value = getJsonString(obj, key);
        return null == value ? "" : value;
    }

    /**
     * null when the key is missing or JSON null.
     */
    public static String getJsonString(JSONObject obj, String key) {
        if (null == obj) return null;
        Object value = obj.opt(key);
        return (null == value || JSONObject.NULL.equals(value)) ? null : value.toString();
    }

    /**
     * The element at index of the array under key, or null.
     */
    static String optJsonString(JSONObject obj, String key, int index) {
        JSONArray array = getJSONArray(obj, key);
        Object value = array.opt(index);
        return null == value ? null : value.toString();
    }

    static ArrayList<String> getStringList(JSONObject obj, String key) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = getJSONArray(obj, key);
        for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    static JSONArray getJSONArray(JSONObject obj, String key) {
        JSONArray array = null == obj ? null : obj.optJSONArray(key);
        return null == array ? new JSONArray() : array;
    }

    static JSONObject getJSONObject(JSONObject obj, String key) {
        return null == obj ? null : obj.optJSONObject(key);
    }

    static int getInt(JSONObject obj, String key) {
        return null == obj ? 0 : obj.optInt(key, 0);
    }

    static boolean getBoolean(JSONObject obj, String key) {
        return null != obj && obj.optBoolean(key, false);
    }

    static boolean isEmpty(String text) {
        return null == text || text.isEmpty();
    }

    /**
     * Keeps count characters visible, at the start when fromStart is set and at the end otherwise,
     * and masks the rest with '*'.
     */
    public static String maskAdId(String adId, int count, boolean fromStart) {
        if (adId.length() <= count) return adId;
        StringBuilder sb = new StringBuilder();
        int masked = adId.length() - count;
        for (int i = 0; i < masked; i++) sb.append('*');
        return fromStart ? adId.substring(0, count) + sb : sb + adId.substring(masked);
    }

    public static Rect measureText(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * Reads the display size again, for example after a rotation.
     */
    static void initWindow() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenSize = new Point(dm.widthPixels, dm.heightPixels);
    }

    public static Point getScreenSize() {
        if (null == screenSize) initWindow();
        return screenSize;
    }

    static int getScreenWidth() { return getScreenSize().x; }

    static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    static int generateViewId() { return View.generateViewId(); }

    public static View.OnFocusChangeListener createFocusListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Hides the soft keyboard when the input loses focus.
                if (!focused) {
                    InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        };
    }

    static void applyImmersiveMode(Window window) {
        if (null == window) return;
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * The touch point is relative to the view and the rect is its hit rect in the parent, so the
     * point is checked against the rect's size.
     */
    static boolean containsPoint(float x, float y, Rect rect) {
        return 0 <= x && 0 <= y && x <= rect.width() && y <= rect.height();
    }

    /**
     * For example 10.6, 20.2 gives "10,20".
     */
    static String formatPosition(float x, float y) {
        return String.format(Locale.US, "%d,%d", (int) x, (int) y);
    }

    static Date today() { return new Date(); }

    /**
     * Midnight of the given day in the device's time zone.
     */
    static long toDayStartMillis(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
