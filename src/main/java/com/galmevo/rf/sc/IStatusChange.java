package com.galmevo.rf.sc;

/**
 * Listener that an {@link IStatusView} keeps for changes of its on/off status.
 */
public interface IStatusChange {
}
