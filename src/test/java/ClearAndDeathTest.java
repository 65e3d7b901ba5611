/*
 * Plays the first Tour stage until it clears, then, in the same running game, lets balloons and
 * the clock take lives until game over. The second test starts from wherever the first left the
 * game.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Name order runs a_ before b_, and b_ needs the second stage that a_ starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClearAndDeathTest extends PangHarness {
    @Test
    public void a_poppingTheLastBalloonClearsTheStageAndUnlocksTheNext() {
        toTitle();
        startStage();
        boolean[] chain = new boolean[1];
        // The |= latches whether state[31] % 4 was nonzero at any frame, so a chain counts even if
        // state[31] changes before the stage clears.
        playUntil("the stage is cleared", () -> (chain[0] |= state[31] % 4 > 0) && state[13] == 3, 3000);
        assertTrue("balloons of one size popped in a row double their points", chain[0]);
        assertEquals("the next stage", 1, state[18]);
        assertEquals("the highest stage reached", 1, state[19]);
        frames(2);
        press(FIRE);
        waitFor("the second stage", () -> state[11] == 7 && state[13] == 2, 5000);
        assertEquals(1, state[18]);
    }

    @Test
    public void b_aBalloonTouchingThePlayerCostsALifeAndTheLastOneEndsTheGame() {
        int lives = state[21];
        waitFor("a balloon to touch the player", () -> state[36] > 0, 60000);
        waitFor("the stage to start again", () -> state[13] == 2 && state[36] == 0, 10000);
        assertEquals(lives - 1, state[21]);
        // Setting the clock to one makes it run out well within the three-second wait.
        state[17] = 1;
        waitFor("the time to run out", () -> state[36] > 0, 3000);
        waitFor("the stage to start again", () -> state[13] == 2 && state[36] == 0, 10000);
        assertEquals("running out of time costs a life too", lives - 2, state[21]);
        assertEquals(90, state[17]);
        waitFor("the game to end", () -> state[11] == 6, 120000);
        assertEquals("game over in Tour mode goes back to the map", 1, state[18]);
    }
}
