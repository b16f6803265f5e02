/*
 * Static wrapper over a single record store named "data0", which is created if it is absent. open
 * must run before any other method, because they all use the store it sets. Callers use zero-based
 * indices, which are shifted by one because record store IDs start at 1. Each catch rethrows the
 * exception unchanged.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
   private static RecordStore store = null;

   public static void open() throws Exception {
      try {
         store = RecordStore.openRecordStore("data0", true);
      } catch (RecordStoreException e) {
         throw e;
      }

   }

   public static int getRecordCount() throws Exception {
      try {
         return store.getNumRecords();
      } catch (Exception e) {
         throw e;
      }
   }

   public static void addRecord(byte[] data) throws Exception {
      try {
         store.addRecord(data, 0, data.length);
      } catch (Exception e) {
         throw e;
      }
   }

   public static void setRecord(int index, byte[] data) throws Exception {
      try {
         // Index 0 maps to record ID 1, so the record must already exist, added earlier through
         // addRecord.
         store.setRecord(index + 1, data, 0, data.length);
      } catch (Exception e) {
         throw e;
      }
   }

   public static byte[] getRecord(int index) throws Exception {
      try {
         return store.getRecord(index + 1);
      } catch (Exception e) {
         throw e;
      }
   }
}
