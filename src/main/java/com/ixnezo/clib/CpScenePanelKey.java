package com.ixnezo.clib;

/**
 * One key of a scene panel.
 */
public class CpScenePanelKey {
	public String name;
}
