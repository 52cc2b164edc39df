/*
 * Compiles a tiny shared library with the host's gcc and packs it into a zip laid out like an
 * APK's lib/<abi>/ folder. It then points the app's sourceDir at that zip and expects
 * LibraryLoader.loadLibrary to extract the library into the app's private "lib" directory. The
 * test needs gcc on the machine that runs it.
 */
package com.netease.htprotect.loader;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoaderTest {

    @Test
    public void loadsTheCopyFromTheApkWhenTheSystemHasNone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File work = Files.createTempDirectory("htprotect").toFile();
        File source = new File(work, "guardtest.c");
        Files.write(source.toPath(), "int guardtest_answer(void) { return 42; }\n".getBytes());
        // mapLibraryName gives the platform's file name, for example libguardtest.so on Linux.
        File so = new File(work, System.mapLibraryName("guardtest"));
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", so.getPath(), source.getPath()).inheritIO().start();
        assertTrue(gcc.waitFor() == 0);

        File apk = new File(work, "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Only the first supported ABI gets an entry, the one the loader is expected to pick.
            zip.putNextEntry(new ZipEntry("lib/" + Build.SUPPORTED_ABIS[0] + "/" + so.getName()));
            zip.write(Files.readAllBytes(so.toPath()));
            zip.closeEntry();
        }
        context.getApplicationInfo().sourceDir = apk.getPath();

        LibraryLoader.loadLibrary(context, "guardtest");

        // Only the extracted file is checked, not whether its symbol can be called.
        assertTrue(new File(context.getDir("lib", Context.MODE_PRIVATE), so.getName()).isFile());
    }
}
