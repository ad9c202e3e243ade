/*
 * Lets the user pick a school and hands the choice back to the calling screen. initData starts the
 * school request through UserService and builds SchoolAdapter over SourceDateList. The request
 * callback refills that same list object in place, tags each entry with a sort letter, sorts it
 * and refreshes the adapter. Typing in the search box moves the adapter onto a filtered, sorted
 * list. Tapping a row returns schoolname and schoolcode with RESULT_OK, read from whichever list
 * the adapter currently shows.
 */
package com.example.zbclient.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.data.SchoolSelInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.UserService;
import com.example.zbclient.sort.CharacterParser;
import com.example.zbclient.sort.PinYinComparators;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校列表
 */
public class SchoolAreaActivity extends BaseActivity  {
	
	private Context mContext;
	private ListView mListView;
	private EditText mSearchEt;
	

	private CharacterParser mCharacterParser;
	private PinYinComparators mPinyinComparator;
	private SchoolAdapter adapter;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_school, this);
		mContext = this;
	}

	@Override
	public void initView() {
		hideUploadBtn();
		showFl();
		setFLRight("");
		setTitle("选择学校");
		
		mListView = (ListView) this.findViewById(R.id.express_listview1_school);
		mSearchEt = (EditText) this.findViewById(R.id.express_search_school);

		mCharacterParser = CharacterParser.getInstance();
		mPinyinComparator = new PinYinComparators();

	}

	@Override
	public void initData() {
		// getSchools only starts the request, so the adapter below is built over a still-empty
		// SourceDateList. The callback later fills it, which works because the adapter holds this
		// same list object.
		getSchools();
		adapter = new SchoolAdapter(SourceDateList);
		mListView.setAdapter(adapter);
		listSchoolName = new ArrayList<String>();
		listSchoolCode = new ArrayList<String>();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle myBundle = new Bundle();

				// 取当前显示（可能已过滤）的列表中的项
				String strSchoolName = adapter.dataList.get(position).getName();
				String strSchoolCode = adapter.dataList.get(position).getCode();

				myBundle.putString("schoolname", strSchoolName);
				myBundle.putString("schoolcode", strSchoolCode);

				intent.putExtras(myBundle);
				SchoolAreaActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});



		
		mSearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke filters the full SourceDateList again rather than the previous
				// result, so deleting characters widens the list again.
				filterData(s.toString(),SourceDateList,mCharacterParser,mPinyinComparator,adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	/**
	 * With empty text the adapter gets list itself, so the sort reorders SourceDateList in place.
	 * Otherwise a new list keeps each entry whose name contains filterStr anywhere, or whose
	 * spelling starts with it; text 北, for example, keeps every school name containing 北. Either
	 * result is sorted and handed to the adapter, whose dataList then serves both rows and clicks.
	 */
	private void filterData(String filterStr, List<SchoolSelInfo> list, CharacterParser characterParser, PinYinComparators pinyinComparator, SchoolAdapter adapter) {
		List<SchoolSelInfo> filterDateList = new ArrayList<SchoolSelInfo>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = list;
		} else {
			filterDateList.clear();

			for (SchoolSelInfo sortModel : list) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}


	@Override
	protected void onFLClickRight() {

		// With no schools loaded, the button closes without setting a result. Otherwise index must
		// hold a position in SourceDateList; at its starting value of -1 a toast asks the user to
		// pick a school first.
		if (SourceDateList.size() == 0) {
			finish();
		} else {
			if(index < 0) {
				Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT)
						.show();
			}else {
				// This path reads from SourceDateList, not from the adapter's possibly filtered
				// list, so index counts positions in the full list.
				String strSchoolName = SourceDateList.get(index).getName();
				String strSchoolCode = SourceDateList.get(index).getCode();

				System.out.println("选择的学校" + strSchoolName + "===选择学校的编号" + strSchoolCode);
				Intent intent = new Intent();
				Bundle myBundle = new Bundle();

				myBundle.putString("schoolname", strSchoolName);
				myBundle.putString("schoolcode", strSchoolCode);

				intent.putExtras(myBundle);
				SchoolAreaActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}

	}


	private List<SchoolSelInfo> SourceDateList = new ArrayList<SchoolSelInfo>();


	private List<String> listSchoolName;
	private List<String> listSchoolCode;
	private LoadTextNetTask mTaskRequestCode;
	
    private void getSchools(){
    	  // The progress dialog is dismissed before anything else, so it closes on success, on a
    	  // server error and on a network error alike.
    	  AsyncNetTask.OnPostExecuteListener listener = new AsyncNetTask.OnPostExecuteListener() {
              public void onPostExecute(AsyncNetTask t, NetTaskResult result,
                      Object tag) {
              	CustomProgress.dismissDialog();
                  if (result.m_nResultCode == 0) {
                      // Load data
                	  LoadTextResult mresult = ((LoadTextResult) result);
                          // Parse json
                          JSONObject jsonObj;
                          try {
                              jsonObj = new JSONObject(mresult.m_strContent);                              
                              // The reply is a JSON object. res 0 means success, with the rows
                              // under datalist; res -1 means failure, with the text to show in
                              // remark. Any other res leaves the list as it was, and a malformed
                              // body or missing key lands in the JSONException branch.
                              int res = jsonObj.getInt("res");
                              String strMsg = jsonObj.getString("remark");
                              if(res == 0){
                            	  SourceDateList.clear();
                            	  JSONArray jsonArray = new JSONArray(jsonObj.getString("datalist"));
                            	  for(int i = 0;i < jsonArray.length(); i++){
                            		  SchoolSelInfo info = new SchoolSelInfo();
                            		  JSONObject object = jsonArray.getJSONObject(i);
                            		  String COLLEGE_NAME = object.getString("COLLEGE_NAME");
                            		  String COLLEGE_GCODE = object.getString("COLLEGE_GCODE");
                            		  listSchoolName.add(COLLEGE_NAME);
                            		  listSchoolCode.add(COLLEGE_GCODE);
                            		  info.setName(COLLEGE_NAME);
                            		  info.setCode(COLLEGE_GCODE);
                            		  // The sort letter is the first character of the name's
                            		  // spelling, uppercased. A spelling starting with b gives B,
                            		  // while one starting with a digit or symbol puts the school
                            		  // under #.
                            		  String sortString = mCharacterParser.getSelling(COLLEGE_NAME).substring(0, 1).toUpperCase();
                            		  if (sortString.matches("[A-Z]")) {
										  info.setSortLetters((sortString.toUpperCase()));

									  } else {
										  info.setSortLetters(("#"));
									  }
									  SourceDateList.add(info);
                                  }
                                  // Sorting SourceDateList and notifying the adapter is enough
                                  // here, because until a search runs the adapter's dataList is
                                  // this same object.
                                  Collections.sort(SourceDateList, mPinyinComparator);
                                  adapter.notifyDataSetChanged();
                              } else if(res == -1){  
                      			CommandTools.showDialog(SchoolAreaActivity.this.mContext, strMsg);
                      		}
                          } catch (JSONException e) {
                              Util.showJsonParseErrorMessage(SchoolAreaActivity.this);
                              e.printStackTrace();
                          }
                  } else {
                      Util.showNetErrorMessage(SchoolAreaActivity.this, result.m_nResultCode);
                  }
              }
          };
          
          
          CustomProgress.showDialog(mContext, "获取学校数据...", true, null);
          this.mTaskRequestCode = UserService.getSchool(listener, null);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTaskRequestCode != null) {
			mTaskRequestCode.cancel(true);
			mTaskRequestCode = null;
		}
	}

	/**
	 * Shows whatever list it was last given: SourceDateList at first, then each list that
	 * filterData passes to updateListView. List view positions map straight onto dataList.
	 */
	class SchoolAdapter extends BaseAdapter{

		private List<SchoolSelInfo> dataList;

		private ViewHolder holder;

		class ViewHolder {
			public ImageView rb;
			public TextView store;
		}

		public SchoolAdapter(List<SchoolSelInfo> sourceDateList){
			dataList = sourceDateList;
		}


		public void updateListView(List<SchoolSelInfo> list){
			this.dataList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled. A row is inflated only when convertView is null, and its views are
		 * cached in a ViewHolder kept as the tag, so reused rows skip findViewById. The row whose
		 * position equals index gets the statu image, and every other row gets status.
		 */
		@Override
		public View getView( final int position,View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_store, null);
				holder = new ViewHolder();
				holder.rb = (ImageView) convertView.findViewById(R.id.rb_item_store);
				holder.store = (TextView) convertView.findViewById(R.id.tv_item_store);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.store.setText(dataList.get(position).getName());
			if(index == position){
				holder.rb.setImageResource(R.drawable.statu);
			} else {
				holder.rb.setImageResource(R.drawable.status);
			}

			return convertView;
		}

	}

	/**
	 * Position used by the right button and the row marker; -1 stands for no school chosen.
	 */
	int index = -1;

}
