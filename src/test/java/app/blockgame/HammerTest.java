/*
 * Checks the hammer tile, written 100 in level maps and in the drop list. Tapping a cell with the
 * hammer deletes that tile and is followed by exactly one interstitial ad. hammerFollows presets
 * dropCount, taps column 0 row 3, settles, and reads whether the last drop is the hammer.
 */
package app.blockgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HammerTest {
    final Harness harness = new Harness();

    @Test
    void theHammerDeletesATileAndAnAdFollows() {
        harness.start("0,0,3,1;1,0,5,2;100,2").dismissTapToStart();
        int ads = Harness.printed("interstitial ad (stand-in)", () -> {
            harness.tapCell(0, 0);
            harness.settle();
            harness.renderFor(1500);
        });

        assertEquals("1,0,5", harness.board());
        assertTrue(harness.drops().startsWith("2,"));
        assertEquals(1, ads);
    }

    boolean hammerFollows(int earlierDrops, String levelMap) {
        harness.start(levelMap).dismissTapToStart();
        harness.game.dropCount = earlierDrops;
        harness.tapCell(0, 3);
        harness.settle();
        harness.board();
        return harness.drops().endsWith(",100");
    }

    @Test
    void theHammerComesEveryFiftiethDrop() {
        assertTrue(hammerFollows(50, "3,4"));
    }

    @Test
    void theHammerComesEveryTwentyFifthDropOnlyOnceABlockOf15Exists() {
        assertFalse(hammerFollows(25, "3,4"));
        // The same count of 25 gives a hammer only once a 15 stands on the board, here at column
        // 4, row 0.
        assertTrue(hammerFollows(25, "4,0,15,1;3,4"));
    }
}
