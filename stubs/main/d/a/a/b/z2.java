/*
 * Stand-in for part of an outside video player (obfuscated package d.a.a.b) that no registry serves.
 * Only the members that VideoExo and LocalVideoCache call; playback is handed on to
 * android.media.MediaPlayer by f2.
 */
package d.a.a.b;

/** A playback error; k is the error code (MediaPlayer's what). */
public class z2 extends Exception {
    public final int k;

    public z2(int code) {
        super("playback error " + code);
        this.k = code;
    }
}
