/*
 * Stand-in for part of an outside video player (obfuscated package d.a.a.b) that no registry serves.
 * Only the members that VideoExo and LocalVideoCache call; playback is handed on to
 * android.media.MediaPlayer by f2.
 */
package d.a.a.b;

import android.net.Uri;

/** A media item: the address of the media to play. */
public class q2 {
    public final Uri uri;

    private q2(Uri uri) {
        this.uri = uri;
    }

    public static q2 c(Uri uri) {
        return new q2(uri);
    }
}
