/*
 * Plays a cached ad video on a SurfaceView inside a Video subclass, using the saved position,
 * completion and touch flags inherited from Video. onLayoutReady builds playerListener;
 * onContentReady then creates the player, attaches the surface and listener, and loads the file,
 * so that order must hold. Player state changes drive the countdown and the end card. onPause
 * saves the position, and onResume calls resumePlayback to size the surface, restore position and
 * volume, and continue. The paused flag is shared between the lifecycle methods and the listener's
 * ready handling.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;

import d.a.a.b.a2;
import d.a.a.b.b3;
import d.a.a.b.c2;
import d.a.a.b.c3;
import d.a.a.b.f2;
import d.a.a.b.k2;
import d.a.a.b.z2;

public class VideoExo extends Video {
    private f2 player;
    private c3.d_2 playerListener;
    /**
     * Starts as true, so a ready state that arrives before onResume does not start playback
     * through the listener.
     */
    private boolean paused = true;
    private SurfaceView surfaceView;

    /**
     * Clears player and surfaceView after the player calls, so the null checks in savePosition,
     * applyVolume, getCurrentPosition and resumePlayback return early afterwards.
     */
    private void releasePlayer() {
        if(null == player) return;

        player.stop();
        player.a();
        player.x(null);
        player.s(playerListener);
        player = null;
        surfaceView = null;
    }

    /**
     * Stores the current position in seekPosition for resumePlayback to restore.
     */
    private void savePosition() {
        if(null == player) return ;
        seekPosition = player.getCurrentPosition();
        player.f(false);
    }

    private void resizeVideoView(View view, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // A ratio above 1 fills screenWidth across: 1920x1080 gives 1.78, so with screenWidth 1080
        // the height is 607. Otherwise screenWidth becomes the height: 720x1280 gives 0.5625, so
        // the height is 1080 and the width 607. A square video takes the second branch.
        float videoRatio = width / (float) height;
        if(1.0f < videoRatio) {
            params.width = screenWidth;
            params.height = (int) (params.width / videoRatio);
        } else {
            params.height = screenWidth;
            params.width = (int) (params.height * videoRatio);
        }
        view.setLayoutParams(params);
    }

    /**
     * Returns true only after a full resume. It returns false when there is no player, when
     * player.l() is true, when no video size is known, or when a finished video with a pending
     * touch went to onBackPressed. On false, the ready-state handler stops the dialog and starts
     * the countdown itself.
     */
    private boolean resumePlayback() {
        if(player != null && !player.l()) {
            k2 videoSize = player.c();
            if(videoSize == null) return false;

            Zena2d.getInstance().stopDialog();
            resizeVideoView(surfaceView, videoSize.A, videoSize.B);

            scheduleCountdown(getDuration());
            // This runs before the playComplete branch, so the 0.0f passed there overrides the volume set
            // here.
            applyVolume();

            if(ethIcon != null) ethIcon.setVisibility(View.VISIBLE);

            if(playComplete) {
                // A finished video is placed 500 ms before its saved point and given 0.0f; for
                // example, a saved 15000 becomes 14500.
                player.D(seekPosition - 500);
                player.d(0.0f);

                // The flag is cleared before onBackPressed, so a later resume does not act on the
                // same touch again.
                if(touchPending) {
                    touchPending = false;
                    onBackPressed();
                    return false;
                }
            } else {
                player.D(seekPosition);
            }

            player.f(true);

            if(closeDialogShown) showExitDialog();

            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void setPaused(boolean paused) {
        this.paused = paused;
        player.f(!paused);
    }

    @Override
    protected int getDuration() {
        return (int) player.getDuration();
    }

    @Override
    protected int getCurrentPosition() {
        if(null == player) return -1;
        return (int) player.getCurrentPosition();
    }

    @Override
    protected void loadVideo() {
        // Only the first MatNames entry is used. A missing or empty name returns without reporting
        // success.
        String filename =  ViewUtils.optJsonString(readyInfo, "MatNames", 0);
        if(filename == null || "".equals(filename) ) return ;

        File videoFile = LocalVideoCache.getCachedFile(this, filename);
        boolean exists = LocalVideoCache.prepareExoIfExists(videoFile, player, getApplicationContext());
        // Success is reported only when the cached file exists and was prepared.
        if(exists) reportSuccess();
    }

    @Override
    protected void applyVolume() {
        if(player == null) return;
        player.d(muted ? 0.0f : 1.0f);
    }



    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onContentReady() {
        // SurfaceView 사용
        surfaceView = new SurfaceView(this);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only impression type 2 reports clicks; every other type consumes all touches.
                if(2 != impressionType) {
                    return true;
                }
                // With no view or event, the click is still reported, with an empty coordinate.
                if(v == null || event == null){
                    Zena2d.getInstance().handleClick(productIndex, medId, readyInfo, "");
                    return false;
                }

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        // A click counts only if the finger lifts inside the surface's hit
                        // rectangle, and the coordinate sent is the lift point.
                        v.getHitRect(bounds);
                        boolean contains = ViewUtils.containsPoint(event.getX(), event.getY(), bounds);
                        if(!contains) return true;
                        String coordinate = ViewUtils.formatPosition(event.getX(), event.getY());
                        Zena2d.getInstance().handleClick(productIndex, medId, readyInfo, coordinate);
                        break;
                    default:
                        return true;
                }
                return false;
            }
        });
        contentLayout.addView(surfaceView);

        installable = loadBackground();
        if(!installable) addNoInfoView();
        setupLayouts(rootLayout, infoLayout);

        if(playComplete) showEndCard();

        f2.b_2 builder = new f2.b_2(this);
        builder.k(new d.a.a.b.z3.t(this));
        builder.l(new c2(this));
        builder.m(new d.a.a.b.b4.t(this));
        builder.j(new a2());
        player = builder.a();

        player.x(surfaceView);

        player.D(0);
        player.i(playerListener);

        loadVideo();

        // The surface starts at 0x0 and gets its real size only from resizeVideoView, once
        // resumePlayback knows the video size.
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.height =0;
        surfaceView.setLayoutParams(layoutParams);


    }

    @Override
    protected void onLayoutReady() {
        // Must run before onContentReady, which registers this listener with the player.
        playerListener = new c3.d_2() {
            @Override
            public void N(z2 error) {
                Log.d("zena2d", "---onPlayerError : "+ error);
                Zena2d.getInstance().stopDialog();
                showNoVideoDialog();
            }

            @Override
            public void u(b3 playbackParameters) {
                Log.d("zena2d", "---onPlaybackParametersChanged");
            }

            // State numbers follow the labels beside each case; any other state is ignored.
            @Override
            public void V(int state) {
                switch(state) {
                    case 2: // STATE_BUFFERING
                        cancelCountDown();
                        break;
                    case 4: // STATE_ENDED
                        // Guarded so that a repeated ended state does nothing after the first one.
                        if(playComplete) return;
                        playComplete = true;
                        touchPending = false;
                        finishCountDown();
                        showEndCard();
                        break;
                    case 3: // STATE_READY
                        // Ignored while paused, so playback starts only from onResume or from a
                        // ready state that arrives after it.
                        if(paused) return;
                        if(resumePlayback()) return;
                        Zena2d.getInstance().stopDialog();
                        scheduleCountdown(getDuration());
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before savePosition so that a ready state arriving while the screen is paused is
        // ignored.
        paused = true;
        savePosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        resumePlayback();
    }

}
