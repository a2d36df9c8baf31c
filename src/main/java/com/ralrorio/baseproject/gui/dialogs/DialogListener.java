/*
 * Callback through which a dialog hands an object to its listener.
 */
package com.ralrorio.baseproject.gui.dialogs;

public interface DialogListener {
    void onEvent(Object object);
}
