/*
 * Contract for a screen, so its host can forward ticks, painting, input, key and pointer events,
 * pause and resume.
 */
import javax.microedition.lcdui.Graphics;

public interface GameState {

    public void update(long millis);

    public void paint(Graphics g);

    public void handleInput();

    public void pause();

    public void pointerPressed(int x, int y);

    public void pointerReleased(int x, int y);

    public void keyPressed(int keyCode);

    public void resume();
}
