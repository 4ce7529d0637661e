package com.welbefen.common.util;

/**
 * Held as a field by QuestionActivity, which never creates or calls it.
 */
public class CommonHelper {
}
