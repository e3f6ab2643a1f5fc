package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class to read header data with ELF32 format.
 */
public class Elf32Header extends ElfHeader {

    /**
     * The reader of the data.
     */
    public final ElfDataReader reader;

    /**
     * Creates the header to read data.
     *
     * @param isMsbFirst true to read data in MSB first, false for LSB.
     * @param reader The reader of the data.
     * @throws IOException if there is an error in reading data.
     */
    public Elf32Header(boolean isMsbFirst, ElfDataReader reader) throws IOException {
        // bigEndian must be set first; every entry reader takes its byte order from it.
        this.bigEndian = isMsbFirst;
        this.reader = reader;

        ByteBuffer buf4 = ByteBuffer.allocate(4);
        buf4.order(isMsbFirst
                ? ByteOrder.BIG_ENDIAN
                : ByteOrder.LITTLE_ENDIAN);

        // Offsets follow the fixed ELF32 header layout: type at 16, the two table offsets at 28
        // and 32, then five 2-byte fields from 42 to 50.
        this.type = reader.readUnsignedShort(buf4, 16);

        this.tableOffset = reader.readUnsignedInt(buf4, 28);
        this.indexTableOffset = reader.readUnsignedInt(buf4, 32);

        this.tableEntrySize = reader.readUnsignedShort(buf4, 42);
        this.tableEntryCount = reader.readUnsignedShort(buf4, 44);
        this.indexEntrySize = reader.readUnsignedShort(buf4, 46);
        this.indexEntryCount = reader.readUnsignedShort(buf4, 48);
        this.stringTableIndex = reader.readUnsignedShort(buf4, 50);
    }

    /**
     * pos is the start of the pair array; i selects the pair.
     */
    @Override
    public ElfEntry readDynamicEntry(long pos, int i) throws IOException {
        return new Elf32Pair(this.reader, this, pos, i);
    }

    @Override
    public ElfTableEntry readProgramHeader(long i) throws IOException {
        return new Elf32TableEntry(this.reader, this, i);
    }

    @Override
    public ElfIndexEntry readSectionHeader(int i) throws IOException {
        return new Elf32IndexEntry(this.reader, this, i);
    }
}
