/*
 * Produces a random UUID as 32 hex characters with the hyphens removed.
 */
package com.example.zbclient.net;

import java.util.UUID;

/**
 * 网络相关工具
 */
public class NetUtil {

	/** 新的唯一标识：待上传记录的 token（按它更新、删除，上传时作为 cacheId） */
	public static String getToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
