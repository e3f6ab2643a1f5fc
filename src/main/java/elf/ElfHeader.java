/*
 * Abstract holder of the parsed header fields. Concrete subclasses fill the fields and implement
 * the three readers. Each reader fetches one entry by index, the dynamic reader also from a base
 * position, and each throws IOException when a read fails.
 */
package elf;

import java.io.IOException;

/**
 * Header of an ELF file: the fields its 32- and 64-bit forms share, and the readers of its
 * program-header, section-header and dynamic entries.
 */
public abstract class ElfHeader {
    public boolean bigEndian;
    public int type;
    public long tableOffset;
    public long indexTableOffset;
    public int tableEntrySize;
    public int tableEntryCount;
    public int indexEntrySize;
    public int indexEntryCount;
    public int stringTableIndex;

    public abstract ElfEntry readDynamicEntry(long pos, int i) throws IOException;

    public abstract ElfTableEntry readProgramHeader(long i) throws IOException;

    public abstract ElfIndexEntry readSectionHeader(int i) throws IOException;
}
