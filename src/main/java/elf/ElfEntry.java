/*
 * Mutable holder of one dynamic entry, returned by ElfHeader.readDynamicEntry as a concrete
 * subclass.
 */
package elf;

/**
 * A dynamic-section pair: its tag and its value.
 */
public abstract class ElfEntry {
    public long tag;
    public long value;
}
