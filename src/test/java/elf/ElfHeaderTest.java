/*
 * Builds tiny ELF images in a ByteBuffer, with each field at its standard offset and the rest
 * zero. It writes them to a temp file and reads them back through ElfDataReader and the 32- and
 * 64-bit header classes. Each test checks header fields, program header 1, one section's sh_info,
 * and one dynamic entry found through that program header's p_offset.
 */
package elf;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

import org.junit.Test;

public class ElfHeaderTest {

    /** Writes the image to a file and opens a reader on it, as a caller of the package does. */
    private static ElfDataReader readerOf(ByteBuffer image) throws Exception {
        // A real file is used because the reader takes a FileChannel, and deleteOnExit removes it
        // when the JVM ends.
        File file = File.createTempFile("elf", ".so");
        file.deleteOnExit();
        Files.write(file.toPath(), image.array());
        FileChannel channel = new RandomAccessFile(file, "r").getChannel();
        return new ElfDataReader(channel);
    }

    @Test
    public void readsA32BitLittleEndianFile() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(16, (short) 3);                 // e_type ET_DYN
        b.putInt(28, 52).putInt(32, 200);          // e_phoff, e_shoff
        // These are e_phentsize 32, e_phnum 2, e_shentsize 40, e_shnum 3 and e_shstrndx 2.
        b.putShort(42, (short) 32).putShort(44, (short) 2).putShort(46, (short) 40)
                .putShort(48, (short) 3).putShort(50, (short) 2);
        // program header 1: PT_DYNAMIC at offset 400, loaded at 0xF0000000, 24 bytes in memory
        b.putInt(84, 2).putInt(88, 400).putInt(92, 0xF0000000).putInt(104, 24);
        // Section 2 starts at 200 + 2 × 40 = 280, and sh_info lies 28 bytes in.
        b.putInt(200 + 2 * 40 + 28, 7);            // sh_info of section 2
        // Dynamic entries are 8 bytes here, tag then value, so entry 1 starts at 408.
        b.putInt(400 + 8, 1).putInt(404 + 8, 0x8000_0001); // dynamic pair 1: DT_NEEDED

        // The flag is false for this little-endian image and true for the big-endian one below, so
        // it picks the byte order.
        Elf32Header header = new Elf32Header(false, readerOf(b));
        assertEquals(3, header.type);
        assertEquals(2, header.tableEntryCount);
        assertEquals(3, header.indexEntryCount);
        assertEquals(2, header.stringTableIndex);
        // Program header 1 is read at 52 + 1 × 32 = 84.
        ElfTableEntry entry = header.readProgramHeader(1);
        assertEquals(2, entry.type);
        assertEquals(400, entry.offset);
        // 0xF0000000 was written as a negative int yet reads back as a positive long, so 32-bit
        // words are zero-extended; the same holds for 0x80000001 below.
        assertEquals(0xF0000000L, entry.virtualAddress);
        assertEquals(24, entry.memorySize);
        assertEquals(7, header.readSectionHeader(2).info);
        ElfEntry pair = header.readDynamicEntry(entry.offset, 1);
        assertEquals(1, pair.tag);
        assertEquals(0x80000001L, pair.value);
    }

    @Test
    public void readsA64BitBigEndianFile() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.BIG_ENDIAN);
        b.putShort(16, (short) 2);                 // e_type ET_EXEC
        b.putLong(32, 64).putLong(40, 300);        // e_phoff, e_shoff
        // These are e_phentsize 56, e_phnum 2, e_shentsize 64, e_shnum 2 and e_shstrndx 1.
        b.putShort(54, (short) 56).putShort(56, (short) 2).putShort(58, (short) 64)
                .putShort(60, (short) 2).putShort(62, (short) 1);
        // program header 1: PT_DYNAMIC at offset 600
        b.putInt(120, 2).putLong(128, 600).putLong(136, 0x1_0000_0000L).putLong(160, 48);
        b.putInt(300 + 64 + 44, 9);                // sh_info of section 1
        // Entries are 16 bytes here, so entry 2 starts at 632 and its 8-byte value sits at 640.
        b.putLong(600 + 32, 14).putLong(600 + 40, 0x1234_5678_9AL); // dynamic pair 2: DT_SONAME

        Elf64Header header = new Elf64Header(true, readerOf(b));
        assertEquals(2, header.type);
        // indexTableOffset holds e_shoff and tableEntrySize holds e_phentsize.
        assertEquals(300, header.indexTableOffset);
        assertEquals(56, header.tableEntrySize);
        // Program header 1 is read at 64 + 1 × 56 = 120.
        ElfTableEntry entry = header.readProgramHeader(1);
        assertEquals(2, entry.type);
        assertEquals(600, entry.offset);
        assertEquals(0x1_0000_0000L, entry.virtualAddress);
        assertEquals(48, entry.memorySize);
        assertEquals(9, header.readSectionHeader(1).info);
        ElfEntry pair = header.readDynamicEntry(entry.offset, 2);
        assertEquals(14, pair.tag);
        assertEquals(0x1234_5678_9AL, pair.value);
    }
}
