package android.support.v4.content;

import android.content.Context;

import java.io.File;

/**
 * Stand-in (stubs/) for the support library's ContextCompat that ACRA 4 calls; the support
 * library version that has it is not served. Hands on to the platform.
 */
public class ContextCompat {
    /**
     * Unlike the support library, no fallback before API 21.
     */
    public static File getNoBackupFilesDir(Context context) {
        return context.getNoBackupFilesDir();
    }
}
