/*
 * Tests a round of play through Suite. Each test starts the app and presses FIRE on Play to reach
 * state 5. The tests wait for the board to go idle at the round's end, then check the saved coins
 * and high score, replay and leaving, movement while a key is held, resuming after leaving, a
 * hidden canvas returning to the menu, a tall screen and picking up a coin. Private board fields
 * are read through Suite.boardField.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {

    @Before
    public void startARound() throws Exception {
        Suite.start();
        Suite.key(Suite.FIRE);
        assertEquals(5, GameScreen.state);
    }


    @Test
    public void aBlockFallingOnTheBirdEndsTheRoundAndSavesCoinsAndHighScore() throws Exception {
        GameData.coins = 3;
        // With -1 as the high score, any finished round must store a score of 0 or more.
        GameData.highScore = -1;
        Suite.waitFor(() -> Suite.board().isIdle());
        int highScore = GameData.highScore;
        assertTrue(highScore >= 0);
        // The saved record's second value must match the new high score and its first value the
        // coins.
        Suite.waitFor(() -> Suite.saved()[1] == highScore);
        assertEquals(GameData.coins, Suite.saved()[0]);
    }


    @Test
    public void fireReplaysAndBackLeavesAfterTheEnd() throws Exception {
        Suite.waitFor(() -> Suite.board().isIdle());
        // FIRE after the end starts a new round at once.
        Suite.key(Suite.FIRE);
        assertFalse(Suite.board().isIdle());
        assertEquals(5, GameScreen.state);
        Suite.waitFor(() -> Suite.board().isIdle());
        // SOFT_RIGHT after the end returns to the menu with the board still over; FIRE on Play
        // then starts a fresh round.
        Suite.key(Suite.SOFT_RIGHT);
        assertEquals(1, GameScreen.state);
        assertTrue(BoardScreen.isOver());
        Suite.key(Suite.FIRE);
        assertFalse(BoardScreen.isOver());
        assertEquals(5, GameScreen.state);
    }


    @Test
    public void theBirdRunsWhileAKeyIsHeldAndTheRoundResumesAfterLeaving() throws Exception {
        int start = playerX();
        Suite.press(Suite.LEFT);
        Suite.waitFor(() -> playerX() < start);
        Suite.release(Suite.LEFT);
        int stopped = playerX();
        // 200 ms is about five 40-ms frames in which the stopped bird must not move.
        Thread.sleep(200);
        assertEquals(stopped, playerX());

        // FIRE during a round leaves to the menu, and FIRE again resumes with the bird where it
        // stopped.
        Suite.key(Suite.FIRE);
        assertEquals(1, GameScreen.state);
        Suite.key(Suite.FIRE);
        assertEquals(5, GameScreen.state);
        assertEquals(stopped, playerX());

        // hidden during the round, the game comes back to the menu
        Display display = Display.getDisplay(App.midlet);
        Object canvas = display.getCurrent();
        // Showing a Form hides the canvas, which pauses the screen; showing the canvas again leads
        // back to the main menu.
        display.setCurrent(new Form("call"));
        Suite.sync();
        display.setCurrent((MainCanvas) canvas);
        Suite.waitFor(() -> GameScreen.state == 1);
    }


    @Test
    public void onATallScreenTheBirdRunsFromItsStartAboveTheGrid() throws Exception {
        // choosing the bird again lays the round out for a 240x320 screen, the bird above the grid
        Suite.key(Suite.FIRE);
        ScreenInfo.width = 240;
        ScreenInfo.height = 320;
        Suite.key(Suite.UP, Suite.FIRE, Suite.FIRE, Suite.FIRE);
        int start = playerX();
        Suite.press(Suite.LEFT);
        Suite.waitFor(() -> playerX() < start);
    }


    private static int playerX() throws Exception {
        // Reads the board's private playerX by reflection.
        return Suite.boardField("playerX").getInt(Suite.board());
    }


    @Test
    public void aCoinWalkedOverAddsOneCoin() throws Exception {
        // The pause lets the round get under way before a 2 is written into the grid cell at the
        // bird's column and row. One of the first three popup slots must then hold a non-negative
        // second entry.
        Thread.sleep(1000);
        int coins = GameData.coins;
        int[][] grid = (int[][]) Suite.boardField("grid").get(null);
        grid[Suite.boardField("colIndex").getInt(Suite.board())][Suite.boardField("rowIndex").getInt(Suite.board())] = 2;
        Suite.waitFor(() -> GameData.coins == coins + 1);
        int[][] popups = (int[][]) Suite.boardField("popups").get(Suite.board());
        assertTrue(popups[0][1] >= 0 || popups[1][1] >= 0 || popups[2][1] >= 0);
    }
}
