/*
 * A multi-select screen for marking several express companies as used at once. It loads every
 * company from ExpressDao into SortAdapter. The side bar jumps to the first row of a letter, and
 * the search box narrows and sorts the rows. The OK button marks every ticked company as used and
 * returns their names and codes with result code 3, while the back button closes without setting a
 * result.
 */
package com.example.zbclient.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.R;
import com.example.zbclient.adapter.SortAdapter;
import com.example.zbclient.dao.ExpressDao;
import com.example.zbclient.data.ExpressInfo;
import com.example.zbclient.sort.CharacterParser;
import com.example.zbclient.sort.PinyinComparator;
import com.example.zbclient.view.ClearEditText;
import com.example.zbclient.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择快递公司展示的列表
 */
public class SelectExpressListActivity extends Activity{

	private ClearEditText mClearEditText;

	private ListView mListView;

	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	private List<ExpressInfo> SourceDateList = new ArrayList<ExpressInfo>();

	private PinyinComparator pinyinComparator;
	private ImageView mBtBack;
	
	private FrameLayout mFlOk;
	
	private ExpressDao expressDao;
	
	private ArrayList<String> nameLists;
	private ArrayList<String> codeLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_expressage);
		
		initViews();
	}
	
	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no row starts with that letter, so the list stays where it is.
				if (position != -1) {
					mListView.setSelection(position);
				}

			}
		});
		
		mListView = (ListView) findViewById(R.id.country_lvcountry);
		expressDao = new ExpressDao();
		// No sort is applied here; the first filterData call with empty text sorts SourceDateList
		// itself in place.
		SourceDateList = expressDao.selectDataList(0);

		adapter = new SortAdapter(SelectExpressListActivity.this, SourceDateList);
		mListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入框输入值的改变来过滤搜索
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mBtBack = (ImageView) findViewById(R.id.select_expressage_back);
		mFlOk =  (FrameLayout) findViewById(R.id.select_expressage_ok);
		
		mBtBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		nameLists = new ArrayList<String>();
		codeLists = new ArrayList<String>();
		mFlOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ticks are read from the full SourceDateList rather than the filtered rows, so a
				// company hidden by the search still counts if its isBox() is true. Each ticked
				// company is marked used in the database before the result is built.
				if(SourceDateList.size() == 0){
					finish();
				} else {
					for(int i = 0; i< SourceDateList.size(); i++){
						ExpressInfo expressInfo = SourceDateList.get(i);
						if(expressInfo.isBox()){
							nameLists.add(expressInfo.getName());
							codeLists.add(expressInfo.getCode());

							expressDao.updateExpressUse(expressInfo,1);
						}
					}
					Intent data = new Intent();
					Bundle myBundle = new Bundle();
					myBundle.putStringArrayList("name", nameLists);
					myBundle.putStringArrayList("code", codeLists);
					for(int i = 0; i < codeLists.size();i++){
						System.out.println("快递公司编码"+codeLists.get(i));
					}
					for(int i = 0; i < nameLists.size();i++){
						System.out.println("快递公司名称"+nameLists.get(i));
					}
					data.putExtras(myBundle);
					// Result code 3 carries string arrays under name and code;
					// SelectExpressActivity reloads its list when it receives this code.
					SelectExpressListActivity.this.setResult(3, data);
					finish();
				}
			}
		});
	}
	
	/**
	 *  根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		// With empty text SourceDateList itself is reused, so the sort below reorders it in place.
		// Otherwise a row is kept when its name contains the text or its spelling starts with it;
		// text z, for example, keeps rows whose spelling begins with z.
		List<ExpressInfo>filterDateList = new ArrayList<ExpressInfo>();

		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(ExpressInfo sortModel : SourceDateList){
				String name = sortModel.getName();
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
