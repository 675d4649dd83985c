package com.sollera.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Re-encodes photos as JPEG at a given quality to make them smaller.
 */
public final class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    private BitmapUtils() {
    }

    /**
     * Re-encodes the photo at the given "file:" URI in place. Failures are logged; the file is
     * then left as it was.
     */
    public static void compressImageFile(Context context, String fileUri, int quality) {
        try {
            compressImageFromUri(new TypedPhoto("image/jpeg", fileUri, null, context), fileUri, quality);
        } catch (TypedPhoto.UnsupportedImageSourceException | IOException e) {
            Log.e(TAG, "Cannot compress " + fileUri, e);
        }
    }

    /**
     * Decodes the source photo and writes it as a JPEG of the given quality (0-100) to the
     * "file:" URI destination, which may be the source file itself.
     */
    public static void compressImageFromUri(TypedPhoto source, String destinationUri, int quality)
            throws IOException {
        // Read whole before writing, so the destination may be the source.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        source.writeTo(bytes);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        if (bitmap == null) {
            throw new IOException("The photo cannot be decoded");
        }
        OutputStream out = new FileOutputStream(Uri.parse(destinationUri).getPath());
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
