/*
 * Shares one Random for bounded integers and loads images from the suite, turning a failed load
 * into an unchecked exception.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

// Random numbers and the suite's pictures
final class Rand {

    private static final Random random = new Random();


    // 0 .. n - 1
    static int nextInt(final int n) {
        // Random.nextInt throws IllegalArgumentException when n is zero or negative.
        return random.nextInt(n);
    }


    static Image loadImage(final String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            // Rethrowing unchecked lets callers load without catching IOException themselves.
            throw new RuntimeException("cannot load " + path);
        }
    }
}
