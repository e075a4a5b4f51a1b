/*
 * Copies the source entry's modification time onto the target entry, skipping sources whose time
 * is unset (-1).
 */
package fr.zalritia.core.zeroturnaround.zip.timestamps;

import java.util.zip.ZipEntry;

public class PreJava8TimestampStrategy implements TimestampStrategy {

  @Override
  public void setTime(ZipEntry target, ZipEntry source) {
    long time = source.getTime();
    if(time != -1) {
      target.setTime(time);
    }
  }

}
