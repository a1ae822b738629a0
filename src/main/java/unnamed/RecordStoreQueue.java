/*
 * Spreads a sequence of records over numbered record stores named base.0, base.1 and so on, and
 * reads them back across the stores in the same order. createWriter skips every store index that
 * already exists, creates the first free one, and returns a writer whose remaining field holds the
 * space left. write and advance move on to a new store when needed. openReader starts at store 0,
 * and readNext steps through the later stores. The open store and its enumeration are shared
 * state, replaced by reopen whenever storeIndex changes and released by close.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreQueue
{
  private String baseName;
  private int recordCount;
  private int storeIndex;
  private RecordStore store;
  private RecordEnumeration enumerator;
  private boolean forward;
  private int cursor;
  
  /**
   * Only store 0 is checked, and any failure to open it gives false.
   */
  public static boolean storeExists(String name)
  {
    boolean flag = false;
    try
    {
      RecordStore localRecordStore = RecordStore.openRecordStore(name + ".0", false);
      localRecordStore.closeRecordStore();
      flag = true;
    }
    catch (Exception localException) {}
    return flag;
  }
  
  public static void deleteStores(String name)
  {
    try
    {
      // An exception leaves the loop, so deletion stops at the first index that cannot be deleted,
      // and stores after a gap remain.
      for (int i = 0; i < 100; i++) {
        RecordStore.deleteRecordStore(name + "." + i);
      }
    }
    catch (Exception localException) {}
  }
  
  /**
   * Returns null when store 0 cannot be opened.
   */
  private static RecordStoreQueue openStore(String name)
  {
    RecordStoreQueue queue = null;
    try
    {
      queue = new RecordStoreQueue(name);
      queue.reopen(false);
    }
    catch (Exception localException) {
      queue = null;
    }
    return queue;
  }
  
  private boolean hasNext()
  {
    if ((forward) && (enumerator.hasNextElement())) {
      return true;
    }
    // In reverse mode records are read by position from the cursor down, so only the cursor is
    // checked here.
    if ((!forward) && (cursor >= 0))
    {
      if (cursor >= 0) {
        return true;
      }
      return false;
    }
    // current store exhausted, continue with the next one
    storeIndex += 1;
    try
    {
      reopen(false);
      // This recursion skips empty stores. It ends with false once the next index cannot be
      // opened, because reopen does not create stores here.
      return hasNext();
    }
    catch (Exception localException) {}
    return false;
  }
  
  private RecordStoreQueue(String name)
  {
    recordCount = 0;
    forward = true;
    cursor = 0;
    baseName = name;
    storeIndex = 0;
  }
  
  public static final RecordDataOutputStream createWriter(String name)
    throws RecordStoreException
  {
    RecordStoreQueue queue = new RecordStoreQueue(name);
    boolean flag = false;
    // skip all stores that already exist
    do
    {
      try
      {
        RecordStore.openRecordStore(name + "." + queue.storeIndex, false).closeRecordStore();
        queue.storeIndex += 1;
      }
      catch (Exception localException)
      {
        flag = true;
      }
    } while (!flag);
    queue.store = RecordStore.openRecordStore(name + "." + queue.storeIndex, true);
    RecordDataOutputStream writer = new RecordDataOutputStream(queue, new ByteArrayOutputStream());
    // The writer starts with the free space of the newly created store.
    writer.remaining = queue.store.getSizeAvailable();
    writer.recording = true;
    return writer;
  }
  
  public final void advance(RecordDataOutputStream writer)
    throws RecordStoreException
  {
    // Closes the current store and creates the next index, then resets the writer's remaining
    // space to that store's free space.
    storeIndex += 1;
    reopen(true);
    writer.remaining = store.getSizeAvailable();
  }
  
  public static final ChunkedInputStream openReader(String name)
    throws RecordStoreException
  {
    RecordStoreQueue queue;
    if (((queue = openStore(name)) != null) && (queue.hasNext()))
    {
      // The first record is read here to start the stream, and source links the stream back to
      // this queue.
      ChunkedInputStream input = new ChunkedInputStream(queue.nextRecord());
      input.source = queue;
      return input;
    }
    try
    {
      queue.close();
    }
    catch (Exception localException) {}
    return null;
  }
  
  /**
   * Returns the next record of the current store, or moves on to the next store index when this
   * one is used up.
   */
  public final byte[] readNext()
  {
    try
    {
      // When the current store has no more records, moves to the next index first. A
      // RecordStoreException from opening a missing store makes this return null.
      if ((forward) ? (!enumerator.hasNextElement()) : (cursor < 0))
      {
        storeIndex += 1;
        reopen(false);
      }
      if (!hasNext()) {
        return null;
      }
      return nextRecord();
    }
    catch (RecordStoreException localRecordStoreException)
    {
      return null;
    }
  }
  
  public final int write(byte[] data)
    throws Exception
  {
    int i = data.length;
    // While the record does not fit, moves on to a newly created store. A record larger than the
    // current store's used plus free space throws an exception instead of looping.
    while (i > store.getSizeAvailable())
    {
      int j;
      if (i > (j = store.getSize() + store.getSizeAvailable())) {
        throw new Exception("Size too big! " + i + ">" + j);
      }
      storeIndex += 1;
      reopen(true);
    }
    // Record 5 in store 2 gives (2 << 16) | 5 = 131077.
    int k = store.addRecord(data, 0, i);
    // store index in the upper half, record id in the lower half
    return storeIndex << 16 | k;
  }
  
  /**
   * In reverse mode the record at position cursor is read and the cursor moves back, so records
   * come in ascending id order.
   */
  private byte[] nextRecord()
    throws RecordStoreException
  {
    if (forward) {
      return enumerator.nextRecord();
    }
    // Moves to position cursor by resetting and skipping ids. With ids enumerated as 3, 2, 1,
    // cursor starts at 2 and reads id 1, then reads id 2, then id 3.
    enumerator.reset();
    for (int i = 0; i < cursor; i++) {
      enumerator.nextRecordId();
    }
    cursor -= 1;
    return enumerator.nextRecord();
  }
  
  public final void close()
  {
    if (enumerator != null) {
      try
      {
        enumerator.destroy();
      }
      catch (Exception localException) {}
    }
    if (store != null) {
      try
      {
        store.closeRecordStore();
      }
      catch (Exception localException1) {}
    }
  }
  
  private void reopen(boolean create)
    throws RecordStoreException
  {
    if (enumerator != null) {
      try
      {
        enumerator.destroy();
      }
      catch (Exception localException1) {}
    }
    if (store != null) {
      try
      {
        store.closeRecordStore();
      }
      catch (Exception localException2) {}
    }
    // Writers pass true to create the store, and readers pass false, so a missing store throws an
    // exception.
    store = RecordStore.openRecordStore(baseName + "." + storeIndex, create);
    enumerator = store.enumerateRecords(null, null, false);
    forward = true;
    // The order is checked only when reading and only when the store has at least two records to
    // compare.
    if ((store.getNumRecords() > 1) && (!create))
    {
      // detect whether the enumeration yields records in ascending id order
      forward = enumerator.nextRecordId() < enumerator.nextRecordId();
      if (!forward)
      {
        recordCount = store.getNumRecords();
        cursor = (recordCount - 1);
        // Leaves the enumeration at its end; nextRecord resets it before each read.
        while (enumerator.hasNextElement()) {
          enumerator.nextRecordId();
        }
      }
      else
      {
        // Reset so that the two ids used up by the order check are read again.
        enumerator.reset();
      }
    }
  }
}
