/*
 * Checks which map stages can be chosen. A new player cannot leave stage index 0, and after a boot
 * with highest stage 4 the directions move through a city's stages and across cities, stopping at
 * the lock.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TourMapTest extends PangHarness {
    static void openMap() {
        press(FIRE);
        waitFor("the map", () -> state[11] == 6 && state[12] == 1, 3000);
    }

    @Test
    public void onlyStagesUpToTheHighestReachedCanBeChosen() throws Exception {
        toTitle();
        openMap();
        step(UP);
        step(LEFT);
        assertEquals("a new player can only choose the first stage", 0, state[18]);
        press(SOFT_LEFT);
        waitFor("the title", () -> state[11] == 2, 3000);

        // Slot 3 of the saved record is the highest stage reached; here 4, the last index the map
        // lets the player reach.
        bootWith(0, 0, 0, 4);
        toTitle();
        openMap();
        step(UP);
        assertEquals("up: the next stage", 1, state[18]);
        step(LEFT);
        assertEquals("left: the next city", 3, state[18]);
        step(UP);
        step(UP);
        assertEquals("stage 5 is locked", 4, state[18]);
        step(RIGHT);
        assertEquals("right: the city before", 0, state[18]);
        step(DOWN);
        assertEquals(0, state[18]);
        step(UP);
        press(FIRE);
        waitFor("the stage chosen", () -> state[11] == 7 && state[13] == 2, 10000);
        assertEquals(1, state[18]);
    }
}
