/*
 * Looks up a parcel's tracking history by waybill number and the courier chosen on another screen,
 * and shows the events as a timeline list. The courier is picked in SelectExpressActivity. This
 * screen reads it back from the "Express" shared preferences: the name on resume, and the code
 * when the query button is pressed. The query button is enabled only while a courier is chosen and
 * the number field is not empty. While open, the screen replaces the application-wide scan handler
 * so a scanned code fills the number field, and it restores the previous handler in onDestroy.
 */
package com.example.zbclient.statistics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.data.ExpressageSelectInfo;
import com.example.zbclient.register.SelectExpressActivity;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Constant;
import com.example.zbclient.util.VoiceHint;
import com.example.zbclient.view.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递跟踪
 */
public class FastFreighTtailAfterActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtSearch;
	private Button mBtSelect;
	private ListView mLv;
	/**
	 * Shared with the adapter created in initListener. The request callbacks clear and refill this
	 * same list, then call notifyDataSetChanged on mAdapter.
	 */
	private List<ExpressageSelectInfo> mData = new ArrayList<ExpressageSelectInfo>();
	private CommonAdapter<ExpressageSelectInfo> mAdapter;
	private TextView mTvpinpai;
	private RelativeLayout mRlPinpai;
	/**
	 * Set to 1 once the courier picker has been opened. onResume reads the saved courier name only
	 * when this is 1.
	 */
	private int type;
	/**
	 * Courier code read from preferences when the query button is pressed; it is an empty string
	 * if none was saved.
	 */
	private String strCode;
	private int i = 0;
	/** the scan handler of the screen that opened this one, given back when this one closes */
	private Handler mLastScanHandler = MyApplication.scanHandler;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_fast_freigh_ttail_after, this);
	}

	@Override
	public void initView() {
		mEtSearch = (EditText) findViewById(R.id.fast_freigh_ttail_after_et_search);
		mBtSelect = (Button) findViewById(R.id.fast_freigh_ttail_after_bt_select);
		mLv = (ListView) findViewById(R.id.fast_freigh_ttail_after_lv);
		mTvpinpai = (TextView) findViewById(R.id.fast_freigh_ttail_after_et_pinpai);
		mRlPinpai = (RelativeLayout) findViewById(R.id.fast_freigh_ttail_after_et_pinpai2);
		initListener();
		setTitle("快件跟踪");
		hideUploadBtn();
		// The button starts disabled; only the text watcher and onResume enable it.
		buttonNo();
	}

	private void initListener() {
		mBtSelect.setOnClickListener(this);
		mTvpinpai.setOnClickListener(this);
		mRlPinpai.setOnClickListener(this);
		// The adapter is kept in mAdapter so the network callbacks can refresh it after they
		// change mData.
		mLv.setAdapter(mAdapter = new CommonAdapter<ExpressageSelectInfo>(mContext, mData,
				R.layout.item_fast_freigh_ttail_after) {

			@Override
			public void convert(ViewHolder helper, ExpressageSelectInfo item) {
				View ll = helper.getView(R.id.item_fast_freigh_ttail_after);
				ImageView ivIco = (ImageView) helper.getView(R.id.item_fast_freigh_ttail_after_iv_ico);
				View shangxian = helper.getView(R.id.item_fast_freigh_ttail_after_shangxian);
				LinearLayout llTime = (LinearLayout) helper.getView(R.id.item_fast_freigh_ttail_after_rl_time);
				TextView tvTime = (TextView) helper.getView(R.id.item_fast_freigh_ttail_after_tv_time);
				TextView tvDate = (TextView) helper.getView(R.id.item_fast_freigh_ttail_after_tv_date);
				View xiaxian = helper.getView(R.id.item_fast_freigh_ttail_after_xiaxian);

				TextView tvContent = helper.getView(R.id.item_fast_freigh_ttail_after_tv_context);

				// scanTime 形如 "yyyy-MM-dd HH:mm:ss"，时间只显示到分钟
				String[] split = item.scanTime.split(" ");
				// For a time part of "08:30:15", lastIndexOf(":") is 5 and substring(0, 5) gives
				// "08:30". The date part goes to its own view.
				tvTime.setText(split[1].substring(0, split[1].lastIndexOf(":")));
				tvDate.setText(split[0]);
				tvContent.setText(item.position);

				// When getPosition() returns 0, the row shows the icon, hides the upper connecting
				// line and uses the highlight colour. Every other row shows the upper line and the
				// normal colour, so the list draws as a timeline with its first entry set apart.
				if (getPosition() == 0) {

					ivIco.setVisibility(View.VISIBLE);
					shangxian.setVisibility(View.GONE);
					tvContent.setTextColor(getResources().getColor(R.color.fast_color2));
				} else {
					ivIco.setVisibility(View.GONE);
					shangxian.setVisibility(View.VISIBLE);
					tvContent.setTextColor(getResources().getColor(R.color.fast_color));
				}
			}
		});
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button stays disabled while the courier label still holds the prompt text or
				// the field is empty; it is enabled only with both a courier and some text. The
				// 7-character minimum is checked later, in onClick, not here.
				if ("请选择快递公司品牌".equals(mTvpinpai.getText().toString())) {
					buttonNo();
				} else if (TextUtils.isEmpty(s)) {
					buttonNo();
				} else {
					buttonYes();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// This replaces the global scan handler. The previous handler was captured in
		// mLastScanHandler when this object was constructed, before this assignment, so onDestroy
		// can hand it back.
		MyApplication.scanHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String lValue = (String) msg.obj;
				// Only messages with what 0 are handled. Setting the text fires the text watcher,
				// so a scan can enable the button but does not start a query.
				if (msg.what == 0) {
					VoiceHint.playSounds();
					// 扫描发声
					mEtSearch.setText(lValue);
				}
			}
		};
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext, SelectExpressActivity.class);
		switch (v.getId()) {
		// Both the courier label and the layout around it open the picker and set type, so
		// onResume reloads the chosen name afterwards.
		case R.id.fast_freigh_ttail_after_et_pinpai:
			startActivity(intent);
			type = 1;
			break;
		case R.id.fast_freigh_ttail_after_et_pinpai2:
			startActivity(intent);
			type = 1;
			break;
		case R.id.fast_freigh_ttail_after_bt_select:
			String number = mEtSearch.getText().toString();
			// A number shorter than 7 characters, for example "123456", gets a toast and no
			// request is sent.
			if (number.length() < 7) {
				CommandTools.showToast(mContext, "请输入正确的运单号");
				return;
			}
			// The courier code is read at click time, so the most recent choice is sent; if none
			// was saved, the empty default goes out as command_gcode.
			SharedPreferences sp = getSharedPreferences("Express", MODE_PRIVATE);
			strCode = sp.getString("express_gcode", "");

			getDataff(number, strCode);
			break;
		}
	}

	private void buttonNo() {
		mBtSelect.setEnabled(false);
		mBtSelect.setBackgroundResource(R.drawable.fast_freigh_button_no);
	}

	private void buttonYes() {
		mBtSelect.setEnabled(true);
		mBtSelect.setBackgroundResource(R.drawable.fast_freigh_button);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return from the picker, a saved courier name replaces the label. The button state is
		// recomputed here because the watcher only runs when the text changes.
		if (type == 1) {
			SharedPreferences sp = getSharedPreferences("Express", MODE_PRIVATE);
			String strName = sp.getString("express_name", "");
			if (!TextUtils.isEmpty(strName)) {
				mTvpinpai.setText(strName);
				String s = mEtSearch.getText().toString();
				if (TextUtils.isEmpty(s)) {
					buttonNo();
				} else {
					buttonYes();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the scan handler back to the one that was active before this screen opened.
		MyApplication.scanHandler = mLastScanHandler;
	}

	/**
	 * 通过运单号和快递公司gcode，POST 查询物流跟踪信息
	 * 
	 * @param bill_code
	 *            单号
	 * @param command_gcode
	 *            快递公司gcode码
	 */
	private void getDataff(String bill_code, String command_gcode) {
		// A non-cancelable progress dialog; both request callbacks dismiss it first.
		CustomProgress.showDialog(this, "查询中", false, null);

		HttpUtils httpUtils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addHeader("Content-Type", "application/x-www-form-urlencoded");
		try {
			String sign = "YOUR_SIGN";
			// The body is a hand-built form string. bill_code and command_gcode are URL-encoded as
			// UTF-8, while sign and the fixed fields are appended as they are.
			params.setBodyEntity(new StringEntity("METHODTYPE=Bill/PostInfo&bill_code="
					+ URLEncoder.encode(bill_code, "utf-8") + "&command_gcode="
					+ URLEncoder.encode(command_gcode, "utf-8") + "&sign=" + sign + "&uid=YOUR_UID&source=axd",
					"utf-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The POST goes to Constant.FastFreighTtailAfterURL, and the result arrives in one of the
		// two callbacks below.
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.FastFreighTtailAfterURL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						CustomProgress.dismissDialog();

						CommandTools.showToast(mContext, "网络连接失败");
						// On network failure the previous results are removed, so the list does
						// not keep showing another number's data.
						mData.clear();
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CustomProgress.dismissDialog();
						// The list is cleared before parsing. An error code or malformed JSON
						// therefore leaves it empty, apart from any entries added in the loop
						// before a parse error.
						mData.clear();
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							int res = object.getInt("res");
							// A res value of 1 means success. Each datalist entry becomes one row,
							// with state_desc as the text and state_time as the timestamp that
							// convert splits into date and time.
							if (res == 1) {

								JSONArray datalista = object.getJSONArray("datalist");
								for (int i = 0; i < datalista.length(); i++) {
									ExpressageSelectInfo e = new ExpressageSelectInfo();
									JSONObject jsonObject = datalista.getJSONObject(i);

									e.position = jsonObject.getString("state_desc");
									e.scanTime = jsonObject.getString("state_time");

									mData.add(e);

								}
							} else {
								// A remark of "100" sends the user to login through finishToLogin.
								// In every non-success case the remark text is then shown as a
								// toast.
								if (object.getString("remark").equals("100")) {
									MyApplication.getInstance().finishToLogin();
								}
								CommandTools.showToast(mContext, object.getString("remark"));
							}
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							CommandTools.showToast(mContext, "数据解析错误");
							e.printStackTrace();
							mAdapter.notifyDataSetChanged();
						}

					}
				});
	}
}
