package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class to read table entry data with ELF64 format.
 */
public class Elf64TableEntry extends ElfTableEntry {
    /**
     * Creates the table entry to read data.
     *
     * @param reader An {@link ElfDataReader} to read data.
     * @param header A header of the data to read.
     * @param i The index to read.
     * @throws IOException if there is an error in reading data.
     */
    public Elf64TableEntry(ElfDataReader reader, ElfHeader header, long i) throws IOException {

        ByteBuffer buf64 = ByteBuffer.allocate(8);
        buf64.order(header.bigEndian
                ? ByteOrder.BIG_ENDIAN
                : ByteOrder.LITTLE_ENDIAN);

        // type stays 4 bytes but the later fields are 8 bytes, hence offsets 8, 16 and 40; with
        // tableOffset 64, size 56 and i=1, memorySize is at 160.
        this.type = reader.readUnsignedInt(buf64, header.tableOffset + i * header.tableEntrySize);
        this.offset = reader.readLong(buf64, header.tableOffset + i * header.tableEntrySize + 8);
        this.virtualAddress = reader.readLong(buf64, header.tableOffset + i * header.tableEntrySize + 16);
        this.memorySize = reader.readLong(buf64, header.tableOffset + i * header.tableEntrySize + 40);
    }
}
