/*
 * Starts at -1, so a result that is never filled in reads as failed.
 */
package com.example.zbclient.net;

/**
 * 网络任务结果：m_nResultCode 为 0 表示请求成功，否则为 HTTP 状态码或 -1（连接失败）
 */
public class NetTaskResult {
	public int m_nResultCode = -1;
}
