/*
 * Reads fixed-width integers from a file channel through a buffer the caller supplies. Each public
 * reader fills the buffer's first bytes from an absolute offset, then decodes them in the buffer's
 * byte order. The buffer must hold at least eight bytes for readLong.
 */
package elf;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads unsigned fields of an ELF file at absolute offsets, in the byte order set on the buffer.
 */
public class ElfDataReader {
    private final FileChannel channel;

    public ElfDataReader(FileChannel channel) {
        this.channel = channel;
    }

    public int readUnsignedShort(ByteBuffer buf, long offset) throws IOException {
        read(buf, offset, 2);
        // Masking widens the signed short without sign extension, so the bytes FF FF give 65535
        // rather than -1.
        return buf.getShort() & 0xFFFF;
    }

    public long readUnsignedInt(ByteBuffer buf, long offset) throws IOException {
        read(buf, offset, 4);
        // In the same way an all-ones int becomes 4294967295. readLong has no wider type to widen
        // into, so its result stays signed.
        return buf.getInt() & 0xFFFFFFFFL;
    }

    public long readLong(ByteBuffer buf, long offset) throws IOException {
        read(buf, offset, 8);
        return buf.getLong();
    }

    /**
     * Positional reads leave the channel's own position untouched. A short read loops on from the
     * advanced offset, and reaching end of file before length bytes throws EOFException. The
     * position is reset at the end so the getter decodes from byte zero.
     */
    private void read(ByteBuffer buf, long offset, int length) throws IOException {
        buf.position(0);
        buf.limit(length);
        long position = offset;
        while (buf.remaining() > 0) {
            int count = channel.read(buf, position);
            if (count == -1) {
                throw new EOFException();
            }
            position += count;
        }
        buf.position(0);
    }
}
