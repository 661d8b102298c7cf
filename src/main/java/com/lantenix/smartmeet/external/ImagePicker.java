package com.lantenix.smartmeet.external;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

/**
 * Opens a chooser for a picture from the gallery or the camera and turns the result into a Bitmap.
 * pickImage(activity, title) uses request code PICK_IMAGE_ID (234), which the screens' onActivityResult
 * expects; pickImage(activity, title, requestCode, galleryOnly) picks the code and can leave the
 * camera out. getImageFromResult decodes the picked picture, scaled down to at most MAX_SIDE pixels
 * on its longer side and turned upright from its EXIF orientation; null when nothing was picked.
 */
public class ImagePicker {

    public static final int PICK_IMAGE_ID = 234;
    private static final int MAX_SIDE = 1280;
    private static final String TAG = "ImagePicker";

    /** Where the camera app writes its full-size photo (a MediaStore entry), when one could be made. */
    private static Uri cameraOutputUri;

    public static void pickImage(Activity activity, String chooserTitle) {
        pickImage(activity, chooserTitle, PICK_IMAGE_ID, false);
    }

    public static void pickImage(Activity activity, String chooserTitle, int requestCode, boolean galleryOnly) {
        Intent chooser = getPickImageIntent(activity, chooserTitle, galleryOnly);
        try {
            activity.startActivityForResult(chooser, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            Log.e(TAG, "no image source: " + e.getMessage());
        }
    }

    private static Intent getPickImageIntent(Context context, String chooserTitle, boolean galleryOnly) {
        // The chooser itself finds the apps that can answer, so no package lookup (and no
        // <queries> entry) is needed.
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooserIntent = Intent.createChooser(pickIntent, chooserTitle);

        cameraOutputUri = null;
        if (!galleryOnly) {
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri output = createCameraOutput(context);
            if (output != null) {
                cameraOutputUri = output;
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Without an output location the camera app returns a small preview in "data".
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePhotoIntent});
        }
        return chooserIntent;
    }

    private static Uri createCameraOutput(Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "meetdoc_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            // No storage access on this Android version: fall back to the camera's preview bitmap.
            return null;
        }
    }

    public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (resultCode != Activity.RESULT_OK) {
            discardCameraOutput(context);
            return null;
        }
        Bitmap bitmap = null;
        Uri selected = imageReturnedIntent != null ? imageReturnedIntent.getData() : null;
        if (selected != null) {
            bitmap = decode(context, selected);
            discardCameraOutput(context);
        } else {
            if (cameraOutputUri != null) {
                bitmap = decode(context, cameraOutputUri);
                discardCameraOutput(context);
            }
            if (bitmap == null && imageReturnedIntent != null && imageReturnedIntent.getExtras() != null) {
                Object data = imageReturnedIntent.getExtras().get("data");
                if (data instanceof Bitmap) {
                    bitmap = (Bitmap) data;
                }
            }
        }
        return bitmap;
    }

    private static void discardCameraOutput(Context context) {
        if (cameraOutputUri != null) {
            try {
                context.getContentResolver().delete(cameraOutputUri, null, null);
            } catch (Exception ignored) {
            }
            cameraOutputUri = null;
        }
    }

    private static Bitmap decode(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longest > MAX_SIDE) {
                float scale = MAX_SIDE / (float) longest;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return rotate(bitmap, getRotation(resolver, uri));
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "decode failed: " + e.getMessage());
            return null;
        }
    }

    private static int getRotation(ContentResolver resolver, Uri uri) {
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            ExifInterface exif = new ExifInterface(in);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
