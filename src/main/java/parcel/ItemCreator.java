/*
 * Rebuilds an Item from a safe-parcel Parcel. The object header gives the end of this object's
 * data, and field headers are then read in a loop: ids 1 to 4 go to four strings and id 5 goes to
 * a boolean. Fields may come in any order or be absent, and absent ones keep null or false.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the end position of this object's data. Fields are read until the parcel reaches
        // it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String col1Str = null;
        String col2Str = null;
        String col3Str = null;
        String col4Str = null;
        boolean col5Exist = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    col1Str = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    col2Str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    col3Str = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    col4Str = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    col5Exist = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Skipping moves the position past this field's data, so an unknown id does
                    // not misalign the next header read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the loop stopped anywhere other than the end position, as happens when a field
        // overran it.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new Item(col1Str, col2Str, col3Str, col4Str, col5Exist);
    }
    @Override
    public final Object[] newArray(int n) {
        return new Item[n];
    }
}
