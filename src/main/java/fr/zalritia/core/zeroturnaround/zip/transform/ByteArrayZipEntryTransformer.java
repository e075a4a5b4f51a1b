package fr.zalritia.core.zeroturnaround.zip.transform;

import org.zeroturnaround.zip.ByteSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.commons.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The whole entry is read into memory before the subclass sees it, so a large entry costs its full
 * size in heap.
 */
abstract public class ByteArrayZipEntryTransformer implements ZipEntryTransformer {
  
  /**
   * Read zip entry contents and delegates to {@link #transform(ZipEntry, byte[])}.
   * An entry with the returned bytes will be added to target zip. 
   * 
   * @param in input stream.
   * @param zipEntry zip entry to be transformed.
   * @param out zip output stream.
   */
  public void transform(InputStream in, ZipEntry zipEntry, ZipOutputStream out) throws IOException {
    byte[] data = transform(zipEntry, IOUtils.toByteArray(in));
    // The original entry time is passed on only when the hook returns true; otherwise the
    // two-argument ByteSource gets no time from the source entry.
    ZipEntrySource entry = preserveTimestamps() ? new ByteSource(zipEntry.getName(), data, zipEntry.getTime()) : new ByteSource(zipEntry.getName(), data);
    ZipEntrySourceZipEntryTransformer.addEntry(entry, out);
  }

  /**
   * Transform input byte array.
   * 
   * @param zipEntry zip entry contents belongs to.
   * @param input input.
   * @return transformed data.
   * @throws IOException on failure.
   */
  protected abstract byte[] transform(ZipEntry zipEntry, byte[] input) throws IOException;

  /**
   * A hook for subclasses to preserve ZipEntry timestamps.
   * 
   * <p>Defaults to {@code false}.</p>
   * 
   * @return Whether timestamps should be preserved or not
   */
  protected boolean preserveTimestamps() {
    return false;
  }
}
