package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class to read index entry data with ELF64 format.
 */
public class Elf64IndexEntry extends ElfIndexEntry {
    /**
     * Creates the index entry to read data.
     *
     * @param reader An {@link ElfDataReader} to read data.
     * @param header A header of the data to read.
     * @param i The index to read.
     * @throws IOException if there is an error in reading data.
     */
    public Elf64IndexEntry(ElfDataReader reader, ElfHeader header, int i) throws IOException {
        ByteBuffer buf64 = ByteBuffer.allocate(8);
        buf64.order(header.bigEndian
                ? ByteOrder.BIG_ENDIAN
                : ByteOrder.LITTLE_ENDIAN);

        // The field is still 4 bytes but sits at 44 in the wider ELF64 entry; with
        // indexTableOffset 1000, size 64 and i=3 it is read at 1236.
        this.info = reader.readUnsignedInt(buf64, header.indexTableOffset + i * header.indexEntrySize + 44);
    }
}
