package com.galmevo.linkage.datas;

/**
 * A rule that no longer fits its module and can only be deleted.
 */
public class LnkgEditException extends Exception {
    public LnkgEditException() {
        super();
    }

    public LnkgEditException(String message) {
        super(message);
    }
}
