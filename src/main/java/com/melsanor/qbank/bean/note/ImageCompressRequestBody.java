/*
 * Supplies an OkHttp request body for a file upload that shrinks common image formats before
 * sending. Each constructor fixes the file and the decode bounds, checks that the file exists and
 * then calls init. init decodes a downsampled bitmap and re-encodes it into an in-memory byte
 * array; files it does not recognise keep a null array. contentLength and writeTo then send either
 * that array or the untouched file.
 */
package com.melsanor.qbank.bean.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.welbefen.util.DensityUtils;
import com.welbefen.util.DrawableUtil;
import com.welbefen.common.util.file.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ImageCompressRequestBody extends RequestBody {
    /**
     * Quality passed to Bitmap.compress; PNG output ignores it because that format is lossless.
     */
    private static final int QUALITY = 80;

    private File file;
    /**
     * The re-encoded image, or null when the file is sent as is.
     */
    private byte[] bytes;
    /**
     * Bounds handed to the sampled decode in init, so they must be set before init runs.
     */
    int width;
    int height;

    /**
     * Uses the given bounds directly; a null or missing file throws IllegalArgumentException
     * before any decoding.
     */
    public ImageCompressRequestBody(File file, int width, int height) {
        this.file = file;
        this.width = width;
        this.height = height;
        if (this.file == null ||
                !this.file.exists()) {
            throw new IllegalArgumentException("file does not exist");
        }
        init(file);
    }

    /**
     * Bounds are the full screen size.
     */
    public ImageCompressRequestBody(Context context, File file) {
        this.file = file;
        this.width = DensityUtils.getScreenWidth(context);
        this.height = DensityUtils.getScreenHeight(context);
        if (this.file == null ||
                !this.file.exists()) {
            throw new IllegalArgumentException("file does not exist");
        }
        init(file);
    }

    /**
     * Each bound is the smaller of the screen size and the given maximum, so a 1440-wide screen
     * with maxWidth 1080 decodes within 1080.
     */
    public ImageCompressRequestBody(Context context, String filePath, int maxWidth, int maxHeight) {
        if(TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("filePath does not exist");
        }
        this.file = new File(filePath);
        int screenWidth = DensityUtils.getScreenWidth(context);
        int screenHeight = DensityUtils.getScreenHeight(context);
        this.width = Math.min(screenWidth, maxWidth);
        this.height = Math.min(screenHeight, maxHeight);
        if (this.file == null ||
                !this.file.exists()) {
            throw new IllegalArgumentException("file does not exist");
        }
        init(file);
    }

    public ImageCompressRequestBody(Context context, String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("filePath does not exist");
        }
        this.file = new File(filePath);
        this.width = DensityUtils.getScreenWidth(context);
        this.height = DensityUtils.getScreenHeight(context);
        if (this.file == null ||
                !this.file.exists()) {
            throw new IllegalArgumentException("file does not exist");
        }
        init(file);
    }

    /**
     * Picks the output format from the extension. No extension, jpg, jpeg and bmp become JPEG, and
     * png stays PNG. gif and any other extension, such as an audio file's, leave format null, so
     * the original bytes are uploaded.
     */
    private void init(File file) {
        Bitmap.CompressFormat format = null;
        String fileExt = FileUtils.getExtension(file.getAbsolutePath());
        if (TextUtils.isEmpty(fileExt)) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (fileExt.equalsIgnoreCase("png")) {
            format = Bitmap.CompressFormat.PNG;
        } else if (fileExt.equalsIgnoreCase("gif")) {
            // GIF files are uploaded uncompressed
        } else if (fileExt.equalsIgnoreCase("bmp")) {
            format = Bitmap.CompressFormat.JPEG;
        }

        if (format != null) {
            Bitmap bitmap = DrawableUtil.decodeSampledBitmap(file, width, height);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The whole compressed image stays in memory until the body is written.
            bitmap.compress(format, QUALITY, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            this.bytes = bytes;
        }
    }

    @Override
    public long contentLength() throws IOException {
        // Must match what writeTo sends, so it reports the array size when one exists and the file
        // size otherwise.
        return bytes == null ? file.length() : bytes.length;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        // Reports multipart/form-data for the part itself, whatever the real image type.
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            if (bytes == null) {
                source = Okio.source(file);
            } else {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                source = Okio.source(bais);
            }
            sink.writeAll(source);
        } finally {
            Util.closeQuietly(source);
        }
    }
}
