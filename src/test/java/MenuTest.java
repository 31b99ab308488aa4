/*
 * Drives the menus through Suite with keys and taps. Each test starts at the main menu with fixed
 * prices for bird 1, theme 1, bird 11 and theme 2, and with bird 0 and theme 0 chosen. The
 * asserted states are 1 main menu, 2 instructions, 3 birds, 4 themes, 5 play and 6 the quit
 * question. The tests check when a purchase succeeds, scrolling, the sound toggle, taps that match
 * keys, and purchases kept across a restart.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    @Before
    public void startAtTheMainMenu() throws Exception {
        Suite.start();
        GameData.birdCosts[1] = 15;
        GameData.themeCosts[1] = 75;
        GameData.birdCosts[11] = 30;
        GameData.themeCosts[2] = 150;
        GameData.selectedBird = GameData.selectedTheme = 0;
    }


    @Test
    public void buysABirdOnlyWithMoreCoinsThanItsPriceAndChoosesIt() throws Exception {
        GameData.coins = 15;
        // UP and FIRE open the birds menu, RIGHT moves to bird 1 and FIRE tries to buy it. With 15
        // coins and a price of 15 nothing changes.
        Suite.key(Suite.UP, Suite.FIRE, Suite.RIGHT, Suite.FIRE);
        assertEquals(15, GameData.coins);
        assertEquals(15, GameData.birdCosts[1]);
        GameData.coins = 16;
        Suite.key(Suite.FIRE);
        // With 16 coins the purchase leaves 1 coin, the price reads 1 and the saved record's first
        // value is 1. The next FIRE chooses the bird and returns to the main menu.
        assertEquals(1, GameData.coins);
        assertEquals(1, GameData.birdCosts[1]);
        assertEquals(1, Suite.saved()[0]);
        Suite.key(Suite.FIRE);
        assertEquals(1, GameData.selectedBird);
        assertSame(Assets.players[1], Assets.player);
        assertEquals(1, GameScreen.state);
    }


    @Test
    public void buysAThemeItsPriceCoversAndChoosesIt() throws Exception {
        GameData.coins = 75;
        // LEFT and FIRE open the themes menu, and two DOWNs reach theme 2 at 150, which 75 coins
        // can't buy. UP then buys theme 1 at exactly 75.
        Suite.key(Suite.LEFT, Suite.FIRE, Suite.DOWN, Suite.DOWN, Suite.FIRE);
        assertEquals(75, GameData.coins);
        Suite.key(Suite.UP, Suite.FIRE);
        assertEquals(0, GameData.coins);
        assertEquals(0, GameData.themeCosts[1]);
        Suite.key(Suite.FIRE);
        assertEquals(1, GameData.selectedTheme);
        assertEquals(1, GameScreen.state);
    }


    @Test
    public void scrollsTheInstructionsToTheirEnd() throws Exception {
        Suite.key(Suite.RIGHT, Suite.FIRE);
        assertEquals(2, GameScreen.state);
        assertFalse(Res.canPrev());
        // At most 50 presses, so the loop ends even if scrolling never reaches the end.
        for (int i = 0; i < 50 && Res.canNext(); i++) {
            Suite.key(Suite.DOWN);
        }
        assertFalse(Res.canNext());
        assertTrue(Res.canPrev());
        // The number key 2 scrolls back one line.
        Suite.key('2');
        assertTrue(Res.canNext());
        Suite.key(Suite.SOFT_RIGHT);
        assertEquals(1, GameScreen.state);
    }


    @Test
    public void togglesTheSound() throws Exception {
        // DOWN focuses the sound button.
        Suite.key(Suite.DOWN, Suite.FIRE);
        assertFalse(Options.soundOn);
        Suite.key(Suite.FIRE);
        assertTrue(Options.soundOn);
    }


    @Test
    public void tapsDoWhatTheKeysDo() throws Exception {
        GameData.coins = 20;
        // The taps assume the 176x220 screen StartTest asserts; (81, 24) opens the birds menu.
        Suite.tap(81, 24);
        assertEquals(3, GameScreen.state);
        // A tap in the grid's second cell buys bird 1 with 20 coins.
        Suite.tap(26 + 42 + 20, 15 + 20);
        assertEquals(1, GameData.birdCosts[1]);
        Suite.tap(170, 215);
        assertEquals(1, GameScreen.state);
        Suite.tap(135, 78);
        assertEquals(2, GameScreen.state);
        // A tap on the panel's lower half scrolls down.
        Suite.tap(88, 150);
        assertTrue(Res.canPrev());
        // The first BACK returns to the menu, the second asks to quit and the third cancels.
        Suite.tap(170, 215);
        Suite.tap(170, 215);
        assertEquals(6, GameScreen.state);
        Suite.tap(170, 215);
        assertEquals(1, GameScreen.state);

        // the last pixel of each grid is its last cell's
        GameData.birdCosts[11] = 11;
        Suite.tap(81, 24);
        // The grid's far corner selects bird 11.
        Suite.tap(26 + 123, 15 + 165);
        assertEquals(11, GameData.selectedBird);
        GameData.themeCosts[2] = 0;
        Suite.tap(30, 85);
        // The theme list's last pixel row selects theme 2.
        Suite.tap(88, 30 + 159);
        assertEquals(2, GameData.selectedTheme);
        // a 220-pixel-wide screen has its own theme rows, 2 pixels apart from the top
        ScreenInfo.width = 220;
        GameData.themeCosts[1] = 0;
        Suite.tap(30, 85);
        // The tap's y is the top gap, one row, one gap and 10 pixels, which lands in theme 1's
        // row.
        Suite.tap(88, 2 + 48 + 2 + 10);
        assertEquals(1, GameData.selectedTheme);
    }


    @Test
    public void boughtAndChosenItemsAndCoinsSurviveARestart() throws Exception {
        GameData.coins = 100;
        // Buys and chooses bird 1 (100 - 15 = 85), then theme 1 (85 - 75 = 10).
        Suite.key(Suite.UP, Suite.FIRE, Suite.RIGHT, Suite.FIRE, Suite.FIRE);
        Suite.key(Suite.LEFT, Suite.FIRE, Suite.DOWN, Suite.FIRE, Suite.FIRE);
        // Overwritten with -1, so only the reload in Suite.start can bring the expected values
        // back.
        GameData.coins = -1;
        GameData.selectedBird = GameData.selectedTheme = -1;
        GameData.birdCosts[1] = GameData.themeCosts[1] = -1;
        Suite.start();
        assertEquals(10, GameData.coins);
        assertArrayEquals(new int[] {1, 1, 0, 1}, new int[] {GameData.selectedBird, GameData.selectedTheme, GameData.themeCosts[1], GameData.birdCosts[1]});
    }
}
