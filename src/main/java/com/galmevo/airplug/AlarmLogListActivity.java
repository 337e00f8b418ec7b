package com.galmevo.airplug;

/**
 * The security tab: the alarm logs of the device whose handle the "handle" extra gives, grouped
 * by equipment, as {@link AlarmLogDetailListActivity} shows them.
 */
public class AlarmLogListActivity extends AlarmLogDetailListActivity {
}
