/*
 * Retrofit reads a TypedOutput's name, MIME type, length and bytes. The constructor admits only
 * file and content URIs; length() takes the file size or counts a content stream, and writeTo
 * copies the stream while reporting progress. Because writeTo first calls length(), a content URI
 * is opened and read twice per write. BitmapUtils also uses writeTo, to pull a photo into memory.
 */
package com.sollera.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

/**
 * A photo given by a "file:" or "content:" URI string, sent as a multipart part. Reports upload
 * progress to its listener while Retrofit writes it.
 */
public class TypedPhoto implements TypedOutput {

    /**
     * Both the counting loop and the copy loop read this much per call, so progress is reported at
     * most once per chunk.
     */
    private static final int BUFFER_SIZE = 8192;

    private final String mMimeType;
    private final Uri mUri;
    private final String mFileName;
    private final Context mContext;
    private OnPhotoUploadProgressChanged mListener;

    public interface OnPhotoUploadProgressChanged {
        void onProgressChanged(long progress, long total);
    }

    /**
     * Thrown for a source that is neither a "file:" nor a "content:" URI.
     */
    public static class UnsupportedImageSourceException extends Exception {
        public UnsupportedImageSourceException(String source) {
            super("Unsupported image source: " + source);
        }
    }

    public TypedPhoto(String mimeType, String source, String fileName, Context context)
            throws UnsupportedImageSourceException {
        Uri uri = source != null ? Uri.parse(source) : null;
        // A null source fails this same check. Scheme matching is case-sensitive, so "FILE:" is
        // refused.
        if (uri == null || !(ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                || ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))) {
            throw new UnsupportedImageSourceException(source);
        }
        mMimeType = mimeType;
        mUri = uri;
        mFileName = fileName;
        mContext = context;
    }

    public void setOnProgressChangedListener(OnPhotoUploadProgressChanged listener) {
        mListener = listener;
    }

    @Override
    public String fileName() {
        return mFileName;
    }

    @Override
    public String mimeType() {
        return mMimeType;
    }

    /**
     * @return the size in bytes, or -1 when the photo cannot be read
     */
    @Override
    public long length() {
        // A file URI is sized by the file system; a missing, unreadable or non-regular file gives
        // -1.
        if (ContentResolver.SCHEME_FILE.equals(mUri.getScheme())) {
            File file = new File(mUri.getPath());
            return file.isFile() && file.canRead() ? file.length() : -1;
        }
        // A content provider need not tell the size, so the bytes are counted.
        try {
            InputStream in = open();
            try {
                long length = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    length += read;
                }
                return length;
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so a provider that throws, for instance with a
            // SecurityException, also yields -1.
            return -1;
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // total is -1 when unknown and reaches the listener as is. With full 8192-byte reads, a
        // 20000-byte photo reports 8192, 16384, then 20000 of 20000.
        long total = length();
        InputStream in = open();
        try {
            long written = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (mListener != null) {
                    mListener.onProgressChanged(written, total);
                }
            }
        } finally {
            // Only the input is closed here; out stays open for its owner.
            in.close();
        }
    }

    private InputStream open() throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(mUri.getScheme())) {
            return new FileInputStream(mUri.getPath());
        }
        InputStream in = mContext.getContentResolver().openInputStream(mUri);
        // openInputStream can return null; turning that into an IOException gives length() and
        // writeTo one failure path.
        if (in == null) {
            throw new IOException("Cannot open " + mUri);
        }
        return in;
    }
}
