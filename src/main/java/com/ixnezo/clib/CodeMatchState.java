package com.ixnezo.clib;

/**
 * Progress of matching a remote's code: cur_step of max_step, error when it failed, flag 1 when
 * the user is to be asked whether the air conditioner powered on.
 */
public class CodeMatchState {
	public int cur_step;
	public int max_step;
	public int error;
	public int flag;
}
