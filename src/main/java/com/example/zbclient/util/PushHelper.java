/*
 * Turns a push message's JSON text into a PushEntity, or returns null. It reads twelve named
 * string fields, each defaulting to "" when its key is absent. It builds the entity only when all
 * twelve are non-empty, so one missing or empty field rejects the whole message.
 */
package com.example.zbclient.util;

import com.example.zbclient.data.PushEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {
	/**
	 * Callers must handle null: a parse failure or any empty field both return null, and the two
	 * cases look the same to the caller.
	 */
	public static PushEntity ConvertToEntity(String push_msg_json) {
		PushEntity pe;
		
		pe = null;
		try {
			JSONObject json_obj = new JSONObject(push_msg_json);
			String cacheid, deviceid ,tags ,remark, be_force, new_ver, url,update_md5, appid, pushver, pushtime, pushkey;
			// Reading each field with has() first lets an absent key become "" instead of
			// throwing, so it fails the emptiness check below rather than aborting the parse.
			if(json_obj.has("cacheid") ) { cacheid = json_obj.getString("cacheid"); }
			else cacheid="";
			if(json_obj.has("deviceid") ) { deviceid = json_obj.getString("deviceid"); }
			else deviceid="";			
			if(json_obj.has("tags") ) { tags = json_obj.getString("tags"); }
			else tags="";
			if(json_obj.has("remark") ) { remark = json_obj.getString("remark"); }
			else remark="";
			if(json_obj.has("be_force") ) { be_force = json_obj.getString("be_force"); }
			else be_force="";
			if(json_obj.has("new_ver") ) { new_ver = json_obj.getString("new_ver"); }
			else new_ver="";
			if(json_obj.has("url") ) { url = json_obj.getString("url"); }
			else url="";
			if(json_obj.has("update_md5") ) { update_md5 = json_obj.getString("update_md5"); }
			else update_md5="";
			if(json_obj.has("appid") ) { appid = json_obj.getString("appid"); }
			else appid="";
			if(json_obj.has("pushver") ) { pushver = json_obj.getString("pushver"); }
			else pushver="";
			if(json_obj.has("pushtime") ) { pushtime = json_obj.getString("pushtime"); }
			else pushtime="";
			if(json_obj.has("pushkey") ) { pushkey = json_obj.getString("pushkey"); }
			else pushkey="";
			// 所有字段都解析成功才是一个正常的有用的推送消息数据
			if(!cacheid.isEmpty() && !deviceid.isEmpty() && !tags.isEmpty() && !remark.isEmpty() && !be_force.isEmpty()
					&& !new_ver.isEmpty() && !url.isEmpty() && !update_md5.isEmpty() && !appid.isEmpty()
					&& !pushver.isEmpty() && !pushtime.isEmpty() && !pushkey.isEmpty() ) {
				// Built only after the check, so a non-null result always carries twelve non-empty
				// strings.
				pe = new PushEntity();
				pe.setCacheid			(		cacheid		);
				pe.setDeviceid			(		deviceid	);
				pe.setTags				(		tags		);
				pe.setRemark			(		remark		);
				pe.setBe_force			(		be_force	);
				pe.setNew_ver			(		new_ver		);
				pe.setUrl				(		url			);
				pe.setUpdate_md5		(	 update_md5  	);
				pe.setAppid				(		appid		);
				pe.setPushver			(		pushver		);
				pe.setPushkey			(		pushkey		);
				pe.setPushtime			(		pushtime	);
			}
			
			
		} catch (JSONException e) {
			// Malformed JSON, or a value getString cannot return, ends here with pe still null.
			e.printStackTrace();
		}
		
		return pe;
	}
}
