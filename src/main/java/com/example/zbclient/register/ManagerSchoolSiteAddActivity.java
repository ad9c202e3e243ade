/*
 * Handles the manager's campus-selection step of registration. The chosen SchoolInfo rows live in
 * the public static dataList, appear in a swipe-to-delete list, and pass to the next screen as ids
 * inside RegisterInfo. When the user's verifyStatus equals 3, onCreate fetches the earlier audit
 * data and refills the list from its collegeList. Adding opens SelectSchoolActivity, with at most
 * 10 rows allowed. Deleting a row, onResume and the audit callback each resync the list height,
 * the empty-state layout and the next button's enabled state.
 */
package com.example.zbclient.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.adapter.SchoolSiteAdapter;
import com.example.zbclient.data.RegisterInfo;
import com.example.zbclient.data.SchoolInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.UserService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.GlobalInstanceStateHelper;
import com.example.zbclient.util.Util;
import com.example.zbclient.util.VoiceHint;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ManagerSchoolSiteAddActivity
 * @Description: 管理员端添加校区界面
 */
public class ManagerSchoolSiteAddActivity extends Activity {

	
	/**
	 * Request code passed to startActivityForResult when the school picker is opened.
	 */
	public static final int ADD_SCHOOL_MESSAGE = 17; // 添加校区信息
	private MyListView mListView;
	private Context mContext;
	private MyApplication myApp = MyApplication.getInstance();

	private Button btnNext;
	private LinearLayout layout;

	private SchoolSiteAdapter mAdapter;
	/**
	 * The adapter holds this same list instance, so the code changes it in place with clear, add
	 * and remove rather than reassigning it.
	 */
	public static List<SchoolInfo> dataList = new ArrayList<SchoolInfo>();
	/**
	 * Set in findViewById to the most recently created instance and returned by getActivity.
	 */
	public static ManagerSchoolSiteAddActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_school_site_add);
		// The request starts before dataList is cleared and before views are bound; the listener
		// uses mListView, mAdapter and layout, so it relies on the result arriving after onCreate
		// finishes.
		if (myApp.m_userInfo.verifyStatus==3){
			GetAuditInfo();
		}
		dataList.clear();
		MyApplication.getInstance().addActivity(this);
		findViewById();
	}
	/**
	 *@Description 获取个人审核信息
	 */
	private LoadTextNetTask GetAuditInfo() {
		AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(AsyncNetTask t, NetTaskResult result,
					Object tag) {
				CustomProgress.dismissDialog();
				// A result code of 0 means the network call completed; the body's own "success"
				// field then decides between refilling the list and showing the server message.
				if (result.m_nResultCode == 0) {
					LoadTextResult mresult = (LoadTextResult) result;
					try {
						JSONObject jsonObj = new JSONObject(mresult.m_strContent);
						int res = jsonObj.getInt("success");
						String  strRemark = jsonObj.getString("message");
						switch (res) {
						case 0:
							JSONObject person_data = jsonObj.getJSONObject("data");
							Log.i("huang", "==="+person_data.toString());
							// If collegeList is absent, optString returns "", the JSONArray
							// constructor throws, and the parse-error message is shown.
							JSONArray schoolArray = new JSONArray(person_data.optString("collegeList"));
							dataList.clear();
							for (int i=0;i<schoolArray.length();i++){
								JSONObject school = schoolArray.getJSONObject(i);
								SchoolInfo schoolInfo = new SchoolInfo();
								schoolInfo.setCOLLEGE_NAME(school.optString("fullName"));
								schoolInfo.setCOUNTYNAME(school.optString("countyName"));
								// collegeId is stored as text in the GCODE field that nextStep
								// joins later; a missing id becomes "0" through optInt.
								schoolInfo.setCOLLEGE_GCODE(school.optInt("collegeId")+"");
								dataList.add(schoolInfo);
							} 
							setListViewHeight(mListView);
							// An empty result leaves visibility and the next button as they were.
							if (dataList.size() >0) {
								mAdapter.notifyDataSetChanged();
								mListView.setVisibility(View.VISIBLE);
								layout.setVisibility(View.GONE);
								btnNext.setBackground(getResources().getDrawable(R.drawable.register_next));
						    	btnNext.setClickable(true);
								}
		
							break;
						default:
							CommandTools.showToast(mContext,strRemark );
							break;
						}
					} catch (JSONException e) {
						Util.showJsonParseErrorMessage(ManagerSchoolSiteAddActivity.this);
						e.printStackTrace();
					}
				
				} else {
					Util.showNetErrorMessage(ManagerSchoolSiteAddActivity.this,
							result.m_nResultCode);
				}
			}
		};

		CustomProgress.showDialog(ManagerSchoolSiteAddActivity.this,
				"个人审核信息获取中...", false, null);
		return UserService.getAuditInfo(listener, null,
				myApp.m_userInfo.m_strUserId);
	}

	private void findViewById() {
		mActivity =this;
		mContext =this;
		btnNext = (Button) this.findViewById(R.id.school_site_add_btn);
		layout = (LinearLayout) this.findViewById(R.id.layout_school_site_add);
		mListView = (MyListView) this.findViewById(R.id.listView_school_site_add);
		
		mAdapter = new SchoolSiteAdapter(mContext, dataList,mListView.getRightViewWidth());
		mListView.setAdapter(mAdapter);
		
		mAdapter.setOnDelClickListener(new SchoolSiteAdapter.onDelClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onRightItemClick(View v, int position) {

				mListView.hiddenRight(mListView.getRightView());
				dataList.remove(position);
				mAdapter.notifyDataSetChanged();
				// When the last row is removed, the empty-state layout replaces the list and the
				// next button turns gray and unclickable.
				if(dataList.size() <=0){
			    	mListView.setVisibility(View.GONE);
			    	layout.setVisibility(View.VISIBLE);
			    	btnNext.setBackground(getResources().getDrawable(R.drawable.register_next_gray));
			    	btnNext.setClickable(false);
		    	}
				setListViewHeight(mListView);
			}
		});
	}
	 
	  @Override
	  protected void onResume(){
		  super.onResume();
		    // dataList is public and static, so it can change while this screen is paused;
		    // everything is resynced on each resume.
		    setListViewHeight(mListView);
			mAdapter.notifyDataSetChanged();
			if (dataList .size()>0) {
		    	mListView.setVisibility(View.VISIBLE);
		    	layout.setVisibility(View.GONE);
		    	btnNext.setBackground(getResources().getDrawable(R.drawable.register_next));
		    	btnNext.setClickable(true);
			}else{
		    	mListView.setVisibility(View.GONE);
		    	layout.setVisibility(View.VISIBLE);
		    	btnNext.setBackground(getResources().getDrawable(R.drawable.register_next_gray));
		    	btnNext.setClickable(false);
			}
			
	  }

	/**
	 *@Description 添加校区
	 */
	public void addSchoolSite(View v) {
		// With 10 rows already present, further adds are refused with an error sound.
		if (dataList.size() >= 10) {
			VoiceHint.playErrorSounds();
			CommandTools.showToast(mContext, "最多添加10个校区");
		} else {
			Intent intent = new Intent(this,SelectSchoolActivity.class);
			startActivityForResult(intent, ADD_SCHOOL_MESSAGE);
		}
	}
	
	
	/**
	 *@Description 下一步
	 */
	public void nextStep(View v) {
		int len = dataList.size();
		if (len == 0) {
			CommandTools.showToast(mContext, "校区数量不能为空，请添加校区");
		} else {
			JSONArray jsonArray =new JSONArray();
			// Ids are joined with a trailing comma, for example "12,34,", and the substring below
			// drops the final character; len is above 0 here, so sb is never empty.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; i++) {
				jsonArray.put(dataList.get(i).getCOLLEGE_CODE());
				sb.append(dataList.get(i).getCOLLEGE_GCODE()).append(
						",");
			}

			RegisterInfo registerInfo = (RegisterInfo) this.getIntent()
					.getSerializableExtra("RegisterInfo");
			registerInfo
					.setCollegeList(sb.toString().substring(0, sb.length()-1));
			Intent intent = new Intent(this,
					ManagerAuthActivity.class);
			// getIsCustomer must be non-null; "1" routes to ManagerCustomerActivity, and any other
			// value keeps ManagerAuthActivity.
			if (registerInfo.getIsCustomer().equals("1")) {
				intent = new Intent(this, ManagerCustomerActivity.class);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("RegisterInfo", registerInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 *@Description  返回
	 */
	public void back(View view) {
		finish();
	}
	/**
	 * 动态设置ListView的高度
	 * @param listView
	 */
	public  void setListViewHeight(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter != null) {
	        int totalHeight = 0;
	        int len = listAdapter.getCount();
	        for (int i = 0; i < len; i++) {
	            // Passing null as convertView builds a fresh view per row, and measure(0, 0)
	            // measures it with unspecified size.
	            View listItem = listAdapter.getView(i, null, listView);
	            // 计算子项View 的宽高
	            listItem.measure(0, 0);
	            // 统计所有子项的总高度
	            totalHeight += listItem.getMeasuredHeight(); 
	        }
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
	        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));         
	        listView.setLayoutParams(params);
	    }
	
	}
	public static ManagerSchoolSiteAddActivity getActivity() {
		return mActivity;
	}
	
	/**
	 * A copy of dataList is saved for recreation, since onCreate clears the list itself. On
	 * restore, the saved rows go back into the list the adapter shows.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		GlobalInstanceStateHelper.saveInstanceState(outState);
		// Copied into an ArrayList because dataList is typed as List, which is not declared
		// Serializable.
		outState.putSerializable("dataList", new ArrayList<SchoolInfo>(dataList));
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		GlobalInstanceStateHelper.restoreInstanceState(this, savedInstanceState);
		// Clearing first makes the restored rows replace the list contents rather than append to
		// them.
		dataList.clear();
		dataList.addAll((List<SchoolInfo>) savedInstanceState.getSerializable("dataList"));
	}
}
