package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HttpException (com.lidroid.xutils.exception.HttpException): a failed
 * request; the code is the HTTP status, or 0 for an I/O error.
 */
public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	/** An I/O error: code 0. */
	public HttpException(Throwable cause) {
		super(cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
