/*
 * Loads via nu.pattern.OpenCV, retrying on later calls until one succeeds.
 */
package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader, shipped only in the
 * Android AAR). On this host the natives come from the org.openpnp:opencv jar, which bundles
 * them for Linux x86_64 and ARM64; initLocal loads them once, synchronously, as the Android
 * loader does with its bundled library.
 */
public class OpenCVLoader {
    private static volatile boolean loaded;

    public static synchronized boolean initLocal() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }
}
