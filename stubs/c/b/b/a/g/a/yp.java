// Stand-in for the Google Mobile Ads settings manager that Connector.onCreate sets up. No ad
// service can be reached here: the set-up calls are accepted and do nothing.
package c.b.b.a.g.a;

import android.content.Context;
import android.os.RemoteException;

import c.b.b.a.e.b_2;

public final class yp {
    private static final yp instance = new yp();
    public final Object c_4 = new Object();
    // e: set-up has started; f: set-up has finished.
    public boolean e;
    public boolean f;
    public final Settings d = new Settings();
    public xp h;

    public static yp a() {
        return instance;
    }

    public void c(Context context) {
    }

    // The SDK's version.
    public String b() {
        return "0";
    }

    // The SDK's settings service.
    public static final class Settings {
        public void q0(h10 listener) throws RemoteException {
        }

        public void b() throws RemoteException {
        }

        public void l0(String adUnitId, b_2<?> wrapper) throws RemoteException {
        }
    }
}
