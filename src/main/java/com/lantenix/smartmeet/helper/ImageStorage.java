package com.lantenix.smartmeet.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.lantenix.smartmeet.Utils.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves picked pictures as JPEG files before upload, in a sub-folder (e.g. "profile", "doc") of the
 * app's own external files directory (no storage permission needed), or of its internal files
 * directory when no external storage is mounted.
 */
public class ImageStorage {

    private static final String TAG = "ImageStorage";
    private final Context context;

    public ImageStorage(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Writes the bitmap to folder/fileName; returns "success", or a short reason when it failed. */
    public String saveToSdCard(Bitmap bitmap, String folder, String fileName) {
        if (bitmap == null) {
            return "failed: no image";
        }
        File dir = getFolder(folder);
        // The folder is made on demand; an existing one is reused.
        if (!dir.exists() && !dir.mkdirs()) {
            return "failed: cannot create " + dir.getAbsolutePath();
        }
        File file = new File(dir, fileName);
        // An existing file of that name is overwritten. The stream is closed on every path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90. compress returns false when the bitmap cannot be encoded.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return "failed: cannot encode";
            }
            out.flush();
            return "success";
        } catch (Exception e) {
            Logger.e(TAG, "saveToSdCard: " + e.getMessage());
            return "failed: " + e.getMessage();
        }
    }

    /** The file saveToSdCard wrote for this folder and name (it may not exist). */
    public File getImage(String folder, String fileName) {
        return new File(getFolder(folder), fileName);
    }

    private File getFolder(String folder) {
        File base = context.getExternalFilesDir(null);
        // Null when shared storage is not mounted. saveToSdCard and getImage share this choice, so
        // a saved file is found again only while storage stays as it was.
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, folder);
    }
}
