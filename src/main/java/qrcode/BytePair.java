/*
 * Holds two byte arrays exactly as given, without copying, and exposes each through a public field
 * and a getter.
 */
package qrcode;

/**
 * <p>Holder for a pair of byte arrays.</p>
 */
public final class BytePair {

    public final byte[] first;
    public final byte[] second;

    public BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public byte[] getFirst() {
        return first;
    }

    public byte[] getSecond() {
        return second;
    }

}
