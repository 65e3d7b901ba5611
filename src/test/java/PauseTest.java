/*
 * Pauses a Tour stage and walks the pause menu: it toggles the sound, opens help and comes back,
 * and answers no to the quit question. It then resumes, hides the canvas, which pauses it again,
 * and quits to the map with yes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PauseTest extends PangHarness {
    @Test
    public void thePauseMenuTogglesSoundShowsHelpQuitsAndResumes() {
        toTitle();
        startStage();
        press(SOFT_LEFT);
        assertEquals("paused", 1, state[20]);
        int time = state[17];
        // Entity slot 54 holds the stage's balloon; its x must stay fixed while the game is
        // paused.
        short x = entities[54][1];
        frames(20);
        assertEquals("the time stands still", time, state[17]);
        assertEquals("the balloon stands still", x, entities[54][1]);

        press(FIRE);
        assertEquals("sound off", 0, state[8]);
        press(FIRE);
        assertEquals(1, state[8]);

        // Down moves to the second pause entry, which opens help; leaving help keeps the game
        // paused.
        press(DOWN);
        press(FIRE);
        waitFor("help", () -> state[11] == 3 && state[12] == 1, 3000);
        press(SOFT_LEFT);
        waitFor("the game again", () -> state[11] == 7, 3000);
        assertEquals("still paused", 1, state[20]);

        press(DOWN);
        press(FIRE);
        assertEquals("the quit question", 2, state[20]);
        assertEquals("it starts on no", 1, state[16]);
        press(FIRE);
        assertEquals("no: back to the pause menu", 1, state[20]);

        press(SOFT_LEFT);
        assertEquals("resumed", 0, state[20]);
        waitFor("the time to run on", () -> state[17] < time, 3000);

        // Replacing the canvas with a Form hides it, as an incoming call would; showing the canvas
        // again must bring up the pause menu.
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("call"));
        frames(3);
        display.setCurrent(game);
        waitFor("the pause menu after the phone hid the game", () -> state[20] == 1, 3000);

        // Two downs reach the quit entry. The question opens on no (1), so up selects yes (0)
        // before fire.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(UP);
        assertEquals(0, state[16]);
        press(FIRE);
        waitFor("the map", () -> state[11] == 6, 5000);
        assertTrue(state[14] == 0);
    }
}
