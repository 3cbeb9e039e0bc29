/*
 * Checks how ModuleInfoCreator reads a SafeParcel object into a ModuleInfo. It reads the known
 * fields with an unknown field 5 placed among them, and an absent version reads as -1. A parcel
 * without an object header, or with a stated size that ends inside a field, raises
 * SafeParcelReader.ParseException.
 */
package app.sign.verify;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleInfoCreatorTest {
    private final ModuleInfoCreator creator = new ModuleInfoCreator();

    @Test
    public void readsEachFieldAndSkipsUnknownOnes() {
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, "module", false);
        // Field 5 comes before field 2, so the later fields read correctly only if the creator
        // skips this field whole.
        SafeParcelWriter.writeString(parcel, 5, "unknown", false);
        SafeParcelWriter.writeInt(parcel, 2, 3);
        // The value is above the int range, so a read cut to 32 bits would fail the assertion
        // below.
        SafeParcelWriter.writeLong(parcel, 3, 12345678901L);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        ModuleInfo info = (ModuleInfo) creator.createFromParcel(parcel);
        assertEquals("module", info.name);
        assertEquals(3, info.oldVersion);
        assertEquals(12345678901L, info.version);
    }

    @Test
    public void versionIsMinusOneWhenAbsent() {
        Parcel parcel = Parcel.obtain();
        // An object header with no fields inside it.
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
        parcel.setDataPosition(0);
        assertEquals(-1L, ((ModuleInfo) creator.createFromParcel(parcel)).version);
    }

    @Test(expected = SafeParcelReader.ParseException.class)
    public void refusesObjectThatEndsInsideAField() {
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, 3);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Position 4 is the size word that beginObjectHeader reserved and finishObjectHeader
        // filled in. The next line overwrites it.
        parcel.setDataPosition(4);
        parcel.writeInt(4); // the object's size: half its one field
        parcel.setDataPosition(0);
        creator.createFromParcel(parcel);
    }

    @Test(expected = SafeParcelReader.ParseException.class)
    public void refusesParcelWithoutObjectHeader() {
        Parcel parcel = Parcel.obtain();
        // The field is written straight into the parcel, with no object header around it.
        SafeParcelWriter.writeInt(parcel, 2, 3);
        parcel.setDataPosition(0);
        creator.createFromParcel(parcel);
    }

    @Test
    public void newArraySizesAnArray() {
        assertEquals(2, ((ModuleInfo[]) creator.newArray(2)).length);
    }
}
