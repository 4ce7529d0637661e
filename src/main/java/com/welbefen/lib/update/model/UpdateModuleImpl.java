/*
 * Class with no members that only implements UiContract.ViewMarker.
 */
package com.welbefen.lib.update.model;

import com.welbefen.lib.contract.UiContract;

public class UpdateModuleImpl implements UiContract.ViewMarker {
}
