/*
 * Shows the stored express companies in a searchable swipe list and records which ones the user
 * uses. initView loads every row from ExpressDao, tags each with a sort letter and wires up the
 * adapter. filterData always holds a copy of the rows on screen, so both row clicks and
 * swipe-button clicks look up positions there. A row tap marks the company used, saves it through
 * Util.saveExpress and closes. The swipe button clears or sets the used flag, and the header
 * button opens SelectExpressListActivity, reloading when it returns result 3.
 */
package com.example.zbclient.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.adapter.ExpressAdapter;
import com.example.zbclient.dao.ExpressDao;
import com.example.zbclient.data.ExpressInfo;
import com.example.zbclient.sort.CharacterParser;
import com.example.zbclient.sort.PinyinComparator;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.GlobalInstanceStateHelper;
import com.example.zbclient.util.Logs;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectExpressActivity extends BaseActivity {

	private ExpressDao expressDao;
	private ExpressAdapter mAdapter;
	private CharacterParser mCharacterParser;
	private List<ExpressInfo> mDataList = new ArrayList<ExpressInfo>();
	private List<ExpressInfo> filterData = new ArrayList<ExpressInfo>();
	private PinyinComparator mPinyinComparator;
	private Context mContext;
	private MyListView mListView;
	private EditText mSearchEt;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_express, this);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
	}

	@Override
	public void initView() {
		setTitle("选择快递公司");
		hideUploadBtn();
		
		mCharacterParser = CharacterParser.getInstance();
		mPinyinComparator = new PinyinComparator();

		mDataList.clear();
		expressDao = new ExpressDao();
		// Companies whose name is null are left without a sort letter.
		mDataList = expressDao.selectDataList(0);

		for (int i = 0; i < mDataList.size(); i++) {
			ExpressInfo expressInfo = mDataList.get(i);

			if (expressInfo.getName() != null) {
				String sortString = mCharacterParser
						.getSelling(expressInfo.getName()).substring(0, 1)
						.toUpperCase();
				if (sortString.matches("[A-Z]")) {
					expressInfo.setSortLetters(sortString.toUpperCase());
				} else {
					expressInfo.setSortLetters("#");
				}
			}
		}
		// filterData starts as a copy of the full list, which matches the rows shown while the
		// search box is empty.
		filterData.addAll(mDataList);
		
		
		mListView = (MyListView) findViewById(R.id.express_listview1);
		mSearchEt = (EditText) findViewById(R.id.express_search);

		mAdapter = new ExpressAdapter(this, mDataList,
				mListView.getRightViewWidth());

		// 给MyListView设置适配器
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExpressInfo expressInfo = filterData.get(position);
				// 选择数据库中的这条快递公司
				expressDao.updateExpressUse(expressInfo, 1);
				// mExpressSelect is set to 1 on a pick and reset to 0 each time this screen
				// resumes, so other screens see 1 only after a company was chosen here.
				MyApplication.getInstance().mExpressSelect = "1";
				MyApplication.getInstance().mIsShowDialog = true;
				Util.saveExpress(SelectExpressActivity.this,
						expressInfo.getName(), expressInfo.getUrl(),
						expressInfo.getCode(), expressInfo.getId(),
						expressInfo.getGCode());
				finish();
			}
		});

		// 为删除按钮实现接口，并重写事件
		mAdapter.setOnDelClickListener(new ExpressAdapter.onDelClickListener() {

			@Override
			public void onRightItemClick(View v, int position, int flag) {
				mListView.hiddenRight(mListView.getRightView());
				// Read before clear; position indexes the rows shown, which filterData holds.
				ExpressInfo expressInfo = filterData.get(position);
				// reload then assigns a fresh list from the database and gives the adapter a new
				// set of rows, so this emptied list is not shown again.
				mDataList.clear();
				Logs.v("zd", "pos = " + flag);
				// flag 0 clears the used mark and any other flag sets it; the toast reports which
				// one happened.
				if (flag == 0) {
					expressDao.updateExpressUse(expressInfo, 0);
					CommandTools.showToast(mContext, "取消成功");
				} else {
					expressDao.updateExpressUse(expressInfo, 1);
					CommandTools.showToast(mContext, "设置成功");
				}
				reload();
			}
		});

		mSearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logs.v("zd", "" + s.toString());
				// filterData only ever holds a copy, so clearing it leaves mDataList and the
				// adapter's rows untouched until the new result replaces it.
				filterData.clear();
				filterData = filterData(s.toString(), mDataList,
						mCharacterParser, mPinyinComparator, mAdapter);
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

	@Override
	public void initData() {
		showFl();
		setFLRight("批量常用");
	}

	/** 重新读取快递公司并按当前搜索内容显示，filterData 与显示的行保持一致 */
	private void reload() {
		mDataList = expressDao.selectDataList(0);
		filterData = filterData(mSearchEt.getText().toString(), mDataList, mCharacterParser,
				mPinyinComparator, mAdapter);
	}

	/** 多选设置常用快递公司 */
	@Override
	protected void onFLClickRight() {
		startActivityForResult(new Intent(this, SelectExpressListActivity.class), SELECT_LIST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SelectExpressListActivity answers with result code 3 after marking the ticked ones used
		if (requestCode == SELECT_LIST && resultCode == 3) {
			reload();
		}
	}

	private static final int SELECT_LIST = 3;

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.getInstance().mExpressSelect = "0";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * A company matches only when its spelling contains the search text somewhere, so text ab
	 * keeps any company whose spelling contains ab. The name itself is not searched and no sorting
	 * is done. Empty text hands the adapter list itself. Either way a new ArrayList copy is
	 * returned, so the caller's filterData never shares an object with the adapter.
	 */
	private List<ExpressInfo> filterData(String filterStr,
			List<ExpressInfo> list, CharacterParser characterParser,
			PinyinComparator pinyinComparator, ExpressAdapter adapter) {
		List<ExpressInfo> filterDateList = new ArrayList<ExpressInfo>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = list;
		} else {
			filterDateList.clear();
			for (ExpressInfo sortModel : list) {
				String name = sortModel.getName();
				if (characterParser.getSelling(name).contains(
						filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		adapter.updateListView(filterDateList);
		List<ExpressInfo> lists = new ArrayList<ExpressInfo>();
		lists.addAll(filterDateList);
		return lists;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		GlobalInstanceStateHelper.saveInstanceState(outState);
		// The full list and the filtered list are saved under their field names and assigned back
		// to the same fields in onRestoreInstanceState.
		outState.putSerializable("mDataList", (Serializable) mDataList);
		outState.putSerializable("filterData", (Serializable) filterData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		GlobalInstanceStateHelper.restoreInstanceState(this, savedInstanceState);
		mDataList = (List<ExpressInfo>) savedInstanceState
				.getSerializable("mDataList");
		filterData = (List<ExpressInfo>) savedInstanceState
				.getSerializable("filterData");
	}

}
