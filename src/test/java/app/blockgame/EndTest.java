/*
 * Drives the two ways a game ends through the shared harness: a full board that cannot merge ends
 * the game, and a tile of 17 wins. Each test then checks the value that was saved, and that one
 * cell tap followed by settle() restarts with an empty board.
 */
package app.blockgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EndTest {
    final Harness harness = new Harness();

    @Test
    void aFullBoardWithNoMatchingTopEndsTheGameAndATouchRestarts() {
        // 1s and 2s in a checkerboard: nothing merges, and no top cell takes the 3.
        StringBuilder levelMap = new StringBuilder();
        for (int column = 0; column < 5; ++column) {
            for (int row = 0; row < 7; ++row) {
                // Each cell entry is column,row,value and a fourth number. Here value alternates 1
                // and 2 with the parity of column + row, so (0,0) is 1 and (0,1) is 2, and the
                // fourth number runs from 0 to 34 over the 35 cells.
                levelMap.append(column + "," + row + "," + (1 + (column + row) % 2) + "," + (column * 7 + row) + ";");
            }
        }
        harness.start(levelMap + "3,4").settle();
        assertTrue(harness.game.gameOver);
        harness.board();
        assertEquals("104", harness.saved("best_rank"));

        harness.tapCell(2, 3);
        harness.settle();
        assertFalse(harness.game.gameOver);
        assertEquals("", harness.board());
    }

    @Test
    void aTileOf17WinsAndATouchRestarts() {
        harness.start("0,0,17,1;1,0,3,2;3,4").settle();
        assertTrue(harness.game.winActive);
        harness.board();
        assertEquals("1", harness.saved("winner_device"));

        harness.tapCell(2, 3);
        harness.settle();
        assertFalse(harness.game.winActive);
        assertEquals("", harness.board());
    }
}
