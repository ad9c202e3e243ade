/*
 * Replacement for xUtils' HTTP failure (see com.lidroid.xutils.HttpUtils): why no answer came.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String msg) {
		super(msg);
	}
}
