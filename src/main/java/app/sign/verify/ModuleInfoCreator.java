package app.sign.verify;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.l.b_2;

public final class ModuleInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = b_2.b(parcel);
        String str = null;
        int i = 0;
        long j = -1;
        while (parcel.dataPosition() < end) {
            int header = b_2.a(parcel);
            int fieldId = b_2.a(header);
            if (fieldId == 1) {
                str = b_2.d(parcel, header);
            } else if (fieldId == 2) {
                i = b_2.k(parcel, header);
            } else if (fieldId != 3) {
                b_2.n(parcel, header);
            } else {
                j = b_2.l(parcel, header);
            }
        }
        b_2.g(parcel, end);
        return new ModuleInfo(str, i, j);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ModuleInfo[i];
    }
}
