/*
 * Walks the main menu from launch on the emulator's 176x220 screen: each arrow from Play opens a
 * menu that SOFT_RIGHT leaves. Then the quit question is opened and cancelled, and SOFT_LEFT there
 * ends the MIDlet with coins and high score saved. A second test calls App's private loadTexts by
 * reflection on an edited text file.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void reachesTheMainMenuMovesTheFocusAndQuitsWithTheStateSaved() throws Exception {
        Suite.start();
        assertEquals(176, ScreenInfo.width);
        assertEquals(220, ScreenInfo.height);
        // each arrow focuses one of the buttons around Play; FIRE opens it, BACK returns
        Suite.key(Suite.UP, Suite.FIRE);
        assertEquals(3, GameScreen.state);
        Suite.key(Suite.SOFT_RIGHT, Suite.LEFT, Suite.FIRE);
        assertEquals(4, GameScreen.state);
        Suite.key(Suite.SOFT_RIGHT, Suite.RIGHT, Suite.FIRE);
        assertEquals(2, GameScreen.state);
        // DOWN then UP brings the focus back to Play.
        Suite.key(Suite.SOFT_RIGHT, Suite.DOWN, Suite.UP, Suite.FIRE);
        assertEquals(5, GameScreen.state);
        Suite.key(Suite.FIRE);
        assertEquals(1, GameScreen.state);

        // F2 asks, F2 there returns, F1 there saves and ends the game
        Suite.key(Suite.SOFT_RIGHT);
        assertEquals(6, GameScreen.state);
        Suite.key(Suite.SOFT_RIGHT);
        assertEquals(1, GameScreen.state);
        Suite.key(Suite.SOFT_RIGHT);
        // Set after the question is open, so 7 and 9 can only reach the saved record through the
        // exit.
        GameData.coins = 7;
        GameData.highScore = 9;
        App running = App.midlet;
        // The raw key goes straight to the display; the wait ends once the emulator's current
        // MIDlet is no longer this one.
        Suite.display().keyPressed(Suite.SOFT_LEFT);
        Suite.waitFor(() -> MIDletBridge.getCurrentMIDlet() != running);
        assertArrayEquals(new int[] {7, 9}, Suite.saved());
    }


    @Test
    public void textsSkipALineWithoutAnEqualsSignAndKeepTheLastLine() throws Exception {
        Method load = App.class.getDeclaredMethod("loadTexts", String.class);
        load.setAccessible(true);
        Hashtable<?, ?> texts = (Hashtable<?, ?>) load.invoke(null, "/edited-texts.txt");
        // The values are kept exactly as written, mixed case included.
        assertEquals("Main menu", texts.get("MAIN_MENU"));
        assertEquals("Quit?", texts.get("REALLY_QUIT"));
    }
}
