/*
 * Produces lowercase hex digests: MD5 of a string's UTF-8 bytes, and SHA-1 or MD5 of a file read
 * in 8 KB chunks. Every digest goes through bytesToHex, which writes two characters per byte.
 */
package com.welbefen.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hex digests: MD5 of a string (encode, digest and md5 are the same), SHA-1 and MD5 of a file.
 */
public class ByteStringCodec {

    public static String encode(String text) {
        return md5(text);
    }

    public static String digest(String text) {
        return md5(text);
    }

    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // String.valueOf turns a null argument into the text "null", so null is hashed as
            // those four characters rather than failing.
            return bytesToHex(md.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Wraps a missing-algorithm failure as unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * SHA-1 of the file's bytes, in hex.
     */
    public static String computeHash(Context context, File file) throws Exception {
        // The Context is not used; only the file is read.
        return fileDigest(file, "SHA-1");
    }

    public static String fileMd5(Context context, File file) throws Exception {
        return fileDigest(file, "MD5");
    }

    private static String fileDigest(File file, String algorithm) throws Exception {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, so looping while above 0 stops there. An empty file
            // yields the digest of no bytes.
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytesToHex(md.digest());
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Writes the high nibble, then the low one, each masked to 0..15 so the byte's sign
            // does not matter; for example, byte -1 (0xFF) gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
