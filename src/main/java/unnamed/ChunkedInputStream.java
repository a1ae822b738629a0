/*
 * Reads bytes as one stream across a series of chunks: it starts with the array given to the
 * constructor and, when that is used up, asks source.readNext for the next, ending when readNext
 * returns null or an empty array. source must be set before the first chunk runs out, and close
 * also closes it.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends InputStream {

	 private byte[] buffer;
  
  public RecordStoreQueue source = null;
  
		public ChunkedInputStream(byte[] b){
			buffer = b;
			position = 0;			
			size = buffer.length;
		}
	  
    private int position = 0;
    private int size = 0;
    
    public final int available(){
    	return size - position;
    }
    
	/**
	 * Returns at most what is left in the current chunk, so with 3 bytes left and len 5 it returns
	 * 3.
	 */
	public final int read(byte[] b, int off, int len){
		while(true){
			if(size-position >= len){
				System.arraycopy(buffer, position, b, off, len);
				position += len;
				return len;
			}
			if(position < size){
				int l = size-position;
				System.arraycopy(buffer, position, b, off, l);
				position += l;
				return l;
			}
			// current chunk used up, fetch the next one
			byte[] b2 = source.readNext();
			if(b2 == null || b2.length <= 0){
				return -1;
			}
			buffer = b2;
			position = 0;
			size = b2.length;
		}
	}
	
	/**
	 * At the end it throws EOFException instead of returning -1.
	 */
	public final int read() throws EOFException{
		if(position >= size){
			byte[] b2 = source.readNext();
			if(b2 == null || b2.length <= 0){
				throw new EOFException();
			}else{
				buffer = b2;
				position = 0;
				size = buffer.length;
			}
		}
		
		byte b = buffer[position++];
		
		return (b<0)?b+256:b;
	}
	
	public final void close() throws IOException {
		super.close();		
		
		try{
  		source.close();
  	}catch(Exception e){}
		
		buffer = null;
		
		System.gc();
	}
}
