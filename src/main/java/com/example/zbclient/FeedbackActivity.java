/*
 * Feedback screen built on BaseActivity's hooks. onBaseCreate sets the layout and a title bar
 * whose right-hand action reads 提交. initView attaches a live character counter. onFLClickRight
 * sends the trimmed text as {"content": ...} to user/feedback.htm through
 * RequestUtilNet.postDataToken, then shows the server's message and closes.
 */
package com.example.zbclient;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.RequestUtilNet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈（设置页进入）：填写内容后提交到服务器
 */
public class FeedbackActivity extends BaseActivity {

	/**
	 * Used only as the denominator of the counter text, e.g. 37 typed characters display as
	 * 37/200.
	 */
	private static final int MAX_LENGTH = 200;
	private EditText mEtContent;
	private TextView mTvNumber;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_feedback, this);
		hideUploadBtn();
		setTitle("意见反馈");
		showFl();
		setFLRight("提交");
	}

	@Override
	public void initView() {
		mEtContent = (EditText) findViewById(R.id.feedback_et_content);
		mTvNumber = (TextView) findViewById(R.id.feedback_tv_number);
		mEtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts every character in the field, spaces included, because the text is not
				// trimmed here; "  hi  " shows 6/200 even though only "hi" would be submitted.
				mTvNumber.setText(s.length() + "/" + MAX_LENGTH);
			}
		});
	}

	@Override
	public void initData() {
		// Sets the starting label, because the watcher only updates it after the first edit.
		mTvNumber.setText("0/" + MAX_LENGTH);
	}

	@Override
	protected void onFLClickRight() {
		String strContent = mEtContent.getText().toString().trim();
		// Input made only of spaces trims to length 0, so it is rejected with a toast and no
		// request is sent.
		if (strContent.length() == 0) {
			CommandTools.showToast(mContext, "请输入反馈内容");
			return;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("content", strContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestUtilNet.postDataToken(this, "user/feedback.htm", "正在提交", true, jo,
				new RequestUtilNet.MyCallback() {
					@Override
					public void callback(JSONObject jsonObject) {
						// optString returns an empty string when the response has no "message", so
						// the toast may be blank; the screen closes either way.
						CommandTools.showToast(mContext, jsonObject.optString("message"));
						finish();
					}
				});
	}
}
