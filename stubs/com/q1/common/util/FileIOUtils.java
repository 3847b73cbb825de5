package com.q1.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for the Q1 platform SDK's file helper: writes a stream to a file. */
public final class FileIOUtils {
    private FileIOUtils() {
    }

    /** Copies the stream into the file, making its folder first; false when that fails. */
    public static boolean writeIS(File file, InputStream is) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
