/*
 * Stand-in for part of an outside video player (obfuscated package d.a.a.b) that no registry serves.
 * Only the members that VideoExo and LocalVideoCache call; playback is handed on to
 * android.media.MediaPlayer by f2.
 */
package d.a.a.b.b4;

import android.content.Context;

/** Track selector handed to the builder. */
public class t {
    public t(Context context) {
    }
}
