package com.welbefen.lib.update.model;

import java.io.Serializable;

/**
 * Version information returned by the update check; handed on to the view as it came.
 */
public class ResponseModel implements Serializable {
}
