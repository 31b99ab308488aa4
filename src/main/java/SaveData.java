/*
 * Saves GameData to a single record in a store named RMS_GLOBALS and reads it back. Both methods
 * use the same fixed order of 19 ints, so adding or moving a field needs matching changes in both
 * places. Errors are swallowed, and a failed load leaves whatever values had been read before the
 * failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

final public class SaveData {

    private static RecordStore store = null;


    static void saveState() {
        final String name = "RMS_GLOBALS";
        try {
            // Passing true creates the store on the first save.
            store = RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(GameData.coins);
            out.writeInt(GameData.highScore);
            for (int i = 0; i < GameData.themeCount; i++) {
                out.writeInt(GameData.themeCosts[i]);
            }
            for (int i = 0; i < GameData.birdCount; i++) {
                out.writeInt(GameData.birdCosts[i]);
            }
            out.writeInt(GameData.selectedBird);
            out.writeInt(GameData.selectedTheme);
            // the saved record stays until the new one replaces it
            byte[] record = bytes.toByteArray();
            // An empty store gets its first record; later saves overwrite the first record the
            // enumeration returns.
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        } finally {
            // Also runs after the close inside try; closing an already closed store throws, and
            // the empty catch absorbs it.
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }


    static void loadState() {
        final String name = "RMS_GLOBALS";
        try {
            // Passing false makes the call throw when nothing was ever saved, which leaves
            // GameData at its initial values.
            store = RecordStore.openRecordStore(name, false);
            int id = store.enumerateRecords(null, null, false).nextRecordId();
            byte[] bytes = store.getRecord(id);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            // Reads follow the order saveState writes in: coins, high score, theme costs, bird
            // costs, then the two selections.
            GameData.coins = in.readInt();
            GameData.highScore = in.readInt();
            for (int i = 0; i < GameData.themeCount; i++) {
                GameData.themeCosts[i] = in.readInt();
            }
            for (int i = 0; i < GameData.birdCount; i++) {
                GameData.birdCosts[i] = in.readInt();
            }
            GameData.selectedBird = in.readInt();
            GameData.selectedTheme = in.readInt();
            store.closeRecordStore();
        } catch (Exception e) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }


    private static void deleteStore() {
        final String name = "RMS_GLOBALS";
        try {
            // Removes the whole store; loads fail and keep the defaults until the next saveState
            // creates it again.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }
}
