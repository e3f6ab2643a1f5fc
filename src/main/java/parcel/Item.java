/*
 * Holds four strings and a boolean and writes them to a Parcel in the SafeParcel format. Fields 1
 * to 4 are the strings and field 5 is the flag. The header start is saved first, so the total
 * length can be written back once all fields are written. Reading is left to ItemCreator through
 * CREATOR.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Four strings and a flag, written in the SafeParcel layout with field ids 1 to 5.
 */
public class Item implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ItemCreator();

    public final String col1;
    public final String col2;
    public final String col3;
    public final String col4;
    public final boolean col5Exist;

    public Item(String col1, String col2, String col3, String col4, boolean col5Exist) {
        this.col1 = col1;
        this.col2 = col2;
        this.col3 = col3;
        this.col4 = col4;
        this.col5Exist = col5Exist;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // beginObjectHeader reserves the header and returns its position; finishObjectHeader then
        // writes the object's length there.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        // With the last argument false, a null string writes nothing for that field id instead of
        // an explicit null entry.
        SafeParcelWriter.writeString(dest, 1, col1, false);
        SafeParcelWriter.writeString(dest, 2, col2, false);
        SafeParcelWriter.writeString(dest, 3, col3, false);
        SafeParcelWriter.writeString(dest, 4, col4, false);
        SafeParcelWriter.writeBoolean(dest, 5, col5Exist);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
