/*
 * Lets a logged-in user change the login password. initView wires two eye icons and a submit
 * button to onClick. Each icon flips its own visibility flag and redraws its field through
 * showPwd. The button runs updatePwd, which checks the input locally and posts the old and new
 * passwords. In its callback it shows the server message, stores the new password locally and
 * closes the screen.
 */
package com.example.zbclient.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.RequestUtilNet;
import com.example.zbclient.util.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName : UpdateUserPwdActivity
 * @Description : 修改登录密码：原密码、新密码
 */
public class UpdateUserPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText etOldPwd, etNewPwd;
	private ImageView imgOldPsd, imgNewPsd;
	/**
	 * Each flag records whether its field currently shows plain text. Both start false, so the
	 * first tap on an icon reveals its field.
	 */
	private boolean isShowOld = false, isShowNew = false;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_update_user_password, this);
		hideUploadBtn();
		setTitle("修改密码");
	}

	@Override
	public void initView() {
		etOldPwd = (EditText) findViewById(R.id.old_password_et);
		etNewPwd = (EditText) findViewById(R.id.new_password_et);
		imgOldPsd = (ImageView) findViewById(R.id.imb_password_update_1);
		imgNewPsd = (ImageView) findViewById(R.id.imb_password_update_2);
		Button btnUpdate = (Button) findViewById(R.id.update_password_btn);
		imgOldPsd.setOnClickListener(this);
		imgNewPsd.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imb_password_update_1:
			isShowOld = !isShowOld;
			showPwd(etOldPwd, imgOldPsd, isShowOld);
			break;
		case R.id.imb_password_update_2:
			isShowNew = !isShowNew;
			showPwd(etNewPwd, imgNewPsd, isShowNew);
			break;
		case R.id.update_password_btn:
			updatePwd();
			break;
		default:
			break;
		}
	}

	private void showPwd(EditText et, ImageView img, boolean show) {
		et.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
		img.setImageResource(show ? R.drawable.img_psd_open : R.drawable.img_psd_close);
		// Puts the cursor after the last character, so typing continues at the end after the
		// toggle. For example, with 7 characters the selection goes to 7.
		et.setSelection(et.getText().length());
	}

	/**
	 * 修改密码，成功后保存新密码（自动登录用）
	 */
	private void updatePwd() {
		String strOld = etOldPwd.getText().toString();
		final String strNew = etNewPwd.getText().toString();
		// Only emptiness is checked for the old password here. The new password needs at least 6
		// characters, so 5 characters is rejected and 6 passes. Neither value is trimmed.
		if (TextUtils.isEmpty(strOld)) {
			CommandTools.showToast(mContext, "请输入原密码");
			return;
		}
		if (strNew.length() < 6) {
			CommandTools.showToast(mContext, "新密码不能小于6位");
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("oldPwd", strOld);
			jsonObject.put("newPwd", strNew);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// strNew is final so the callback can save exactly the password that was submitted.
		RequestUtilNet.postDataToken(mContext, "user/updatepwd.htm", "正在提交", true, jsonObject,
				new RequestUtilNet.MyCallback() {
					@Override
					public void callback(JSONObject jsonObj) {
						CommandTools.showToast(mContext, jsonObj.optString("message"));
						// Overwrites the stored login_psd so that a later automatic login does not
						// send the old password.
						SharedPreferencesUtils.setParam(mContext, "login_psd", strNew);
						finish();
					}
				});
	}
}
