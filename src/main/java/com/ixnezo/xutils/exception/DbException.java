package com.ixnezo.xutils.exception;

/**
 * A DbUtils operation failed in the database.
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
