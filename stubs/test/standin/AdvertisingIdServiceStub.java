/*
 * Stand-in for the device's advertising-id service (the Google Play services one), which this
 * machine does not have. A plain Binder that answers the id and the limit-tracking flag the way
 * AdvertisingIdHelper asks; register() binds it for the SDK's intent under Robolectric.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

public class AdvertisingIdServiceStub extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private final String id;
    private final boolean limitAdTracking;

    public AdvertisingIdServiceStub(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    /** Makes the SDK's bind to the advertising-id service reach this binder. */
    public void register(Application application) {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        ComponentName component = new ComponentName("com.google.android.gms", "AdvertisingIdService");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component, this);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                reply.writeNoException();
                reply.writeString(id);
                return true;
            case 2:
                data.readInt();
                reply.writeNoException();
                reply.writeInt(limitAdTracking ? 1 : 0);
                return true;
            default:
                return false;
        }
    }
}
