/*
 * Sends JSON requests through the application's shared Volley queue and hands each result to a
 * RequestCallback as a string code, a message and the raw response. The POST and GET helpers first
 * check MyApplication's connectivity flag. They stamp a new random string and send time on the
 * application object and can show a progress dialog. The version check goes to a separate URL and
 * reads different response keys.
 */
package com.example.zbclient.util;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.exam.net.VolleyErrorHelper;
import com.example.zbclient.MyApplication;
import com.example.zbclient.view.CustomProgress;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtil {
	
	/**
	 * Each method below takes its own isShow parameter, which shadows this field inside it.
	 */
	public static boolean isShow=false;

	public RequestUtil(Context context) {
	}

	/**
	 * POSTs jsonObject as the body to FormalURL + interfaceName; title is used for the dialog text
	 * and the log.
	 */
	public static void getRequestData(final Context context, String title, boolean isShow, String interfaceName, JSONObject jsonObject, RequestCallback requestCallback){
		// When offline the request is never queued and requestCallback is never called, so callers
		// get no result at all.
		if(!MyApplication.getInstance().isNetConnected){
			CustomProgress.dismissDialog();
			CommandTools.showToast(MyApplication.getInstance(), "网络异常，请检查网络设置");
		}else{
		// These are overwritten on every request, so they only reflect the most recent call.
		MyApplication.getInstance().mRandom = CommandTools.randomLetters();
		MyApplication.getInstance().sendTime=CommandTools.initDataTime();
		// The error listener dismisses this dialog.
		if(isShow)
		CustomProgress.showDialog(context,title,false,null);
		Logs.e("upload", "---------------------------------------------");
		Logs.i("upload","动作: "+title);
		Logs.i("upload",Constant.FormalURL+interfaceName);
		Logs.i("upload",jsonObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.POST, Constant.FormalURL+interfaceName,
				jsonObject.toString(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Both stay null unless read below, and the finally block passes whatever
						// was read.
						String code = null;
						String remark = null;
						Logs.e("file",response.toString());
						CommandTools.showToast(null, response.toString());
						try {
							// If "success" is missing or not numeric, getInt throws before
							// "message" is read, so the callback gets null code and null remark. A
							// reply of {"success":1} with no "message" gives code "1" and remark
							// null.
							code=response.getInt("success")+"";
							remark=response.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							requestCallback.callback(code, remark, response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logs.e("file",error.toString());
						// Code "-1" plus a null object is how callers tell a transport failure
						// from a server reply.
						String strErr= VolleyErrorHelper.getMessage(error, MyApplication.getInstance());
						requestCallback.callback("-1", strErr, null);
						CustomProgress.dismissDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// An empty header map, so Volley adds no extra headers.
				Map<String, String> map = new HashMap<String, String>();
				return map;
			}
		};
		
		// A 5000 ms timeout with one retry; Volley grows the timeout by 5000 × 1.0 on retry, so
		// the second attempt waits 10000 ms.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000,
				1, 1.0f));
		MyApplication.getQueue().add(jsonObjectRequest);
		}
	}
	
	
	/**
	 * Same flow as getRequestData, but the JSON travels URL-encoded in the query string of a GET
	 * with fixed appid, format, version, timestamp and sign parameters.
	 */
	public static void getRequestDataByGet(final Context context, String title, boolean isShow, String interfaceName, JSONObject jsonObject, RequestCallback requestCallback){
		if(!MyApplication.getInstance().isNetConnected){
			CustomProgress.dismissDialog();
			CommandTools.showToast(MyApplication.getInstance(), "网络异常，请检查网络设置");
		}else{
		MyApplication.getInstance().mRandom = CommandTools.randomLetters();
		MyApplication.getInstance().sendTime=CommandTools.initDataTime();
		if(isShow)
		CustomProgress.showDialog(context,title,false,null);
		// "data=" is appended directly, so interfaceName must already end with "?" or "&". The
		// data is encoded, so its quotes, spaces, "&" and Chinese text reach the server whole.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET, Constant.FormalURL+interfaceName+"data="+Uri.encode(jsonObject.toString())+"&appid=axp.android&format=json&version=1.0&timestamp=20160324164000&sign=YOUR_SIGN",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String code = null;
						String remark = null;
						Logs.v("upload",response.toString());
						try {
							// A missing "success" also skips reading "message", leaving both null.
							code=response.getInt("success")+"";
							remark=response.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Unlike getRequestData, a missing "success" reaches the callback as the
						// text "null", because null + "" gives "null".
						requestCallback.callback(code+"", remark, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String strErr= VolleyErrorHelper.getMessage(error, MyApplication.getInstance());
						requestCallback.callback("-1", strErr, null);
						CustomProgress.dismissDialog();
					}
				});
		// The logged URL shows the raw JSON, not the encoded form actually sent.
		Logs.e("upload",Constant.FormalURL+interfaceName+"data="+jsonObject.toString()+"&appid=axp.android&format=json&version=1.0&timestamp=20160324164000&sign=YOUR_SIGN");
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000,
				1, 1.0f));
		MyApplication.getQueue().add(jsonObjectRequest);
		}
	}
	
	/**
	 * Skips the connectivity check and the dialog. It reads "res" and "remark" as strings, and
	 * failures still reach the callback with "-1".
	 */
	public static void getVersionCode(RequestCallback requestCallback){
		
		Logs.e("upload", "---------------------------------------------");
		Logs.i("upload","获取APP版本号: ");
		Logs.i("upload",Constant.UPDATEURL);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET,Constant.UPDATEURL,
				  new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logs.e("upload", response.toString());
						String code = null;
						String remark = null;
						
						try {
							// If "res" is absent, "remark" is never read and both reach the
							// callback as null.
							code	=response.getString("res");
							remark=response.getString("remark");
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							requestCallback.callback(code, remark, response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logs.e("file","ErrorListener: "+error.toString());
						String strErr= VolleyErrorHelper.getMessage(error, MyApplication.getInstance());
						// Unlike the other two error listeners, this one touches no progress
						// dialog.
						requestCallback.callback("-1", strErr, null);
					}
				});
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000,
				1, 1.0f));
		MyApplication.getQueue().add(jsonObjectRequest);
	
	}
	
	/**
	 * Implemented by callers to receive each outcome; object is null only on a transport error.
	 */
	abstract public static class RequestCallback{
		 public abstract void callback(String code,String remark,JSONObject object);
	}
	

}
