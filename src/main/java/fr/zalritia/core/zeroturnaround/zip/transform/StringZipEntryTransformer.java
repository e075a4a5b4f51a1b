package fr.zalritia.core.zeroturnaround.zip.transform;

import org.zeroturnaround.zip.ByteSource;
import org.zeroturnaround.zip.commons.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Transforms input string.
 */
abstract public class StringZipEntryTransformer implements ZipEntryTransformer {
  
  /**
   * Null means the platform default charset, used both to decode the input and to encode the
   * result.
   */
  final private String encoding;

  /**
   * Uses default encoding. Using default encoding is
   * not recommended.
   */
  public StringZipEntryTransformer() {
    this(null);
  }
  
  public StringZipEntryTransformer(String encoding) {
    this.encoding = encoding;
  }
  
  /**
   * Delegate to {@link #transform(ZipEntry, String)}.
   * <br>
   * A new entry with the result will be added to target zip. 
   * 
   * @param in input stream.
   * @param zipEntry zip entry to be transformed.
   * @param out zip output stream.
   */
  public void transform(InputStream in, ZipEntry zipEntry, ZipOutputStream out) throws IOException {
    String result = transform(zipEntry, IOUtils.toString(in, encoding));
    // Encodes with the same charset that was used to read the entry.
    byte[] data = encoding == null ? result.getBytes() : result.getBytes(encoding);
    // No time is passed, so the original entry time is not kept.
    ZipEntrySourceZipEntryTransformer.addEntry(new ByteSource(zipEntry.getName(), data), out);
  }

  /**
   * Transform input string.
   * 
   * @param zipEntry zip entry input string belongs to.
   * @param input input string.
   * @return transformed string.
   * @throws IOException on failure.
   */
  protected abstract String transform(ZipEntry zipEntry, String input) throws IOException;

}
