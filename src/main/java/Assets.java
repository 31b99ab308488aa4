/*
 * Holds the play screen's images, sprites and the offsets derived from them as static fields.
 * Three loaders fill them: loadTheme loads a numbered theme's scenery, loadPlayImages loads the
 * board, and loadEffects loads the effect strips. loadPlayImages also sets ScreenInfo's cell size
 * from the block strip. loadTheme and loadPlayImages read pictures and sizes that Res.loadAll has
 * already loaded, and most drawing helpers here just forward to Res.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// The play screen's pictures and drawing; the birds, coin, digit strips and soft keys are Res's
final class Assets {

    // Theme
    static Image baseImage;
    static int baseWidth;
    static int baseHeight;
    static Image farImage;
    static int farX;
    static Image nearImage;
    static int nearX;
    static int sceneryHeight;
    static int groundHeight;
    static Image horizonImage;
    static Image starImage;
    static Sprite cloudSprite;
    static int cloudWidth;
    static int cloudHeight;

    // Board
    static Sprite[] players = new Sprite[GameData.birdCount];
    static int[][] playerSizes;
    static Sprite blockSprite;
    static Image coinItemImage;
    static int coinItemOffsetX;
    static int coinItemOffsetY;
    static Image markerImage;
    static int markerWidth;
    static int markerOffset;
    static int markerRange;
    static Image arrowImage;
    static int arrowWidth;
    static int arrowLift;
    static Image coinImage;
    static int coinOffset;
    static Image resultPanel;
    static int resultPanelHeight;
    static Image gameOverImage;
    static int gameOverWidth;
    static int gameOverHeight;
    static int[][] digitSizes;
    // Screen corners: none at this size
    static Image cornerLeft;
    static Image cornerRight;
    static int cornerRightWidth;
    private static Image replayPrompt;

    // Effects
    static Sprite flashSprite;
    static int flashOffsetX;
    static int flashOffsetY;
    static Sprite trailSprite;
    static Sprite idleLeft;
    static Sprite idleRight;
    static int idleOffsetX;
    static int idleOffsetY;
    static Sprite particleSprite;

    // The chosen bird, set by BoardScreen.layout
    static Sprite player;
    static int playerWidth;
    static int playerHeight;


    static void loadTheme(final int theme) {
        baseImage = Rand.loadImage("/base" + theme + ".png");
        baseWidth = baseImage.getWidth();
        baseHeight = baseImage.getHeight();
        farImage = Rand.loadImage("/far" + theme + ".png");
        // Centres the picture on the screen: on a 176-pixel screen a 200-pixel picture starts at
        // -12, so it overhangs both sides equally.
        farX = (ScreenInfo.width - farImage.getWidth()) >> 1;
        nearImage = Rand.loadImage("/near" + theme + ".png");
        nearX = (ScreenInfo.width - nearImage.getWidth()) >> 1;
        sceneryHeight = nearImage.getHeight();
        // The ground holds two rows: the title bar's, where the score stands, and the soft keys'
        groundHeight = Res.titleH;
        horizonImage = Rand.loadImage("/horizon" + theme + ".png");
        starImage = Rand.loadImage("/star.png");
        cloudSprite = Res.sprite("/clouds" + theme + ".png", 2);
        cloudWidth = cloudSprite.getWidth();
        cloudHeight = cloudSprite.getHeight();
    }


    static void loadPlayImages() {
        for (int i = 0; i < GameData.birdCount; i++) {
            // Each bird gets its own Sprite built from Res's menu sprite, so its frame and
            // position in play stay separate from the menu's.
            players[i] = new Sprite(Res.birds[i]);
        }
        playerSizes = Res.birdSizes;
        blockSprite = Res.sprite("/block.png", 3);
        // The board cell is one frame of the three-frame block strip; the coin, marker and arrow
        // values below are derived from it.
        ScreenInfo.cellWidth = blockSprite.getWidth();
        ScreenInfo.cellHeight = blockSprite.getHeight();
        coinItemImage = Res.coinImg;
        // Centres the coin in a cell: a 16-pixel cell and a 10-pixel coin give an offset of 3.
        coinItemOffsetX = (ScreenInfo.cellWidth - coinItemImage.getWidth()) >> 1;
        coinItemOffsetY = (ScreenInfo.cellHeight - coinItemImage.getHeight()) >> 1;
        coinImage = Res.coinImg;
        // The coin icon's width plus one pixel.
        coinOffset = coinImage.getWidth() + 1;
        // The warning marks a block's column from a cell below the spawn line down one cell; marks and arrow stand on one line
        markerImage = Rand.loadImage("/marker.png");
        markerWidth = markerImage.getWidth();
        markerOffset = ScreenInfo.cellHeight;
        markerRange = ScreenInfo.cellHeight;
        arrowImage = Rand.loadImage("/warning.png");
        arrowWidth = arrowImage.getWidth();
        // Four thirds of markerRange in integer arithmetic: with a 16-pixel cell, 64 / 3 = 21.
        arrowLift = (markerRange << 2) / 3;
        resultPanel = Rand.loadImage("/result.png");
        resultPanelHeight = resultPanel.getHeight();
        gameOverImage = Rand.loadImage("/gameover.png");
        gameOverWidth = gameOverImage.getWidth();
        gameOverHeight = gameOverImage.getHeight();
        replayPrompt = Rand.loadImage("/replay.png");
        digitSizes = Res.glyphSizes;
    }


    static void loadEffects() {
        flashSprite = Res.sprite("/flash.png", 4);
        // Half of one frame's size, so the flash can be centred on a point.
        flashOffsetX = flashSprite.getWidth() >> 1;
        flashOffsetY = flashSprite.getHeight() >> 1;
        trailSprite = Res.sprite("/trail.png", 1);
        idleLeft = Res.sprite("/idle_left.png", 3);
        idleRight = Res.sprite("/idle_right.png", 3);
        // The whole frame size of idleLeft, not half of it.
        idleOffsetX = idleLeft.getWidth();
        idleOffsetY = idleLeft.getHeight();
        particleSprite = Res.sprite("/particle.png", 2);
    }


    // The score stands in the title bar's row
    static int digitBaseline() {
        return Res.topMargin();
    }


    static void drawOverlay(final Graphics g) {
        Res.drawHeader(g);
    }


    static void drawCommand(final int kind, final Graphics g) {
        Res.drawOverlay(kind, g);
    }


    // The coin counter, top left as in the menus
    static void drawHud(final Graphics g) {
        g.drawImage(Res.hudIcon, 5, 0, 0);
        // The count starts a quarter of the icon's width to the right of the icon's left edge at
        // 5. Strip 3's glyph height is centred within the icon's height.
        Res.drawText(g, Integer.toString(GameData.coins), (Res.hudW / 4) + 5, (Res.hudH - Res.glyphSizes[3][1]) >> 1, 3, 1);
    }


    // The result's prompt (8): FIRE plays again; under the game-over picture
    static void drawPrompt(final int kind, final Graphics g) {
        // + binds tighter than >>, so this is (height + gameOverHeight) / 2, the bottom edge of a
        // vertically centred game-over picture, plus 4: (220 + 60) / 2 + 4 = 144.
        g.drawImage(replayPrompt, ScreenInfo.width >> 1, (ScreenInfo.height + gameOverHeight >> 1) + 4, Graphics.HCENTER | Graphics.TOP);
    }


    static void drawDigits(final Graphics g, final String s, final int x, final int y, final int font, final int gap) {
        // Forwards to Res.drawText, which draws only the digits 0 to 9.
        Res.drawText(g, s, x, y, font, gap);
    }
}
