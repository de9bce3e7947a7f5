package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for xUtils 2's RequestParams (com.lidroid.xutils.http.RequestParams): query-string
 * parameters (they go into the URL), files (sent as multipart/form-data) or a body entity.
 */
public class RequestParams {

	private final StringBuilder query = new StringBuilder();
	private final Map<String, File> files = new LinkedHashMap<>();
	private HttpEntity bodyEntity;
	private String contentType;

	/** Goes into the URL, for POST and PUT too; a null value is left out. */
	public void addQueryStringParameter(String name, String value) {
		if (value != null) {
			query.append(query.length() == 0 ? "" : "&").append(encode(name)).append('=').append(encode(value));
		}
	}

	/** UTF-8, a space as %20 so that plain URI decoding reads it back too. */
	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Declares UnsupportedEncodingException (never thrown) because PerfectUserInfoRequest catches it
	 * around this call: it was written for Android's old httpcore, whose StringEntity(String, String)
	 * threw it; httpcore 4.4's throws only the unchecked UnsupportedCharsetException.
	 */
	public void setBodyEntity(HttpEntity bodyEntity) throws UnsupportedEncodingException {
		this.bodyEntity = bodyEntity;
	}

	/** For HttpUtils: the url with the query-string parameters. */
	public String buildUrl(String url) {
		return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
	}

	/** For HttpUtils: the multipart body of the files, else the body entity, else null. */
	public HttpEntity getEntity() {
		if (files.isEmpty()) {
			return bodyEntity;
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Map.Entry<String, File> file : files.entrySet()) {
			builder.addBinaryBody(file.getKey(), file.getValue());
		}
		return builder.build();
	}

	/** For HttpUtils: the content type set, else the entity's own. */
	public String getContentType(HttpEntity entity) {
		return contentType != null && entity == bodyEntity ? contentType : entity.getContentType().getValue();
	}
}
