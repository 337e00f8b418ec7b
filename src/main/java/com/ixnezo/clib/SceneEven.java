package com.ixnezo.clib;

/**
 * One event of a scene. enent_type 1 = key events of an equipment (action_num key ids in
 * ac_values), 2 = a device event of type ev_type; obj_handle is the object it acts on.
 * is_chosed marks the event as picked in the editor.
 */
public class SceneEven {
	public String event_name;
	public int enent_type;
	public int ev_type;
	public int obj_handle;
	public int action_num;
	public int[] ac_values;
	public boolean is_chosed;
}
