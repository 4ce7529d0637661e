package com.welbefen.util.common.text;

import java.text.Normalizer;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * The text in Unicode NFC form without surrounding white space; null stays null.
     */
    public static String normalize(String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC).trim();
    }
}
