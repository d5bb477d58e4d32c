/*
 * Stand-in for part of an outside video player (obfuscated package d.a.a.b) that no registry serves.
 * Only the members that VideoExo and LocalVideoCache call; playback is handed on to
 * android.media.MediaPlayer by f2.
 */
package d.a.a.b;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import d.a.a.b.z3.i0;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player. Preparing reports state 3 to the listeners, the end of the media state 4, and a
 * failure N. Playback starts once the player is ready and f(true) was called.
 */
public class f2 {
    private final MediaPlayer player = new MediaPlayer();
    private final List<c3.d_2> listeners = new CopyOnWriteArrayList<>();
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            player.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            player.setDisplay(null);
        }
    };
    private SurfaceView surfaceView;
    private boolean prepared = false;
    private boolean playWhenReady = false;
    private long position = 0;
    private float volume = 1.0f;

    public static class b_2 {
        public b_2(android.content.Context context) {
        }

        public b_2 k(d.a.a.b.z3.t mediaSourceFactory) { return this; }

        public b_2 l(c2 renderersFactory) { return this; }

        public b_2 m(d.a.a.b.b4.t trackSelector) { return this; }

        public b_2 j(a2 loadControl) { return this; }

        public f2 a() { return new f2(); }
    }

    private f2() {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.setVolume(volume, volume);
            if (0 < position) mp.seekTo((int) position);
            notifyState(3);
            if (playWhenReady && !mp.isPlaying()) mp.start();
        });
        player.setOnCompletionListener(mp -> notifyState(4));
        player.setOnErrorListener((mp, what, extra) -> {
            notifyError(new z2(what));
            return true;
        });
    }

    private void notifyState(int state) {
        for (c3.d_2 listener : listeners) listener.V(state);
    }

    private void notifyError(z2 error) {
        for (c3.d_2 listener : listeners) listener.N(error);
    }

    /** Sets the media source. */
    public void r(i0 source) {
        player.reset();
        prepared = false;
        try {
            player.setDataSource(source.item.uri.getPath());
        } catch (Exception e) {
            notifyError(new z2(MediaPlayer.MEDIA_ERROR_UNKNOWN));
        }
    }

    /** Prepares the media source. */
    public void b() {
        notifyState(2);
        player.prepareAsync();
    }

    /** Plays when ready (true) or pauses (false). */
    public void f(boolean play) {
        playWhenReady = play;
        if (!prepared) return;
        if (play && !player.isPlaying()) player.start();
        else if (!play && player.isPlaying()) player.pause();
    }

    /** Seeks; a negative position counts as 0. */
    public void D(long positionMs) {
        position = Math.max(0, positionMs);
        if (prepared) player.seekTo((int) position);
    }

    /** Volume, 0 to 1. */
    public void d(float volume) {
        this.volume = volume;
        if (prepared) player.setVolume(volume, volume);
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : position;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /** Whether an ad inside the media plays; never. */
    public boolean l() {
        return false;
    }

    /** The video size, null until ready. */
    public k2 c() {
        return prepared ? new k2(player.getVideoWidth(), player.getVideoHeight()) : null;
    }

    /** Shows the video on the view; null detaches it. */
    public void x(SurfaceView view) {
        if (null != surfaceView) surfaceView.getHolder().removeCallback(surfaceCallback);
        surfaceView = view;
        if (null == view) {
            player.setDisplay(null);
            return;
        }
        view.getHolder().addCallback(surfaceCallback);
    }

    public void i(c3.d_2 listener) {
        listeners.add(listener);
    }

    public void s(c3.d_2 listener) {
        listeners.remove(listener);
    }

    public void stop() {
        if (prepared) player.stop();
        prepared = false;
    }

    /** Releases the player. */
    public void a() {
        player.release();
    }
}
