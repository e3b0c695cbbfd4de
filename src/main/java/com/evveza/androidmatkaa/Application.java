/*
 * Keeps one process-wide lock flag, which starts locked and can only be set.
 */
package com.evveza.androidmatkaa;

public class Application extends android.app.Application {
    private static boolean isLocked = true;

    public static void setIsLocked(boolean locked) {
        isLocked = locked;
    }
}
