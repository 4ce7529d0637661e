/*
 * Derives, from one URL, where a downloaded resource is cached locally. setUrl parses the URL,
 * decodes it for a display name, picks a storage directory by the URL's kind, and names the file
 * by the MD5 of the decoded URL followed by its extension. The getters expose these derived
 * values, and isCached checks the resulting file only for image or audio URLs that have an MD5.
 * The setters overwrite single fields without recomputing the others.
 */
package com.melsanor.qbank.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.util.ByteStringCodec;
import com.welbefen.util.common.text.StringUtils;
import com.melsanor.tbs.intercept.UrlPatterns;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 文件缓存编码实体
 *
 * 图片音频的文件名支持 原始文件名
 */

public class CacheInfo {

    private String url;
    private String md5;
    private String path;
    private File file;
    private String cacheDir;
    private String fileName;
    private String displayName; // 文件显示名称
    private String extension;
    private Uri uri;

    public CacheInfo(String url) {

        setUrl(url);
    }

    public String getUrl() {
        return url;
    }

    /**
     * An empty or null URL leaves every field unchanged. If decoding fails in the first block,
     * only displayName stays unset, and the second block then falls back to fileName. Example: md5
     * m and extension e give fileName m+e and path cacheDir/m+e.
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            uri = Uri.parse(url);
            try {
                this.displayName = StringUtils.normalize(URLDecoder.decode(url, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            extension = UrlPatterns.getFileExtension(url);
            cacheDir = resolveCacheDir(url);
            try {
                md5 = ByteStringCodec.md5(URLDecoder.decode(url, "UTF-8"));
                fileName = md5 + (extension == null ? "" : extension);
                if (TextUtils.isEmpty(displayName)) {
                    displayName = fileName;
                }
                path = cacheDir + File.separator + fileName;
                file = new File(path);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
                // Clearing md5 makes isValid and isCached return false, while fileName, path and
                // file keep whatever values they held before.
                md5 = null;
            }
        }

    }

    public String getQueryParameter(String key) {
        return uri != null ? uri.getQueryParameter(key) : null;
    }

    /**
     * Audio URLs go to the media directory, office URLs to the cache directory, and all others to
     * the export directory. The audio check runs first, so a URL that matches both goes to the
     * media directory.
     */
    private String resolveCacheDir(String url) {
        String dir;
        if (UrlPatterns.isAudioUrl(url)) {
            dir = FileUtils.getMediaStorageDir();
        } else if (UrlPatterns.isOfficeUrl(url)) {
            dir = FileUtils.getCacheStorageDir();
        } else {
            dir = FileUtils.getExportStorageDir();
        }
        return dir;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public File getFile() {
        return file;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Reads as (isValid() && file != null) ? file.exists() : false, so the disk is only touched
     * for a valid entry that has a built file.
     */
    public boolean isCached() {
        return isValid() && file != null ? file.exists() : false;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Needs a non-empty URL and md5 and an image or audio URL, so office and other URLs are never
     * reported as cached.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5) && (UrlPatterns.isImageUrl(url) || UrlPatterns.isAudioUrl(url));
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return "CacheUtils{" +
                "url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
