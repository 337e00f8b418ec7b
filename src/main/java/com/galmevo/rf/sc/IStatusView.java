package com.galmevo.rf.sc;

/**
 * A sensor panel view with an on/off (alarm) status, such as the gas flow and water views.
 */
public interface IStatusView {
	boolean getStatus();

	void setStatus(boolean status);

	IStatusChange getStatusChangeListener();

	void setOnStatusChangeListener(IStatusChange listener);
}
