/*
 * Serializable holder for the latest and minimum version values, each paired with a URL and an
 * info string.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

public class VersionResult implements Serializable {
    public String latestVer;
    public String latestVerUrl;
    public String latestVerInfo;
    public String minVer;
    public String minVerUrl;
    public String minVerInfo;
}
