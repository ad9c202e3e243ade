/*
 * Replacement for xUtils' request class (see com.lidroid.xutils.HttpUtils): the methods the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only POST exists here, unlike xUtils, whose HttpMethod also lists GET, PUT, DELETE and the
	 * other verbs.
	 */
	public enum HttpMethod {
		POST
	}
}
