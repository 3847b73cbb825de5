package com.q1.common.util;

import java.io.Closeable;
import java.io.IOException;

/** Stand-in for the Q1 platform SDK's object helper: closes without throwing. */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do: the caller is done with it
        }
    }
}
