/*
 * Holds the menus' resources and the text panel's state as statics. loadAll loads every picture,
 * measures each digit strip as ten equal glyphs and initialises FontManager. The layout methods
 * derive sizes from those pictures, so loadAll must run before them. setPanelText wraps a text
 * into lines that drawPanel, the scroll methods and the tap and key handlers share. Scrolling
 * moves firstLine between 0 and the line count minus the visible lines. The soft-key helpers draw
 * and hit-test the bar along the screen's bottom.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// The menus' pictures, layout and drawing; the play screen shares the birds, coin, digit strips and soft keys
final class Res {

    // Main menu buttons: 0 play, 1 birds, 2 themes, 3 instructions, 4 sound on, 5 sound off
    static Sprite[] buttonSprites = new Sprite[6];
    static int buttonW;
    static int buttonH;

    // Title bar, above the soft-key bar
    static int titleH;
    private static Image header;
    private static Image okKey;
    private static Image backKey;
    private static Image prompt;

    // Coin counter
    static Image hudIcon;
    static int hudW;
    static int hudH;

    // Digit strips 0-9: 0-2 the score of each theme, 3 coins and prices, 4 the high score
    static int[][] glyphSizes = new int[5][2];
    private static Image[] digits = new Image[5];

    // Choose bird
    static int itemW;
    static int itemH;
    static Sprite cellBg;
    static Sprite[] birds = new Sprite[GameData.birdCount];
    static int[][] birdSizes = new int[GameData.birdCount][2];
    static Sprite selectRing;
    static Image labelBg;
    static int labelOffX;
    static int labelOffY;

    // Choose theme
    static Image rowImg;
    static Image selectedRowImg;
    static int rowW;
    static int rowH;
    static Image[] icons = new Image[GameData.themeCount];
    static int iconW;
    static int iconH;
    static Image coinImg;
    static int coinW;
    static int coinH;
    static Sprite pointer;

    // Text panel: frames 0 and 1 of pointer are its scroll arrows
    static int textPadX;
    static int hintY;
    static int unitW;
    static int unitH;
    private static Image panel;
    private static Image hint;
    private static int panelLeft;
    private static int panelTop;
    private static int textX;
    private static int textY;
    private static int textFont;
    private static int lineH;
    private static int visibleLines;
    private static int firstLine;
    private static Vector<String> lines = new Vector<String>();


    static void loadAll() {
        for (int i = 0; i < 6; i++) {
            buttonSprites[i] = sprite("/button" + i + ".png", 2);
        }
        header = Rand.loadImage("/header.png");
        okKey = Rand.loadImage("/ok.png");
        backKey = Rand.loadImage("/back.png");
        prompt = Rand.loadImage("/prompt.png");
        hudIcon = Rand.loadImage("/hud.png");
        for (int i = 0; i < 5; i++) {
            digits[i] = Rand.loadImage("/digits" + i + ".png");
            // Integer division drops spare pixels: a 75-pixel strip gives 7-pixel digits.
            glyphSizes[i][0] = digits[i].getWidth() / 10;
            glyphSizes[i][1] = digits[i].getHeight();
        }
        cellBg = sprite("/cell.png", 2);
        selectRing = sprite("/ring.png", 2);
        for (int i = 0; i < GameData.birdCount; i++) {
            birds[i] = sprite("/bird" + i + ".png", 2);
            birdSizes[i][0] = birds[i].getWidth();
            birdSizes[i][1] = birds[i].getHeight();
        }
        labelBg = Rand.loadImage("/label.png");
        rowImg = Rand.loadImage("/row.png");
        selectedRowImg = Rand.loadImage("/row_selected.png");
        for (int i = 0; i < GameData.themeCount; i++) {
            icons[i] = Rand.loadImage("/icon" + i + ".png");
        }
        coinImg = Rand.loadImage("/coin.png");
        pointer = sprite("/arrows.png", 3);
        panel = Rand.loadImage("/panel.png");
        hint = Rand.loadImage("/hint.png");
        // The button size is measured from button 0 only.
        buttonW = buttonSprites[0].getWidth();
        buttonH = buttonSprites[0].getHeight();
        titleH = header.getHeight();
        hudW = hudIcon.getWidth();
        hudH = hudIcon.getHeight();
        FontManager.init();
    }


    // A picture cut into frames side by side
    static Sprite sprite(final String path, final int frames) {
        Image image = Rand.loadImage(path);
        // The frame width is the image width divided by frames, for example 64 / 2 = 32. Sprite's
        // constructor rejects a frame width that doesn't divide the image width exactly, so each
        // strip must be a multiple of frames wide.
        return new Sprite(image, image.getWidth() / frames, image.getHeight());
    }


    static void layoutBirdMenu() {
        itemW = cellBg.getWidth();
        itemH = cellBg.getHeight();
        // Centres the label across the cell.
        labelOffX = (itemW - labelBg.getWidth()) >> 1;
        labelOffY = 1;
    }


    static void layoutThemeMenu() {
        rowW = rowImg.getWidth();
        rowH = rowImg.getHeight();
        iconW = icons[0].getWidth();
        iconH = icons[0].getHeight();
        coinW = coinImg.getWidth();
        coinH = coinImg.getHeight();
    }


    // The panel stands one arrow below the top; the text keeps an arrow's height from its top and bottom
    static void layoutText() {
        unitW = pointer.getWidth();
        unitH = pointer.getHeight();
        textPadX = unitW >> 1;
        panelLeft = (ScreenInfo.width - panel.getWidth()) >> 1;
        panelTop = unitH;
        // Measured from the panel's top: a 150-pixel panel with 10-pixel arrows gives 140.
        // setPanelText uses it to count the lines that fit.
        hintY = panel.getHeight() - unitH;
    }


    static int panelX() {
        // The panel's left edge plus half an arrow's width, where the text starts.
        return panelLeft + textPadX;
    }


    static int panelY() {
        // One arrow below the panel's top, where the text starts.
        return panelTop + unitH;
    }


    static int topMargin() {
        // The title bar sits directly on the soft-key bar, whose height is taken from ok.png: 220
        // - 16 - 20 = 184 for bars 16 and 20 pixels high.
        return ScreenInfo.height - okKey.getHeight() - titleH;
    }


    static void drawHeader(final Graphics g) {
        g.drawImage(header, 0, topMargin(), 0);
    }


    // Soft-key bar: OK on the left where it answers (5, the quit screen), BACK on the right but in play (4)
    static void drawOverlay(final int kind, final Graphics g) {
        // Only kind 5 gets OK on the left.
        if (kind == 5) {
            g.drawImage(okKey, 0, ScreenInfo.height - okKey.getHeight(), 0);
        }
        // Every kind but 4 gets BACK on the right.
        if (kind != 4) {
            g.drawImage(backKey, ScreenInfo.width - backKey.getWidth(), ScreenInfo.height - backKey.getHeight(), 0);
        }
    }


    static boolean hitOk(final int x, final int y) {
        // The OK picture's rectangle in the bottom-left corner; hitBack tests the bottom-right
        // corner in the same way, which on 176x220 includes (170, 215).
        return x < okKey.getWidth() && y >= ScreenInfo.height - okKey.getHeight();
    }


    static boolean hitBack(final int x, final int y) {
        return x >= ScreenInfo.width - backKey.getWidth() && y >= ScreenInfo.height - backKey.getHeight();
    }


    // The quit screen's prompt (2), in the middle of the text panel
    static void drawPrompt(final int kind, final Graphics g) {
        // Centred on the panel's middle, at panelTop plus half the panel's height.
        g.drawImage(prompt, ScreenInfo.width >> 1, panelTop + (panel.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }


    static void drawText(final Graphics g, final String s, final int x, final int y, final int font, final int gap) {
        int w = glyphSizes[font][0];
        for (int i = 0; i < s.length(); i++) {
            // The glyph index is the character minus '0', so only '0' to '9' reach a real frame.
            // With 7-pixel glyphs and a gap of 1, "42" puts '4' at x and '2' at x + 8.
            g.drawRegion(digits[font], (s.charAt(i) - '0') * w, 0, w, glyphSizes[font][1], Sprite.TRANS_NONE, x + i * (w + gap), y, 0);
        }
    }


    // Breaks the text into lines at '\n' and between words where a line grows wider than the panel's text
    static void setPanelText(final String text, final int x, final int y, final int font) {
        // The text origin is the given corner moved in by the padding and down by one arrow;
        // drawPanel subtracts both to put the panel back at that corner.
        textX = x + textPadX;
        textY = y + unitH;
        textFont = font;
        // One pixel of leading between lines.
        lineH = FontManager.getFontHeight(font) + 1;
        // The lines that fit between one arrow below the top and hintY: (140 - 10) / 10 = 13.
        visibleLines = (hintY - unitH) / lineH;
        // Each new text starts scrolled to its top.
        firstLine = 0;
        lines.removeAllElements();
        // The panel's width less the padding on both sides.
        int width = panel.getWidth() - 2 * textPadX;
        StringBuffer line = new StringBuffer();
        // Index within line of its last space, or -1; a line is cut only at a recorded space.
        int space = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                space = -1;
                continue;
            }
            line.append(c);
            if (c == ' ') {
                space = line.length() - 1;
            }
            else if (space > 0 && FontManager.getTextWidth(line.toString(), font) > width) {
                lines.addElement(line.toString().substring(0, space));
                line.delete(0, space + 1);
                space = -1;
            }
        }
        // Always stores the rest, so a text ending in '\n' gains an empty last line and an empty
        // text gives one empty line.
        lines.addElement(line.toString());
    }


    static void drawPanel(final Graphics g) {
        // Puts the panel back at the corner given to setPanelText.
        g.drawImage(panel, textX - textPadX, textY - unitH, 0);
        // Stops at the window's size or at the last line, whichever comes first.
        for (int i = 0; i < visibleLines && firstLine + i < lines.size(); i++) {
            FontManager.drawText(g, lines.elementAt(firstLine + i), textX, textY + i * lineH, textFont);
        }
    }


    static boolean canPrev() {
        return firstLine > 0;
    }


    static boolean canNext() {
        // With 20 lines and 13 visible, firstLine can rise to 7.
        return firstLine + visibleLines < lines.size();
    }


    static void prevItem() {
        if (canPrev()) {
            firstLine--;
        }
    }


    static void nextItem() {
        if (canNext()) {
            firstLine++;
        }
    }


    static void drawArrow(final int x, final int y, final boolean up, final Graphics g) {
        // Frame 0 points up and frame 1 points down.
        pointer.setFrame(up ? 0 : 1);
        pointer.setPosition(x, y);
        pointer.paint(g);
    }


    // The line under the panel, y from the text's top
    static void drawHint(final Graphics g, final int y) {
        // y is measured from the text's top, panelY.
        g.drawImage(hint, ScreenInfo.width >> 1, panelY() + y, Graphics.HCENTER | Graphics.TOP);
    }


    // A tap on the panel's upper half scrolls up, on its lower half down
    static void touchItem(final int y) {
        // The panel's middle is taken in screen coordinates, panelTop plus half its height.
        if (y < panelTop + (panel.getHeight() >> 1)) {
            prevItem();
        }
        else {
            nextItem();
        }
    }


    // The number keys 2 and 8 scroll too
    static void handleKey(final int keyCode) {
        // KEY_NUM2 and KEY_NUM8 are the codes of the characters '2' and '8'.
        if (keyCode == Canvas.KEY_NUM2) {
            prevItem();
        }
        else if (keyCode == Canvas.KEY_NUM8) {
            nextItem();
        }
    }
}
