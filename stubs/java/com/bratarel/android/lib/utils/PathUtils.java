// Stand-in for the maker's Android base library (not available): where a new image is written.
package com.bratarel.android.lib.utils;

import java.io.File;

public class PathUtils {
    /** A new file in the temporary folder (the app's cache folder on Android). */
    public static String getImageOutputPath() {
        return new File(System.getProperty("java.io.tmpdir"), "IMG_" + System.currentTimeMillis() + ".jpg").getPath();
    }
}
