/*
 * Keeps the application Context from the first init call that receives a non-null Context; any
 * call after that only logs a warning.
 */
package app.sign.verify;

import android.content.Context;
import android.util.Log;

final class CertificateStore {
    private static Context appContext;

    static synchronized void init(Context context) {
        if (appContext == null) {
            // A null context leaves the store unset, so a later call can still initialize it.
            if (context != null) {
                appContext = context.getApplicationContext();
                return;
            }
            return;
        }
        Log.w("GoogleCertificates", "GoogleCertificates has been initialized already");
    }
}
