package com.galmevo.linkage.modules;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The light group ids chosen for one row (group and child position) of the linkage list, by the
 * sn of the device.
 */
public class RfGwdLightGroup {
	public int groupPosition;
	public int childPosition;
	public HashMap<Long, ArrayList<Integer>> rfGroupinfo;
}
