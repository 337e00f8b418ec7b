package com.galmevo.linkage.common;

import java.util.ArrayList;

/**
 * Image paths of the devices a linkage module shows in one row.
 */
public class ModuleDevsImgs {
    public ArrayList<String> imgPaths;
}
