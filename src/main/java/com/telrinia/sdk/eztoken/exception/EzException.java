package com.telrinia.sdk.eztoken.exception;

/**
 * Failure of an EzTokenSDK call; the message says what went wrong.
 */
public class EzException extends Exception {
	private static final long serialVersionUID = 1L;

	public EzException(String message) {
		super(message);
	}
}
