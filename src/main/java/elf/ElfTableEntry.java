/*
 * Mutable holder of one program header's fields, returned by ElfHeader.readProgramHeader, whose
 * subclasses fill them.
 */
package elf;

/**
 * A program-header entry: segment type, file offset, virtual address and size in memory.
 */
public abstract class ElfTableEntry {
    public long type;
    public long offset;
    public long virtualAddress;
    public long memorySize;
}
