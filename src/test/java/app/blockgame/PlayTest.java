/*
 * Tests drive the harness through start, taps and settling, then check the board, drop pair and
 * scores that pausing stores, including that a paused game restarts unchanged.
 */
package app.blockgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlayTest {
    final Harness harness = new Harness();

    @Test
    void startRestoresTheStoredGame() {
        // Scores stored before start must come back untouched.
        harness.platform.save("40", "rank", "int");
        harness.platform.save("90", "best_rank", "int");
        harness.start("0,0,3,5;1,0,5,6;2,4");

        assertEquals("0,0,3;1,0,5", harness.board());
        assertEquals("2,4", harness.drops());
        assertEquals("40", harness.saved("rank"));
        assertEquals("90", harness.saved("best_rank"));
    }

    @Test
    void aTouchDismissesTapToStartAndDropsNothing() {
        // No dismissTapToStart here, so this first tap only clears the prompt.
        harness.start("2,4").tapCell(2, 3);
        harness.settle();

        assertFalse(harness.game.tapToStart);
        assertEquals("", harness.board());
        assertEquals("2,4", harness.drops());
    }

    @Test
    void aTouchOnAColumnDropsOneBlockToTheLowestFreeCell() {
        harness.start("0,0,4,1;2,4").dismissTapToStart();
        harness.tapCell(0, 5);
        harness.settle();

        assertEquals("0,0,4;0,1,2", harness.board());
        // The next value 4 has become the current one.
        assertTrue(harness.drops().startsWith("4,"));
    }

    @Test
    void aDropOntoAnEqualTopBlockRaisesItInTheTopRow() {
        // Column 0 is filled up to row 6, topped by a 3, and the current block is also 3.
        harness.start("0,0,1,1;0,1,2,2;0,2,1,3;0,3,2,4;0,4,1,5;0,5,2,6;0,6,3,7;3,1").dismissTapToStart();
        harness.tapCell(0, 3);
        harness.settle();

        assertEquals("0,0,1;0,1,2;0,2,1;0,3,2;0,4,1;0,5,2;0,6,4", harness.board());
        assertTrue(harness.drops().startsWith("1,"));
    }

    @Test
    void pauseStoresWhatTheNextStartRestores() {
        harness.start("3,4").dismissTapToStart();
        harness.tapCell(2, 3);
        harness.settle();
        assertEquals("2,0,3", harness.board());
        String levelMap = harness.saved("level_map");

        // board() pauses, which rewrites level_map; an equal string shows the restored game stores
        // the same thing.
        harness.start(levelMap).board();
        assertEquals(levelMap, harness.saved("level_map"));
        assertEquals("8", harness.saved("rank"));
        assertEquals("0", harness.saved("best_rank"));
        assertEquals("0", harness.saved("winner_device"));
    }
}
