/*
 * Collects DataOutputStream writes in a byte buffer and passes them to store.write as records.
 * With recording on, remaining counts the bytes left in the current record: when it reaches zero
 * the buffer is written as one record, cleared, and store.advance is called for the next. close
 * writes whatever is still buffered as a last record and closes store when recording.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public final class RecordDataOutputStream extends DataOutputStream {
	
	private RecordStoreQueue store;
	
	private ByteArrayOutputStream buffer;
	
	private int recordId = -1;
	
	public boolean recording = false;
	
	public int remaining = 0;
	
	public RecordDataOutputStream(RecordStoreQueue store, ByteArrayOutputStream buffer){
		super(buffer);

		this.buffer = buffer;
		this.store = store;
	}
	
	/**
	 * A long write is split across records: with remaining 5 and len 12, the first pass stores 5
	 * bytes and the loop continues with the other 7 at off+5.
	 */
	public final void write(byte[] b, int off, int len) throws IOException {
		do{
			if(!recording || store == null || len <= 0){
				super.write(b, off, len);
				return;
			}
			
			if(remaining > len){
				super.write(b, off, len);
				remaining -= len;
				len = 0;
			}else{	
				super.write(b, off, remaining);
				len -= remaining;
				off += remaining;
				remaining = 0;
			}
			
			// record is full, store it and move on to the next one
			if(remaining <= 0){
				try {
					store.write(buffer.toByteArray());
				} catch (Exception e) {
					throw new IOException(e.toString());
				}
				buffer.reset();
				
				try {
					store.advance(this);
				} catch (RecordStoreException e) {
				}
			}
		}while(len > 0);
  	}
	
	public final void write(int b) throws IOException {
		super.write(b);
		if(recording && store != null){
			remaining--;
			
			if(remaining <= 0){
				try {
					store.write(buffer.toByteArray());
				} catch (Exception e) {
					throw new IOException(e.toString());
				}
				buffer.reset();
				
				try {
					store.advance(this);
				} catch (RecordStoreException e) {
				}
			}
		}
  	}
	
	public final void close() throws IOException {
		super.close();
		Exception failure = null;
		if(buffer != null && store != null && recordId == -1){
			try {
				recordId = store.write(buffer.toByteArray());
			} catch (Exception e) {
				failure = e;
			}
			buffer.close();
		}
		
		if(recording && store != null){
			try{
				store.close();
			}catch(Exception e){
			}
		}
		
		// the store is closed either way; a last record that was not stored is reported
		if(failure != null)
			throw new IOException(failure.toString());
	}
}
