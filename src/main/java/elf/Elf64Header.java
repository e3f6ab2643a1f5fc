package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class to read header data with ELF64 format.
 */
public class Elf64Header extends ElfHeader {

    /**
     * The reader of the data.
     */
    public final ElfDataReader reader;

    /**
     * Creates the header to read data.
     *
     * @param isMsbFirst true to read data in MSB first, false for LSB.
     * @param reader An ElfDataReader for reading data.
     * @throws IOException if there is an error in reading data.
     */
    public Elf64Header(boolean isMsbFirst, ElfDataReader reader) throws IOException {
        // bigEndian must be set first; every entry reader takes its byte order from it.
        this.bigEndian = isMsbFirst;
        this.reader = reader;

        ByteBuffer buf8 = ByteBuffer.allocate(8);
        buf8.order(isMsbFirst
                ? ByteOrder.BIG_ENDIAN
                : ByteOrder.LITTLE_ENDIAN);

        // Type stays at 16, but in ELF64 the two table offsets widen to 8 bytes at 32 and 40,
        // shifting the five 2-byte fields to 54 through 62.
        this.type = this.reader.readUnsignedShort(buf8, 16);

        this.tableOffset = this.reader.readLong(buf8, 32);
        this.indexTableOffset = this.reader.readLong(buf8, 40);

        this.tableEntrySize = reader.readUnsignedShort(buf8, 54);
        this.tableEntryCount = reader.readUnsignedShort(buf8, 56);
        this.indexEntrySize = reader.readUnsignedShort(buf8, 58);
        this.indexEntryCount = reader.readUnsignedShort(buf8, 60);
        this.stringTableIndex = reader.readUnsignedShort(buf8, 62);
    }

    /**
     * pos is the start of the pair array; i selects the pair.
     */
    @Override
    public ElfEntry readDynamicEntry(long pos, int i) throws IOException {
        return new Elf64Pair(this.reader, this, pos, i);
    }

    @Override
    public ElfTableEntry readProgramHeader(long i) throws IOException {
        return new Elf64TableEntry(this.reader, this, i);
    }

    @Override
    public ElfIndexEntry readSectionHeader(int i) throws IOException {
        return new Elf64IndexEntry(this.reader, this, i);
    }
}
