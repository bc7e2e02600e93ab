package android.support.v4.hardware.display;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * Stand-in (stubs/) for the support library's DisplayManagerCompat that ACRA 4 calls; the support
 * library version that has it is not served. Hands on to the platform DisplayManager.
 */
public class DisplayManagerCompat {
    private final DisplayManager manager;

    private DisplayManagerCompat(Context context) {
        manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    /**
     * New each call; the support library caches one per context.
     */
    public static DisplayManagerCompat getInstance(Context context) {
        return new DisplayManagerCompat(context);
    }

    public Display[] getDisplays() {
        return manager.getDisplays();
    }
}
