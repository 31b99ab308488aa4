import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Music: one track at a time from the suite's /track<n>.wav
final class Sound {

    private Player player;
    private boolean enabled = true;


    // loopCount -1 loops for ever
    final void play(final int track, final int loopCount) {
        if (!enabled) {
            return;
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/track" + track + ".wav"), "audio/x-wav");
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
            // no audio device: play on without music
            player = null;
        }
    }


    final void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }


    final void setEnabled(final boolean on) {
        enabled = on;
    }
}
