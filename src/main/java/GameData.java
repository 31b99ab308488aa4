final public class GameData {

    public final static int bgColors = 3;
    public static int[] upgradeCosts = new int[]{0, 75, 150};
    public static int selectedGraphic = 0;
    public static int selectedItem = 0;
    public final static int charCosts = 12;
    public static int[] graphicCosts = new int[]{0, 15, 15, 20, 20, 20, 25, 25, 25, 30, 30, 30};
    public static int coins = 0;
    public static int highScore = 0;

    static {
        // Built here but never kept
        String[] languageNames = new String[]{"English".toUpperCase(), "Deutsch".toUpperCase(),
                "Espa\u00f1ol".toUpperCase(), "Fran\u00e7ais".toUpperCase(), "Portugu\u00eas".toUpperCase()};
        int[] languageOffsets = new int[]{1, 0, 0};
        int[] defaultUpgradeCosts = new int[]{0, 0, 0};
        int[] levelScores = new int[]{500, 1000, 750, 100, 500};
    }
}
