/*
 * Replacement for xUtils' request parameters (see com.lidroid.xutils.HttpUtils): the headers and
 * the body entity of one request.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, String> m_headers = new LinkedHashMap<String, String>();
	private HttpEntity m_bodyEntity;

	public void addHeader(String name, String value) {
		m_headers.put(name, value);
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		m_bodyEntity = bodyEntity;
	}

	public Map<String, String> getHeaders() {
		return m_headers;
	}

	public HttpEntity getBodyEntity() {
		return m_bodyEntity;
	}
}
