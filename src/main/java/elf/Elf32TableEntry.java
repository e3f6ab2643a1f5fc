package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class to read table entry data with ELF32 format.
 */
public class Elf32TableEntry extends ElfTableEntry {
    /**
     * Creates the table entry to read data.
     *
     * @param reader An {@link ElfDataReader} to read data.
     * @param header A header of the data to read.
     * @param i The index to read.
     * @throws IOException if there is an error in reading data.
     */
    public Elf32TableEntry(ElfDataReader reader, ElfHeader header, long i) throws IOException {

        ByteBuffer buf32 = ByteBuffer.allocate(4);
        buf32.order(header.bigEndian
                ? ByteOrder.BIG_ENDIAN
                : ByteOrder.LITTLE_ENDIAN);

        // Entry i starts at tableOffset + i * tableEntrySize; with 52, 32 and i=2 that is 116, so
        // memorySize is read at 136. Fields follow the ELF32 layout.
        this.type = reader.readUnsignedInt(buf32, header.tableOffset + i * header.tableEntrySize);
        this.offset = reader.readUnsignedInt(buf32, header.tableOffset + i * header.tableEntrySize + 4);
        this.virtualAddress = reader.readUnsignedInt(buf32, header.tableOffset + i * header.tableEntrySize + 8);
        this.memorySize = reader.readUnsignedInt(buf32, header.tableOffset + i * header.tableEntrySize + 20);
    }
}
