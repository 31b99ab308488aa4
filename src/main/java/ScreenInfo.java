// Screen size (from the canvas) and the play board's geometry
final class ScreenInfo {

    static int width;
    static int height;
    static int boardTop;
    static int cellWidth;
    static int cellHeight;
}
