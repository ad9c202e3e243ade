/*
 * Serializable text-message template passed between screens. smsModelId identifies the template,
 * modelContent holds its text, and userId tells a shared template from one that belongs to a user.
 * All fields are null until set, so a null-safe check for a shared template is "0".equals(userId).
 */
package com.example.zbclient.data;

import java.io.Serializable;

/**
 * 短信模板：userId 为 "0" 的是公共模板
 */
public class TemplateInfo implements Serializable {

	private String templateName;
	private String modelContent;
	private String smsModelId;
	private String userId;

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getModelContent() {
		return modelContent;
	}

	public void setModelContent(String modelContent) {
		this.modelContent = modelContent;
	}

	public String getSmsModelId() {
		return smsModelId;
	}

	public void setSmsModelId(String smsModelId) {
		this.smsModelId = smsModelId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
