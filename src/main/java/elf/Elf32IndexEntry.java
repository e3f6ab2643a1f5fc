package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class to read index entry data with ELF32 format.
 */
public class Elf32IndexEntry extends ElfIndexEntry {
    /**
     * Creates the index entry to read data.
     *
     * @param reader An {@link ElfDataReader} to read data.
     * @param header A header of the data to read.
     * @param i The index to read.
     * @throws IOException if there is an error in reading data.
     */
    public Elf32IndexEntry(ElfDataReader reader, ElfHeader header, int i) throws IOException {
        ByteBuffer buf32 = ByteBuffer.allocate(4);
        buf32.order(header.bigEndian
                ? ByteOrder.BIG_ENDIAN
                : ByteOrder.LITTLE_ENDIAN);

        // Only the 4-byte field at 28 within entry i is read; with indexTableOffset 1000, size 40
        // and i=3 that is 1148.
        this.info = reader.readUnsignedInt(buf32, header.indexTableOffset + i * header.indexEntrySize + 28);
    }
}
