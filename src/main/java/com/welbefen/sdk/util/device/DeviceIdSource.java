package com.welbefen.sdk.util.device;

/**
 * One source of a device identifier.
 */
public interface DeviceIdSource {
    String getId();
}
