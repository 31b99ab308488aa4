/*
 * Runs the game's front end as a state machine over the state field: loading, main menu,
 * instructions, bird shop, theme shop, play and quit prompt. update either loads or advances the
 * board, then asks for a repaint. paint and handleInput switch on the same state. Pointer events
 * turn touches into the same cursor positions or Input flags and then call the same selection
 * helpers that keys use. initMenu rebuilds the menu layout and returns to MENU. Each screen
 * computes its own layout in selectMenuItem before the state changes, and purchases change
 * GameData and are saved through SaveData.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements GameState {

    /**
     * State codes held in state; every switch in the class keys on them, and only GAME is visible
     * outside the class.
     */
    private final static int START = 0;
    private final static int MENU = 1;
    private final static int INSTRUCTIONS_SCREEN = 2;
    private final static int BIRDS_SCREEN = 3;
    private final static int THEMES_SCREEN = 4;
    final static int GAME = 5;
    private final static int QUIT = 6;

    /**
     * The board is painted during play and also behind the menu, bird, theme and quit screens
     * through drawBackground.
     */
    final BoardScreen board = new BoardScreen();

    private static Canvas canvas;
    static int state;

    /**
     * Arrow positions for the instruction screen, set when that screen opens: arrowsX is the left
     * arrow of a pair and arrowCenterX is a single centred arrow.
     */
    private static int arrowsX;
    private static int arrowY;
    private static int arrowCenterX;
    private StringBuffer instructionText = new StringBuffer();

    /**
     * menuGrid[column][row] holds a button sprite index, or -1 for an empty cell that the cursor
     * may not enter.
     */
    private int[][] menuGrid = new int[3][3];
    private int menuX, menuY;
    private int cellGapX, cellGapY;
    private int cursorX, cursorY;
    private int menuWidth, menuHeight;

    /**
     * Layout shared by the bird and theme screens; the screen opened last owns these values, and
     * selectX and selectY index its cells.
     */
    private int spacing;
    private int startY, startX;
    private int selectX, selectY;
    private int gridW, gridH;
    private int cellW, cellH;
    /**
     * Pixel offsets that centre each bird sprite inside its cell, filled when the bird screen
     * opens.
     */
    private int[][] offsets = new int[GameData.birdCount][2];

    private StringBuffer coinsText = new StringBuffer();
    private int coinsX = 0, coinsY = 0;

    private int titleY;
    private int middleX;

    private String title = "INSTRUCTION";
    private int titleX;
    private int titleBaseY;


    /**
     * Sets up only input and audio here; loading waits for the first update in START.
     */
    GameScreen(final Canvas canvas) {
        this.canvas = canvas;
        state = START;
        Input.timeout = 9999;
        Input.held = false;
        resetAudio();
    }


    @Override
    public final void update(long deltaMillis) {
        // START loads everything within one update, and initMenu then switches state to MENU, so
        // loading runs once.
        switch (state) {
            case START:
                Res.loadAll();
                SaveData.loadState();
                board.load();
                initMenu();
                break;
            case GAME:
                board.update((int) deltaMillis);
                break;
        }
        // A repaint is requested on every tick, whatever the state.
        canvas.repaint();
    }


    @Override
    public final void paint(Graphics g) {
        switch (state) {
            // Nothing is drawn while loading.
            case START:
                break;
            case MENU:
                drawBackground(g);
                drawTitle(g);
                // i is the column and j the row; cells holding -1 draw nothing, and the cell under
                // the cursor uses frame 1.
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        if (menuGrid[i][j] != -1) {
                            int id = menuGrid[i][j];
                            // With buttonW 50, cellGapX is 10, so column 2 starts at menuX + 120.
                            int x = menuX + i * (Res.buttonW + cellGapX);
                            int y = menuY + j * (Res.buttonH + cellGapY);
                            int frame = (i == cursorX && j == cursorY) ? 1 : 0;
                            Res.buttonSprites[id].setFrame(frame);
                            Res.buttonSprites[id].setPosition(x, y);
                            Res.buttonSprites[id].paint(g);
                        }
                    }
                }
                Res.drawOverlay(6, g);
                break;
            case INSTRUCTIONS_SCREEN:
                drawTitle(g);
                Res.drawPanel(g);
                Res.drawOverlay(0, g);

                // The arrows show whether the panel can page back or forward: two side by side,
                // unitW + 2 apart, or a single centred one.
                if ( Res.canPrev() && Res.canNext() ) {
                    Res.drawArrow(arrowsX, arrowY, true, g);
                    Res.drawArrow(arrowsX + Res.unitW + 2, arrowY, false, g);
                }
                else if ( Res.canPrev() ) {
                    Res.drawArrow(arrowCenterX, arrowY, true, g);
                }
                else if ( Res.canNext() ) {
                    Res.drawArrow(arrowCenterX, arrowY, false, g);
                }
                Res.drawHint(g, Res.hintY + 5);
                break;
            case BIRDS_SCREEN:
                drawBackground(g);
                drawTitle(g);
                // Twelve cells in 3 columns by 4 rows; cell index i + j * 3 addresses
                // GameData.birdCosts.
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 4; j++) {
                        int x = startX + i * (Res.itemW + spacing);
                        int y = startY + j * (Res.itemH + spacing);
                        // The cost array also records ownership: a value below birdCount means the
                        // bird is owned and equals its own index, otherwise it is the price still
                        // to pay. For example, cell 4 holding 20 shows the price 20, and once
                        // bought it holds 4 and shows bird 4.
                        int id = GameData.birdCosts[i + j * 3];
                        boolean active = (selectX == i && selectY == j);
                        boolean selected = (i + j * 3 == GameData.selectedBird);
                        // Values above 13 use background frame 0 and smaller values use frame 1,
                        // so prices and owned birds get different cell backgrounds.
                        Res.cellBg.setFrame(id > 13 ? 0 : 1);
                        Res.cellBg.setPosition(x, y);
                        Res.cellBg.paint(g);
                        if ( id < GameData.birdCount ) {
                            Res.birds[id].setFrame(0);
                            Res.birds[id].setPosition(x + offsets[id][0], y + offsets[id][1]);
                            Res.birds[id].paint(g);
                        }
                        else {
                            // The digit count is used only to centre the price: with itemW 40 and
                            // a glyph width of 6, two digits give dX = (40 - 12 - 2) >> 1 = 13.
                            int digits = (id < 100 ? 2 : 3);
                            int dX = (Res.itemW - (digits * Res.glyphSizes[3][0]) - 2) >> 1;
                            // On screens 128 or 220 pixels wide the price label sits one pixel
                            // lower than on other widths.
                            if ( ScreenInfo.width == 128 || ScreenInfo.width == 220 ) {
                                g.drawImage(Res.labelBg, x + Res.labelOffX, y + Res.itemH - (Res.glyphSizes[3][1] << 1) - Res.labelOffY - 2, 0);
                            }
                            else {
                               g.drawImage(Res.labelBg, x + Res.labelOffX, y + Res.itemH - (Res.glyphSizes[3][1] << 1) - Res.labelOffY - 3, 0);
                            }
                            Res.drawText(g, Integer.toString(id), x + dX, y + Res.itemH - (Res.glyphSizes[3][1] << 1), 3, 1);
                        }
                        // The ring for the chosen bird (frame 1) is drawn before the cursor ring
                        // (frame 0), so the cursor shows on top when both are on one cell.
                        if ( selected ) {
                            Res.selectRing.setFrame(1);
                            Res.selectRing.setPosition(x, y);
                            Res.selectRing.paint(g);
                        }
                        if ( active ) {
                            Res.selectRing.setFrame(0);
                            Res.selectRing.setPosition(x, y);
                            Res.selectRing.paint(g);
                        }
                    }
                }
                Res.drawOverlay(0, g);
                drawCoins(g);
                break;
            case THEMES_SCREEN:
                drawBackground(g);
                drawTitle(g);
                // Rows stack from startY in steps of rowH + spacing; the highlighted row follows
                // selectY, while the pointer marks GameData.selectedTheme.
                for (int i = 0; i < GameData.themeCount; i++) {
                    g.drawImage(i == selectY ? Res.selectedRowImg : Res.rowImg, startX, startY + i * (Res.rowH + spacing), 0);
                    g.drawImage(Res.icons[i], (ScreenInfo.width - Res.iconW) >> 1, startY + i * (Res.rowH + spacing) + ((Res.rowH - Res.iconH) >> 1), 0);
                    // A cost of 0 means the theme is owned, so only unowned themes show a coin and
                    // a price; the price is centred as though it had three digits.
                    if (GameData.themeCosts[i] > 0) {
                        g.drawImage(Res.coinImg, (ScreenInfo.width - Res.coinW) >> 1 , startY + i * (Res.rowH + spacing) + ((Res.rowH - Res.coinH) >> 1), 0);
                        Res.drawText(g, "" + GameData.themeCosts[i], (ScreenInfo.width - (3 * Res.glyphSizes[3][0])) >> 1, startY + i * (Res.rowH + spacing) + ((Res.rowH - Res.coinH) >> 1) + ((Res.coinH - Res.glyphSizes[3][1]) >> 1), 3, 1);
                    }
                    if ( i == GameData.selectedTheme ) {
                        Res.pointer.setFrame(2);
                        Res.pointer.setPosition(startX + Res.rowW - ((Res.unitW >> 2) * 3), startY + i * (Res.rowH + spacing) - (Res.unitH >> 2));
                        Res.pointer.paint(g);
                    }
                }
                Res.drawOverlay(0, g);
                drawCoins(g);
                break;
            case GAME:
                board.paint(g);
                break;
            // The quit prompt is drawn over the board backdrop.
            case QUIT:
                drawBackground(g);
                drawTitle(g);
                Res.drawPrompt(2, g);
                Res.drawOverlay(5, g);
                break;
        }
    }


    @Override
    public final void handleInput() {
        switch (state) {
            case START:
                break;
            case MENU:
                // Select is handled before movement, so a press acts on the cell the cursor held
                // when this call began.
                if (Input.select) {
                    selectMenuItem();
                }
                // Each move is clamped to the 3 by 3 grid and undone if it lands on a -1 cell;
                // from the top button (1,0), moving left reaches the empty (0,0), so the cursor
                // stays put.
                if (Input.left) {
                    cursorX--;
                    if (cursorX < 0)
                        cursorX = 0;
                    else if (menuGrid[cursorX][cursorY] < 0)
                        cursorX++;
                }
                if (Input.right) {
                    cursorX++;
                    if (cursorX > 2)
                        cursorX = 2;
                    else if (menuGrid[cursorX][cursorY] < 0)
                        cursorX--;
                }
                if (Input.up) {
                    cursorY--;
                    if (cursorY < 0)
                        cursorY = 0;
                    else if (menuGrid[cursorX][cursorY] < 0)
                        cursorY++;
                }
                if (Input.down) {
                    cursorY++;
                    if (cursorY > 2)
                        cursorY = 2;
                    else if (menuGrid[cursorX][cursorY] < 0)
                        cursorY--;
                }
                // Back opens the quit prompt, and the title is laid out again using the titleY
                // from the last initMenu.
                if (Input.back) {
                    Res.layoutText();
                    setTitle(App.texts.get("REALLY_QUIT").toUpperCase());
                    state = QUIT;
                }
                break;
            case INSTRUCTIONS_SCREEN:
                // Up and down page the instruction panel held in Res.
                if (Input.up) {
                    Res.prevItem();
                }
                if (Input.down) {
                    Res.nextItem();
                }
                if (Input.back)
                    initMenu();
                break;
            case BIRDS_SCREEN:
                // The cursor is clamped to columns 0..2 and rows 0..3, the size of the bird grid.
                if (Input.left) {
                    selectX--;
                    if (selectX < 0)
                        selectX = 0;
                }
                if (Input.right) {
                    selectX++;
                    if (selectX > 2)
                        selectX = 2;
                }
                if (Input.up) {
                    selectY--;
                    if (selectY < 0)
                        selectY = 0;
                }
                if (Input.down) {
                    selectY++;
                    if (selectY > 3)
                        selectY = 3;
                }
                if (Input.select) {
                    selectBird();
                }
                if (Input.back)
                    initMenu();
                break;
            case THEMES_SCREEN:
                if (Input.up) {
                    selectY--;
                    if (selectY < 0)
                        selectY = 0;
                }
                // Rows are clamped to 0..2, one for each theme.
                if (Input.down) {
                    selectY++;
                    if (selectY > 2)
                        selectY = 2;
                }
                if (Input.select) {
                    selectTheme();
                }
                if (Input.back)
                    initMenu();
                break;
            case GAME:
                // When board.handleInput returns true, play ends: audio goes back to track 0 and
                // the menu is rebuilt.
                if (board.handleInput()) {
                    resetAudio();
                    initMenu();
                }
                break;
            case QUIT:
                // Confirm saves progress before the application exits.
                if (Input.confirm) {
                    SaveData.saveState();
                    App.exitApp();
                }
                if (Input.back)
                    initMenu();
                break;
        }
    }


    @Override
    public final void pause() {
        switch (state) {
            case GAME:
                // During play, pausing clears any held input on the board.
                board.clearHolds();
                break;
        }
    }


    @Override
    public final void resume() {
        switch (state) {
            case GAME:
                // Coming back to an unfinished game opens the menu instead of resuming play, after
                // the idle timer and held input are reset; a finished game stays in GAME.
                if (!board.isOver()) {
                    Input.idleTime = 0;
                    board.clearHolds();
                    initMenu();
                }
                break;
        }
    }


    @Override
    public final void pointerPressed(int x, int y) {
        // The OK and back hotspots are checked first in every state; each sets exactly one of
        // confirm and back and then runs the key path through handleInput.
        if ( Res.hitOk(x, y) ) {
            Input.confirm = true;
            Input.back = false;
            handleInput();
            return;
        }
        else if ( Res.hitBack(x, y) ) {
            Input.confirm = false;
            Input.back = true;
            handleInput();
            return;
        }
        switch (state) {
            case MENU:
                // The bounds are strict, so touches on the outer edge pixels do not count.
                if (x > menuX && x < menuX + menuWidth && y > menuY && y < menuY + menuHeight) {
                    // Steps divide the full width including the gaps, so a touch in a gap counts
                    // toward a neighbouring cell; with menuWidth 170 each step is 56, and a touch
                    // 120 pixels in falls in column 2. Empty cells map to indexes 0, 2, 6 and 8,
                    // which selectMenuItem has no case for.
                    int stepX = menuWidth / 3;
                    int stepY = menuHeight / 3;
                    cursorX = (x - menuX) / stepX;
                    cursorY = (y - menuY) / stepY;
                    selectMenuItem();
                }
                break;
            case INSTRUCTIONS_SCREEN:
                Res.touchItem(y);
                break;
            case BIRDS_SCREEN:
                if (x > startX && x < startX + gridW && y > startY && y < startY + gridH) {
                    // Scaling by 3 / gridW and 4 / gridH turns the touch into a column and row;
                    // with gridW 150, a touch 100 pixels in gives column 2.
                    selectX = (x - startX) * 3 / gridW;
                    selectY = (y - startY) * 4 / gridH;
                    selectBird();
                }
                break;
            case THEMES_SCREEN:
                if (x > startX && x < startX + gridW && y > startY && y < startY + gridH) {
                    // Only the row matters here; gridW is the row width set when the theme screen
                    // opened.
                    selectY = (y - startY) * 3 / gridH;
                    selectTheme();
                }
                break;
            case GAME:
                // Touch steers by screen half: left of middleX sets left, otherwise right, and the
                // other flag is cleared.
                if (x < middleX) {
                    Input.left = true;
                    Input.right = false;
                }
                else {
                    Input.right = true;
                    Input.left = false;
                }
            break;
        }
    }


    @Override
    public final void keyPressed(int keyCode) {
        switch (state) {
            case START:
                break;
            case MENU:
                break;
            case INSTRUCTIONS_SCREEN:
                // Only the instruction screen takes raw key codes; the other states read Input
                // flags in handleInput.
                Res.handleKey(keyCode);
                break;
            case BIRDS_SCREEN:
                break;
            case THEMES_SCREEN:
                break;
            case QUIT:
                break;
        }
    }


    @Override
    public final void pointerReleased(int x, int y) {
        switch (state) {
            case GAME:
                // Lifting the finger stops steering and clears held board input.
                Input.left = false;
                Input.right = false;
            board.clearHolds();
            break;
        }
    }



    private void initMenu() {
        // Clears the steering flags that touch sets during play.
        Input.left = false;
        Input.right = false;
        // titleY must be set before the setTitle call below, because titleBaseY is derived from
        // it.
        titleY = Res.topMargin();
        middleX = ScreenInfo.width >> 1;
        // Every cell starts empty (-1), and then five buttons form a plus shape: top, left,
        // centre, right and bottom.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                menuGrid[i][j] = -1;
            }
        }
        menuGrid[1][0] = 1;
        menuGrid[0][1] = 2;
        menuGrid[1][1] = 0;
        menuGrid[2][1] = 3;
        // The bottom button shows sprite 4 or 5 depending on Options.soundOn.
        menuGrid[1][2] = (Options.soundOn ? 4 : 5);
        // Each gap is a fifth of a button, so the block spans 3 buttons plus 2 gaps in each
        // direction.
        cellGapX = Res.buttonW / 5;
        cellGapY = Res.buttonH / 5;
        menuWidth = Res.buttonW * 3 + 2 * cellGapX;
        menuHeight = Res.buttonH * 3 + 2 * cellGapY;
        menuX = (ScreenInfo.width - menuWidth) >> 1;
        menuY = (ScreenInfo.height - menuHeight) >> 1;
        menuY = 4;
        // The cursor starts on the centre button.
        cursorX = 1;
        cursorY = 1;
        // The coin count sits a quarter of the HUD width plus 5 from the left and is centred
        // vertically in the HUD.
        coinsX = (Res.hudW / 4) + 5;
        coinsY = (Res.hudH - Res.glyphSizes[3][1]) >> 1;
        setTitle(App.texts.get("MAIN_MENU").toUpperCase());
        state = MENU;
    }


    private void selectMenuItem() {
        // The index is column + row * 3, so the plus-shaped buttons map to 1 (top), 3 (left), 4
        // (centre), 5 (right) and 7 (bottom); any other index does nothing.
        int index = cursorX + cursorY * 3;
        switch (index) {
            case 1:
                // Bird layout depends on the screen: 176 wide, 240 wide up to 290 tall, and 128
                // wide use fixed spacing and a fixed start row, while any other size spaces cells
                // by a fifth of itemW.
                Res.layoutBirdMenu();
                if ( ScreenInfo.width == 176 ) {
                    spacing = 2;
                    gridW = 3 * Res.itemW + 2 * spacing;
                    gridH = 4 * Res.itemW + 3 * spacing;
                    cellW = gridW / 3;
                    cellH = gridH / 4;
                    // On 176-wide screens up to 210 tall the grid starts at 15; on taller ones it
                    // is centred in the area above Res.topMargin().
                    startY = ScreenInfo.height <= 210 ? 15 : (Res.topMargin() - gridH) >> 1;
                    startX = (ScreenInfo.width - gridW) >> 1;
                    for (int i = 0; i < GameData.birdCount; i++) {
                        // With itemW 40 and a bird 30 pixels wide, the x offset is 5.
                        offsets[i][0] = (Res.itemW - Res.birdSizes[i][0]) >> 1;
                        offsets[i][1] = (Res.itemH - Res.birdSizes[i][1]) >> 1;
                    }
                }
                else if ( ( ScreenInfo.width == 240 && ScreenInfo.height <= 290 ) ) {
                    spacing = 2;
                    gridW = 3 * Res.itemW + 2 * spacing;
                    gridH = 4 * Res.itemW + 3 * spacing;
                    cellW = gridW / 3;
                    cellH = gridH / 4;
                    startY = (2 * Res.itemH) / 3;
                    startX = (ScreenInfo.width - gridW) >> 1;
                    for (int i = 0; i < GameData.birdCount; i++) {
                        offsets[i][0] = (Res.itemW - Res.birdSizes[i][0]) >> 1;
                        offsets[i][1] = (Res.itemH - Res.birdSizes[i][1]) >> 1;
                    }
                }
                else if ( ScreenInfo.width == 128 ) {
                    spacing = 1;
                    gridW = 3 * Res.itemW + 2 * spacing;
                    gridH = 4 * Res.itemW + 3 * spacing;
                    cellW = gridW / 3;
                    cellH = gridH / 4;
                    startY = Res.itemH;
                    startX = (ScreenInfo.width - gridW) >> 1;
                    for (int i = 0; i < GameData.birdCount; i++) {
                        offsets[i][0] = (Res.itemW - Res.birdSizes[i][0]) >> 1;
                        offsets[i][1] = (Res.itemH - Res.birdSizes[i][1]) >> 1;
                    }
                }
                else {
                    spacing = Res.itemW / 5;
                    gridW = 3 * Res.itemW + 2 * spacing;
                    gridH = 4 * Res.itemW + 3 * spacing;
                    cellW = gridW / 3;
                    cellH = gridH / 4;
                    startY = Res.itemH;
                    startX = (ScreenInfo.width - gridW) >> 1;
                    for (int i = 0; i < GameData.birdCount; i++) {
                        offsets[i][0] = (Res.itemW - Res.birdSizes[i][0]) >> 1;
                        offsets[i][1] = (Res.itemH - Res.birdSizes[i][1]) >> 1;
                    }
                }
                setTitle(App.texts.get("CHOOSE_BIRDY").toUpperCase());
                state = BIRDS_SCREEN;
                break;
            case 3:
                Res.layoutThemeMenu();
                // The theme screen always opens with the first row highlighted.
                selectY = 0;
                // Theme spacing is 2 at 220 wide, a sixth of rowH at 176 wide and a fifth
                // elsewhere; the three rows are centred vertically except at 220 wide, where they
                // start at 2.
                if ( ScreenInfo.width == 220 ) {
                    spacing = 2;
                    startX = (ScreenInfo.width - Res.rowW) >> 1;
                    startY = 2;
                    gridW = Res.rowW;
                    gridH = (Res.rowH * 3) + 2 * spacing;
                }
                else if ( ScreenInfo.width == 176 ) {
                    spacing = Res.rowH / 6;
                    startX = (ScreenInfo.width - Res.rowW) >> 1;
                    startY = ((ScreenInfo.height - (Res.rowH * 3)) - (2 * spacing)) >> 1;
                    gridW = Res.rowW;
                    gridH = (Res.rowH * 3) + 2 * spacing;
                    // On short 176-wide screens the rows are centred in the space above
                    // Res.topMargin() instead of the full height.
                    if ( ScreenInfo.height <= 210 ) {
                        startY = ((Res.topMargin() - (Res.rowH * 3)) - (2 * spacing)) >> 1;
                    }

                }
                else {
                    spacing = Res.rowH / 5;
                    startX = (ScreenInfo.width - Res.rowW) >> 1;
                    startY = ((ScreenInfo.height - (Res.rowH * 3)) - (2 * spacing)) >> 1;
                    gridW = Res.rowW;
                    gridH = (Res.rowH * 3) + 2 * spacing;
                }
                cellH = gridH / 3;
                setTitle(App.texts.get("CHOOSE_GRAPHIC").toUpperCase());
                state = THEMES_SCREEN;
                break;
            case 4:
                // A finished game is restarted; an unfinished one carries on from where it
                // stopped.
                if (BoardScreen.isOver()) {
                    BoardScreen.startPlaying();
                }
                state = GAME;
                // Switches the music over to the game track.
                App.sound.stop();
                App.sound.setEnabled(Options.soundOn);
                App.sound.play(App.gameTrack, -1);
                break;
            case 5:
                // The buffer is reused and rebuilt on each visit: header lines, the version from
                // the MIDlet-Version application property, then the localised instructions.
                instructionText.setLength(0);
                instructionText.append("\n BIRDY RUN \n");
                instructionText.append( "V " + App.midlet.getAppProperty("MIDlet-Version") );
                instructionText.append("\n ACME GAMES \n \n");
                instructionText.append( App.texts.get("INSTRUCTIONS_KEY").toUpperCase());
                Res.layoutText();
                Res.setPanelText(instructionText.toString(), Res.panelX() - Res.textPadX, Res.panelY() - Res.unitH, 0);
                setTitle(App.texts.get("INSTRUCTIONS").toUpperCase());
                // arrowsX centres a pair of arrows, each unitW wide, and arrowCenterX centres a
                // single one.
                arrowsX = (ScreenInfo.width - 2 * Res.unitW + 1) >> 1;
                arrowCenterX = (ScreenInfo.width - Res.unitW) >> 1;
                arrowY = Res.panelY() + Res.hintY - Res.unitH;
                state = INSTRUCTIONS_SCREEN;
                break;
            case 7:
                // Toggling sound changes the bottom button's sprite at once and restarts track 0
                // with the new setting.
                Options.soundOn = !Options.soundOn;
                menuGrid[1][2] = (Options.soundOn ? 4 : 5);
                App.sound.stop();
                App.sound.setEnabled(Options.soundOn);
                App.sound.play(0, -1);
            break;
        }
    }


    private void drawBackground(final Graphics g) {
        // Clears to black before the board is painted as the backdrop.
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenInfo.width, ScreenInfo.height);
        board.paint( g);
    }


    private void drawCoins(final Graphics g) {
        // The buffer is reused on every frame to format the coin count.
        coinsText.setLength(0);
        coinsText.append(GameData.coins);
        g.drawImage(Res.hudIcon, 5, 0, 0);
        Res.drawText(g, coinsText.toString(), coinsX, coinsY, 3, 1);
    }


    private void selectBird() {
        // An owned bird (cost below birdCount) is chosen, the board is rebuilt, and the menu
        // returns. Otherwise the bird is bought only when coins are strictly greater than the
        // price, and its index is written into birdCosts to mark it owned; choosing it takes
        // another select.
        if (GameData.birdCosts[selectX + selectY * 3] < GameData.birdCount) {
            GameData.selectedBird = selectX + selectY * 3;
            board.layout();
            board.spawnPiece();
            initMenu();
        }
        else if ( GameData.coins > GameData.birdCosts[selectX + selectY * 3] ) {
            GameData.coins -= GameData.birdCosts[selectX + selectY * 3];
            GameData.birdCosts[selectX + selectY * 3] = selectX + selectY * 3;
        }
        // Progress is saved after every select, even when nothing changed.
        SaveData.saveState();
    }


    private void selectTheme() {
        // A cost of 0 marks an owned theme, which is applied before returning to the menu.
        // Otherwise buying needs coins at least equal to the price and sets the cost to 0, and the
        // theme is applied by a later select.
        if (GameData.themeCosts[selectY] == 0) {
            board.setTheme(selectY);
            GameData.selectedTheme = selectY;
            board.layout();
            board.spawnPiece();
            initMenu();
        } else if (GameData.themeCosts[selectY] <= GameData.coins) {
            GameData.coins -= GameData.themeCosts[selectY];
            GameData.themeCosts[selectY] = 0;
        }
        SaveData.saveState();
    }
    

    private void setTitle(final String string) {
        title = string;
        // Centres the title horizontally using the menu font (id 1), and vertically inside the
        // header of height Res.titleH below titleY.
        titleX = ((ScreenInfo.width - FontManager.getTextWidth(title, 1)) >> 1);
        titleBaseY = titleY + ((Res.titleH - FontManager.getFontHeight(1)) >> 1);
    }


    private void drawTitle(final Graphics g) {
        Res.drawHeader(g);
        FontManager.drawText(g, title, titleX, titleBaseY, 1);
    }


    /**
     * Stops whatever is playing, applies the sound option, then starts track 0.
     */
    private static void resetAudio() {
        App.sound.stop();
        App.sound.setEnabled(Options.soundOn);
        App.sound.play(0, -1);
    }
}
