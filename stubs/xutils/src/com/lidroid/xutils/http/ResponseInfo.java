package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils.http.ResponseInfo): the result of a
 * request (the reply body as a String, or a downloaded File).
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
