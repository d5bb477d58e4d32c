/*
 * Stand-in for part of an outside video player (obfuscated package d.a.a.b) that no registry serves.
 * Only the members that VideoExo and LocalVideoCache call; playback is handed on to
 * android.media.MediaPlayer by f2.
 */
package d.a.a.b.c4.w;

import android.content.Context;

/** Data source factory of a media source. */
public class a_2 {
    public a_2(Context context) {
    }
}
