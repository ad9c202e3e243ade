/*
 * Screen for writing an SMS template from free text plus three placeholder tokens (billcode, stack
 * and flag), which the editor shows as image spans, and for saving it to the server as a new or
 * edited template. initData reads the "head" extra to choose edit or add mode; in edit mode it
 * loads the stored content through checkSpannable, which swaps each placeholder for its image
 * span. The insert methods toggle a placeholder at the cursor, and the text watcher keeps the
 * three check boxes in step with the text and caps it at 120 characters. The save button in the
 * title bar checks the text, then calls updateSMSTemplate or addSMSTemplate, which normalise the
 * content and start a TemplateService request whose listener parses the JSON reply. The strMessage
 * field is a shared scratch buffer that most of these methods overwrite before use, and onDestroy
 * cancels any request whose task field is still set.
 */
package com.example.zbclient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.data.TemplateInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.TemplateService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.EditTextWatcher;
import com.example.zbclient.view.MsgTemplatePreviewDialog;
import com.example.zbclient.view.MyImageSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContentActivity extends BaseActivity{
	private Context mContext;
	public static AddContentActivity mAddContentActivity;
	public static TextView tvCount;
	/**
	 * Screen title taken from the "head" extra; the value "编辑模板" puts the screen in edit mode, and
	 * any other value puts it in add mode.
	 */
	private String strType;
	/**
	 * Scratch copy of the template text, overwritten by initData, the list click handler, the save
	 * handler, preview and the insert methods before they read it; updateSMSTemplate reads it
	 * without refreshing it and relies on the save handler having just set it.
	 */
	private String strMessage;
	private EditText mTemplateContent;
	private CheckBox mBillcodeCheckBox;
	private CheckBox mStackCheckBox;
	private CheckBox mFlagCheckBox;
	private EditText mTemplateNameEt;
	/**
	 * Template being edited; initData sets it only in edit mode, and updateSMSTemplate needs it
	 * for the id and user id.
	 */
	private TemplateInfo mSmsTemplateInfo;
	/**
	 * Request tasks; each listener nulls its own field when the reply arrives, so a non-null value
	 * marks a request that onDestroy should cancel.
	 */
	private LoadTextNetTask mTaskRequestUpdateTemplate;
	private LoadTextNetTask mTaskRequestAddTemplate;
	private LoadTextNetTask mTaskRequestGetAllModel;
	private TextView mTitleRightText;
	/**
	 * Placeholder texts wrapped in an image span over their full length, built once by initSpan
	 * and reused for every insertion.
	 */
	private SpannableString mStackSpan;
	private SpannableString mBillcodeSpan;
	private SpannableString mFlagSpan;
	private ListView mListView;
	/**
	 * Templates shown in the list; initView replaces this with the "dataList" extra, and a
	 * successful add request appends to it.
	 */
	private List<TemplateInfo> dataList = new ArrayList<TemplateInfo>();
	private CommonAdapter<TemplateInfo> commonAdapter;
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// The spans must exist before checkSpannable or any insert method runs, because those
		// methods insert these span objects directly.
		setContentViewId(R.layout.activity_add_sms_content, this);
		initSpan();
	}


	@Override
	public void initView() {
		mContext = this;
		findViewById(R.id.add_template_content).setVisibility(View.VISIBLE);
		mTitleRightText = (TextView)findViewById(R.id.title_right_text);
		mBillcodeCheckBox = (CheckBox)findViewById(R.id.checkbox_add_billcode);
		mStackCheckBox = (CheckBox)findViewById(R.id.checkbox_add_stack);
		mFlagCheckBox = (CheckBox)findViewById(R.id.checkbox_add_flag);
		tvCount = (TextView)findViewById(R.id.tv_add_msg_count);
		
		mTemplateContent = (EditText)findViewById(R.id.template_edit_info);
		mTemplateNameEt    = (EditText)findViewById(R.id.template_name_et);
		new EditTextWatcher(this).watch(mTemplateContent, new EditTextWatcher.TextResultCallback() {
			
			@Override
			public void callback(String text) {
				
				// Hard 120-character cap: for a 125-character text, the range 120 to 125 is
				// deleted and the first 120 characters remain.
				if(text.length() > 120){
					CommandTools.showToast(mContext, "短信内容不能超过 120 个字");
					Editable et = mTemplateContent.getText();
					et.delete(120, text.length());
					mTemplateContent.invalidate();
				}else{
					// Below the cap, each check box mirrors whether its placeholder text is
					// present, so typing or deleting a token by hand also updates the boxes.
					int pos1 = text.indexOf("<运单号>6789012345");
					int pos2 = text.indexOf("<货位号>");
					int pos3 = text.indexOf("<快递品牌>");
					if(pos1 >= 0){
						mBillcodeCheckBox.setChecked(true);
					}else{
						mBillcodeCheckBox.setChecked(false);
					}
					if(pos2 >=0){
						mStackCheckBox.setChecked(true);
					}else{
						mStackCheckBox.setChecked(false);
					}
					if(pos3 >=0){
						mFlagCheckBox.setChecked(true);
					}else{
						mFlagCheckBox.setChecked(false);
					}
				}
			}
		});
		
		// Fills the name, content and counter from the template only if it is already set when
		// this runs.
		if(mSmsTemplateInfo !=null){
			mTemplateNameEt.setText(mSmsTemplateInfo.getTemplateName());
			mTemplateContent.setText(mSmsTemplateInfo.getModelContent());
			tvCount.setText(""+mTemplateContent.getText().toString().length());
		}
		
		// Existing templates come from the caller; tapping one copies it into the editor as a
		// starting point.
		dataList  = (List<TemplateInfo>) getIntent().getSerializableExtra("dataList");
		mListView = (ListView)findViewById(R.id.listview_content_add);
		mListView.setDividerHeight(0);
		mListView.setAdapter(commonAdapter = new CommonAdapter<TemplateInfo>(mContext, dataList, R.layout.item_template_add) {
			@Override
			public void convert(ViewHolder helper,
					TemplateInfo item) {
					helper.setText(R.id.add_template_name_text, ""+item.getTemplateName());
					helper.setText(R.id.content_text, ""+item.getModelContent());
			}
			
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Routes the tapped template through checkSpannable so its placeholders become
				// image spans, then copies its name.
				strMessage = dataList.get(position).getModelContent();
				checkSpannable();
				mTemplateNameEt.setText(dataList.get(position).getTemplateName());
			}
		});
		mTitleRightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				strMessage = mTemplateContent.getText().toString();
				if (strMessage != null && !strMessage.equals("")) {
				    // Adds up the lengths of the placeholders that appear; if they make up the
				    // whole text, there is no real wording. For example, "<货位号><快递品牌>" is 11
				    // characters and both tokens add up to 11, so it is rejected. Each token is
				    // counted once, so a repeated token leaves the sum short and the text passes.
				    int length = 0;
				    if(strMessage.contains("<货位号>")){
				    	length += "<货位号>".length();
				    }
				    if(strMessage.contains("<快递品牌>")){
				    	length += "<快递品牌>".length();
				    }
				    if(strMessage.contains("<运单号>6789012345")){
				    	length += "<运单号>6789012345".length();
				    }
				    if(length == strMessage.length()){
				    	CommandTools.showToast(AddContentActivity.this, "输入文本不能为空,请输入您需要发送的文字信息");
				    }else{
				    	// The title read in initData picks the route: edit mode updates the
				    	// existing template, and any other title adds a new one.
				    	if(strType.equals("编辑模板")){
							updateSMSTemplate();
						}else{
							addSMSTemplate();
						}
				    }
					
				}else{
					CommandTools.showToast(mContext, "模板信息不能为空");
				}
			}
		});
	}


	@Override
	public void initData() {
		// getExtras() must be non-null and carry "head"; strType is used unguarded here and in the
		// save handler.
		strType = getIntent().getExtras().getString("head");
		setTitle(strType);
		// Edit mode requires an "object" extra holding the template, and it uses mTemplateNameEt
		// and mTitleRightText, so initView must already have assigned those views.
		if(strType.equals("编辑模板")){
			mSmsTemplateInfo = (TemplateInfo)getIntent().getSerializableExtra("object");
			strMessage = mSmsTemplateInfo.getModelContent();
			checkSpannable();
			mTemplateNameEt.setText(mSmsTemplateInfo.getTemplateName());
		}
		mTitleRightText.setText("保存");
		hideUploadBtn();
	}

	/**
	 * Each span covers its whole placeholder string, so the editor draws one image in place of the
	 * token. getText().toString() still returns the plain token, which the validation and
	 * normalisation code search for.
	 */
	private void initSpan(){
		@SuppressWarnings("deprecation")
		MyImageSpan imageSpan1 = new MyImageSpan(this, R.drawable.img_billcode);
		mBillcodeSpan = new SpannableString("<运单号>6789012345");
		mBillcodeSpan.setSpan(imageSpan1, 0, mBillcodeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		@SuppressWarnings("deprecation")
		MyImageSpan imageSpan2 = new MyImageSpan(this, R.drawable.img_stack);
		mStackSpan = new SpannableString("<货位号>");
		mStackSpan.setSpan(imageSpan2, 0, mStackSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		@SuppressWarnings("deprecation")
		MyImageSpan imageSpan3 = new MyImageSpan(this, R.drawable.img_express);
		mFlagSpan = new SpannableString("<快递品牌>");
		mFlagSpan.setSpan(imageSpan3, 0, mFlagSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	private void checkSpannable(){
		// Expands a stored bare "<运单号>" token into the editor form with its digit suffix, turning
		// 5 characters into 15; addSMSTemplate and updateSMSTemplate reverse this. Newlines are
		// stripped too.
		strMessage = strMessage.replaceAll("<运单号>", "<运单号>6789012345");
		strMessage = strMessage.replaceAll("<货位号>", "<货位号>");
		strMessage = strMessage.replaceAll("<快递品牌>", "<快递品牌>");
		strMessage = strMessage.replaceAll("\n", "");
		// The plain text is set first; then only the first occurrence of each token is cut out and
		// replaced by its span. Span and token are the same length, so indices taken from
		// strMessage stay valid for the later tokens.
		mTemplateContent.setText(strMessage);
		if(strMessage.contains("<运单号>6789012345")){
			int startPosition = strMessage.indexOf("<运单号>6789012345");
			Editable eb = mTemplateContent.getEditableText();
			eb.delete(startPosition, "<运单号>6789012345".length() + startPosition);
			eb.insert(startPosition, mBillcodeSpan);
			mBillcodeCheckBox.setChecked(true);
		}
		
		if(strMessage.contains("<货位号>")){
			int startPosition = strMessage.indexOf("<货位号>");
			Editable eb = mTemplateContent.getEditableText();
			eb.delete(startPosition, "<货位号>".length() + startPosition);
			eb.insert(startPosition,mStackSpan);
			mStackCheckBox.setChecked(true);
		}
		
		if(strMessage.contains("<快递品牌>")){
			int startPosition = strMessage.indexOf("<快递品牌>");
			Editable eb = mTemplateContent.getEditableText();
			eb.delete(startPosition, "<快递品牌>".length() + startPosition);
			eb.insert(startPosition,mFlagSpan);
			mFlagCheckBox.setChecked(true);
		}
		mTemplateContent.invalidate();
	}
	
	/**
	 * Shows the raw text in a dialog, with placeholders still in editor form; empty text shows a
	 * toast instead.
	 */
	public void previewMsg(View v){
		strMessage = mTemplateContent.getText().toString();
		if(strMessage != null && !strMessage.equals("")){
			MsgTemplatePreviewDialog.showMyDialog(mContext,strMessage);
		}else{
			CommandTools.showToast(mContext, "模板不能为空");
		}
	}
	
	
	/***
	 * 添加或移除运单号
	 * @param v
	 */
	public void insertBillcode(View v){
		
		// Toggle: if the token is present, its first occurrence is removed and the cursor is
		// placed where it was; otherwise it is inserted at the cursor if it fits. The billcode
		// token is 15 characters, so insertion is refused above 105 characters; a 105-character
		// text becomes exactly 120.
		strMessage = mTemplateContent.getText().toString();
		if(strMessage.contains("<运单号>6789012345")){
			int pos1 = strMessage.indexOf("<运单号>6789012345");
			Editable et = mTemplateContent.getText();
			et.delete(pos1, "<运单号>6789012345".length() + pos1);
			mBillcodeCheckBox.setChecked(false);
			mTemplateContent.invalidate();
			mTemplateContent.setSelection(pos1);
		}else if(strMessage.length() > 120 - "<运单号>6789012345".length()){
			CommandTools.showToast(mContext,"短信内容不能超过 120 个字");
		}else{
			Editable eb = mTemplateContent.getEditableText();
			int startPosition = mTemplateContent.getSelectionStart();
			eb.insert(startPosition, mBillcodeSpan);
			mBillcodeCheckBox.setChecked(true);
		}
	}
	
	/***
	 * 添加或移除货位
	 * @param view
	 */
	public void insertStack(View view) {
		// Same toggle for the 5-character stack token; insertion is allowed up to 115 characters.
		strMessage = mTemplateContent.getText().toString();
		if (strMessage.contains("<货位号>")) {
			int pos1 = strMessage.indexOf("<货位号>");
			Editable et = mTemplateContent.getText();
			et.delete(pos1, "<货位号>".length() + pos1);
			mTemplateContent.invalidate();
			mStackCheckBox.setChecked(false);
			mTemplateContent.setSelection(pos1);
		} else if (strMessage.length() > 120 - "<货位号>".length()) {
			CommandTools.showToast(mContext, "短信内容不能超过 120 个字");
		} else {
			Editable eb = mTemplateContent.getEditableText();
			int startPosition = mTemplateContent.getSelectionStart();
			eb.insert(startPosition, mStackSpan);
			mStackCheckBox.setChecked(true);
		}
	}
	
	/***
	 * 添加或移除快递品牌
	 * @param v
	 */
	public void insertFlag(View v){
		// Same toggle for the 6-character flag token; insertion is allowed up to 114 characters.
		strMessage = mTemplateContent.getText().toString();
		if (strMessage.contains("<快递品牌>")) {
			int pos1 = strMessage.indexOf("<快递品牌>");
			Editable et = mTemplateContent.getText();
			et.delete(pos1,  "<快递品牌>".length() + pos1);
			mTemplateContent.invalidate();
			mFlagCheckBox.setChecked(false);
			mTemplateContent.setSelection(pos1);
		}else if(strMessage.length() > 120 - "<快递品牌>".length()){
			CommandTools.showToast(mContext, "短信内容不能超过 120 个字");
		} else {
			Editable eb = mTemplateContent.getEditableText();
			int startPosition = mTemplateContent.getSelectionStart();
			eb.insert(startPosition, mFlagSpan);
			mFlagCheckBox.setChecked(true);
		}
	}
	
	
	private void addSMSTemplate(){
		// Normalises the editor text into the stored form: the billcode token loses its digit
		// suffix, full-width 【】 become ASCII brackets and newlines are removed. Both name and
		// content must be non-empty before the request starts.
		strMessage = mTemplateContent.getText().toString();
		strMessage = strMessage.replaceAll("<运单号>6789012345", "<运单号>");
		strMessage = strMessage.replaceAll("<货位号>", "<货位号>");
		strMessage = strMessage.replaceAll("<快递品牌>", "<快递品牌>");
		strMessage = strMessage.replaceAll("【", "[");
		strMessage = strMessage.replaceAll("】", "]");
		strMessage = strMessage.replaceAll("\n", "");
		String templateName = mTemplateNameEt.getText().toString();
		Logs.v("zd", "新增的短信模板内容: " + strMessage );
		if ("".equals(strMessage) || "".equals(templateName)) {
			Toast.makeText(this, "模版内容或模版名称不能为空!", Toast.LENGTH_LONG).show();
		}else {
			mTaskRequestAddTemplate = requestAddTemplate(templateName,strMessage);
		}
	}
	
	
	/**
	 * Shows a blocking progress dialog, then starts the add request; the listener dismisses the
	 * dialog after handling either the network-error branch or the reply branch.
	 */
	private LoadTextNetTask requestAddTemplate(final String templateName,final String  modelContent){
		AsyncNetTask.OnPostExecuteListener l =
		new AsyncNetTask.OnPostExecuteListener() {
		    @Override
		    public void onPostExecute(AsyncNetTask asyncTask, NetTaskResult result, Object tag) {
		    	mTaskRequestAddTemplate = null;
		        // A result code of 0 means the transport succeeded; a JSON "success" field equal
		        // to 0 means the server accepted the template.
		        if (result.m_nResultCode == 0) {
		                LoadTextResult mresult = (LoadTextResult)result;
		                    try {
		    					JSONObject jsonObj = new JSONObject(
		    							mresult.m_strContent);
		    					Logs.i("devlog---",jsonObj.toString()+"---");
		    					int res = jsonObj.getInt("success");
		    					if (res == 0) {
		    						Toast.makeText(AddContentActivity.this, "添加成功", Toast.LENGTH_LONG).show();
		    					     // The new template is appended locally and the list redrawn
		    					     // without refetching, and the screen stays open for more
		    					     // additions.
		    					     TemplateInfo info = new TemplateInfo();
		    					     info.setTemplateName(templateName);
		    					     info.setModelContent(modelContent);
		    					     dataList.add(info);
		    					     commonAdapter.notifyDataSetChanged();
		    					} else {
		    						// On failure the server message is shown, and a "code" of
		    						// "100" also opens LoginActivity.
		    						String strMsg = jsonObj.getString("message");
		    						Toast.makeText(AddContentActivity.this, strMsg, Toast.LENGTH_LONG).show();
		    						if(jsonObj.getString("code").equals("100")){//未登录
		    							Intent intent = new Intent(AddContentActivity.this, LoginActivity.class);
		    							startActivity(intent);
		    						}
		    					}
		    				} catch (JSONException e) {
		    					// A reply that is not valid JSON, or that lacks a key read above,
		    					// lands here; the dialog is still dismissed below.
		    					Util.showJsonParseErrorMessage(AddContentActivity.this);
		    					e.printStackTrace();
		    				}
		        } else {
		        	Util.showNetErrorMessage(AddContentActivity.this, result.m_nResultCode);
		        }
		        CustomProgress.dismissDialog();
		    }
		};
		CustomProgress.showDialog(this, "添加中...", false, null);
		return TemplateService.addModel(templateName, modelContent, l, null);
	}
	
	private void updateSMSTemplate(){
		// Applies the same normalisation as addSMSTemplate to strMessage as the save handler left
		// it; the caller has already rejected empty content, so only the name is checked here.
		strMessage = strMessage.replaceAll("<运单号>6789012345", "<运单号>");
		strMessage = strMessage.replaceAll("<货位号>", "<货位号>");
		strMessage = strMessage.replaceAll("<快递品牌>", "<快递品牌>");
		strMessage = strMessage.replaceAll("【", "[");
		strMessage = strMessage.replaceAll("】", "]");
		strMessage = strMessage.replaceAll("\n", "");
		
		// Id and user id come from the template loaded in initData's edit mode.
		String smsModelId = mSmsTemplateInfo.getSmsModelId();
		String templateName = mTemplateNameEt.getText().toString();
		String userId = mSmsTemplateInfo.getUserId();
		if("".equals(templateName)){
			Toast.makeText(this, "请输入模版名称", Toast.LENGTH_LONG).show();
		}else {
			mTaskRequestUpdateTemplate = requestUpdateTemplate(smsModelId, userId, templateName, strMessage);
		}
	}
	
	private LoadTextNetTask requestUpdateTemplate(final String smsModelId,final String userId,final String templateName,final String  modelContent){
		AsyncNetTask.OnPostExecuteListener l =
		new AsyncNetTask.OnPostExecuteListener() {
		    @Override
		    public void onPostExecute(AsyncNetTask asyncTask, NetTaskResult result, Object tag) {
		    	mTaskRequestUpdateTemplate = null;
		        if (result.m_nResultCode == 0) {
		                LoadTextResult mresult = (LoadTextResult)result;
		                    try {
		    					JSONObject jsonObj = new JSONObject(
		    							mresult.m_strContent);
		    					Logs.i("devlog---",jsonObj.toString()+"---");
		    					int res = jsonObj.getInt("success");
		    					if (res == 0) {
		    						// In edit mode, a successful update closes the screen instead
		    						// of updating the list.
		    						finish();
		    					} else {
		    						String strMsg = jsonObj.getString("message");
		    						Toast.makeText(AddContentActivity.this, strMsg, Toast.LENGTH_LONG).show();
		    						if(jsonObj.getString("code").equals("100")){//未登录
		    							Intent intent = new Intent(AddContentActivity.this, LoginActivity.class);
		    							startActivity(intent);
		    						}
		    					}
		    				} catch (JSONException e) {
		    					Util.showJsonParseErrorMessage(AddContentActivity.this);
		    					e.printStackTrace();
		    				}
		        } else {
		        	Util.showNetErrorMessage(AddContentActivity.this, result.m_nResultCode);
		        }
		        CustomProgress.dismissDialog();
		    }
		};
		CustomProgress.showDialog(this, "更新中...", false, null);
		return TemplateService.updateModel(smsModelId, userId, templateName, modelContent, l, null);
	}
	
	public void callPhone(View v){
		// Dials the number shown in tv_addmsg_phone directly with ACTION_CALL, which Android
		// allows only when the app holds the CALL_PHONE permission.
		String strPhone = ((TextView)findViewById(R.id.tv_addmsg_phone)).getText().toString();
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + strPhone));
		startActivity(intent);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels each request whose field is still set, meaning its listener has not yet run, and
		// clears the field.
		if (mTaskRequestUpdateTemplate != null) {
			mTaskRequestUpdateTemplate.cancel(true);
			mTaskRequestUpdateTemplate = null;
		}
		if (mTaskRequestAddTemplate != null) {
			mTaskRequestAddTemplate.cancel(true);
			mTaskRequestAddTemplate = null;
		}
		if (mTaskRequestGetAllModel != null) {
			mTaskRequestGetAllModel.cancel(true);
			mTaskRequestGetAllModel = null;
		}
	}

}
