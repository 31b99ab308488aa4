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
            store = RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(GameData.coins);
            out.writeInt(GameData.highScore);
            for (int i = 0; i < GameData.bgColors; i++) {
                out.writeInt(GameData.upgradeCosts[i]);
            }
            for (int i = 0; i < GameData.charCosts; i++) {
                out.writeInt(GameData.graphicCosts[i]);
            }
            out.writeInt(GameData.selectedGraphic);
            out.writeInt(GameData.selectedItem);
            // the saved record stays until the new one replaces it
            byte[] record = bytes.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), record, 0, record.length);
            }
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


    static void loadState() {
        final String name = "RMS_GLOBALS";
        try {
            store = RecordStore.openRecordStore(name, false);
            int id = store.enumerateRecords(null, null, false).nextRecordId();
            byte[] bytes = store.getRecord(id);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            GameData.coins = in.readInt();
            GameData.highScore = in.readInt();
            for (int i = 0; i < GameData.bgColors; i++) {
                GameData.upgradeCosts[i] = in.readInt();
            }
            for (int i = 0; i < GameData.charCosts; i++) {
                GameData.graphicCosts[i] = in.readInt();
            }
            GameData.selectedGraphic = in.readInt();
            GameData.selectedItem = in.readInt();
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
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }
}
