/*
 * Stand-in for part of an outside video player (obfuscated package d.a.a.b) that no registry serves.
 * Only the members that VideoExo and LocalVideoCache call; playback is handed on to
 * android.media.MediaPlayer by f2.
 */
package d.a.a.b;

/** Load control handed to the builder; buffering is left to MediaPlayer. */
public class a2 {
}
