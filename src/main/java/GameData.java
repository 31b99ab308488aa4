final public class GameData {

    public final static int bgColors = 3;
    public static int[] upgradeCosts = new int[]{0, 75, 150};
    public static int selectedGraphic = 0;
    public static int selectedItem = 0;
    public final static int charCosts = 12;
    public static int[] graphicCosts = new int[]{0, 15, 15, 20, 20, 20, 25, 25, 25, 30, 30, 30};
    public static int coins = 0;
    public static int highScore = 0;
}
