import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LanguageMenuTest extends PangHarness {
    @Test
    public void upAndDownMoveTheHighlightAndFireOpensTheTitleInThatLanguage() {
        assertEquals(0, game.selectedLanguage);
        press(DOWN);
        press(DOWN);
        assertEquals(2, game.selectedLanguage);
        press(UP);
        press(UP);
        press(UP);
        // five names: three ups from index 2 go to 1, then 0, then wrap to 4
        assertEquals("the highlight wraps from the first name to the last", 4, game.selectedLanguage);
        press(DOWN);
        assertEquals(0, game.selectedLanguage);
        // the title then opens in the second language
        press(DOWN);
        toTitle();
        // the title's left soft key takes its label from the page just loaded: an empty page leaves it off
        press(SOFT_LEFT);
        assertTrue(game.confirmingExit);
    }
}
