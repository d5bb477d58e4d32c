/*
 * An ImageView bound to one AdInfo that reports its impression at most once and turns a touch
 * release into a click report to Zena2d. reportImpression has to run before clicks can count,
 * because onTouch forwards a release only when the impression flag is already set.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

@SuppressLint({"AppCompatCustomView", "ViewConstructor"})
public class ClickableImageView extends ImageView implements View.OnTouchListener {
    private AdInfo readyInfo;
    private Rect hitRect;

    @SuppressLint("ClickableViewAccessibility")
    ClickableImageView(Context context, AdInfo readyInfo) {
        super(context);
        this.readyInfo = readyInfo;
        this.hitRect = new Rect();
        this.setOnTouchListener(this);
    }

    void reportImpression(){
        if(this.readyInfo.isImpressionSent()){
            return;
        }
        // The flag is set before sending, so a repeated call returns early at the check above.
        this.readyInfo.setImpressionSent(true);
        Zena2d.getInstance().sendImpression(this.readyInfo.getPlacement(), this.readyInfo.getMedId(), this.readyInfo.getData());
    }

    AdInfo getReadyInfo(){
        return readyInfo;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // With no view or event, a click is still reported, with an empty position string.
        if(view==null||motionEvent==null){
            Zena2d.getInstance().handleClick(this.readyInfo.getPlacement(), this.readyInfo.getMedId(), this.readyInfo.getData(), "");
            return false;
        }

        switch(motionEvent.getActionMasked()){
            case MotionEvent.ACTION_UP:
                view.getHitRect(this.hitRect);
                // Only counts as a click once the impression was sent and the touch lies in the click area
                if(this.readyInfo.isImpressionSent()&&ViewUtils.containsPoint(motionEvent.getX(), motionEvent.getY(), this.hitRect)) {
                    Zena2d.getInstance().handleClick(this.readyInfo.getPlacement(), this.readyInfo.getMedId(), this.readyInfo.getData(), ViewUtils.formatPosition(motionEvent.getX(), motionEvent.getY()));
                    return false;
                }
                break;
            default:
                break;
        }

        // Returning true consumes the gesture, so the view keeps receiving events up to ACTION_UP;
        // a release that reports a click returns false instead.
        return true;
    }
}
