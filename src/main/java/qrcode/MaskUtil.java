package qrcode;

/**
 * Utility methods for driving mask pattern logic.
 *
 */
public abstract class MaskUtil {

    private static final int N1 = 3;
    private static final int N2 = 3;
    private static final int N3 = 40;
    private static final int N4 = 10;

    /**
     * Sums the run penalties of the matrix in both directions.
     */
    public static int computePenaltyTotal(ByteMatrix matrix) {
        // Only the two run penalties are summed. Block, finder and balance penalties are not part
        // of this total.
        return computeRunPenalty(matrix, true) + computeRunPenalty(matrix, false);
    }

    /**
     * Implements N1 penalty: counts runs of at least 5 same-colored cells in one direction.
     *
     */
    public static int computeRunPenalty(ByteMatrix matrix, boolean horizontal) {
        int penalty = 0;
        int iLimit = horizontal ? matrix.getHeight() : matrix.getWidth();
        int jLimit = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] bytes = matrix.getBytes();
        for (int i = 0; i < iLimit; i++) {
            // Starting at -1 makes a first cell of 0 or 1 always open a new run.
            byte priorValue = -1;
            int tally = 0;
            for (int j = 0; j < jLimit; j++) {
                byte value = horizontal ? bytes[i][j] : bytes[j][i];
                if (value == priorValue) {
                    tally++;
                } else {
                    if (tally >= 5) {
                        // A run of 5 scores 3 and each extra cell adds 1, so a run of 7 scores 5.
                        penalty += N1 + (tally - 5);
                    }
                    priorValue = value;
                    tally = 1;
                }
            }
            // A run that reaches the end of the line never hits the else branch, so it is scored
            // here.
            if (tally >= 5) {
                penalty += N1 + (tally - 5);
            }
        }
        return penalty;
    }

    /**
     * Implements N2 penalty: counts 2x2 blocks of the same color
     *
     */
    public static int computeBlockPenalty(ByteMatrix matrix) {
        int penalty = 0;
        byte[][] bytes = matrix.getBytes();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // The bounds stop one short because each block also reads x + 1 and y + 1. Overlapping
        // blocks each count, so a solid 3x3 area scores 4 * 3 = 12.
        for (int y = 0; y < height - 1; y++) {
            byte[] bytesY = bytes[y];
            for (int x = 0; x < width - 1; x++) {
                byte value = bytesY[x];
                if (value == bytesY[x + 1] && value == bytes[y + 1][x] && value == bytes[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }
        return N2 * penalty;
    }

    /**
     * Implements N3 penalty: looks for 1:1:3:1:1 runs that look like finder patterns
     *
     */
    public static int computeFinderPenalty(ByteMatrix matrix) {
        int penalty = 0;
        byte[][] bytes = matrix.getBytes();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (x + 6 < width) {
                    byte[] bytesY = bytes[y];
                    // Matches dark, light, dark, dark, dark, light, dark with four light cells on
                    // at least one side. Each hit, across or down, adds 40.
                    if (bytesY[x] == 1 &&
                            bytesY[x + 1] == 0 &&
                            bytesY[x + 2] == 1 &&
                            bytesY[x + 3] == 1 &&
                            bytesY[x + 4] == 1 &&
                            bytesY[x + 5] == 0 &&
                            bytesY[x + 6] == 1 &&
                            (isWhiteRun(bytesY, x - 4, x) || isWhiteRun(bytesY, x + 7, x + 11))) {
                        penalty++;
                    }
                }
                if (y + 6 < height) {
                    if (bytes[y][x] == 1 &&
                            bytes[y + 1][x] == 0 &&
                            bytes[y + 2][x] == 1 &&
                            bytes[y + 3][x] == 1 &&
                            bytes[y + 4][x] == 1 &&
                            bytes[y + 5][x] == 0 &&
                            bytes[y + 6][x] == 1 &&
                            (isWhiteColumn(bytes, x, y - 4, y) || isWhiteColumn(bytes, x, y + 7, y + 11))) {
                        penalty++;
                    }
                }
            }
        }
        return N3 * penalty;
    }

    /**
     * Implements N4 penalty: penalizes large imbalances between number of dark and light cells
     *
     */
    public static int computeBalancePenalty(ByteMatrix matrix) {
        // An empty matrix leaves total at zero, and the division below then throws
        // ArithmeticException.
        int count = 0;
        int total = 0;
        byte[][] bytes = matrix.getBytes();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        for (int y = 0; y < height; y++) {
            byte[] bytesY = bytes[y];
            for (int x = 0; x < width; x++) {
                if (bytesY[x] == 1) {
                    count++;
                }
                total++;
            }
        }
        // deviation from an even split, in steps of five percent
        int tens = Math.abs(count * 2 - total) * 10 / total;
        // Example: 60 dark cells of 100 gives 20 * 10 / 100 = 2, so the penalty is 20. With 54
        // dark the result floors to 0.
        return N4 * tens;
    }

    /**
     * The range is clipped to the array, so cells beyond the edge count as light and an empty
     * range returns true.
     */
    public static boolean isWhiteRun(byte[] bytes, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, bytes.length);
        for (int i = from; i < to; i++) {
            if (bytes[i] == 1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isWhiteColumn(byte[][] bytes, int column, int from, int to) {
        from = Math.max(from, 0);
        // bytes.length is the row count, so the range is clipped to the matrix height.
        to = Math.min(to, bytes.length);
        for (int i = from; i < to; i++) {
            if (bytes[i][column] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the i,j element of the Nth mask pattern.
     *
     * @param maskPattern The mask pattern to use.
     * @param i The first coordinate
     * @param j The second coordinate
     * @return The (i, j)th element when pattern N is used in a symbol.
     */
    public static boolean isMaskedBit(int maskPattern, int i, int j) {
        // Only patterns 0 to 7 are accepted. In case 5 the whole sum is compared with zero, since
        // + binds tighter than ==.
        return switch (maskPattern) {
            case 0 -> (i + j) % 2 == 0;
            case 1 -> j % 2 == 0;
            case 2 -> i % 3 == 0;
            case 3 -> (i + j) % 3 == 0;
            case 4 -> (j / 2 + i / 3) % 2 == 0;
            case 5 -> ((i * j) & 1) + (i * j) % 3 == 0;
            case 6 -> ((i * j) % 2 + (i * j) % 3) % 2 == 0;
            case 7 -> ((i * j) % 3 + (i + j) % 2) % 2 == 0;
            default -> throw new IllegalArgumentException("Invalid mask pattern: ".concat(String.valueOf(maskPattern)));
        };
    }

}
