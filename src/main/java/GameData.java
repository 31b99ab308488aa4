/**
 * Shared static progress: coins, high score, current bird and theme, and prices that also record
 * ownership.
 */
final public class GameData {

    public final static int themeCount = 3;
    public static int[] themeCosts = new int[]{0, 75, 150};
    public static int selectedBird = 0;
    public static int selectedTheme = 0;
    public final static int birdCount = 12;
    public static int[] birdCosts = new int[]{0, 15, 15, 20, 20, 20, 25, 25, 25, 30, 30, 30};
    public static int coins = 0;
    public static int highScore = 0;
}
