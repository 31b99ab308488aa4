import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

// Starts the suite in MicroEmulator inside the test JVM, its device and record store set up as its
// Headless class does, and drives the real canvas with key codes and taps
final class Suite {

    /**
     * Key codes of the default device; MainCanvas reads -6 and -7 as OK and BACK.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static Common emulator;


    // Starts (or starts again, with the same record store) the suite and waits for its main menu
    static void start() throws Exception {
        // The emulator is set up only once per JVM; later starts reuse it and its in-memory record
        // store.
        if (emulator == null) {
            // Headless's private emulator field is read by reflection so the set-up is the same as
            // Headless's.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            emulator = (Common) field.get(new Headless());
            // "memory" keeps the record store in the JVM, so stored data survives a restart but
            // not the test run.
            emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                    "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "App")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        emulator.initMIDlet(true);
        waitFor(() -> GameScreen.state == 1);
    }


    static BoardScreen board() {
        // Throws while another screen is current; waitFor counts that as not yet.
        return ((MainCanvas) display().getCurrent()).screen.board;
    }


    // A private field of the board, read as the test needs it
    static Field boardField(String name) throws Exception {
        Field field = BoardScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }


    // The coins and the high score in the record store, as SaveData writes them
    static int[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("RMS_GLOBALS", false);
        // The first record of the enumeration, the one holding the globals.
        byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        // Two ints, coins first, then the high score.
        return new int[] {in.readInt(), in.readInt()};
    }


    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(App.midlet).getDisplayAccess();
    }


    static void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        sync();
    }


    static void release(int keyCode) throws Exception {
        display().keyReleased(keyCode);
        sync();
    }


    static void key(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            press(keyCode);
            release(keyCode);
        }
    }


    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        // Press and release go out together, then one sync.
        sync();
    }


    // Waits until the display has handled the events sent before
    static void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events queued before it, so the latch counts down once they
        // are handled; the wait gives up after 5 seconds.
        Display.getDisplay(App.midlet).callSerially(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }


    interface Condition {
        boolean holds() throws Exception;
    }


    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try {
                // A condition that throws counts as not holding yet.
                if (condition.holds()) {
                    return;
                }
            } catch (Exception notYet) {
            }
            Thread.sleep(20);
        }
        // After 30 seconds the condition is checked once more, so its false or its exception fails
        // the test.
        assertTrue(condition.holds());
    }
}
