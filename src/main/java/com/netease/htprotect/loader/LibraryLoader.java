/*
 * Loads a native library by name, first through the normal system lookup and, if that fails to
 * link, by copying the matching .so out of the installed APK into a private app directory and
 * loading it from that absolute path. loadLibrary drives the fallback, and extractLibrary opens
 * the APK as a zip, picks the entry for the device ABI and copies it with copyStream. getLibFile
 * gives both methods the same destination path, so the file loaded is the one just written.
 */
package com.netease.htprotect.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibraryLoader {
  private static final String LIB_DIR_NAME = "lib";

  /**
   * Caps both the attempts to open the APK and the attempts to write the library file.
   */
  private static final int MAX_RETRY_COUNT = 5;

  private static final int BUFFER_SIZE = 4096;

  private LibraryLoader() {}

  /**
   * The lib folder lives under the app's own data directory.
   */
  private static File getLibDir(Context context) {
    return context.getDir(LIB_DIR_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Returns silently on a null context or an empty name; a LibraryLinkException from extraction,
   * when no ABI has an entry, propagates to the caller.
   */
  public static void loadLibrary(Context context, String libName) {
    if (context == null) {
      return;
    }

    if (TextUtils.isEmpty(libName)) {
      return;
    }

    try {
      System.loadLibrary(libName);
      return;
    } catch (UnsatisfiedLinkError failure) {
      File libFile = getLibFile(context, libName);

      // Extracted each time, so a partial copy or one left by an older APK is replaced.
      extractLibrary(context, libName);

      System.load(libFile.getAbsolutePath());
    }
  }

  private static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }

    try {
      closeable.close();
    } catch (IOException e) {
    }
  }

  private static void copyStream(InputStream in, OutputStream out)
      throws IOException {
    byte[] buffer = new byte[BUFFER_SIZE];
    while (true) {
      // read returns -1 only at end of stream; a count of 0 just writes nothing and the loop reads
      // again.
      int byteCount = in.read(buffer);
      if (byteCount == -1) {
        break;
      } else {
        out.write(buffer, 0, byteCount);
      }
    }
  }

  private static File getLibFile(Context context, String libName) {
    // mapLibraryName adds the platform prefix and suffix, e.g. "foo" becomes "libfoo.so" on
    // Android, so this name also matches the file name inside the APK's lib folders.
    String mappedLibName = System.mapLibraryName(libName);
    File libDir = getLibDir(context);
    return new File(libDir, mappedLibName);
  }

  // copies the native library out of the installed APK into the private lib dir
  private static void extractLibrary(Context context, String libName) {
    ZipFile zipFile = null;

    try {
      ApplicationInfo appInfo = context.getApplicationInfo();

      // Stops as soon as one open succeeds; each IOException is ignored, giving up to five
      // attempts.
      for (int i = 0; i < MAX_RETRY_COUNT && zipFile == null; i++) {
        try {
          zipFile = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
        } catch (IOException ignored) {
        }
      }

      if (zipFile == null) {
        return;
      }

      for (int i = 0; i < MAX_RETRY_COUNT; i++) {
        ZipEntry zipEntry = null;
        String zipEntryPath = null;

        // SUPPORTED_ABIS is ordered by preference, so the first ABI with an entry wins: on a
        // device listing arm64-v8a then armeabi-v7a, lib/arm64-v8a/libfoo.so is chosen when the
        // APK has it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && Build.SUPPORTED_ABIS.length > 0) {
          for (String abi : Build.SUPPORTED_ABIS) {
            zipEntryPath = "lib/" + abi + "/"
                + System.mapLibraryName(libName);
            zipEntry = zipFile.getEntry(zipEntryPath);
            if (zipEntry != null) {
              break;
            }
          }
        } else {
          zipEntryPath = "lib/" + Build.CPU_ABI + "/"
              + System.mapLibraryName(libName);
          zipEntry = zipFile.getEntry(zipEntryPath);
        }

        // A missing entry is not retried; the exception carries the last path tried, which for
        // SUPPORTED_ABIS is the least preferred ABI.
        if (zipEntry == null) {
          if (zipEntryPath != null) {
            throw new LibraryLinkException(zipEntryPath);
          } else {
            throw new LibraryLinkException(libName);
          }
        }

        File libFile = getLibFile(context, libName);
        // Deleting first lets createNewFile succeed for a fresh file; if it returns false or
        // throws, that attempt is spent and the loop tries again.
        libFile.delete();

        try {
          if (!libFile.createNewFile()) {
            continue;
          }
        } catch (IOException e) {
          continue;
        }

        InputStream is = null;
        OutputStream os = null;

        try {
          is = zipFile.getInputStream(zipEntry);
          os = new FileOutputStream(libFile);
          copyStream(is, os);
        } catch (FileNotFoundException ignored) {
          continue;
        } catch (IOException ignored) {
          continue;
        } finally {
          closeQuietly(is);
          closeQuietly(os);
        }

        // Readable and executable by all users, but writable only by the owner, since
        // setWritable(true) defaults to owner only.
        libFile.setReadable(true, false);
        libFile.setExecutable(true, false);
        libFile.setWritable(true);

        return;
      }
    } finally {
      // Runs on normal return, on the early return and when LibraryLinkException is thrown, so the
      // APK handle is always released.
      if (zipFile != null) {
        try {
          zipFile.close();
        } catch (IOException ignored) { }
      }
    }
  }

  private static class LibraryLinkException extends RuntimeException {

    public LibraryLinkException(String message) {
      super(message);
    }
  }
}
