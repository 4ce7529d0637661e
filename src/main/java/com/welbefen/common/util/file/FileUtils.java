package com.welbefen.common.util.file;

/**
 * File-name helpers.
 */
public class FileUtils {

    /**
     * The extension of the last path segment of a URL, path or file name, without the dot and
     * without any query or fragment; "" when there is none.
     */
    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        int cut = name.length();
        int query = name.indexOf('?');
        if (query >= 0) {
            cut = query;
        }
        int fragment = name.indexOf('#');
        if (fragment >= 0 && fragment < cut) {
            cut = fragment;
        }
        String path = name.substring(0, cut);
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot < 0 ? "" : last.substring(dot + 1);
    }

    public static String getExtension(String name) {
        return getFileExtension(name);
    }
}
