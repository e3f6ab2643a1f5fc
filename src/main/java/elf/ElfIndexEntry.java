/*
 * Mutable holder of one section header's info value, returned by ElfHeader.readSectionHeader.
 */
package elf;

/**
 * A section-header entry: its info field.
 */
public abstract class ElfIndexEntry {
    public long info;
}
