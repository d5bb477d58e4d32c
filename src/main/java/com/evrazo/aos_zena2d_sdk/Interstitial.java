/*
 * Shows a full-screen image ad inside the content layout that BaseAdActivity provides, using the
 * first cached material file. The first time the image loads, it sends one impression and tells
 * the listener that creation succeeded. The impressionType field links loading and touch handling:
 * loading sets it to 1 and guards against repeats, and touches count as clicks only while it is 2.
 * Closing by button or back reports onClose, clears the pending intent and finishes.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrazo.aos_zena2d_sdk.listener.IListenerZena2d;

import java.io.File;

public class Interstitial extends BaseAdActivity {

    /**
     * Returns with an empty view if matNames is null or the first name has no cached file. Only
     * index 0 is read, so matNames must hold at least one name.
     */
    private void loadImage(ImageView imageView) {
        if (null == matNames) {
            return;
        }

        File file = LocalVideoCache.getCachedFile(this, matNames.get(0));
        if (null == file) {
            return;
        }

        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));

        // Any impressionType above 0 means the impression was already reported, so reloading does
        // not resend it or call onCreate again.
        if(0 < impressionType) {
            return;
        }
        impressionType = 1;
        Zena2d.getInstance().sendImpression(productIndex, medId, readyInfo);
        IListenerZena2d listener = SdkHolder.getInstance().getListener();
        if(null != listener) {
            listener.onCreate(productIndex, true, "SUCCESS");
        }
    }

    /**
     * Centres the image, filling the width in portrait and the height in landscape while the other
     * side wraps. It edits the existing params, so the view must already be in contentLayout, and
     * the cast expects RelativeLayout params.
     */
    private void centerImage(ImageView view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if(portrait) {
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onContentReady() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes the touch, so nothing else reacts while clicks are not
                // enabled.
                if(2 != impressionType) { return true; }
                if(null == view || null == event) {
                    Zena2d.getInstance().handleClick(productIndex, medId, readyInfo, "");
                    return false;
                }

                // Only the finger release is treated as a click; down and move events are
                // swallowed.
                if(MotionEvent.ACTION_UP != event.getActionMasked()) {
                    return true;
                }

                view.getHitRect(bounds);
                // A release outside the view's hit rectangle is swallowed, for example after the
                // finger slides off the image.
                if(!ViewUtils.containsPoint(event.getX(), event.getY(), bounds)) {
                    return true;
                }

                Zena2d.getInstance().handleClick(productIndex, medId, readyInfo, ViewUtils.formatPosition(event.getX(), event.getY()));
                return false;
            }
        });
        // The order matters: centerImage needs the params that addView creates, and loadImage then
        // fills the sized view.
        contentLayout.addView(imageView);
        centerImage(imageView);
        loadImage(imageView);

        // (int)(Math.random()*10) is 0–9, so the flag is true for 5–9, about half the time. It
        // puts the close button on the left and the ad button on the right.
        boolean closeAtLeft = 4 < (int)(Math.random()*10);
        createCloseButton(rootLayout, closeAtLeft);
        if(!closeAtLeft) {
            // The ad button sits at 35dp when addEthIcon returned a view, and at 16dp
            // otherwise.
            addAdButton(rootLayout, RelativeLayout.ALIGN_PARENT_LEFT,
                          ViewUtils.dpToPx(null == addEthIcon(rootLayout, RelativeLayout.ALIGN_PARENT_LEFT,
                              ViewUtils.dpToPx(16.0f),
                              ViewUtils.dpToPx(18.0f)) ? 16.0f : 35.0f),
                          ViewUtils.dpToPx(18.0f));
        } else {
            // Mirrors the branch above on the right edge, placing the icon and ad button opposite
            // the close button.
            addAdButton(rootLayout, RelativeLayout.ALIGN_PARENT_RIGHT,
                          ViewUtils.dpToPx(null == addEthIcon(rootLayout, RelativeLayout.ALIGN_PARENT_RIGHT,
                              ViewUtils.dpToPx(16.0f),
                              ViewUtils.dpToPx(18.0f)) ? 16.0f : 35.0f),
                          ViewUtils.dpToPx(18.0f));
        }
    }

    /**
     * The listener is notified before finish() so it still receives productIndex and medId while
     * the activity is alive.
     */
    @Override
    void closeAd() {
        IListenerZena2d listener = SdkHolder.getInstance().getListener();
        if(null != listener)
        {
            listener.onClose(productIndex, medId);
        }

        Zena2d.getInstance().setPendingIntent(null);
        finish();
    }

    /**
     * Back goes through closeAd so the listener and the pending intent are handled the same way as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        closeAd();
    }
}
