/*
 * Stand-in for part of an outside video player (obfuscated package d.a.a.b) that no registry serves.
 * Only the members that VideoExo and LocalVideoCache call; playback is handed on to
 * android.media.MediaPlayer by f2.
 */
package d.a.a.b;

/** Video size: A is the width and B the height in pixels. */
public class k2 {
    public final int A;
    public final int B;

    public k2(int width, int height) {
        this.A = width;
        this.B = height;
    }
}
