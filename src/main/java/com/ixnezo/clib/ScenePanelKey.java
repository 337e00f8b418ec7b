package com.ixnezo.clib;

/**
 * One key of a scene panel slave; valid tells whether the key is set up.
 */
public class ScenePanelKey extends CpScenePanelKey {
	public boolean valid;
}
