// What the player asks for: set by the canvas from keys and taps, read by the screens
final class Input {

    static boolean left;
    static boolean right;
    static boolean up;
    static boolean down;
    static boolean select;
    static boolean back;
    static boolean confirm;
    static boolean held;

    static int timeout;
    static int idleTime;
}
