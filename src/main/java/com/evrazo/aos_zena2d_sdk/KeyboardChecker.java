package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports when the soft keyboard is shown or hidden over an activity. It counts as shown when the
 * hidden part of the window exceeds 15% of the decor height.
 */
class KeyboardChecker {
    interface KeyboardListener {
        void onKeyboardChanged(boolean shown);
    }

    private final View decorView;
    private Boolean shown;

    private KeyboardChecker(Activity activity) {
        decorView = activity.getWindow().getDecorView();
    }

    static KeyboardChecker from(Activity activity) {
        return new KeyboardChecker(activity);
    }

    static boolean isShown(View decorView) {
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int screenHeight = decorView.getHeight();
        return (screenHeight - r.bottom) > screenHeight * 0.15;
    }

    void setListener(final KeyboardListener listener) {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean now = isShown(decorView);
                if (null != shown && shown == now) return;
                shown = now;
                listener.onKeyboardChanged(now);
            }
        });
    }
}
