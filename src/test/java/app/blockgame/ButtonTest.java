package app.blockgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ButtonTest {
    static final float RESTART = -1.15f;
    static final float RANDOMIZE = -2.15f;
    static final float SHARE = 2.1f;
    final Harness harness = new Harness();

    /** A press in the middle of the board, at x on the screen. */
    void touchBoard(float x, int frames) {
        harness.press(x, harness.game.boardStartY + 3 * harness.game.blockSize, frames);
    }

    @Test
    void restartAsksAndALeftHalfConfirmEmptiesTheBoard() {
        harness.platform.save("10", "best_rank", "int");
        harness.start("0,0,3,1;1,0,5,2;2,4").dismissTapToStart();

        harness.tapButton(RESTART);
        assertTrue(harness.game.askRestart);
        touchBoard(Harness.WIDTH * 3 / 4, 6);
        assertFalse(harness.game.askRestart);
        assertEquals("0,0,3;1,0,5", harness.board());

        harness.tapButton(RESTART);
        touchBoard(Harness.WIDTH / 4, 6);
        harness.settle();
        assertEquals("", harness.board());
        assertEquals("40", harness.saved("best_rank"));
    }

    @Test
    void randomizeAsksAndAConfirmFillsTheBoard() {
        harness.start("3,4").dismissTapToStart();

        harness.tapButton(RANDOMIZE);
        assertTrue(harness.game.randomizeActive);
        touchBoard(Harness.WIDTH / 4, 1);

        // The confirm's own frame may already merge one group of up to four into one tile of value
        // + 2; every other cell still holds its value of 1 to 7.
        List<Integer> values = harness.values();
        assertTrue(values.size() >= 32, values.toString());
        assertTrue(values.stream().filter(value -> value < 1 || value > 7).count() <= 1, values.toString());
        assertFalse(harness.game.randomizeActive);
    }

    @Test
    void shareAsksThePlatformOncePerTouch() {
        harness.start("3,4").dismissTapToStart();
        assertEquals(1, Harness.printed("share (stand-in)", () -> harness.tapButton(SHARE)));
    }
}
