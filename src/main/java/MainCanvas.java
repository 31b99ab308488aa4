/*
 * Full-screen canvas that owns the GameScreen. The constructor stores the screen size in
 * ScreenInfo before it creates the screen, so the screen starts with the size already set. start
 * runs a thread that calls screen.update with the elapsed milliseconds about every 40 ms, until
 * stop clears the flag. Key presses become Input flags before they reach the screen. Any release
 * clears the flags and the board's holds, and hiding or showing the canvas pauses or resumes the
 * screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The game's full-screen canvas: runs the frame loop and hands keys, taps and painting to the GameScreen
final class MainCanvas extends Canvas implements Runnable {

    final GameScreen screen;
    /**
     * volatile, so the loop thread sees the false that stop writes from another thread.
     */
    private volatile boolean running;


    MainCanvas() {
        // Switched first, so getWidth and getHeight report the whole display rather than the area
        // left by a title or ticker.
        setFullScreenMode(true);
        ScreenInfo.width = getWidth();
        ScreenInfo.height = getHeight();
        screen = new GameScreen(this);
    }


    final void start() {
        running = true;
        new Thread(this).start();
    }


    final void stop() {
        running = false;
    }


    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // Passes the real elapsed time, which varies with update and sleep time; the first
            // call gets about 0.
            screen.update(now - last);
            last = now;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }
    }


    protected void paint(final Graphics g) {
        screen.paint(g);
    }


    protected void keyPressed(final int keyCode) {
        int action = getGameAction(keyCode);
        // Every press rewrites all the flags, so only the latest key's action is set.
        Input.left = action == LEFT;
        Input.right = action == RIGHT;
        Input.up = action == UP;
        Input.down = action == DOWN;
        Input.select = action == FIRE;
        // The soft keys are matched by raw codes -6 and -7, not through getGameAction.
        Input.confirm = keyCode == -6;
        Input.back = keyCode == -7;
        // The screen gets the raw key code before handleInput acts on the flags.
        screen.keyPressed(keyCode);
        screen.handleInput();
    }


    // A lifted key stops the bird as a lifted finger does
    protected void keyReleased(final int keyCode) {
        // Any release clears every flag, even while another key is still down.
        clearInput();
        screen.board.clearHolds();
    }


    protected void pointerPressed(final int x, final int y) {
        screen.pointerPressed(x, y);
    }


    protected void pointerReleased(final int x, final int y) {
        screen.pointerReleased(x, y);
        // The screen handles the release while the flags are still set; only then are they
        // cleared.
        clearInput();
    }


    protected void hideNotify() {
        screen.pause();
    }


    protected void showNotify() {
        screen.resume();
    }


    private static void clearInput() {
        // held, timeout and idleTime are left as they are.
        Input.left = Input.right = Input.up = Input.down = false;
        Input.select = Input.back = Input.confirm = false;
    }
}
