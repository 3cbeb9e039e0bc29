/*
 * Checks that ConnectionResultCreator reads a SafeParcel-encoded object into a ConnectionResult
 * and refuses malformed input. The parcel helper writes one object holding fields 1, 2, 9, 3 and 4
 * and rewinds it. Each test passes that object, a damaged copy of it or a hand-built parcel to
 * createFromParcel. The good cases compare the fields read back with what was written, and the bad
 * cases expect SafeParcelReader.ParseException.
 */
package app.sign.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;


import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionResultCreatorTest {
    private final ConnectionResultCreator creator = new ConnectionResultCreator();

    /**
     * Field 9 sits between the known fields, so fields 3 and 4 come back right only if the creator
     * steps over it by its stated size. With false as the last argument, writeParcelable and
     * writeString write nothing for a null value, and absentFieldsStayEmpty relies on that.
     */
    private static Parcel parcel(PendingIntent resolution, String message) {
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 1);
        SafeParcelWriter.writeInt(parcel, 2, 4);
        SafeParcelWriter.writeLong(parcel, 9, 77L);
        SafeParcelWriter.writeParcelable(parcel, 3, resolution, 0, false);
        SafeParcelWriter.writeString(parcel, 4, message, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds so that reading starts at the object header and not at the end of the written
        // data.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void readsEachFieldAndSkipsUnknownOnes() {
        Context context = RuntimeEnvironment.getApplication();
        PendingIntent resolution = PendingIntent.getActivity(context, 0,
                new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
        ConnectionResult result = (ConnectionResult) creator.createFromParcel(parcel(resolution, "sign in"));
        assertEquals(1, result.version);
        assertEquals(4, result.statusCode);
        assertEquals(resolution, result.resolution);
        assertEquals("sign in", result.message);
    }

    @Test
    public void absentFieldsStayEmpty() {
        ConnectionResult result = (ConnectionResult) creator.createFromParcel(parcel(null, null));
        assertNull(result.resolution);
        assertNull(result.message);
    }

    @Test(expected = SafeParcelReader.ParseException.class)
    public void refusesParcelThatEndsEarly() {
        Parcel parcel = parcel(null, "sign in");
        // Cuts off the last 4 bytes, which belong to the message field written last, while the
        // object header still states the full length.
        parcel.setDataSize(parcel.dataSize() - 4);
        creator.createFromParcel(parcel);
    }

    @Test(expected = SafeParcelReader.ParseException.class)
    public void refusesParcelWithoutObjectHeader() {
        Parcel parcel = Parcel.obtain();
        // A bare int with no object header in front of it.
        parcel.writeInt(4);
        parcel.setDataPosition(0);
        creator.createFromParcel(parcel);
    }

    @Test
    public void newArraySizesAnArray() {
        assertEquals(3, ((ConnectionResult[]) creator.newArray(3)).length);
    }
}
