/*
 * Reads GameCanvas's player field by reflection and checks the title's track. The track plays with
 * the sound on, stops when the sound item turns it off, stays off on the map, and starts again
 * when the sound is turned back on.
 */
import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class SoundTest extends PangHarness {
    /**
     * The player field is not visible to this class, so it is read through reflection after
     * setAccessible.
     */
    static Player player() throws Exception {
        Field field = GameCanvas.class.getDeclaredField("player");
        field.setAccessible(true);
        return (Player) field.get(game);
    }

    @Test
    public void theTitlePlaysItsTrackWhileTheSoundIsOn() throws Exception {
        toTitle();
        assertEquals(1, state[8]);
        assertEquals("the title's track", 2, state[9]);
        assertEquals(2, game.currentTrack);
        assertEquals(Player.STARTED, player().getState());

        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        assertEquals(0, state[8]);
        assertEquals("no track", 6, state[9]);
        assertNotEquals(Player.STARTED, player().getState());

        // Two lefts from the sound item return to Tour mode, where fire opens the map.
        press(LEFT);
        press(LEFT);
        press(FIRE);
        waitFor("the map", () -> state[11] == 6 && state[12] == 1, 3000);
        frames(2);
        assertEquals("the map plays nothing with the sound off", 6, state[9]);
        press(SOFT_LEFT);
        waitFor("the title", () -> state[11] == 2, 3000);

        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        assertEquals(1, state[8]);
        assertEquals(2, state[9]);
        assertEquals(Player.STARTED, player().getState());
    }
}
