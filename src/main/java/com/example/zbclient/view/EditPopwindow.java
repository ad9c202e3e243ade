/*
 * Shows a full-screen popup anchored at the bottom for editing one record's phone, location and,
 * when opened from the edit list, bill code. All state sits in static fields, so each
 * showPopwindow call replaces the record, context, DAO and views that later clicks and callbacks
 * use. The done button runs editPop, which validates the input, writes it into the record, then
 * either saves it locally and tells the waiting list to reload, or for the sum, success and fail
 * screens uploads it through requestUpLoad. Choosing a template starts TemplateActivity, and the
 * choice returns through a Handler that showPopwindow registers on the application. An upload
 * result updates the user's SMS count, the local upload status and the screen named by showWhat.
 */
package com.example.zbclient.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.EditSmsActivity;
import com.example.zbclient.FailActivity;
import com.example.zbclient.LoginActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.SuccessActivity;
import com.example.zbclient.SumsActivity;
import com.example.zbclient.TemplateActivity;
import com.example.zbclient.dao.SmsScanDao;
import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.SmsService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPopwindow {
	/**
	 * All views and state are static and rebound on each showPopwindow, so the handlers, editPop
	 * and the upload listener act on the most recent popup.
	 */
	private static EditText mPopPhone, mPopPosition, mPopBillCode;
	private static TextView mCompleteBtn, mPopBillCodeText, mPopwindowTemplateName;
	private static ImageView mItemSpeak, mPopDelete;
	private static PopupWindow window;
	private static EditSmsInfo mSmsInfo;
	// 接收模板选择结果
	public static Handler mRefreshHandler;

	public static Context mContext;
	private static SmsScanDao mSmsDao;
	private static RelativeLayout mTemplateLayout;
	private static LinearLayout mBillCodeLayout;

	public static boolean UPLOAD = true;
	public static boolean NOT_UPLOAD = false;

	/**
	 * Holds one of the four values below, taken from the show argument; it decides whether the
	 * bill-code field is shown, whether editPop saves locally or uploads, and which screen is told
	 * to refresh after an upload.
	 */
	public static int showWhat;//判断是哪个页面的PopPanel
	public static int showEditPop = 1;//显示的是编辑列表的PopPanel
	public static int showSumPop = 2;//显示的是SumsActivity的PopPanel
	public static int showSuccessPop = 3;//显示的是SuccessActivity的PopPanel
	public static int showFailPop = 4;// 显示的是FailActivity的PopPanel

	// 创建设置模板的handler
	private static void createRefreshHandler() {
		// A message with what 1 carries templateName and templateId in its data bundle; both go
		// into the current mSmsInfo and the name label, and other codes are ignored.
		mRefreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Bundle data = msg.getData();
					String templateName = data.getString("templateName");
					String templateId = data.getString("templateId");
					mSmsInfo.setTemplateId(templateId);
					mSmsInfo.setTemplateName(templateName);
					mPopwindowTemplateName.setText(templateName);
					break;
				default:
					break;
				}
			}
		};

		// Published on the application so the template screen can post the choice back; each
		// showPopwindow replaces it.
		MyApplication.getInstance().m_setTemplateHandler = mRefreshHandler;
	}

	//show表示从哪个页面弹出，isUpload表示是否扫描上传
	public static void showPopwindow(final View v, EditSmsInfo editSmsInfo,
			boolean isUpload, int show, final Context context) {
		// 新建一个数据库管理的实例，用来update数据
		mSmsDao = new SmsScanDao();
		mContext = context;
		mSmsInfo = editSmsInfo;
		showWhat = show;

		// 创建接收模板选择结果的handler
		createRefreshHandler();
		// 用于PopupWindow的View
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflator.inflate(R.layout.popwindowlayout, null);

		mPopPhone = (EditText) view.findViewById(R.id.popowinow_phones);
		mPopPosition = (EditText) view.findViewById(R.id.popwindow_position);
		mPopBillCode = (EditText) view.findViewById(R.id.popwindow_billcode);
		mPopBillCodeText = (TextView) view.findViewById(R.id.popwindow_pos);
		mItemSpeak = (ImageView) view.findViewById(R.id.item_speak);
		mCompleteBtn = (TextView) view.findViewById(R.id.complete_btn);
		mPopwindowTemplateName = (TextView) view
				.findViewById(R.id.popwindow_template_name);
		mTemplateLayout = (RelativeLayout) view
				.findViewById(R.id.template_layout);
		mBillCodeLayout = (LinearLayout) view.findViewById(R.id.billcode_layout);
		mPopDelete = (ImageView) view.findViewById(R.id.popowind_delte);

		// 创建一个PopupWindow
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 控制键盘弹出遮挡问题
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 获得Window焦点
		window.setFocusable(true);
		// 控制窗口外背景颜色
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);

		// 传入进来，显示并初始化PopPannel
		String location = editSmsInfo.getLocation();
		String billCode = editSmsInfo.getBillCode();
		String phone = editSmsInfo.getPhone();

		mPopPhone.setText(phone);

		mPopPosition.setText(location);

		// Only the edit-list popup shows the editable bill code, and editPop likewise reads that
		// field only in this mode.
		if (showWhat == showEditPop) {
			mBillCodeLayout.setVisibility(View.VISIBLE);
			mPopBillCode.setText(billCode);
		} else {
			mBillCodeLayout.setVisibility(View.GONE);
		}

		// 非虚拟数据时显示运单号，否则置空
		if (editSmsInfo.getBeVirtual() == 0) {
			mPopBillCodeText.setText(billCode);
		} else {
			mPopBillCodeText.setText("");
		}

		mPopwindowTemplateName.setText(editSmsInfo.getTemplateName());

		// 设置PopupWindow在屏幕的位置
		window.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});
		// 点击面板上方区域时，销毁PopupWindow
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch counts as outside the panel when its y is above the top of popo_ll, and
				// only ACTION_UP closes the popup; returning true consumes every touch on the root
				// view, inside or out.
				int height = view.findViewById(R.id.popo_ll).getTop();

				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						window.dismiss();
					}
				}

				return true;
			}
		});

		mCompleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断手机号、运单号格式是否正确
				editPop(context);
			}
		});

		// Both the template row and the template name open TemplateActivity with onclickTemplate
		// set; the choice comes back through mRefreshHandler.
		mTemplateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, TemplateActivity.class);
				intent.putExtra("onclickTemplate", true);
				mContext.startActivity(intent);
			}
		});

		mPopwindowTemplateName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, TemplateActivity.class);
				intent.putExtra("onclickTemplate", true);
				mContext.startActivity(intent);
			}
		});

		mPopDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes without saving, so mSmsInfo keeps its old values.
				window.dismiss();
			}
		});

	}

	// 修改编辑PopPanel控件的信息，并赋到EditSmsInfo的数据结构中
	public static void editPop(Context context) {
		// Reads the static views, so it only works after showPopwindow has set them.
		String phone = mPopPhone.getText().toString();
		String position = mPopPosition.getText().toString();

		// 都为空时提示

		if (phone.equals("") && position.equals("")) {
			// Only both fields empty is caught here; an empty phone with a location still goes on
			// to isMobileNO.
			CommandTools.showToast(context, "不能全部为空");
		} else {
			// 判断手机号码是否正确
			boolean mobileNO = CommandTools.isMobileNO(phone);
			if (!mobileNO) {
				CommandTools.showToast(context, "手机格式不正确");
			} else {
				// Editing the list, an empty bill code is accepted; otherwise its length must be 7
				// to 21. For example, 6 characters is rejected and 21 is accepted. On rejection the
				// popup stays open and mSmsInfo is left as it was.
				if (showWhat == showEditPop && mPopBillCode.getText().toString().length()>0 && (mPopBillCode.getText().toString().length()<7|| mPopBillCode.getText().toString().length()>21)){
					CommandTools.showToast(mContext, "运单号格式不对");
					return;
				}
				// mSmsInfo is the same object the caller passed in, so these setters change the
				// caller's record directly.
				mSmsInfo.setPhone(phone);
				mSmsInfo.setLocation(position);
				// 保存每次标记编辑手机号的时间
				mSmsInfo.setTime(CommandTools.getTime());
				if (showWhat == showEditPop){//编辑列表
					mSmsInfo.setBillCode(mPopBillCode.getText().toString());
					// The edit-list path saves through the DAO and does not upload.
					mSmsDao.compilePhonePosition(mSmsInfo);
					if (MyApplication.getInstance().m_refreshWaitNumberHandler != null){
						Message msg = new Message();
						// This asks the waiting list to reload after the local update.
						msg.what = EditSmsActivity.REFRESH_WAIT_DATA;
						MyApplication.getInstance().m_refreshWaitNumberHandler.sendMessage(msg);
					}
				}else{
					// Other screens send the single record as a one-item list for upload.
					List<EditSmsInfo> listData = new ArrayList<EditSmsInfo>();
					listData.add(mSmsInfo);
					requestUpLoad(listData);
				}
				// Closes as soon as the save or upload is started; upload results arrive later in
				// the listener.
				window.dismiss();
			}
		}
	}
	
	/**上传数据到后台方法*/
	public static LoadTextNetTask requestUpLoad(final List<EditSmsInfo> dataList) {

		// Runs when the request finishes, and first hides the progress dialog shown just before
		// the request starts.
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result,
									  Object tag) {
				CustomProgress.dismissDialog();
				// Only a result code of 0 is treated as a response; its m_strContent is parsed as
				// JSON, where success 0 means accepted, e.g. success 0 with data.smsCount 95
				// stores 95 as the user's SMS count.
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;

					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						Logs.i("editpop---", jsonObj + "--");
						int success = jsonObj.getInt("success");
						if (success == 0) {
							JSONObject data = jsonObj
									.getJSONObject("data");
							int smsCount = data
									.getInt("smsCount");

							//上传成功后，更新用户的短信条数
							MyApplication.getInstance().m_userInfo.m_userSmsCount = smsCount;

							// Every record in dataList is marked as uploaded, then the screen
							// named by showWhat gets a refresh message if its handler is
							// registered; the edit-list value matches no branch.
							mSmsDao.updateUploadStatus(dataList, SmsScanDao.UPLOAD_STATE_SUCCESS);
							if (showWhat == showSumPop) {
								if (MyApplication.getInstance().m_refreshSumHandler != null) {
									Message msg = new Message();
									msg.what = SumsActivity.REFRESH_SUM_DATA;
									MyApplication.getInstance().m_refreshSumHandler
											.sendMessage(msg);
								}
							} else if (showWhat == showSuccessPop) {
								if (MyApplication.getInstance().m_refreshSuccessHandler != null) {
									Message msg = new Message();
									msg.what = SuccessActivity.REFRESH_SUCCESS_DATA;
									MyApplication.getInstance().m_refreshSuccessHandler
											.sendMessage(msg);
								}
							} else if (showWhat == showFailPop) {
								if (MyApplication.getInstance().m_refreshFailHandler != null) {
									Message msg = new Message();
									msg.what = FailActivity.REFRESH_FAIL_DATA;
									MyApplication.getInstance().m_refreshFailHandler
											.sendMessage(msg);
								}
							}
						} else {
							// On a rejection the server's message is shown, and code "100" sends
							// the user to LoginActivity; a missing message or code field throws
							// JSONException and ends up in the catch below.
							String message = jsonObj
									.getString("message");
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							if (jsonObj.getString("code")
									.equals("100")) {
								Intent intent = new Intent(mContext,
										LoginActivity.class);
								mContext.startActivity(intent);
							}
						}

					} catch (JSONException e) {
						// Bad JSON or a missing field leaves the local upload status unchanged.
						Util.showJsonParseErrorMessage(mContext);
						e.printStackTrace();
					}

				} else {
					// Nonzero codes go to the shared network error message.
					Util.showNetErrorMessage(mContext, result.m_nResultCode);
				}

			}
		};

		CustomProgress.showDialog(mContext, "", false, null);
		// Returns the task that SmsService.scanAgain starts, with the listener above receiving its
		// result.
		return SmsService.scanAgain(dataList, listener, null);
	}
}
