package com.pelrarel.statusforwhatsapp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.OutputStream;

/**
 * Saves images into the device gallery.
 */
public class CapturePhotoUtils {

    private static final String TAG = CapturePhotoUtils.class.getSimpleName();

    /**
     * Stores the bitmap as a gallery image, PNG for the extension ".png" and JPEG otherwise.
     * Returns the content URI of the new image as text, or null when it could not be stored.
     */
    public static String insertImage(Context context, ContentResolver cr, Bitmap source, String title,
                                     long dateTaken, String extension) {
        boolean png = extension != null && extension.toLowerCase().endsWith("png");

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + "_" + dateTaken + (png ? ".png" : ".jpg"));
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");

        Uri url = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream imageOut = cr.openOutputStream(url);
            try {
                source.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, imageOut);
            } finally {
                imageOut.close();
            }
        } catch (Exception e) {
            // A failed insert or write (no bitmap included) leaves no empty row behind
            Log.e(TAG, "insertImage: " + e.toString());
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }

        return url != null ? url.toString() : null;
    }
}
