// Player settings
final class Options {

    static boolean soundOn = true;
}
