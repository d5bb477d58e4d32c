/*
 * Stand-in for part of an outside video player (obfuscated package d.a.a.b) that no registry serves.
 * Only the members that VideoExo and LocalVideoCache call; playback is handed on to
 * android.media.MediaPlayer by f2.
 */
package d.a.a.b;

/** The player's listener type. States: 2 buffering, 3 ready, 4 ended. */
public interface c3 {
    interface d_2 {
        void N(z2 error);

        void u(b3 playbackParameters);

        void V(int state);
    }
}
