/*
 * Stand-in for an outside helper that the heartbeat code calls; hands on to
 * UserManager.isUserUnlocked().
 */
package c.d.d;

import android.content.Context;
import android.os.UserManager;

public final class h {
    private h() {
    }

    /** Whether the user is unlocked, so that app storage can be used. */
    public static boolean a(Context context) {
        return ((UserManager) context.getSystemService(Context.USER_SERVICE)).isUserUnlocked();
    }
}
