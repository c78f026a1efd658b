import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * A RecordStore whose records are Strings. Failures are printed and leave the store as it was.
 */
final class ScoreStore {

    private RecordStore store;

    /** Opens the named store, creating it if it does not exist. */
    void openStore(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Returns the records as Strings in the order they were added. */
    Vector readRecords() {
        Vector records = new Vector();
        try {
            // IDs are read from 1 up to getNextRecordID() - 1, which is the order records were
            // added. The first ID that fails, or a store that never opened, ends the loop; records
            // read before it are still returned.
            for (int id = 1; id < store.getNextRecordID(); id++) {
                records.addElement(new String(store.getRecord(id)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    void addRecord(String record) {
        try {
            byte[] data = record.getBytes();
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void closeStore() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
