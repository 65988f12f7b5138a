/*
 * Copies an InputStream into a file in chunks through a pooled 64 KiB byte buffer and returns
 * whether the whole copy finished.
 */
package app.loader;

import android.util.Log;

import app.load.Encoder;
import app.load.Options;
import app.pool.ArrayPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamToFileEncoder implements Encoder<InputStream> {
  private final ArrayPool bytePool;

  public StreamToFileEncoder(ArrayPool byteArrayPool) {
    this.bytePool = byteArrayPool;
  }

  @Override
  public boolean encode(InputStream data, File file, Options options) {
    // The buffer is borrowed from the pool, and the outer finally returns it even when writing
    // fails.
    byte[] buffer = bytePool.get(65536, byte[].class);
    boolean success = false;
    OutputStream os = null;
    try {
      try {
        os = new FileOutputStream(file);
        int read;
        while ((read = data.read(buffer)) != -1) {
          os.write(buffer, 0, read);
        }
        // Closing inside the try means a failure on close is caught as an IOException and leaves
        // success false; the later close in finally then acts on an already closed stream.
        os.close();
        success = true;
      } catch (IOException e) {
        Log.isLoggable("StreamEncoder", Log.DEBUG);
      } finally {
        if (os != null) {
          try {
            os.close();
          } catch (IOException e) {
            // Do nothing.
          }
        }
      }
    } finally {
      bytePool.put(buffer);
    }
    return success;
  }
}
