/*
 * Class with no members that only implements UiContract.PresenterMarker.
 */
package com.welbefen.lib.update.presenter;

import com.welbefen.lib.contract.UiContract;

public class NoopUpdateEvents implements UiContract.PresenterMarker {
}
