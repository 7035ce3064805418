/*
 * Writes a bitmap as a JPEG at quality 90. It prefers a huiyuanhealthy folder on mounted external
 * storage and falls back to the application's cache directory.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.tools;

import android.graphics.Bitmap;
import android.os.Environment;

import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /** saves the bitmap as <name>.jpg under external storage (or the cache dir) */
    public static File saveBitmap(Bitmap bm, String name) throws IOException {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory(), "huiyuanhealthy");
        } else {
            dir = MyApplication.getInstance().getCacheDir();
        }
        if (!dir.exists()) {
            // If the folder still doesn't exist after this, the FileOutputStream constructor below
            // throws FileNotFoundException, which is an IOException.
            dir.mkdirs();
        }
        File file = new File(dir, name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }
}
