/*
 * Carries the fields of a push and update message as plain strings with paired setters and
 * getters: push key and version results, push time, app id, package checksum, download address,
 * force flag, remark, device tags and id, cache id and new version number. No field has an
 * initializer and nothing here parses or checks values, so each getter returns null until its
 * setter is called.
 */
package com.example.zbclient.data;

public class PushEntity {
      //PUSHKEY_OK=云推送key成功
     private  String pushkey;
     //PUSHVER_NEW=云推送版本需要更新
     private  String pushver;
     
     //更新时间  更新包的推送时间
      private  String pushtime;
    
      //软件编号  APPID=<APP_ID>
      private  String appid;
    
      //更新包md5			update_md5={MD5串}
      private  String update_md5;
    
      //更新包下载地址  url={下载地址}
      private  String  url;
    
      //是否强制更新  be_force={Y或非Y}
      private  String  be_force;
    
      // 更新备注 remark={更新备注}
     private  String  remark;
    
      //tags=[设备的标签]
     private  String   tags;
    
      //deviceid=[设备唯一身份识别码]
     private  String  deviceid;
    
      //业务请求whichcache=xxx【xxx为缓存特征字@|@】
     private  String cacheid;
     
     //new_ver={版本号}
     private String new_ver;
     
     
    /**
     * The cache value is kept as one string; this class does not split it on its separator.
     */
    public void setCacheid(String cacheid) {
    	this.cacheid = cacheid;
    }
    
    public String getCacheid() {
		return cacheid;
	}
    
    public void setDeviceid(String deviceid) {
    	this.deviceid = deviceid;
    }
    
    public String getDeviceid() {
		return deviceid;
	}
    
    public void setTags(String tags) {
    	this.tags = tags;
    }
    
    public String getTags() {
		return tags;
	}
    
    public void setRemark(String remark) {
    	this.remark = remark;
    }
    
    public String getRemark() {
		return remark;
	}
    
    /**
     * Kept as raw text rather than a boolean; this class does not decide which values count as a
     * forced update.
     */
    public void setBe_force(String be_force) {
    	this.be_force = be_force;
    }
    
    public String getBe_force() {
		return be_force;
	}
    
    public void setNew_ver(String new_ver) {
    	this.new_ver = new_ver;
    }
    
    public String getNew_ver() {
		return new_ver;
	}
    
    public void setUrl(String url) {
    	this.url = url;
    }
    
    public String getUrl() {
		return url;
	}

    
    /**
     * Stored verbatim; this class neither computes nor compares the checksum.
     */
    public void setUpdate_md5(String update_md5) {
    	this.update_md5 = update_md5;
    }
    
    public String getUpdate_md5() {
		return update_md5;
	}
    
    public void setAppid(String appid) {
    	this.appid = appid;
    }

    public String getAppid() {
		return appid;
	}
    
    public void setPushver(String pushver) {
    	this.pushver = pushver;
    }

    public String getPushver() {
		return pushver;
	}
    
    public void setPushtime(String pushtime) {
    	this.pushtime = pushtime;
    }

    public String getPushtime() {
		return pushtime;
	}
    
    public void setPushkey(String pushkey) {
    	this.pushkey = pushkey;
    }

    public String getPushkey() {
		return pushkey;
	}
    
}
