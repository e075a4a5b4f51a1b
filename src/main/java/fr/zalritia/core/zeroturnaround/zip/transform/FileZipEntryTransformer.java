package fr.zalritia.core.zeroturnaround.zip.transform;

import org.zeroturnaround.zip.FileSource;
import org.zeroturnaround.zip.commons.FileUtils;
import org.zeroturnaround.zip.commons.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A {@link ZipEntryTransformer} that writes InputStream to a temporary file 
 * then delegates to an abstract method for transformations.
 * <br>
 * Delegates to {@link #transform(ZipEntry, File, File)}.
 * 
 */
abstract public class FileZipEntryTransformer implements ZipEntryTransformer {
  
  /**
   * Writes input stream to a temporary file than delegates to {@link #transform(ZipEntry, File, File)}.
   * <br>
   * Temporary files will be removed automatically.
   * 
   * @param in input stream.
   * @param zipEntry zip entry.
   * @param out zip output stream.
   */
  public void transform(InputStream in, ZipEntry zipEntry, ZipOutputStream out) throws IOException {
    // Declared outside the try so the finally block can delete whichever temp files exist; either
    // may still be null there if createTempFile fails.
    File src = null;
    File dst = null;
    
    try {
      src = File.createTempFile("zip", null);
      dst = File.createTempFile("zip", null);
      copy(in, src);
      // The subclass must finish writing dst here, because it is read back into the zip on the
      // next line.
      transform(zipEntry, src, dst);
      // Both temp files are deleted only after addEntry has copied dst into the zip.
      ZipEntrySourceZipEntryTransformer.addEntry(new FileSource(zipEntry.getName(), dst), out);
    }
    finally {
      FileUtils.deleteQuietly(src);
      FileUtils.deleteQuietly(dst);
    }
  }

  /**
   * Closes only the file stream, even when copying fails; the input stream stays open for the
   * caller.
   */
  private static void copy(InputStream in, File dst) throws IOException {
    OutputStream os = new BufferedOutputStream(new FileOutputStream(dst));
    try {
      IOUtils.copy(in, os);
    }
    finally {
      IOUtils.closeQuietly(os);
    }
  }
  
  /**
   * Transform input file and save result to output file.
   * 
   * @param zipEntry original ZIP entry.
   * @param src input file.
   * @param dst output file.
   * @throws IOException on failure.
   */
  protected abstract void transform(ZipEntry zipEntry, File src, File dst) throws IOException;
}
