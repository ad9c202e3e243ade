package com.example.zbclient.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.example.zbclient.AddContentActivity;

/**
 * 短信模板编辑框的监听：每次改动后回调全文，并刷新字数（AddContentActivity.tvCount）
 */
public class EditTextWatcher {

	public interface TextResultCallback {
		void callback(String text);
	}

	public EditTextWatcher(Context context) {
	}

	public void watch(final EditText editText, final TextResultCallback callback) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				callback.callback(s.toString());
				// the callback may cut the text, so the count is read afterwards
				if (AddContentActivity.tvCount != null) {
					AddContentActivity.tvCount.setText("" + editText.getText().length());
				}
			}
		});
	}
}
