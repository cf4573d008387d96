/*
 * Persists settings in an RMS record store and mirrors them in static fields. load must run before
 * updateRecord. It opens or creates the store, writes a default record when the store is empty,
 * then parses each record by its type byte and maps that type to the RMS record id in recordIds.
 * updateRecord uses that map to overwrite a record in place.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage
   {
   private static final RecordStorage instance = new RecordStorage();

   private RecordStorage()
       { }

   public static RecordStorage getInstance()
      { return instance; }

   public static String vectorId = "";

   public static int mapZoom = 8000;

   public static RecordStore store;
   /**
    * Maps each record type to its RMS record id; it is filled by load.
    */
   public static Hashtable recordIds = new Hashtable();

   public static Display display = null;

   public final void load() throws Exception
      {
      store = RecordStore.openRecordStore("Astraction.Net.1.0", true);
      // A new store gets one type-1 record holding the current vectorId, so the enumeration below
      // always finds it.
      if (store.getNumRecords() < 1) writeDefaultRecord(store);
      RecordEnumeration re = store.enumerateRecords(null, null, false);
      while (re.hasNextElement())
         {
         int id = re.nextRecordId();
         byte[] bt = store.getRecord(id);
         // Only type 1 is parsed. Records of other types are skipped by parseRecord but are still
         // mapped below.
         parseRecord(bt, bt[0]);
         recordIds.put(new Integer(bt[0]), new Integer(id));
         }
      }

   private static void parseRecord(byte[] bt, int sysRecordId)
      {
      switch (sysRecordId)
         {
         case 1:
            {
            vectorId = new String(bt, 1, bt.length - 1);
            break;
            }
         }
      }

   private void writeDefaultRecord(RecordStore store)
      { writeRecord(store, vectorId, 1); }

   // Record layout: first byte is the record type, the rest is the value's bytes
   private static void writeRecord(RecordStore store, String value, int sysRecordId)
      {
      byte[] bt = null;
      byte[] dataValue = value.getBytes();
      int size = 1;
      // The size uses the encoded byte count, not the char count. An empty value yields a one-byte
      // record holding only its type.
      if (value.length() > 0) size = dataValue.length + 1;
      bt = new byte[size];
      bt[0] = (byte)sysRecordId;
      for (int i = 1; i < size; i++) bt[i] = dataValue[i - 1];
      try
         { store.addRecord(bt, 0, size); }
      catch (RecordStoreException rse)
         { }
      }

   public static void updateRecord(int sysRecordId, String value) throws RecordStoreException
      {
      // Fails if load has not mapped this record type.
      int id = ((Integer)recordIds.get(new Integer(sysRecordId))).intValue();
      byte[] bt = null;
      byte[] dataValue = value.getBytes();
      int size = 1;
      if (value.length() > 0) size = dataValue.length + 1;
      bt = new byte[size];
      bt[0] = (byte)sysRecordId;
      for (int i = 1; i < size; i++) bt[i] = dataValue[i - 1];
      store.setRecord(id, bt, 0, size);
      }

   }
