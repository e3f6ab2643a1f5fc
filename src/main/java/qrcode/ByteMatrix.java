/*
 * Holds a grid of byte cells stored row by row as bytes[y][x], and every accessor takes x then y
 * and swaps them to index. New cells are 0, and toString shows cells holding 0 or 1 as digits.
 */
package qrcode;

import java.util.Arrays;

/**
 * <p>A class which wraps a 2D array of bytes.</p>
 */
public final class ByteMatrix {

    public final byte[][] bytes;
    public final int width;
    public final int height;

    public ByteMatrix(int width, int height) {
        // The outer dimension is the row count, so the array holds height rows of width bytes
        // each.
        bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns the backing array itself, so writes to it change this matrix.
     */
    public byte[][] getBytes() {
        return bytes;
    }

    public byte get(int x, int y) {
        return bytes[y][x];
    }

    public void set(int x, int y, int value) {
        bytes[y][x] = (byte) value;
    }

    public void setBoolean(int x, int y, boolean b) {
        bytes[y][x] = (byte) (b ? 1 : 0);
    }

    public void fill(byte value) {
        for (byte[] aByte : bytes) {
            Arrays.fill(aByte, value);
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (byte[] row : bytes) {
            for (int x = 0; x < width; x++) {
                byte b = row[x];
                switch (b) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        // Any other value, such as -1, prints as two blanks.
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }

}
