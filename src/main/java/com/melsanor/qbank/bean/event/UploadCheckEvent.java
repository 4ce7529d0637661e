/*
 * Empty class with no fields or methods, so only its type carries meaning.
 */
package com.melsanor.qbank.bean.event;

public class UploadCheckEvent {
}
