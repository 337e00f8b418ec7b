package com.ixnezo.view;

/**
 * Implemented by an activity that opens a value dialog (WheelSlideDialog) and wants its result.
 */
public interface DialogActivityCallback {

    /**
     * Called with the value chosen in the dialog, as text.
     */
    void setDialogRet(String result);

    /**
     * Returns the value last handed over by setDialogRet.
     */
    String getDialogRet();
}
