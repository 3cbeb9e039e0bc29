/*
 * Holds a connection outcome in four final fields set once by the constructor: version, status
 * code, a resolution PendingIntent and a message.
 */
package app.sign.verify;

import android.app.PendingIntent;

final class ConnectionResult {
    final int version;
    final int statusCode;
    final PendingIntent resolution;
    final String message;

    ConnectionResult(int version, int statusCode, PendingIntent resolution, String message) {
        this.version = version;
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.message = message;
    }
}
