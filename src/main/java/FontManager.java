/*
 * Maps a font id to a text renderer: id 0 uses a system font when one is set and otherwise a
 * bitmap game font, and id 1 uses a bitmap menu font. init must run first, because the bitmap
 * fonts stay null until then. Callers measure with getTextWidth and getFontHeight and then draw
 * with drawText, using the same id.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class FontManager {

    static private BitmapFont gameFont = null;
    static private BitmapFont menuFont = null;

    /**
     * Set only on 360- or 480-pixel-wide screens, where it takes the place of the bitmap game font
     * for id 0.
     */
    static Font font = null;


    final static void init() {
        // Reset first, so a repeated init on another width falls back to the bitmap font.
        font = null;
        gameFont = new BitmapFont(Rand.loadImage("/fnt.png"), FontConfig.gameW, FontConfig.gameH, FontConfig.gameGap, 1, false);
        menuFont = new BitmapFont(Rand.loadImage("/fnt_menu.png"), FontConfig.menuW, FontConfig.menuH, FontConfig.menuGap, 1, false);
        if ( ScreenInfo.width == 360 ) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
        if ( ScreenInfo.width == 480 ) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
    }


    final static int getTextWidth(final String text, final int fontId) {
        if ( fontId == 0 && font != null ) {
            return font.stringWidth(text);
        }
        if (fontId == 0) {
            return gameFont.textWidth(text);
        }
        if (fontId == 1) {
            return menuFont.textWidth(text);
        }
        // Ids other than 0 and 1 measure as zero, and drawText draws nothing for them.
        return 0;
    }


    final static int getFontHeight(final int fontId) {
        if ( fontId == 0 && font != null ) {
            return font.getHeight();
        }
        if (fontId == 0) {
            return gameFont.height;
        }
        if (fontId == 1) {
            return menuFont.height;
        }
        return 0;
    }


    final static void drawText(final Graphics g, final String text, final int x, final int y, final int fontId) {
        if ( fontId == 0 && font != null ) {
            g.drawString(text, x, y, 0);
            return;
        }
        if (fontId == 0) {
            gameFont.draw(g, x, y, text);
        }
        else if (fontId == 1) {
            menuFont.draw(g, x, y, text);
        }
    }


    /**
     * Returns the bitmap font even when the system font is active, and any id except 0 gives the
     * menu font.
     */
    final static BitmapFont getFont(final int fontId) {
        if (fontId == 0) {
            return gameFont;
        }
        return menuFont;
    }
}
