/*
 * Rebuilds a ConnectionResult from a SafeParcel-encoded Parcel. It reads field headers until the
 * object's end offset and maps ids 1 to 4 to the version, an int code, a PendingIntent and a
 * string. Unknown ids are skipped, and the read must finish exactly at the end offset. Fields that
 * are absent stay 0 or null.
 */
package app.sign.verify;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the parcel offset where this object's fields end.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        PendingIntent pendingIntent = null;
        String str = null;
        int j = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    j = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Skipping by the header's size keeps the reader aligned when a field it does
                    // not know is present.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading went past the end offset given by the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConnectionResult(version, j, pendingIntent, str);
    }

    @Override
    public final Object[] newArray(int i) {
        // Creates a typed array of the given length whose elements are all null.
        return new ConnectionResult[i];
    }
}
