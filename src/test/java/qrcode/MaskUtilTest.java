/*
 * Checks MaskUtil's QR mask scoring helpers on small ByteMatrix grids: the run, 2x2 block,
 * finder-pattern and dark-light balance penalties. It also checks which cells each mask pattern
 * selects, and how ByteMatrix narrows and prints values. Each grid is built so its expected score
 * can be counted by hand.
 */
package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MaskUtilTest {

    @Test
    public void runAndBlockPenaltiesScoreASolidMatrix() {
        ByteMatrix matrix = new ByteMatrix(6, 6);
        matrix.fill((byte) 1);
        // each of the 6 rows and 6 columns is one run of 6, scoring 3 + 1
        assertEquals(48, MaskUtil.computePenaltyTotal(matrix));
        // 5 x 5 overlapping 2x2 blocks, 3 each
        assertEquals(75, MaskUtil.computeBlockPenalty(matrix));
    }

    @Test
    public void alternatingCellsScoreNoRunOrBlock() {
        ByteMatrix matrix = new ByteMatrix(6, 6);
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 6; x++) {
                // (x + y) % 2 makes a checkerboard: no two side-by-side or stacked cells match, so
                // there is no run and no one-coloured 2x2 block.
                matrix.set(x, y, (x + y) % 2);
            }
        }
        assertEquals(0, MaskUtil.computePenaltyTotal(matrix));
        assertEquals(0, MaskUtil.computeBlockPenalty(matrix));
        // 18 dark of 36 is an even split
        assertEquals(0, MaskUtil.computeBalancePenalty(matrix));
    }

    @Test
    public void finderLikePatternScoresOnlyWithLightCellsBeside() {
        // With a single row, only the horizontal scan can find the pattern; unset cells are 0,
        // light.
        ByteMatrix matrix = new ByteMatrix(11, 1);
        int[] finder = {1, 0, 1, 1, 1, 0, 1};
        for (int x = 0; x < 7; x++) {
            matrix.set(x, 0, finder[x]);
        }
        // four light cells follow the pattern
        assertEquals(40, MaskUtil.computeFinderPenalty(matrix));
        // Cell 9 turns dark, leaving only two light cells after the pattern, so the match must now
        // come from the four cells to its left.
        matrix.set(9, 0, 1);
        // the left side is beyond the edge, which counts as light
        assertEquals(40, MaskUtil.computeFinderPenalty(matrix));
        // Dark cells fill both sides of the pattern and cell 12 is dark too, so neither side has
        // four light cells and nothing scores.
        ByteMatrix framed = new ByteMatrix(13, 1);
        framed.fill((byte) 1);
        for (int x = 0; x < 7; x++) {
            framed.set(x + 5, 0, finder[x]);
        }
        framed.set(12, 0, 1);
        assertEquals(0, MaskUtil.computeFinderPenalty(framed));
    }

    @Test
    public void balancePenaltyGrowsInStepsOfFivePercent() {
        ByteMatrix matrix = new ByteMatrix(10, 10);
        for (int i = 0; i < 60; i++) {
            // i % 10 and i / 10 fill rows 0 to 5 completely: 60 dark cells of 100.
            matrix.set(i % 10, i / 10, 1);
        }
        // 60 percent is 10 points off 50: two whole 5 percent steps at 10 each give 20.
        assertEquals(20, MaskUtil.computeBalancePenalty(matrix));
        matrix.set(0, 0, 0);
        matrix.set(1, 0, 0);
        matrix.set(2, 0, 0);
        matrix.set(3, 0, 0);
        matrix.set(4, 0, 0);
        matrix.set(5, 0, 0);
        // 54 of 100
        assertEquals(0, MaskUtil.computeBalancePenalty(matrix));
    }

    @Test
    public void maskPatternsSelectTheirCellsAndAnUnknownOneIsRefused() {
        // Read as mask pattern, x and y, the results fit the usual QR mask conditions. Pattern 0
        // marks even x + y, and pattern 2 marks columns where x % 3 is 0. Pattern 4 marks even y /
        // 2 + x / 3, and pattern 5 cells where xy % 2 + xy % 3 is 0. Pattern 7 marks even xy % 3 +
        // (x + y) % 2.
        assertTrue(MaskUtil.isMaskedBit(0, 1, 1));
        assertFalse(MaskUtil.isMaskedBit(0, 1, 2));
        assertTrue(MaskUtil.isMaskedBit(2, 3, 1));
        assertFalse(MaskUtil.isMaskedBit(2, 1, 3));
        assertTrue(MaskUtil.isMaskedBit(4, 2, 0));
        assertFalse(MaskUtil.isMaskedBit(4, 3, 0));
        assertTrue(MaskUtil.isMaskedBit(5, 2, 3));
        assertFalse(MaskUtil.isMaskedBit(5, 1, 1));
        assertTrue(MaskUtil.isMaskedBit(7, 0, 0));
        IllegalArgumentException e =
                assertThrows(IllegalArgumentException.class, () -> MaskUtil.isMaskedBit(8, 0, 0));
        assertEquals("Invalid mask pattern: 8", e.getMessage());
    }

    @Test
    public void matrixStoresNarrowedBytesAndPrintsRows() {
        ByteMatrix matrix = new ByteMatrix(3, 2);
        // The int is narrowed to a byte: 256 keeps its low eight bits, all 0, and 255 becomes -1.
        matrix.set(0, 1, 256);
        matrix.set(1, 1, 255);
        matrix.setBoolean(2, 1, true);
        matrix.set(1, 0, 1);
        assertEquals(0, matrix.get(0, 1));
        assertEquals(-1, matrix.get(1, 1));
        // A cell holding 0 or 1 prints as a space and its value; the -1 is neither and prints as
        // two spaces.
        assertEquals(" 0 1 0\n 0   1\n", matrix.toString());
    }
}
