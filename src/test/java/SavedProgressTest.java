/*
 * Picks the third language and turns the sound off, then quits the suite through the exit
 * confirmation. It builds a new canvas over the same MIDlet and checks that language, sound and
 * high score are read back from what quitting saved.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SavedProgressTest extends PangHarness {
    @Test
    public void quittingSavesTheSlotsThatTheNextStartReadsBack() {
        MIDlet pang = MIDletBridge.getCurrentMIDlet();
        press(DOWN);
        press(DOWN);
        toTitle();
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        assertEquals(0, state[8]);

        press(SOFT_LEFT);
        assertTrue(game.confirmingExit);
        press(SOFT_RIGHT);
        assertFalse("the right soft key cancels", game.confirmingExit);
        assertEquals(2, state[11]);

        GameCanvas.intState[11] = 12345;
        press(SOFT_LEFT);
        game.keyPressed(SOFT_LEFT);
        waitFor("the suite to end", () -> MIDletBridge.getCurrentMIDlet() != pang, 3000);

        // These values are overwritten first, so the asserts below pass only if the new canvas
        // loads the saved ones.
        state[8] = 1;
        GameCanvas.intState[11] = 0;
        GameCanvas next = new GameCanvas((Pang) pang);
        assertEquals("the language", 2, next.selectedLanguage);
        assertEquals("the sound setting", 0, state[8]);
        Graphics g = Image.createImage(176, 208).getGraphics();
        // Each paint advances the new canvas's boot; the loop stops at the language menu or after
        // 20 paints.
        for (int i = 0; i < 20 && state[11] != 12; i++) {
            next.paint(g);
        }
        assertEquals("the high score", 12345, GameCanvas.intState[11]);
    }
}
