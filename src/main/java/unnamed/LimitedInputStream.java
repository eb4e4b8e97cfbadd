/*
 * Reads at most a fixed number of bytes from another stream through its own buffer of at most 4096
 * bytes. Both read methods go through fill. fill refills the buffer only when it is drained and
 * never asks the source for more than the bytes still allowed, so the source is not read past the
 * limit.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

 public final class LimitedInputStream extends InputStream{
    public final int read(byte bytes[], int i, int j) throws IOException{
                 if(fill()){
                          // Returns only what is already buffered, which can be fewer than j; for
                          // example, with 100 buffered bytes and j of 4096 the call returns 100.
                          int k = Math.min(j, count - position);
                          System.arraycopy(buffer, position, bytes, i, k);
                          position += k;
                          remaining -= k;
                          return k;
                 } else {
                          return -1;
                 }
    }

    public final int read() throws IOException{
                 if(fill()){
                          remaining--;
                          return buffer[position++] & 0xff;
                 }
                 return -1;
    }

    private boolean fill() throws IOException{
                 // Once the limit is used up or the source has ended, this and every later read
                 // return -1.
                 if(remaining <= 0)
                          return false;
                 if(position >= count){
                          count = input.read(buffer, 0, Math.min(remaining, buffer.length));
                          if(count <= 0){
                                   // Zeroing remaining makes the end permanent, even if the source
                                   // could return data later.
                                   remaining = 0;
                                  return false;
                          }
                          position = 0;
                 }
                 return true;
    }

    public LimitedInputStream(InputStream stream, int limit){
                 input = stream;
                 remaining = limit;
                 // A limit below 4096 gets a buffer of exactly that size; a zero limit gives an
                 // empty buffer that fill never reads into, because remaining is already 0.
                 buffer = new byte[Math.min(limit, 4096)];
    }
    public final int available(){
                 // Counts only bytes already in the buffer, not those still unread in the source.
                 return count - position;
    }

    private InputStream input;
    private int count;
    private int position;
    private int remaining;
    private byte buffer[];
}
