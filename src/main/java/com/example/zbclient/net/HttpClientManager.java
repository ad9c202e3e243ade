/*
 * Holds one process-wide proxy that openConnection applies to every URL. resetHttpClient installs
 * an HTTP proxy when given a non-empty host and a positive port; any other input reverts to a
 * direct connection.
 */
package com.example.zbclient.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 管理网络连接使用的代理
 */
public class HttpClientManager {

	private static Proxy s_proxy = Proxy.NO_PROXY;

	public static void resetHttpClient(String host, int port) {
		if (host != null && host.length() > 0 && port > 0)
			s_proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
		else
			s_proxy = Proxy.NO_PROXY;
	}

	public static HttpURLConnection openConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection(s_proxy);
	}
}
