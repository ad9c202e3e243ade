/*
 * Timeouts in milliseconds: 10 s to connect and 20 s to read.
 */
package com.example.zbclient.net;

/**
 * 网络设置：超时
 */
public class NetSettings {
	public static final int CONNECT_TIMEOUT = 10000;
	public static final int READ_TIMEOUT = 20000;
}
