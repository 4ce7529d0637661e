/*
 * Empty class: it declares no fields, methods or constructors.
 */
package com.melsanor.qbank.bean;

public class Record {

}
