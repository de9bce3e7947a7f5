/*
 * Single-method callback through which HttpUtil returns a response body, or "FF" on failure.
 */
package com.dorvolin.believe.http.callback;

public interface IOAuthCallBack {

	void getIOAuthCallBack(String result);
}
