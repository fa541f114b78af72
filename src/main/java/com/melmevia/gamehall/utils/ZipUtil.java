/*
 * Unpacks a zip into a folder, and copies streams through an 8 KB buffer. AppUtils.readFile also
 * uses copy.
 */
package com.melmevia.gamehall.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    public static void unzip(String zipPath, String dir) throws IOException {
        unzip(new File(zipPath), dir);
    }

    /**
     * Unpacks every entry of the zip under dir, making the folders it needs.
     */
    public static void unzip(File zipFile, String dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are paths under dir. For example, "a/b.html" lands at dir/a/b.html.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A zip can list files without listing their folders, so the parent is made for
                // each file.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // The zip stream reads only to the end of the current entry, so copy takes one
                    // entry's bytes. Only out is closed here, which leaves the zip stream open for
                    // the next entry.
                    copy(in, out);
                }
            }
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
