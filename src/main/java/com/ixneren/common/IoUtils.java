/*
 * Small file helpers: whole-file UTF-8 reads and writes over java.nio, and path joining through
 * java.io.File.
 */
package com.ixneren.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class IoUtils {
  /** Reads a whole UTF-8 file; a missing file throws. */
  public static String readFile(String path) throws IOException {
    return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
  }

  /** Replaces the file's content with data in UTF-8. */
  public static void writeFile(String path, String data) throws IOException {
    // Files.write with no options creates the file when needed and truncates it first, so no
    // earlier content survives.
    Files.write(new File(path).toPath(), data.getBytes(StandardCharsets.UTF_8));
  }

  public static String joinPath(String folder, String name) {
    // The File constructor inserts the separator, so joinPath("dir", "id") gives "dir/id" on
    // Android.
    return new File(folder, name).getPath();
  }
}
