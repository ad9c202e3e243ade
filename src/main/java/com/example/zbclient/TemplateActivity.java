/*
 * Shows the user's SMS templates loaded from the server, lets them pick one, and lets them edit or
 * delete a template from a swipe-revealed right view. initView must run before initData, because
 * initData uses the list view and title text that initView looks up. onResume reloads the list
 * every time the screen comes back, so edits made in AddContentActivity show up on return. The
 * adapter, the click listeners and both network callbacks share mDataList. onDestroy cancels
 * whichever request task is still pending.
 */
package com.example.zbclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.adapter.TemplateAdapter;
import com.example.zbclient.data.TemplateInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.TemplateService;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信模板列表
 */

public class TemplateActivity extends BaseActivity {

	private TemplateAdapter mAdapter;
	/**
	 * The adapter is built over this list, so it is never replaced; reloads clear and refill it in
	 * place, and deletes remove from it directly.
	 */
	private List<TemplateInfo> mDataList = new ArrayList<TemplateInfo>();

	private MyListView mTemplateListView;

	/**
	 * Each task field holds a pending request so onDestroy can cancel it; each callback clears its
	 * own field when it finishes.
	 */
	private LoadTextNetTask mTaskRequestDelModel;
	private LoadTextNetTask mTaskRequestGetAllModel;

	private TextView mAddContentText;

	private Context mContext;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_template, this);
		mContext = this;
	};

	@Override
	public void initView() {
		setTitle("短信模版");
		hideUploadBtn();
		mAddContentText = (TextView)findViewById(R.id.title_right_text);
		findViewById(R.id.add_template_content).setVisibility(View.VISIBLE);
		mTemplateListView = (MyListView) findViewById(R.id.template_listview);
		// True when the caller wants the chosen template passed back through the application's
		// handler rather than stored. The listener below captures this as an effectively final
		// local.
		boolean forEditPopwindow = this.getIntent().getBooleanExtra("onclickTemplate", false);
		mTemplateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				TemplateInfo templateInfo = mDataList.get(position);
				// Both branches end in finish(), so a tap always closes the screen after the
				// choice is handled.
				if (forEditPopwindow)
				{
					// With no handler registered, the choice is dropped silently, but the screen
					// still closes.
					if (MyApplication.getInstance().m_setTemplateHandler != null) {
						Message msg = new Message();
						// Receivers read the choice from message code 1, with the name under
						// "templateName" and the id under "templateId".
						msg.what = 1;
						Bundle b = new Bundle();
						b.putString("templateName", templateInfo.getTemplateName());
						b.putString("templateId", templateInfo.getSmsModelId());
						msg.setData(b);
						MyApplication.getInstance().m_setTemplateHandler.sendMessage(msg);
					}
				}
				else
				{
					// When the screen was not opened for the edit popup, the name and id go to
					// Util.saveTemplate instead.
					Util.saveTemplate(mContext, templateInfo.getTemplateName(), templateInfo.getSmsModelId());
				}
				finish();
			}
		});
	}
	@Override
	public void initData() {
		// The chosen template's id is read from the same "TemplateContent" preference that the
		// delete callback checks; it is an empty string when nothing has been chosen.
		SharedPreferences sp = getSharedPreferences("TemplateContent", Context.MODE_PRIVATE);
        mAdapter = new TemplateAdapter(this,mDataList,mTemplateListView.getRightViewWidth(),sp.getString("templateId", ""));
	    
	    mAdapter.setOnEditClickListener(new TemplateAdapter.onEditClickListener() {//右侧编辑事件
				@Override
				public void onRightItemClick(View v, int position) {
					TemplateInfo templateInfo = mDataList.get(position);
					// The revealed right view is closed first, so the row is back to normal
					// whether or not the action goes ahead.
					mTemplateListView.hiddenRight(mTemplateListView.getRightView());
			        // A userId of "0" marks a public template, which this screen refuses to edit
			        // or delete.
			        if(templateInfo.getUserId().equals("0")){
			        	Toast.makeText(TemplateActivity.this, "公共模版无法编辑!",Toast.LENGTH_LONG ).show();
			        }else{
				        Intent intent = new Intent(TemplateActivity.this, AddContentActivity.class);
				        Bundle bundle = new Bundle();
				        // The whole list goes along with the template being edited, so the next
				        // screen has every existing template.
				        bundle.putSerializable("object", templateInfo);
				        bundle.putSerializable("dataList", (Serializable)mDataList);
				        intent.putExtras(bundle);
				        intent.putExtra("head", "编辑模板");
				        startActivity(intent);
			        }
				}
		  });

	    mAdapter.setOnDelClickListener(new TemplateAdapter.onDelClickListener() {//右侧删除事件
			@Override
			public void onRightItemClick(View v, final int position) {
				mTemplateListView.hiddenRight(mTemplateListView.getRightView());
		        if(mDataList.get(position).getUserId().equals("0")){
		        	Toast.makeText(TemplateActivity.this, "公共模版无法删除!",Toast.LENGTH_LONG ).show();
		        }else{
					// The position is captured here, and the delete callback later removes the row
					// at this index.
					mTaskRequestDelModel = requestDelTemplate(mDataList.get(position).getSmsModelId(), position);
		        }
			}
	    });

        mTemplateListView.setAdapter(mAdapter);
        // The title's right-hand text opens the same editor in add mode, with the current list but
        // no template object.
        mAddContentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent(TemplateActivity.this, AddContentActivity.class);
		        intent.putExtra("head", "添加模板");
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("dataList", (Serializable)mDataList);
		        intent.putExtras(bundle);
		        startActivity(intent);
			}
        });

	}
	@Override
	protected void onResume() {
		super.onResume();
		// A new fetch starts on every resume, including the first one after initData, and its task
		// replaces the stored handle.
		mTaskRequestGetAllModel = requestGetAllModel();
	}

	private LoadTextNetTask requestDelTemplate(String smsModelId,final int position) {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(AsyncNetTask task, NetTaskResult result,
					Object tag) {
                mTaskRequestDelModel = null;
				// A result code of 0 only means the request completed; the server's own "success"
				// field of 0 decides whether the delete took effect.
				if (result.m_nResultCode == 0) {
				    LoadTextResult mresult = (LoadTextResult) result;
			        try {
			            JSONObject jsonObj = new JSONObject(mresult.m_strContent);
			            Logs.i("devlog---", jsonObj.toString() +"---");
			            int res = jsonObj.getInt("success");
			            if (res == 0) {
			            	Toast.makeText(TemplateActivity.this, "删除成功", Toast.LENGTH_LONG).show();
			            	// The row is removed locally rather than reloaded, so the list updates
			            	// without another request.
			            	TemplateInfo removed = mDataList.remove(position);
			        		mAdapter.notifyDataSetChanged();
			        		// the chosen template is forgotten only when it is the one deleted
			        		if (removed.getSmsModelId().equals(getSharedPreferences("TemplateContent", Context.MODE_PRIVATE).getString("templateId", ""))) {
			        			Util.removeTemplate(TemplateActivity.this);
			        		}
			            }
			            else
			            {
			            	// On a refusal, the server message is shown, and code "100" also opens
			            	// LoginActivity on top of this screen.
			            	String strMsg = jsonObj.getString("message");
			            	Toast.makeText(TemplateActivity.this, strMsg, Toast.LENGTH_LONG).show();
			            	String code = jsonObj.getString("code");
			            	if (code.equals("100")) {
			            		Intent intent = new Intent(TemplateActivity.this, LoginActivity.class);
			            		startActivity(intent);
							}
			            }
			        } catch (JSONException e) {
			        	Util.showJsonParseErrorMessage(TemplateActivity.this);
			        	e.printStackTrace();
			        }	
				} else {
					Util.showNetErrorMessage(TemplateActivity.this, result.m_nResultCode);
				}
				// The dialog is dismissed after every outcome, including network and JSON errors,
				// since this line follows both branches.
				CustomProgress.dismissDialog();
			}
		};
		// The progress dialog is shown before the request is sent, so it covers the whole wait.
		CustomProgress.showDialog(this, "删除中...", false, null);
		return TemplateService.delModel(smsModelId,listener, null);
	}


	/**
	 * Fetches every template and rebuilds mDataList from the response's "data" array.
	 */
	private LoadTextNetTask requestGetAllModel() {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(AsyncNetTask task, NetTaskResult result,
					Object tag) {
                mTaskRequestGetAllModel = null;
				if (result.m_nResultCode == 0) {
				    LoadTextResult mresult = (LoadTextResult) result;
			        try {
			            JSONObject jsonObj = new JSONObject(mresult.m_strContent);
			            Logs.i("devlog---", jsonObj.toString()+"---");
			            int res = jsonObj.getInt("success");
			            if (res == 0) {
			            	// The list is replaced only after the whole response is read, so a failed
			            	// reload keeps the rows already shown.
			            	List<TemplateInfo> list = new ArrayList<TemplateInfo>();
    	    	            // Each element must carry modelContent, templateName, smsModelId and
    	    	            // userId as fields; a missing one throws JSONException, which ends up
    	    	            // in the parse-error message.
    	    	            JSONArray jsonArray = jsonObj.getJSONArray("data");
    	    	            for (int i = 0; i < jsonArray.length(); ++i) {
    	    	            	JSONObject jsonObject = jsonArray.getJSONObject(i);
    	    	            	String modelContent = jsonObject.getString("modelContent");
    	    	            	String templateName = jsonObject.getString("templateName");
    	    	            	String smsModelId = jsonObject.getString("smsModelId");
    	    	            	String userId = jsonObject.getString("userId");
    	    	            	TemplateInfo info = new TemplateInfo();
    	    	            	info.setModelContent(modelContent);
    	    	            	info.setSmsModelId(smsModelId);
    	    	            	info.setTemplateName(templateName);
    	    	            	info.setUserId(userId);
    	    	            	list.add(info);
    	    	            }
    	    	            // If "data" is an empty array, for example, the list is cleared and
    	    	            // the screen shows no rows.
    	    	            mDataList.clear();
    	    	            mDataList.addAll(list);
			            	// Notify after the loop so an empty result still refreshes the list
			            	mAdapter.notifyDataSetChanged();
			            }
			            else {
							// As with deletion, a failure shows the server's message, and code
							// "100" sends the user to LoginActivity.
							String strMsg = jsonObj.getString("message");
							Toast.makeText(TemplateActivity.this, strMsg, Toast.LENGTH_LONG).show();
							String code = jsonObj.getString("code");
			            	if (code.equals("100")) {
			            		Intent intent = new Intent(TemplateActivity.this, LoginActivity.class);
			            		startActivity(intent);
							}
			            }
			        } catch (JSONException e) {
			            Util.showJsonParseErrorMessage(TemplateActivity.this);
			            e.printStackTrace();
			        }
				} else {
					Util.showNetErrorMessage(TemplateActivity.this, result.m_nResultCode);
				}
				CustomProgress.dismissDialog();
			}
		};
		CustomProgress.showDialog(this, "获取数据中...", false, null);
		return TemplateService.getAllModel(listener, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only tasks still pending are non-null here, because finished callbacks have already
		// cleared their fields; cancel(true) stops them so their callbacks do not touch a
		// destroyed activity.
		if (mTaskRequestGetAllModel != null) {
			mTaskRequestGetAllModel.cancel(true);
			mTaskRequestGetAllModel = null;
		}
		if (mTaskRequestDelModel != null) {
			mTaskRequestDelModel.cancel(true);
			mTaskRequestDelModel = null;
		}
	}
}
