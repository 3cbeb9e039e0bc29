package app.sign.verify;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.l.b_2;

public final class ConnectionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = b_2.b(parcel);
        int version = 0;
        PendingIntent pendingIntent = null;
        String str = null;
        int j = 0;
        while (parcel.dataPosition() < end) {
            int header = b_2.a(parcel);
            switch (b_2.a(header)) {
                case 1:
                    version = b_2.k(parcel, header);
                    break;
                case 2:
                    j = b_2.k(parcel, header);
                    break;
                case 3:
                    pendingIntent = b_2.a(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    str = b_2.d(parcel, header);
                    break;
                default:
                    b_2.n(parcel, header);
                    break;
            }
        }
        b_2.g(parcel, end);
        return new ConnectionResult(version, j, pendingIntent, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ConnectionResult[i];
    }
}
