/*
 * Serializable upgrade notice with public fields and only setters, so readers use the fields
 * directly. All values are strings that default to empty, including be_force, so that flag is read
 * by comparing text rather than as a boolean.
 */
package com.example.zbclient.data;

import java.io.Serializable;

/**
 * 推送的版本升级信息
 */
public class PushUpgrade implements Serializable {

	public String ls_current_vername = "";
	public String new_ver = "";
	public String be_force = "";
	public String title = "";
	public String remark = "";
	public String url = "";

	public void setLs_current_vername(String ls_current_vername) {
		this.ls_current_vername = ls_current_vername;
	}

	public void setNew_ver(String new_ver) {
		this.new_ver = new_ver;
	}

	public void setBe_force(String be_force) {
		this.be_force = be_force;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
