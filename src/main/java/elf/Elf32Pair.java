package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class to read data in a pair at the fixed distance.
 */
public class Elf32Pair extends ElfEntry {
    /**
     * Creates the pair to read data.
     *
     * @param reader An {@link ElfDataReader} to read data.
     * @param header A header of the data to read.
     * @param pos The position to read.
     * @param i The index to read.
     * @throws IOException if there is an error in reading data.
     */
    public Elf32Pair(ElfDataReader reader, ElfHeader header, long pos, int i) throws IOException {

        // Each pair is two 4-byte fields in the header's byte order, 8 bytes per index; i=3 at pos
        // 0x1000 reads tag at 0x1018 and value at 0x101C.
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(header.bigEndian
                ? ByteOrder.BIG_ENDIAN
                : ByteOrder.LITTLE_ENDIAN);

        this.tag = reader.readUnsignedInt(buf, pos + i * 8);
        this.value = reader.readUnsignedInt(buf, pos + i * 8 + 4);
    }
}
