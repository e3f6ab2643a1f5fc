/*
 * Checks that Item's parcel creator reads the field-id based safe-parcel layout. An Item written
 * by its own writeToParcel comes back intact. A hand-built parcel with fields out of order, one
 * unknown and one left out is still read by field id.
 */
package parcel

import android.os.Parcel
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemCreatorTest {

    @Test
    fun readsAnItemWrittenInTheSafeParcelLayout() {
        val parcel = Parcel.obtain()
        Item("a", "b", "c", "d", true).writeToParcel(parcel, 0)
        // Rewind before reading; writing leaves the position at the end.
        parcel.setDataPosition(0)
        val item = Item.CREATOR.createFromParcel(parcel) as Item
        assertEquals(listOf("a", "b", "c", "d"), listOf(item.col1, item.col2, item.col3, item.col4))
        assertTrue(item.col5Exist)
        parcel.recycle()
    }

    @Test
    fun skipsUnknownFieldsInAnyOrder() {
        val parcel = Parcel.obtain()
        // beginObjectHeader returns where the header starts, and finishObjectHeader fills in the
        // object's size there, which is how the reader finds the end.
        val start = SafeParcelWriter.beginObjectHeader(parcel)
        SafeParcelWriter.writeString(parcel, 3, "third", false)
        // Field 42 is unknown to Item and must be skipped by its written length.
        SafeParcelWriter.writeLong(parcel, 42, 7L)
        SafeParcelWriter.writeString(parcel, 1, "first", false)
        SafeParcelWriter.finishObjectHeader(parcel, start)
        parcel.setDataPosition(0)
        val item = ItemCreator().createFromParcel(parcel) as Item
        assertEquals("first", item.col1)
        // No field 2 was written, so col2 stays null.
        assertNull(item.col2)
        assertEquals("third", item.col3)
        // The reader stopped exactly at the object's end, having skipped field 42.
        assertEquals(parcel.dataSize(), parcel.dataPosition())
        parcel.recycle()
    }
}
