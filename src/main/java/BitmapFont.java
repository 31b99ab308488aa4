import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A font drawn from a strip of glyphs, one for each character of CHARS, in that order;
// the texts are upper case, and a character the strip lacks is drawn as a space
final class BitmapFont {

    private static final String CHARS = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,:;!?'-+/()";

    private final Image strip;
    private final int glyphW;
    private final int gap;
    private final int perRow;
    final int height;


    // The glyphs stand in rows, each glyphW wide: neither font is proportional
    BitmapFont(final Image strip, final int glyphW, final int glyphH, final int gap, final int rows, final boolean proportional) {
        this.strip = strip;
        this.glyphW = glyphW;
        this.height = glyphH;
        this.gap = gap;
        perRow = (CHARS.length() + rows - 1) / rows;
    }


    final int textWidth(final String s) {
        return s.length() * (glyphW + gap);
    }


    final void draw(final Graphics g, final int x, final int y, final String s) {
        for (int i = 0; i < s.length(); i++) {
            int index = CHARS.indexOf(s.charAt(i));
            if (index > 0) {
                g.drawRegion(strip, (index % perRow) * glyphW, (index / perRow) * height, glyphW, height, Sprite.TRANS_NONE, x + i * (glyphW + gap), y, 0);
            }
        }
    }
}
