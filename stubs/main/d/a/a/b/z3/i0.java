/*
 * Stand-in for part of an outside video player (obfuscated package d.a.a.b) that no registry serves.
 * Only the members that VideoExo and LocalVideoCache call; playback is handed on to
 * android.media.MediaPlayer by f2.
 */
package d.a.a.b.z3;

import d.a.a.b.c4.w.a_2;
import d.a.a.b.q2;
import d.a.a.b.w3.i;

/** A media source for one media item. */
public class i0 {
    public final q2 item;

    private i0(q2 item) {
        this.item = item;
    }

    public static class b_2 {
        public b_2(a_2 dataSourceFactory, i extractorsFactory) {
        }

        public i0 a(q2 item) {
            return new i0(item);
        }
    }
}
