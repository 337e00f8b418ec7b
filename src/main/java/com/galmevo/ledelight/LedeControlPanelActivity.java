/*
 * Declares an empty, deprecated activity that adds nothing to BaseActivity.
 */
package com.galmevo.ledelight;

import com.galmevo.airplug.BaseActivity;

@Deprecated
public class LedeControlPanelActivity extends BaseActivity {}
