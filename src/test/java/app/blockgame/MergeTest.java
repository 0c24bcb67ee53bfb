/*
 * Each test stores a board as "column,row,value,fourth field" entries ending in the "current,next"
 * pair, plays it until no tile moves, and compares the paused board in cell order.
 */
package app.blockgame;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MergeTest {
    final Harness harness = new Harness();

    String dropInColumnOne(String levelMap) {
        harness.start(levelMap).dismissTapToStart();
        harness.tapCell(1, 4);
        harness.settle();
        return harness.board();
    }

    @Test
    void aPairMergesIntoTheNextValue() {
        // The dropped 2 lands in (1, 0) beside the 2 in (0, 0), and the pair becomes one 3 there.
        assertEquals("1,0,3", dropInColumnOne("0,0,2,1;2,1"));
    }

    @Test
    void aRowOfThreeMergesIntoValuePlusTwo() {
        assertEquals("1,0,4", dropInColumnOne("0,0,2,1;2,0,2,2;2,1"));
    }

    @Test
    void aTOfFourWithTheTileBelowMergesIntoValuePlusTwo() {
        // The dropped 2 rests on the 2 in (1, 0), between the 2s in (0, 1) and (2, 1); the merged 4
        // then falls into the emptied cell below.
        assertEquals("0,0,5;1,0,4;2,0,6", dropInColumnOne("0,0,5,1;0,1,2,2;1,0,2,3;2,0,6,4;2,1,2,5;2,1"));
    }

    @Test
    void theNewerTileOfAPairKeepsTheMerge() {
        // With no tap, settling alone merges the stored pair, and the 3 stays in the cell whose
        // fourth field is 200.
        harness.start("0,0,2,200;1,0,2,100;3,4");
        harness.settle();
        assertEquals("0,0,3", harness.board());
    }
}
