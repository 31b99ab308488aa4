/*
 * Loads the game's texts, music player and canvas once per MIDlet instance, then shows the canvas.
 * The texts are KEY=value lines read from a UTF-8 resource into a shared table. startApp builds
 * the canvas, which starts its frame thread. pauseApp hands pausing to the screen. destroyApp
 * stops that thread and the music, and exitApp runs destroyApp before telling the platform the
 * MIDlet has ended.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: loads the texts, starts the sound, the canvas and its game loop
public final class App extends MIDlet {

    static App midlet;
    static Hashtable<String, String> texts;
    static Sound sound;
    static int gameTrack = 1;

    private static MainCanvas canvas;


    protected void startApp() {
        // startApp runs again after every pause; comparing with midlet keeps setup to the first
        // call, so a resume only shows the existing canvas.
        if (midlet != this) {
            midlet = this;
            texts = loadTexts("/texts.txt");
            sound = new Sound();
            canvas = new MainCanvas();
            canvas.start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }


    protected void pauseApp() {
        canvas.screen.pause();
    }


    protected void destroyApp(final boolean unconditional) {
        canvas.stop();
        sound.stop();
    }


    static void exitApp() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }


    // KEY=text lines; a line without '=' is skipped, and the last line needs no line break
    private static Hashtable<String, String> loadTexts(final String path) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        StringBuffer line = new StringBuffer();
        try {
            InputStreamReader in = new InputStreamReader(App.class.getResourceAsStream(path), "UTF-8");
            // The loop runs on after end of stream while a line is still buffered, so the last
            // line is stored without a trailing break: "A=1\nB=2" gives two entries. Storing
            // empties the buffer, which ends the loop.
            for (int c = in.read(); c != -1 || line.length() > 0; c = in.read()) {
                if (c == '\n' || c == -1) {
                    String text = line.toString();
                    // Only the first '=' splits, so "K=a=b" stores key K with value "a=b".
                    int eq = text.indexOf('=');
                    if (eq >= 0) {
                        table.put(text.substring(0, eq), text.substring(eq + 1));
                    }
                    line.setLength(0);
                }
                else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (IOException e) {
        }
        return table;
    }
}
