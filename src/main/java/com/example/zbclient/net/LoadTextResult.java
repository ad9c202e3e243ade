/*
 * Content starts empty, so a failed request leaves an empty string rather than null.
 */
package com.example.zbclient.net;

/**
 * 文本网络任务结果，m_strContent 为响应内容
 */
public class LoadTextResult extends NetTaskResult {
	public String m_strContent = "";
}
