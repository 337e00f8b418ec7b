package com.galmevo.linkage.datas;

/**
 * A rule or module that needs a newer template (manifest) before it can be edited.
 */
public class LnkgUpdateExcption extends Exception {
    public LnkgUpdateExcption() {
        super();
    }

    public LnkgUpdateExcption(String message) {
        super(message);
    }
}
