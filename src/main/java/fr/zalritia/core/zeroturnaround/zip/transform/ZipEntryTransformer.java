package fr.zalritia.core.zeroturnaround.zip.transform;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Transforms a zip entry and writes the result to the target zip.
 *
 */
public interface ZipEntryTransformer {
  
  /**
   * Transforms the entry read from the input stream.
   * 
   * @param in input stream.
   * @param zipEntry zip entry to be transformed.
   * @param out zip output stream.
   */
  void transform(InputStream in, ZipEntry zipEntry, ZipOutputStream out) throws IOException;
}
