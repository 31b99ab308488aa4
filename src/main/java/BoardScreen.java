/*
 * Runs one round of a falling-block game on a 9 by 9 grid. A row of blocks, sometimes with a coin,
 * drops from a spawn line above the board, and the player walks, climbs and falls among them. Each
 * playing frame, update() moves the falling row and locks pieces into the grid, then applies
 * gravity to the player, then the held direction, then animates clouds, popups and particles.
 * paint() draws that same shared state in layers. The static mode field switches both between
 * playing (1), round over (0) and leaving (2), and layout() must run first because it sets every
 * size and position they read.
 */
import javax.microedition.lcdui.Graphics;

// Play screen: grid, falling pieces, player movement and scoring
public final class BoardScreen {
    // --- Game mode ---
    private static int mode;
    /**
     * Horizontal speed in sixteenths of a pixel per frame. climbBlock also uses it, and dropPlayer
     * uses four times it. layout() overwrites it for the listed screen widths; any other width
     * keeps whatever value it already holds.
     */
    private static int moveStep = 40;
    /**
     * Set by layout() to centre the nine columns: gridLeft is the x of column 0 and gridRight the
     * x just past column 8.
     */
    private static int gridLeft = 0;
    private static int gridRight = 0;

    // --- Board geometry ---
    private static int spawnY;
    /**
     * Falling speed of pieces in sixteenths of a pixel per frame. Every spawn raises it by 2 while
     * it is below maxFallSpeed, which is 2.5 times its starting value.
     */
    private static int fallSpeed;
    private static int maxFallSpeed;

    /**
     * Cell size copied from ScreenInfo by layout(); all grid maths divides by these.
     */
    private static int cellWidth;
    private static int cellHeight;
    /**
     * One y shared by the whole falling row. fallY16 is the fixed-point value advanced each frame;
     * fallY is its pixel copy, refreshed only after the items are moved, so the items trail it by
     * one frame.
     */
    private int fallY;
    private int fallY16;
    /**
     * Y of the next row boundary the falling row must reach before landing checks run. It starts
     * at boardTop and grows by cellHeight each frame the check fires.
     */
    private int lastBoardY;
    private boolean reachedFloor = false;

    /**
     * Falling pieces by column: x, y and kind (1 block, 2 coin, -999 none).
     */
    private static int[][] items = new int[9][3];
    /**
     * Settled cells indexed [col][row] with row 0 at the top: -999 empty, 1 block, 2 coin.
     */
    private static int[][] grid = new int[9][9];
    /**
     * Scratch pairs of (priority key, column) that the spawn methods sort to pick the columns that
     * get blocks.
     */
    private static int[][] sortBuf = new int[9][2];
    /**
     * leftEdges[i] is the x of column i's right side and rightEdges[i] the x of its left side,
     * i.e. where the player's left or right edge stops when column i blocks it.
     */
    private static int[] leftEdges = new int[9];
    private static int[] rightEdges = new int[9];
    /**
     * Top of each row relative to boardTop, row times cellHeight.
     */
    private static int[] rowOffsets = new int[9];

    /**
     * Star positions, filled only for theme 2; other themes put -9999 in x and drawSky skips
     * those.
     */
    private static int[][] starPos = new int[12][2];

    // index: 0=frame, 1=x, 2=y (doubled), 3=fall speed
    private static int[][] particles = new int[15][5];

    /**
     * Row a landing piece falls into, computed in dropItems.
     */
    private static int tmpRow;
    /**
     * Blocks locked into the grid this round; coins add nothing.
     */
    private static int score;
    /**
     * Pieces of the current spawn not yet locked or collected; when it reaches 0 dropItems starts
     * a row clear or a new spawn.
     */
    private int activeCount;

    // --- Animation & state ---
    private int scrollOffset;
    /**
     * Pixels added to scrollOffset per frame while a full row scrolls out, cellHeight/5; e.g.
     * cellHeight 24 gives 4, so a scroll takes six frames. It needs cellHeight of at least 5 to be
     * non-zero.
     */
    private int scrollStep;
    /**
     * 1 while a full bottom row is scrolling out, else 0.
     */
    private int clearing;
    /**
     * Row tested for being full. It starts at 8 and moves up one each time a clear lowers the
     * board instead of shifting the grid.
     */
    private int bottomRow;
    /**
     * update() sets these when a direction key is seen, and only clearHolds() resets them.
     */
    private boolean holdLeft = false;
    private boolean holdRight = false;
    /**
     * Set by climbBlock so the next dropPlayer skips gravity; dropPlayer clears it.
     */
    private boolean climbing = false;
    /**
     * Pixel centre of the player; the 16 fields below hold the same point in fixed point, and the
     * prev fields the last committed fixed value.
     */
    private int playerX;
    private int playerY;
    private int prevX16;
    private int prevY16;
    private int playerX16;
    private int playerY16;
    /**
     * Hitbox: frame width less a per-screen margin from layout(), and full frame height. halfW and
     * halfH are their halves.
     */
    private int playerW;
    private int playerH;
    private int halfW;
    private int halfH;
    /**
     * Column and row under the player's centre, refreshed each moving frame; the spawn methods
     * favour colIndex.
     */
    private int colIndex;
    private int rowIndex;
    /**
     * Half frame size centres the sprite on playerX/playerY. tenthW narrows the hitbox on each
     * side when falling pieces are tested.
     */
    private int halfFrameW;
    private int halfFrameH;
    private int tenthW;

    // --- Draw helpers ---
    private int pixelX;
    private int pixelY;
    /**
     * Column the player is walking into this frame.
     */
    private int nextCol;
    /**
     * Walk frame, toggling 0 and 1 every 75 ms while moving; animTimer keeps the leftover
     * milliseconds.
     */
    private int animState;
    private int animTimer;
    /**
     * 0 after moving left and 2 after moving right; passed to setTransform when drawing.
     */
    private int facing;
    private int tmpY;
    /**
     * Y of the board's bottom edge, moved down with the board on each clear.
     */
    private int bottomLimit;
    /**
     * Per cloud: sprite frame, drawn x, base y, and x in sixteenths of a pixel.
     */
    private int[][] clouds = new int[3][4];
    /**
     * Columns under the player's narrowed left edge, right edge and centre, used by dropItems for
     * hits.
     */
    private int leftCol;
    private int rightCol;

    /**
     * Column under the player's centre as seen by dropItems.
     */
    private int midCol;

    /**
     * True once the round is lost. It hides the player and stops setCell from refreshing
     * scoreText.
     */
    private boolean roundEnded = false;
    /**
     * Set when a falling block overlaps the player; the next piece that locks afterwards ends the
     * round.
     */
    private boolean playerHit = false;
    /**
     * Score as drawn, padded to at least two digits; scoreX centres it.
     */
    private String scoreText = "00";

    private int scoreX;

    private int scoreY;
    /**
     * Idle frame, cycling 0 to 2 every 250 ms while standing.
     */
    private int frameIndex;
    /**
     * Milliseconds spent standing. It restarts at -500 on every move, so the idle overlay waits
     * half a second.
     */
    private int blinkTimer;
    /**
     * Theme index 0 to 2. It picks colours, the block sprite frame and the digit set.
     */
    private int theme = 0;
    /**
     * Flash after a hit: flashTimer counts milliseconds, flashFrame the frame, and flashing stays
     * 1 until the frames run out.
     */
    private int flashTimer;
    private int flashFrame;
    private int flashing;
    /**
     * Up to three +1 popups as x and y; a negative y marks a free slot.
     */
    private int[][] popups = new int[3][3];
    private int baseX;
    /**
     * Milliseconds since the round ended. done becomes 1 once 500 ms have passed and the panel has
     * settled.
     */
    private int fadeTimer = 0;
    private int done = 0;
    /**
     * Result panel y, sliding by fadeStep from above the screen down to fadeTarget.
     */
    private int fadeY = 0;
    private int fadeStep = 0;
    private int fadeTarget = 4;
    /**
     * Scratch position advanced cell by cell in drawGrid.
     */
    private int cellDrawX;
    private int cellDrawY;

    /**
     * barX centres the arrow in a cell; barY lifts the side markers.
     */
    private int barX;
    private int barY;

    /**
     * Column of the coin chosen by the last spawn.
     */
    private int coinCol;

    /**
     * Top of the ground strip, equal to the board's bottom after layout(); it moves down with the
     * board on clears.
     */
    private int boardBottom = 0;
    /**
     * Pixels a popup rises per frame, height/60; e.g. 320 gives 5.
     */
    private int timeStep = 1;

    // --- Main draw ---
    final void paint(Graphics g) {
        // Later layers cover earlier ones, so the spawn area hides pieces above the spawn line and
        // the HUD comes last. Sky and spawn area ignore scrollOffset once the board reaches the
        // screen bottom, because clears then shift grid rows while the grid and player still
        // slide.
        if (mode == 1) {
            // Playing — draw sky + board + player
            drawSky(g, isBoardOffscreen() ? 0 : scrollOffset);
            drawGrid(g, scrollOffset);
            drawPlayer(g, playerX, playerY + scrollOffset);
            drawItems(g);
            drawParticles(g);
            drawSpawnArea(g, isBoardOffscreen() ? 0 : scrollOffset);
            drawCorners(g);
            drawPopups(g);
            Assets.drawCommand(4, g);
            Assets.drawOverlay(g);
            drawScore(g);
            Assets.drawHud(g);
            return;
        } else if (mode == 0) {
            // Round over — draw everything
            drawSky(g, scrollOffset);
            drawGrid(g, scrollOffset);
            drawPlayer(g, playerX, playerY + scrollOffset);
            drawItems(g);
            drawParticles(g);
            drawSpawnArea(g, isBoardOffscreen() ? 0 : scrollOffset);
            drawCorners(g);

            // Flash effect over the player
            if (flashing != 0) {
                // Frames 0 to 3 step every 100 ms in update(); the sprite sits at fixed offsets
                // from the player centre.
                Assets.flashSprite.setFrame(flashFrame);
                Assets.flashSprite.setPosition(playerX - Assets.flashOffsetX, playerY - Assets.flashOffsetY);
                Assets.flashSprite.paint(g);
            }

            // HUD
            if (done == 1) {
                // done is 1 only after the state is saved and the panel has settled.
                Assets.drawCommand(10, g);
            }
            if (done == 1) {
                Assets.drawPrompt(8, g);
            }

            // Result panel
            g.drawImage(Assets.resultPanel, fadeTarget, fadeY, 0);

            // High score on the panel
            g.setColor(0x000000);
            // Per-width offsets place the high score inside the panel. It follows fadeY so it
            // slides with the panel; widths not listed draw no high score.
            if (ScreenInfo.width == 128) {
                Assets.drawDigits(g, "" + GameData.highScore, (fadeTarget + 1), fadeY + 9, 4, 1);
            } else if (ScreenInfo.width == 176) {
                Assets.drawDigits(g, "" + GameData.highScore, (fadeTarget + 1), fadeY + 9, 4, 1);
            } else if (ScreenInfo.width == 220) {
                Assets.drawDigits(g, "" + GameData.highScore, (fadeTarget + 1), fadeY + 9, 4, 1);
            } else if (ScreenInfo.width == 208) {
                Assets.drawDigits(g, "" + GameData.highScore, (fadeTarget + 1), fadeY + 9, 4, 1);
            } else if (ScreenInfo.width == 240) {
                Assets.drawDigits(g, "" + GameData.highScore, (fadeTarget + 4), fadeY + 12, 4, 1);
            } else if (ScreenInfo.width == 320) {
                Assets.drawDigits(g, "" + GameData.highScore, (fadeTarget + 1), fadeY + 9, 4, 1);
            } else if (ScreenInfo.width == 360) {
                Assets.drawDigits(g, "" + GameData.highScore, (fadeTarget + 4), fadeY + 17, 4, 1);
            } else if (ScreenInfo.width == 480) {
                Assets.drawDigits(g, "" + GameData.highScore, (fadeTarget + 4), fadeY + 24, 4, 1);
            }
            Assets.drawOverlay(g);

            drawScore(g);

            // Game over logo
            if (flashing == 0) {
                // Minus binds tighter than >>, so this is (width - gameOverWidth)/2, centring the
                // logo. It shows only after the flash ends.
                g.drawImage(Assets.gameOverImage, ScreenInfo.width - Assets.gameOverWidth >> 1, ScreenInfo.height - Assets.gameOverHeight >> 1, 0);
            }
            return;
        } else if (mode == 2) {
            // Leaving the round
            drawSky(g, scrollOffset);
            drawGrid(g, scrollOffset);
            drawPlayer(g, playerX, playerY + scrollOffset);
            drawItems(g);
            drawParticles(g);
            drawSpawnArea(g, isBoardOffscreen() ? 0 : scrollOffset);
            drawPopups(g);
            drawCorners(g);
        }
    }

    // Draw falling background particles
    private static void drawParticles(Graphics g) {
        // Y is stored doubled and halved for drawing. The loop stops at the first -9999; layout()
        // disables either every slot or none.
        for (int i = 0; i < 15; i++) {
            if (particles[i][0] == -9999) {
                return;
            }
            Assets.particleSprite.setFrame(particles[i][0]);
            Assets.particleSprite.setPosition(particles[i][1], particles[i][2] >> 1);
            Assets.particleSprite.paint(g);
        }
    }

    // Draw sky background + decorations
    private void drawSky(Graphics g, int offset) {
        // Sky
        if (theme == 0) {
            // Each theme sets its own sky colour; themes 0 and 1 share one.
            g.setColor(0x28C1D1);
        }
        if (theme == 1) {
            g.setColor(0x28C1D1);
        }
        if (theme == 2) {
            g.setColor(0x0A6466);
        }
        g.fillRect(0, 0, ScreenInfo.width, ScreenInfo.height);

        // Sky decorations
        if (theme == 0) {
            // Clouds move at three quarters of the offset for depth, and stay fixed once the board
            // has reached the screen bottom.
            drawClouds(g, isBoardOffscreen() ? 0 : offset);
        } else if (theme == 1) {
            drawClouds(g, isBoardOffscreen() ? 0 : offset);
        }

        // Scattered sky images (theme 2 only)
        for (int i = 0; i < 12; i++) {
            // X of -9999 marks a star slot left unused by a non-star theme.
            if (starPos[i][0] != -9999) {
                g.drawImage(Assets.starImage, starPos[i][0], starPos[i][1] + offset, 0);
            }
        }

        // Ground strip and scenery
        int wo = isBoardOffscreen() ? 0 : offset;
        tmpY = boardBottom;
        if (theme == 0) {
            g.setColor(0x31A446);
        } else if (theme == 1) {
            g.setColor(0x63C1BF);
        } else if (theme == 2) {
            g.setColor(0x0A6466);
        }
        g.fillRect(0, tmpY + wo, ScreenInfo.width, 2 * Assets.groundHeight);
        tmpY -= Assets.baseHeight >> 1;
        g.drawImage(Assets.baseImage, baseX, tmpY + wo, 0);
        tmpY -= Assets.sceneryHeight;
        g.drawImage(Assets.farImage, Assets.farX, (3 * tmpY >> 2) + (wo * 3 >> 2), 0);
        // Only 320x480 draws the near layer at nearX; other sizes shift it 20 pixels right.
        if (ScreenInfo.width == 320 && ScreenInfo.height == 480) {
            g.drawImage(Assets.nearImage, Assets.nearX, tmpY + wo, 0);
        } else {
            g.drawImage(Assets.nearImage, Assets.nearX + 20, tmpY + wo, 0);
        }
    }

    private static void drawCorners(Graphics g) {
        // Both corners are drawn only when the left corner image exists.
        if (Assets.cornerLeft != null) {
            g.drawImage(Assets.cornerLeft, 0, 0, 0);
            g.drawImage(Assets.cornerRight, ScreenInfo.width - Assets.cornerRightWidth, 0, 0);
        }
    }

    private void drawCell(Graphics g, int x, int y, int kind) {
        // Kind 1 draws the block sprite, kind 2 the coin, anything else nothing
        if (kind == 1) {
            // The theme index doubles as the block sprite frame.
            Assets.blockSprite.setFrame(theme);
            Assets.blockSprite.setPosition(x, y);
            Assets.blockSprite.paint(g);
        } else if (kind == 2) {
            g.drawImage(Assets.coinItemImage, x + Assets.coinItemOffsetX, y + Assets.coinItemOffsetY, 0);
        }
    }

    private static boolean isBoardOffscreen() {
        // True when the board's bottom edge is at or below the screen bottom. E.g. height 320,
        // cellHeight 24, boardTop 112 gives 112 + 216 = 328, which is true. From then on clears
        // shift grid rows instead of moving the board down.
        return ScreenInfo.boardTop + 9 * cellHeight >= ScreenInfo.height;
    }

    /**
     * Draws row by row from boardTop plus the scroll offset; x restarts at gridLeft for each row,
     * and drawCell skips -999 cells.
     */
    private void drawGrid(Graphics g, int offset) {
        // Grid
        cellDrawX = gridLeft;
        cellDrawY = ScreenInfo.boardTop + offset;

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                drawCell(g, cellDrawX, cellDrawY, grid[col][row]);
                cellDrawX += cellWidth;
            }
            cellDrawX = gridLeft;
            cellDrawY += cellHeight;
        }
    }

    private void drawItems(Graphics g) {
        // Falling items
        for (int i = 0; i < 9; i++) {
            // Items with kind -999 are empty slots.
            if (items[i][2] != -999) {
                drawCell(g, items[i][0], items[i][1], items[i][2]);
                if (items[i][2] != 2) {
                    int x = items[i][0];
                    int y = items[i][1];
                    // Markers show only in the game's normal play state and only while the block
                    // is within markerRange below markerY. markerY is clamped to 0 so the markers
                    // stay visible when spawnY is above the screen.
                    if (GameScreen.state == GameScreen.GAME) {
                        int markerY = spawnY + Assets.markerOffset;
                        if (markerY < 0) {
                            markerY = 0;
                        }
                        if (y <= markerY + Assets.markerRange) {
                            g.drawImage(Assets.markerImage, x, markerY - barY, 0);
                            g.drawImage(Assets.markerImage, x + cellWidth - Assets.markerWidth, markerY - barY, 0);
                            // markerY - barY + barY places the arrow exactly at markerY, while the
                            // side markers sit barY higher.
                            g.drawImage(Assets.arrowImage, x + barX, markerY - barY + barY, 0);
                        }
                    }
                }
            }
        }
    }

    private void drawClouds(Graphics g, int offset) {
        // Cloud y also takes three quarters of the offset, matching the parallax in drawSky.
        for (int i = 0; i < 3; i++) {
            Assets.cloudSprite.setFrame(clouds[i][0]);
            Assets.cloudSprite.setPosition(clouds[i][1], clouds[i][2] + (offset * 3 >> 2));
            Assets.cloudSprite.paint(g);
        }
    }

    private void drawSpawnArea(Graphics g, int offset) {
        // Fill the area above the spawn line
        if (theme == 0) {
            g.setColor(0xFFFFFF);
        } else if (theme == 1) {
            g.setColor(0xFFFFFF);
        } else if (theme == 2) {
            g.setColor(0x2DA09A);
        }
        // Covers everything above the spawn line, including pieces that have not yet passed it,
        // then draws the horizon image on its edge.
        g.fillRect(0, 0, ScreenInfo.width, spawnY + offset);

        // Draw its lower border
        g.drawImage(Assets.horizonImage, 0, spawnY + offset, 0);
    }

    private void drawPopups(Graphics g) {
        // Score popups (+1)
        for (int i = 2; i >= 0; i--) {
            // Each popup draws "1" with a coin to its left at its current y.
            if (popups[i][1] >= 0) {
                Assets.drawDigits(g, "1", popups[i][0], popups[i][1], 3, 1);
                g.drawImage(Assets.coinImage, popups[i][0] - Assets.coinOffset, popups[i][1] + 2, 0);
            }
        }
    }

    /**
     * Only playing and round-over modes show the score.
     */
    private void drawScore(Graphics g) {
        if (mode != 1 && mode != 0) {
            return;
        }
        Assets.drawDigits(g, scoreText, scoreX, scoreY, theme, 0);
    }

    /**
     * Draws the body at walk frame animState, then a trail while walking, then an idle overlay
     * after standing long enough.
     */
    private void drawPlayer(Graphics g, int x, int y) {
        if (roundEnded) {
            return;
        }

        // The transform is reset to 0 after painting so later draws of the same sprite start
        // untransformed.
        Assets.player.setTransform(facing);
        Assets.player.setFrame(animState);
        Assets.player.setPosition(x - halfFrameW, y - halfFrameH);
        Assets.player.paint(g);
        Assets.player.setTransform(0);

        if (animState != 0) {
            Assets.trailSprite.setTransform(facing);
            Assets.trailSprite.setFrame(0);
            // With facing 2 the trail starts at the frame's right edge; otherwise it ends halfW
            // beyond the frame's left edge.
            Assets.trailSprite.setPosition(x + (facing != 2 ? halfFrameW : -(halfFrameW + halfW)), y - halfH);
            Assets.trailSprite.paint(g);
            Assets.trailSprite.setTransform(0);
        }

        // blinkTimer passes -1 after 500 ms of standing. Only facing 2 shifts the overlay left by
        // idleOffsetX.
        if (!holdLeft && !holdRight && blinkTimer > -1) {
            if (facing == 2) {
                Assets.idleRight.setFrame(frameIndex);
                Assets.idleRight.setPosition(x + (facing == 2 ? -Assets.idleOffsetX : 0), y - halfFrameH - Assets.idleOffsetY);
                Assets.idleRight.paint(g);
                return;
            }
            Assets.idleLeft.setFrame(frameIndex);
            Assets.idleLeft.setPosition(x + (facing == 2 ? -Assets.idleOffsetX : 0), y - halfFrameH - Assets.idleOffsetY);
            Assets.idleLeft.paint(g);
        }
    }

    // Load sprites and set up a new round
    final void load() {
        // Theme assets load before layout() because layout reads ground, digit and player sizes
        // from Assets.
        theme = GameData.selectedTheme;
        Assets.loadTheme(theme);
        Assets.loadPlayImages();
        Assets.loadEffects();
        layout();
    }

    // Lays out the play grid and resets sky/cloud positions for a new round
    final void layout() {
        // E.g. height 320, groundHeight 20, cellHeight 24 gives boardTop 320 - 40 - 216 = 64.
        // Width 240 and cellWidth 24 give gridLeft 12 and gridRight 228.
        cellWidth = ScreenInfo.cellWidth;
        cellHeight = ScreenInfo.cellHeight;

        ScreenInfo.boardTop = ScreenInfo.height - (Assets.groundHeight << 1) - 9 * cellHeight;
        gridLeft = (ScreenInfo.width - 9 * cellWidth >> 1);
        gridRight = 9 * cellWidth + gridLeft;
        baseX = (ScreenInfo.width - Assets.baseWidth) >> 1;

        // Clear grid
        for (int row = 0; row < 9; row++) {
            // -999 marks an empty cell.
            for (int col = 0; col < 9; col++) {
                grid[col][row] = -999;
            }
        }

        // Build edges
        for (int i = 0; i < 9; i++) {
            // With gridLeft 12 and cellWidth 24: rightEdges[1] = 36 and leftEdges[1] = 60.
            rightEdges[i] = (i * cellWidth) + gridLeft;
            leftEdges[i] = (i * cellWidth) + cellWidth + gridLeft;
        }

        // Build row offsets
        for (int i = 0; i < 9; i++) {
            rowOffsets[i] = i * cellHeight;
        }

        // The spawn line sits five rows above the board, e.g. 64 - 120 = -56, above the top of the
        // screen.
        bottomRow = 8;
        activeCount = 0;
        clearing = 0;
        scrollOffset = 0;
        score = 0;
        spawnY = ScreenInfo.boardTop - 5 * cellHeight;
        scrollStep = cellHeight / 5;
        bottomLimit = 9 * cellHeight + ScreenInfo.boardTop;
        // spawnHard returns at once unless mode is already 1, and mode becomes 1 only further
        // down. With activeCount at 0, the next dropItems spawns instead. Its accelerate() also
        // acts on the old fallSpeed, which is reset below.
        spawnHard();

        // The first cloud frame is random and later ones alternate. Clouds stack by cloudHeight
        // above the scenery, and each x starts at a random quarter of the width in fixed point.
        for (int i = 0; i < 3; i++) {
            clouds[i][0] = Rand.nextInt(2);
            if (i > 0) {
                clouds[i][0] = clouds[i - 1][0] == 0 ? 1 : 0;
            }
            clouds[i][2] = ScreenInfo.height - 2 * Assets.groundHeight - Assets.sceneryHeight - i * (Assets.cloudHeight) - (Assets.cloudHeight * 3);
            clouds[i][3] = Rand.nextInt(4) * (ScreenInfo.width >> 2) << 4;
        }

        // Each bottom-row cell starts as a block with 50% odds.
        for (int i = 0; i < 9; i++) {
            grid[i][8] = Rand.nextInt(100) < 50 ? 1 : -999;
        }

        // E.g. cellWidth 24 gives 384/12 = 32 (2 px per frame) and a maximum of 80 (5 px). At +2
        // per spawn the maximum comes after 24 spawns.
        fallSpeed = (cellWidth << 4) / 12;
        maxFallSpeed = (5 * fallSpeed) / 2;

        // -99 frees every popup slot.
        for (int i = 2; i >= 0; i--) {
            popups[i][1] = -99;
        }

        updateScoreText();
        int extraW = 0;

        // extraW narrows the hitbox. cellWidth << 4 >> 3 is cellWidth/8 pixels per frame, e.g. 24
        // gives 48 sixteenths, 3 px. Widths 128 and 220 use 32, i.e. 2 px.
        if (ScreenInfo.width == 128) {
            extraW = 2;
            moveStep = 32;
        } else if (ScreenInfo.width == 176) {
            extraW = 8;
            moveStep = cellWidth << 4 >> 3;
        } else if (ScreenInfo.width == 220) {
            extraW = 2;
            moveStep = 32;
        } else if (ScreenInfo.width == 240) {
            extraW = 10;
            moveStep = cellWidth << 4 >> 3;
        } else if (ScreenInfo.width == 320) {
            extraW = 8;
            moveStep = cellWidth << 4 >> 3;
        } else if (ScreenInfo.width == 360) {
            extraW = 14;
            moveStep = cellWidth << 4 >> 3;
        } else if (ScreenInfo.width == 480) {
            extraW = 16;
            moveStep = cellWidth << 4 >> 3;
        }

        // The selected bird picks both the sprite and its frame size.
        Assets.player = Assets.players[GameData.selectedBird];
        Assets.playerWidth = Assets.playerSizes[GameData.selectedBird][0];
        Assets.playerHeight = Assets.playerSizes[GameData.selectedBird][1];

        halfFrameW = Assets.playerWidth >> 1;
        halfFrameH = Assets.playerHeight >> 1;
        tenthW = Assets.playerWidth / 10;

        playerW = Assets.playerWidth - extraW;
        playerH = Assets.playerHeight;

        halfW = playerW >> 1;
        halfH = playerH >> 1;

        // The player starts centred horizontally at a quarter of the screen height and falls from
        // there.
        playerX16 = (ScreenInfo.width >> 1) << 4;
        playerY16 = (ScreenInfo.height >> 2) << 4;
        prevX16 = playerX16;
        prevY16 = playerY16;
        playerX = playerX16 >> 4;
        playerY = playerY16 >> 4;

        // Standing timer reset plus round flags; mode becomes playing here.
        blinkTimer = -500;
        climbing = false;
        roundEnded = false;
        playerHit = false;
        mode = 1;

        // Theme 2 scatters stars with y from -height/4 up to height/4.
        for (int i = 0; i < 12; i++) {
            if (theme == 2) {
                starPos[i][0] = Rand.nextInt(ScreenInfo.width);
                starPos[i][1] = Rand.nextInt(ScreenInfo.height >> 1) - (ScreenInfo.height >> 2);
            } else {
                starPos[i][0] = -9999;
                starPos[i][1] = -9999;
            }
        }

        // Theme 1 only. Frame 0 falls 3 or 4 half-pixels per frame, frame 1 falls 1 or 2.
        for (int i = 0; i < 15; i++) {
            if (theme == 1) {
                particles[i][0] = Rand.nextInt(2);
                particles[i][1] = Rand.nextInt(ScreenInfo.width);
                particles[i][2] = Rand.nextInt(ScreenInfo.height);
                particles[i][3] = Rand.nextInt(2) + (particles[i][0] == 0 ? 3 : 1);
            } else {
                particles[i][0] = -9999;
            }
        }

        // scoreY centres the digits vertically in a band of groundHeight. timeStep scales popup
        // speed with screen height.
        boardBottom = ScreenInfo.height - 2 * Assets.groundHeight;
        scoreY = 1 + Assets.digitBaseline() + ((Assets.groundHeight - Assets.digitSizes[theme][1]) >> 1);
        barX = ((cellWidth - Assets.arrowWidth) >> 1);
        barY = Assets.arrowLift - ((Assets.markerRange << 2) / 3);
        timeStep = ScreenInfo.height / 60;
    }

    private void updateScoreText() {
        // E.g. 7 becomes "07"; 123 stays "123". scoreX centres the text by digit width.
        scoreText = (score < 10 ? "0" : "") + score;
        scoreX = (ScreenInfo.width - (scoreText.length() * Assets.digitSizes[theme][0])) >> 1;
    }

    // Fill the top row with pieces (or a coin); player's column gets priority for pieces
    final void spawnPiece() {
        // Each column gets a key: -5 if row 1 holds a block, else 0; then +1 or +2 at even odds if
        // its bottomRow cell is free, otherwise +1 (35%) or -1; the player's column may get +2.
        // Keys sort high first, and the first count columns become blocks, where count is the
        // smaller of 2 to 5 and the number of columns with row 1 free.
        activeCount = 0;
        int openSlots = 0;
        int want = Rand.nextInt(4) + 2;

        for (int col = 0; col < 9; col++) {
            items[col][2] = -999;
            sortBuf[col][0] = isFilled(col, 1) ? -5 : 0;
            sortBuf[col][1] = col;
            if (sortBuf[col][0] > -1) {
                openSlots++;
            }

            if (!isFilled(col, bottomRow)) {
                sortBuf[col][0] += Rand.nextInt(100) < 50 ? 1 : 2;
            } else {
                sortBuf[col][0] += Rand.nextInt(100) < 35 ? 1 : -1;
            }
        }

        if (colIndex >= 0) {
            sortBuf[colIndex][0] += Rand.nextInt(100) < 75 ? 2 : 0;
        }

        int count = want > openSlots ? openSlots : want;
        sortByKey(sortBuf);

        for (int k = 0; k < count; k++) {
            int col = sortBuf[k][1];
            items[col][0] = gridLeft + (col * cellWidth);
            items[col][1] = spawnY;
            items[col][2] = 1;
            activeCount++;
        }

        // Coins need fewer than five blocks, with 25% odds. At most four columns then hold items,
        // so the retry loop always finds a free column.
        if (count < 5 && Rand.nextInt(100) < 25) {
            coinCol = Rand.nextInt(9);
            while (items[coinCol][2] != -999) {
                coinCol = Rand.nextInt(9);
            }

            items[coinCol][0] = gridLeft + (coinCol * cellWidth);
            items[coinCol][1] = spawnY;
            items[coinCol][2] = 2;
            activeCount++;
        }

        // Each spawn speeds pieces up, restarts the shared y at the spawn line, and starts landing
        // checks from the board's top.
        accelerate();
        setFallY(spawnY);
        lastBoardY = ScreenInfo.boardTop;
    }

    /**
     * Same selection as spawnPiece, except it acts only while playing and uses -6. A column with
     * row 1 blocked reaches at most -6 + 2 + 2 = -2, below the lowest open key of -1. Since count
     * never exceeds the open columns, blocked columns never get a block.
     */
    private void spawnHard() {
        if (mode != 1) {
            return;
        }
        activeCount = 0;
        int openSlots = 0;
        int want = Rand.nextInt(4) + 2;

        for (int col = 0; col < 9; col++) {
            items[col][2] = -999;
            sortBuf[col][0] = isFilled(col, 1) ? -6 : 0;
            sortBuf[col][1] = col;
            if (sortBuf[col][0] > -1) {
                openSlots++;
            }

            if (!isFilled(col, bottomRow)) {
                sortBuf[col][0] += Rand.nextInt(100) < 50 ? 1 : 2;
            } else {
                sortBuf[col][0] += Rand.nextInt(100) < 35 ? 1 : -1;
            }
        }

        if (colIndex >= 0) {
            sortBuf[colIndex][0] += Rand.nextInt(100) < 75 ? 2 : 0;
        }

        int count = want > openSlots ? openSlots : want;
        sortByKey(sortBuf);

        for (int k = 0; k < count; k++) {
            int col = sortBuf[k][1];
            items[col][0] = gridLeft + (col * cellWidth);
            items[col][1] = spawnY;
            items[col][2] = 1;
            activeCount++;
        }

        if (count < 5 && Rand.nextInt(100) < 25) {
            coinCol = Rand.nextInt(9);
            while (items[coinCol][2] != -999) {
                coinCol = Rand.nextInt(9);
            }

            items[coinCol][0] = gridLeft + (coinCol * cellWidth);
            items[coinCol][1] = spawnY;
            items[coinCol][2] = 2;
            activeCount++;
        }

        accelerate();
        setFallY(spawnY);
        lastBoardY = ScreenInfo.boardTop;
    }

    /**
     * Can end one above maxFallSpeed when the gap is odd, e.g. cellWidth 20 gives 26 rising to 66
     * against a maximum of 65.
     */
    private static void accelerate() {
        if (fallSpeed < maxFallSpeed) {
            fallSpeed += 2;
        }
    }

    // True when the cell is in range and holds a block (kind 1)
    private static boolean isFilled(int col, int row) {
        // Out-of-range cells read as empty, so callers can pass neighbours such as row + 1 = 9 or
        // column -1. Coins count as empty.
        if (col < 0) {
            return false;
        }
        if (row < 0) {
            return false;
        }
        if (row >= 9) {
            return false;
        }
        if (col >= 9) {
            return false;
        }
        if (grid[col][row] == 1) {
            return true;
        }

        return false;
    }

    // Bubble-sorts the rows by their key, highest first
    private static void sortByKey(int[][] arr) {
        // Each pass moves the smallest key of the unsorted part to index j, then j shrinks by one.
        // It stops after a pass with no swap. Swapping only on strictly smaller keys keeps equal
        // keys in column order.
        boolean swapped = false;

        int length = arr.length;
        int i = 0;
        int j = length;

        do {
            if (--j < i) {
                break;
            }

            swapped = false;

            int m = 0;

            for (int k = j; m < k; ++m) {
                if (arr[m][0] < arr[m + 1][0]) {
                    int tmp = arr[m][0];
                    int index = arr[m][1];
                    arr[m][0] = arr[m + 1][0];
                    arr[m][1] = arr[m + 1][1];
                    arr[m + 1][0] = tmp;
                    arr[m + 1][1] = index;
                    swapped = true;
                }
            }
        } while (swapped);
    }

    /**
     * Keeps both copies of the shared fall y in step.
     */
    private void setFallY(int y) {
        fallY16 = y << 4;
        fallY = fallY16 >> 4;
    }

    // Run main game logic per frame
    final void update(int dt) {
        if (mode == 1) {
            // Pieces move before the player, so dropItems tests hits against last frame's player
            // position.
            dropItems();
            if (Input.left) {
                holdLeft = true;
            }

            if (Input.right) {
                holdRight = true;
            }

            dropPlayer();
            // Labelled so the clamp paths can skip the coin pickup and commit step at the end of
            // the block.
            movement:
            if (holdLeft && holdRight) {
                // Holding both directions cancels: no step, and playerX is not recommitted.
                animState = 0;
            } else {
                if (holdLeft) {
                    playerX16 -= moveStep;
                    facing = 0;
                }

                if (holdRight) {
                    playerX16 += moveStep;
                    facing = 2;
                }

                // E.g. playerX16 3840 stepping left by 48 gives 3792, i.e. pixelX 237.
                pixelX = playerX16 >> 4;
                pixelY = playerY16 >> 4;
                colIndex = (pixelX - gridLeft) / cellWidth;
                // While climbing, the row is measured halfW lower.
                rowIndex = (pixelY - ScreenInfo.boardTop + (climbing ? halfW : 0)) / cellHeight;

                if (!holdLeft && !holdRight) {
                    animState = 0;
                    // From -500 the first idle frame change comes after 750 ms, then every 250 ms.
                    blinkTimer += dt;
                    if (blinkTimer > 250) {
                        blinkTimer -= 250;
                        ++frameIndex;
                        if (frameIndex > 2) {
                            frameIndex = 0;
                        }
                    }
                } else {
                    frameIndex = 0;
                    blinkTimer = -500;
                    animTimer += dt;
                    if (animTimer > 75) {
                        animTimer -= 75;
                        ++animState;
                        if (animState > 1) {
                            animState = 0;
                        }
                    }

                    nextCol = colIndex + (holdLeft ? -1 : 1);
                    // A falling block in the next column that overlaps the hitbox vertically acts
                    // as a wall. Coins do not block.
                    if (nextCol >= 0 && nextCol <= 8 && items[nextCol][2] != -999 && items[nextCol][2] != 2 && items[nextCol][1] < playerY + halfH
                            && items[nextCol][1] + cellHeight > playerY - halfH) {
                        if (holdRight) {
                            if (pixelX + halfW > rightEdges[nextCol]) {
                                setPlayerX(rightEdges[nextCol] - halfW);
                                break movement;
                            }
                        } else if (pixelX - halfW < leftEdges[nextCol]) {
                            setPlayerX(leftEdges[nextCol] + halfW);
                            break movement;
                        }
                    }

                    // A settled block at the player's row in the next column stops the player and
                    // lifts them one step. Past either grid side the player is clamped instead,
                    // e.g. gridLeft 12 and halfW 10 keep playerX at 22 or more.
                    if (nextCol > -1 && nextCol < 9) {
                        if (rowIndex >= 0 && grid[nextCol][rowIndex] != -999 && grid[nextCol][rowIndex] != 2) {
                            if (holdRight) {
                                if (pixelX + halfW > rightEdges[nextCol]) {
                                    setPlayerX(rightEdges[nextCol] - halfW);
                                    climbBlock();
                                    break movement;
                                }
                            } else if (pixelX - halfW < leftEdges[nextCol]) {
                                setPlayerX(leftEdges[nextCol] + halfW);
                                climbBlock();
                                break movement;
                            }
                        }
                    } else {
                        if (pixelX - halfW < gridLeft) {
                            setPlayerX(halfW + gridLeft);
                            break movement;
                        }
                        if (pixelX + halfW > gridRight) {
                            setPlayerX(gridRight - halfW);
                            break movement;
                        }
                    }
                }

                // Walking onto a settled coin collects it.
                if (colIndex >= 0 && rowIndex >= 0 && grid[colIndex][rowIndex] == 2) {
                    collectCoin(grid, colIndex, rowIndex);
                }
                prevX16 = playerX16;
                playerX = prevX16 >> 4;
            }
            // scrollOffset slides board and player down over a few frames. At a full cell the
            // slide is committed: the board itself moves down while there is room, otherwise grid
            // rows shift.
            if (clearing != 0) {
                scrollOffset += scrollStep;
                if (scrollOffset >= cellHeight) {
                    scrollOffset = 0;
                    clearing = 0;
                    // Tested before boardTop changes, so the ground, stars and limits move by
                    // cellHeight while the board still has room, and by 0 after.
                    bottomLimit += isBoardOffscreen() ? 0 : cellHeight;
                    boardBottom += isBoardOffscreen() ? 0 : cellHeight;
                    int rise = isBoardOffscreen() ? 0 : cellHeight;

                    for (int i = 0; i < 12; ++i) {
                        starPos[i][1] += rise;
                    }

                    // Runs before boardTop and spawnY move, so the new row starts from the old
                    // spawn line and lastBoardY holds the old boardTop. The player moves down one
                    // cell to stay with the grid.
                    spawnHard();
                    setPlayerY(playerY + cellHeight);
                    if (!isBoardOffscreen()) {
                        ScreenInfo.boardTop += cellHeight;
                        spawnY += cellHeight;
                        rise = cellHeight;

                        for (int i = 0; i < 3; ++i) {
                            clouds[i][2] += (rise * 3) >> 2;
                        }

                        // The full row now lies below, so the row above becomes the one tested.
                        --bottomRow;
                    } else {
                        // Shift every row down by one and empty the top row
                        for (int row = 8; row > 0; --row) {
                            for (int col = 0; col < 9; ++col) {
                                grid[col][row] = grid[col][row - 1];
                            }
                        }

                        for (int col = 0; col < 9; ++col) {
                            grid[col][0] = -999;
                        }
                    }
                }
            }

            // Clouds drift right 5/16 px per frame and restart one cloud width left of the screen
            // once past the right edge.
            for (int i = 0; i < 3; ++i) {
                clouds[i][3] += 5;
                clouds[i][1] = clouds[i][3] >> 4;
                if (clouds[i][1] > ScreenInfo.width) {
                    clouds[i][3] = -Assets.cloudWidth << 4;
                }
            }

            // A popup rises timeStep per frame until its y is no longer positive, then its slot is
            // freed with -99.
            for (int i = 2; i >= 0; --i) {
                if (popups[i][1] > 0) {
                    popups[i][1] -= timeStep;
                } else {
                    popups[i][1] = -99;
                }
            }

            // A particle that falls past the bottom restarts at the top with a new frame, x and
            // speed.
            for (int i = 0; i < 15; ++i) {
                if (particles[i][0] == -9999) {
                    break;
                }

                particles[i][2] += particles[i][3];
                if (particles[i][2] >> 1 >= ScreenInfo.height) {
                    particles[i][0] = Rand.nextInt(2);
                    particles[i][1] = Rand.nextInt(ScreenInfo.width);
                    particles[i][2] = 0;
                    particles[i][3] = Rand.nextInt(2) + (particles[i][0] == 0 ? 3 : 1);
                }
            }
            return;
        }

        // After a loss, pieces and player keep falling while the flash and panel animate; no new
        // spawns start, because spawnHard needs mode 1.
        if (mode == 0) {
            dropItems();
            dropPlayer();
            // Four frames of 100 ms; flashing ends once the frame passes 3.
            if (flashing != 0) {
                flashTimer += dt;
                if (flashTimer > 100) {
                    flashTimer -= 100;
                    ++flashFrame;
                    if (flashFrame > 3) {
                        flashing = 0;
                        flashFrame = 0;
                    }
                }
            }

            // E.g. panel height 100 gives fadeStep 10, so fadeY goes from -100 to 4 in 11 frames.
            if (flashing == 0) {
                fadeY += fadeStep;
                if (fadeY >= fadeTarget) {
                    fadeY = fadeTarget;
                }
            }

            // Saves once, after at least 500 ms with the panel at rest; done = 1 then enables the
            // commands.
            if (done == 0) {
                fadeTimer += dt;
                if (fadeTimer >= 500 && fadeY == fadeTarget) {
                    SaveData.saveState();
                    done = 1;
                }
            }
        }
    }

    /**
     * Moves the whole falling row, resolves hits with the player, locks pieces that land, then
     * decides between a row clear and a new spawn.
     */
    private void dropItems() {
        fallY16 += fallSpeed;
        // Landing checks run only when the row's pixel y plus cellWidth reaches lastBoardY, once
        // per row boundary crossed.
        reachedFloor = (fallY16 >> 4) + cellWidth >= lastBoardY;
        // The hitbox is narrowed by tenthW on each side for these column tests.
        leftCol = (playerX - gridLeft - (halfW - tenthW)) / cellWidth;
        rightCol = (playerX - gridLeft + (halfW - tenthW)) / cellWidth;
        midCol = (playerX - gridLeft) / cellWidth;

        for (int col = 0; col < 9; col++) {
            if (items[col][2] != -999) {
                // Overlap means the piece's bottom is at or below the player's top and its top is
                // above the player's bottom.
                if ((col == midCol || col == leftCol || col == rightCol) && (items[col][1] + cellHeight >= playerY - halfH) && (items[col][1] < playerY + halfH)) {
                    if (items[col][2] == 1) {
                        // A block hit snaps the player to the column centre and sets the flag; the
                        // round ends when a piece next locks.
                        setPlayerX(gridLeft + (col * cellWidth) + (cellWidth >> 1));
                        playerHit = true;
                    } else {
                        // Passing row 2 makes collectCoin write -999 into items[col][2], this
                        // piece's kind, so the coin stops being drawn.
                        --activeCount;
                        collectCoin(items, col, 2);
                    }
                }
                // Takes fallY from before this frame's increment; it is refreshed after the loop.
                items[col][1] = fallY;
                if (reachedFloor) {
                    // Row holding the piece's bottom edge. E.g. y 100, cellHeight 24, boardTop 64
                    // gives (124 - 64)/24 = 2. The piece locks on row 8 or above a block.
                    tmpRow = (items[col][1] + cellHeight - ScreenInfo.boardTop) / cellHeight;
                    if (tmpRow >= 0) {
                        if (tmpRow >= 8) {
                            // finishRound runs before setCell, so the piece that ends the round
                            // still adds to score but, with roundEnded set, not to scoreText.
                            if (playerHit) {
                                finishRound();
                            }
                            setCell(col, tmpRow, items[col][2]);
                            items[col][2] = -999;
                        } else if (isFilled(col, tmpRow + 1)) {
                            if (playerHit) {
                                finishRound();
                            }
                            setCell(col, tmpRow, items[col][2]);
                            items[col][2] = -999;
                        }
                    }
                }
            }
        }

        fallY = fallY16 >> 4;
        // The next landing check waits for the following row boundary.
        if (reachedFloor) {
            lastBoardY += cellHeight;
        }

        boolean full = false;

        // Once every piece has locked or been collected, a bottom row of nine blocks starts the
        // scroll; otherwise a new row spawns. While clearing is 1 this repeats each frame with the
        // same result.
        if (activeCount <= 0) {
            for (int k = 0; k < 9; ++k) {
                if (grid[k][bottomRow] != 1) {
                    full = false;
                    break;
                }

                if (k == 8) {
                    full = true;
                }
            }

            if (full) {
                clearing = 1;
            } else {
                spawnHard();
            }
        }
    }

    /**
     * Keeps pixel and fixed-point x in step.
     */
    private void setPlayerX(int x) {
        playerX = x;
        playerX16 = x << 4;
    }

    private void setPlayerY(int y) {
        playerY = y;
        playerY16 = y << 4;
    }

    // Collects a cell: spawns a +1 popup at the player, clears the cell and counts a coin
    private void collectCoin(int[][] cells, int col, int row) {
        // Scans from slot 2 down for a free popup. With all three busy no popup shows, but the
        // coin still counts.
        for (int i = 2; i >= 0; i--) {
            if (popups[i][1] < 0) {
                popups[i][0] = playerX;
                popups[i][1] = playerY;
                break;
            }
        }

        // The cells array may be the grid or the falling items; see dropItems.
        cells[col][row] = -999;
        GameData.coins++;
    }

    /**
     * Acts only in playing mode, so later calls in the same frame do nothing.
     */
    private void finishRound() {
        if (mode == 1) {
            mode = 0;
            fadeTimer = 0;
            fadeY = -Assets.resultPanelHeight;
            // The panel slides a tenth of its height per frame, at least 1.
            fadeStep = Assets.resultPanelHeight / 10 > 0 ? Assets.resultPanelHeight / 10 : 1;
            done = 0;
            roundEnded = true;
            flashing = 1;

            // scoreText parses back to the displayed score, e.g. "07" gives 7.
            int num = Integer.parseInt(scoreText);
            if (GameData.highScore < num) {
                GameData.highScore = num;
            }
        }
    }

    // Lock a piece into the grid, count it, and refresh the score text while playing
    private void setCell(int x, int y, int kind) {
        // Coins decrement activeCount too but add no score.
        score += kind == 1 ? 1 : 0;
        activeCount--;
        grid[x][y] = kind;
        if (!roundEnded) {
            updateScoreText();
        }
    }

    // Lifts the player when walking into a stacked block
    private void climbBlock() {
        // Raises the player by moveStep per frame. If the top (measured with halfW) would reach
        // boardTop, the player is pinned at boardTop + halfH.
        climbing = true;
        playerY16 -= moveStep;
        if ((playerY16 >> 4) - halfW <= ScreenInfo.boardTop) {
            playerY = ScreenInfo.boardTop + halfH;
            playerY16 = playerY << 4;
            return;
        }
        prevY16 = playerY16;
        playerY = prevY16 >> 4;
    }

    /**
     * Gravity is four times moveStep per frame, e.g. 48 gives 192, i.e. 12 px. Landing tests use
     * the cell before this fall.
     */
    private void dropPlayer() {
        if (!climbing) {
            // The right column uses -2 so a player exactly touching a boundary does not count the
            // next column.
            int col = ((playerX16 >> 4) - gridLeft) / cellWidth;
            int row = ((playerY16 >> 4) - ScreenInfo.boardTop) / cellHeight;
            int leftColumn = ((playerX16 >> 4) - gridLeft - halfW) / cellWidth;
            int rightColumn = ((playerX16 >> 4) - gridLeft + halfW - 2) / cellWidth;
            // Landing snaps to the top of the row below, e.g. row 3, boardTop 64, cellHeight 24,
            // halfH 12 gives 4*24 + 64 - 12 = 148.
            playerY16 += moveStep << 2;
            if (isFilled(col, row + 1) || isFilled(leftColumn, row + 1) || isFilled(rightColumn, row + 1)) {
                setPlayerY(rowOffsets[row + 1] + ScreenInfo.boardTop - halfH);
                return;
            }

            // The grid bottom is the floor.
            if (row >= 8 && (playerY16 >> 4) >= 9 * cellHeight + ScreenInfo.boardTop - halfH) {
                setPlayerY(9 * cellHeight + ScreenInfo.boardTop - halfH);
                return;
            }

            // The player stops 1 px above a falling block in the centre column when the player's
            // bottom is above it.
            if (items[col][2] == 1 && (playerY + halfH) < items[col][1]) {
                setPlayerY(items[col][1] - halfH - 1);
                return;
            }

            prevY16 = playerY16;
            playerY = prevY16 >> 4;
        }

        // Cleared on every call, so one climbBlock suppresses only the next gravity step.
        climbing = false;
    }

    // Reset move flags
    final void clearHolds() {
        // The only place the latched direction flags reset.
        holdLeft = false;
        holdRight = false;
    }

    /**
     * Returns true only when mode becomes 2.
     */
    final boolean handleInput() {
        // After a loss, select replays through layout(), and back resets then leaves. While
        // playing, select leaves at once.
        if (mode == 0) {
            if (Input.select) {
                // Replay
                layout();
            }
            if (Input.back) {
                layout();
                mode = 2;
                return true;
            }
        } else if (mode == 1 && Input.select) {
            mode = 2;
            return true;
        }
        return false;
    }

    // Returns true when the player left the round (mode == 2)
    static boolean isOver() {
        // Reads the shared static mode, so any instance sees it.
        return mode == 2;
    }

    // Directly switch to playing mode
    static void startPlaying() {
        // Only sets the mode; it resets nothing.
        mode = 1;
    }

    /**
     * True once the round is lost and its flash has finished.
     */
    final boolean isIdle() {
        return mode == 0 && flashing == 0;
    }

    /**
     * Reloads theme assets without rerunning layout(), so sizes from the previous theme stay until
     * the next layout.
     */
    final void setTheme(int newTheme) {
        theme = newTheme;
        Assets.loadTheme(theme);
    }
}
