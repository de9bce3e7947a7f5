package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils.http.client.HttpRequest); only its
 * HttpMethod enum is used.
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST, PUT
	}
}
