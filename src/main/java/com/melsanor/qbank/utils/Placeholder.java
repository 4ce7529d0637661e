/*
 * Declares an empty class with no fields or methods.
 */
package com.melsanor.qbank.utils;

public class Placeholder {
}
