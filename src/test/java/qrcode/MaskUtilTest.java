package qrcode;

import static org.junit.Assert.assertEquals;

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
                matrix.set(x, y, (x + y) % 2);
            }
        }
        assertEquals(0, MaskUtil.computePenaltyTotal(matrix));
        assertEquals(0, MaskUtil.computeBlockPenalty(matrix));
    }
}
