/*
 * Mutable triple of event code, handle and error, used as a set and map key; setValue and reset
 * let one instance be reused as a lookup key.
 */
package com.galmevo.common;

public class SdkEvent {
	public int event;
	public int handle;
	public int error;
	private static final int HASH_MOD = 32;
	
	public SdkEvent(int ev, int handle, int err) {
		this.event = ev;
		this.handle = handle;
		this.error = err;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o instanceof SdkEvent) {
			SdkEvent e = (SdkEvent) o;
			return (this.event == e.event && this.handle == e.handle && this.error == e.error);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Sum modulo 32, e.g. (3, 5, 0) gives 8; equal triples always give equal sums.
		return (event + handle + error) % HASH_MOD;
	}
	
	public boolean isValid() {
		// Event 0 marks an empty value, which reset produces.
		return this.event != 0;
	}
	
	public void reset() {
		this.event = 0;
		this.handle = 0;
		this.error = 0;
	}
	
	public void setValue(int ev, int handle, int err) {
		this.event = ev;
		this.handle = handle;
		this.error = err;
	}
	
}
