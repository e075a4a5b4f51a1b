/*
 * Contract for carrying timestamp data from one zip entry onto another.
 */
package fr.zalritia.core.zeroturnaround.zip.timestamps;

import java.util.zip.ZipEntry;

public interface TimestampStrategy {
  void setTime(ZipEntry target, ZipEntry source);
}
