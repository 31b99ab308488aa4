// Glyph size and gap of the two bitmap fonts, /fnt.png and /fnt_menu.png
final class FontConfig {

    static final int gameW = 6;
    static final int gameH = 8;
    static final int gameGap = 1;
    static final int menuW = 7;
    static final int menuH = 9;
    static final int menuGap = 1;
}
