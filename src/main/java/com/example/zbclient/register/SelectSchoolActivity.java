/*
 * Builds a pick list of schools to add to the shared ManagerSchoolSiteAddActivity.dataList.
 * initData loads every school once and groups the schools by city. Choosing a city sends that
 * city's unchosen schools to SelectStoreActivity. The search field opens SchoolAreaActivity, whose
 * returned code is looked up in the loaded map. Picks land in mChosen as toggleable ticks, and ok
 * moves the ticked ones into dataList. Duplicates are filtered by COLLEGE_GCODE.
 */
package com.example.zbclient.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.BaseActivity;
import com.example.zbclient.R;
import com.example.zbclient.adapter.CommonAdapter;
import com.example.zbclient.adapter.ViewHolder;
import com.example.zbclient.data.SchoolInfo;
import com.example.zbclient.net.AsyncNetTask;
import com.example.zbclient.net.LoadTextResult;
import com.example.zbclient.net.NetTaskResult;
import com.example.zbclient.service.UserService;
import com.example.zbclient.sort.CharacterParser;
import com.example.zbclient.sort.SchoolComparators;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Util;
import com.example.zbclient.view.CustomProgress;
import com.example.zbclient.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择校区：先选城市，在该城市的学校中勾选（SelectStoreActivity），或搜索全部学校（SchoolAreaActivity）；
 * 确定后把勾选的校区加入 ManagerSchoolSiteAddActivity.dataList
 */
public class SelectSchoolActivity extends BaseActivity {

	/**
	 * Request codes that tell onActivityResult whether the returned data holds a school list or a
	 * single school code.
	 */
	private static final int SELECT_STORE = 1;
	private static final int SEARCH_SCHOOL = 2;
	private static final int MAX_SCHOOL = 10;

	private TextView tvCity;
	private CharacterParser mCharacterParser = CharacterParser.getInstance();
	/** 城市 -> 该城市的学校 */
	private Map<String, List<SchoolInfo>> mCitySchools = new LinkedHashMap<String, List<SchoolInfo>>();
	/** 本次选出的学校 */
	private ArrayList<SchoolInfo> mChosen = new ArrayList<SchoolInfo>();
	/**
	 * The adapter is built over mChosen itself, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	private CommonAdapter<SchoolInfo> mAdapter;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_select_school, this);
	}

	@Override
	public void initView() {
		hideUploadBtn();
		setTitle("选择学校");
		tvCity = (TextView) findViewById(R.id.tv_select_school_city);
		EditText edtSearch = (EditText) findViewById(R.id.select_school_edt_search);
		ListView listView = (ListView) findViewById(R.id.listView_select_school);
		mAdapter = new CommonAdapter<SchoolInfo>(mContext, mChosen, R.layout.item_school) {
			@Override
			public void convert(ViewHolder helper, SchoolInfo item) {
				helper.setText(R.id.tv_item_school, item.getCOLLEGE_NAME() + "（" + item.getCOUNTYNAME() + "）");
				helper.setImageView(R.id.img_item_school, item.isSelect() ? R.drawable.msg_status_select
						: R.drawable.msg_status);
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only flips the tick. The school stays in mChosen, and ok skips unticked
				// entries.
				mChosen.get(position).setSelect(!mChosen.get(position).isSelect());
				mAdapter.notifyDataSetChanged();
			}
		});
		tvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCityDialog();
			}
		});
		// 搜索全部学校
		edtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SelectSchoolActivity.this, SchoolAreaActivity.class), SEARCH_SCHOOL);
			}
		});
		findViewById(R.id.select_school_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok();
			}
		});
	}

	@Override
	public void initData() {
		CustomProgress.showDialog(mContext, "获取学校数据...", true, null);
		UserService.getSchool(new AsyncNetTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(AsyncNetTask task, NetTaskResult result, Object tag) {
				CustomProgress.dismissDialog();
				// A non-zero code is an HTTP status or -1, which Util turns into a message. The
				// city map then stays as it was.
				if (result.m_nResultCode != 0) {
					Util.showNetErrorMessage(SelectSchoolActivity.this, result.m_nResultCode);
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(((LoadTextResult) result).m_strContent);
					if (jsonObj.getInt("res") != 0) {
						CommandTools.showToast(mContext, jsonObj.getString("remark"));
						return;
					}
					JSONArray array = jsonObj.getJSONArray("datalist");
					// The map is cleared before refilling so it holds only this response. A parse
					// error partway through keeps the cities read so far.
					mCitySchools.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						SchoolInfo info = new SchoolInfo();
						info.setCOLLEGE_NAME(o.getString("COLLEGE_NAME"));
						info.setCOLLEGE_GCODE(o.getString("COLLEGE_GCODE"));
						info.setCOUNTYNAME(o.optString("COUNTYNAME"));
						info.setPinYin(mCharacterParser.getSelling(info.getCOLLEGE_NAME()));
						// optString returns an empty string for a missing CITYNAME, so such
						// schools are grouped under an empty city name. LinkedHashMap keeps cities
						// in first-seen order until the dialog sorts them.
						String city = o.optString("CITYNAME");
						if (!mCitySchools.containsKey(city)) {
							mCitySchools.put(city, new ArrayList<SchoolInfo>());
						}
						mCitySchools.get(city).add(info);
					}
				} catch (JSONException e) {
					Util.showJsonParseErrorMessage(SelectSchoolActivity.this);
				}
			}
		}, null);
	}

	/** 城市列表：按拼音排序，同字母的第一行显示字母，可搜索，右侧字母索引 */
	private void showCityDialog() {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		dialog.setContentView(R.layout.activity_select_city);
		final List<String> cities = new ArrayList<String>(mCitySchools.keySet());
		// Cities are ordered by their full pinyin from CharacterParser. For example, a city whose
		// pinyin starts with b comes before one starting with s.
		Collections.sort(cities, (a, b) -> mCharacterParser.getSelling(a).compareTo(mCharacterParser.getSelling(b)));
		// shown is the filtered copy that the adapter, the sidebar and the click handler all read.
		// cities keeps the full sorted list for refiltering.
		final List<String> shown = new ArrayList<String>(cities);
		final ListView listView = (ListView) dialog.findViewById(R.id.listView_select_city);
		final CommonAdapter<String> adapter = new CommonAdapter<String>(this, shown, R.layout.item_city) {
			@Override
			public void convert(ViewHolder helper, String item) {
				String letter = letterOf(item);
				int pos = getPosition();
				helper.setText(R.id.tv_item_city_alpha, letter);
				// The letter header appears only on the first row of each letter. A row hides it
				// when the row before it has the same letter, so two cities starting with B show B
				// once.
				helper.hideView(R.id.tv_item_city_alpha, pos > 0 && letterOf(shown.get(pos - 1)).equals(letter));
				helper.setText(R.id.tv_item_city, item);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				selectCity(shown.get(position));
			}
		});
		SideBar sideBar = (SideBar) dialog.findViewById(R.id.right_letter);
		sideBar.setTextView((TextView) dialog.findViewById(R.id.tv_mid_letter));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first shown city whose letter matches the touched one. If none
				// matches, the list stays where it is.
				for (int i = 0; i < shown.size(); i++) {
					if (letterOf(shown.get(i)).equals(s)) {
						listView.setSelection(i);
						return;
					}
				}
			}
		});
		((EditText) dialog.findViewById(R.id.select_city_edt_search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				shown.clear();
				for (String city : cities) {
					// A city stays in the list if its name contains the typed text or its pinyin
					// starts with it. An empty query matches every city and restores the full
					// list.
					if (city.contains(str) || mCharacterParser.getSelling(city).startsWith(str)) {
						shown.add(city);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dialog.show();
	}

	private String letterOf(String name) {
		String s = mCharacterParser.getSelling(name).toUpperCase();
		// An empty pinyin, or one starting with something other than a letter, falls into the #
		// group; for example, a pinyin starting with a digit gives #.
		return s.length() > 0 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z' ? s.substring(0, 1) : "#";
	}

	/** 在该城市还没选的学校中勾选 */
	private void selectCity(String city) {
		tvCity.setText(city);
		ArrayList<SchoolInfo> schools = new ArrayList<SchoolInfo>();
		for (SchoolInfo info : mCitySchools.get(city)) {
			// Already chosen schools are left out, and the rest are reset to unselected before
			// they are passed on.
			if (!isChosen(info.getCOLLEGE_GCODE())) {
				info.setSelect(false);
				schools.add(info);
			}
		}
		Collections.sort(schools, new SchoolComparators());
		Intent intent = new Intent(this, SelectStoreActivity.class);
		intent.putExtra("data", schools);
		startActivityForResult(intent, SELECT_STORE);
	}

	private boolean isChosen(String code) {
		// Matches COLLEGE_GCODE against dataList and mChosen together, so a school added earlier
		// or picked in this session counts as chosen.
		List<SchoolInfo> all = new ArrayList<SchoolInfo>(ManagerSchoolSiteAddActivity.dataList);
		all.addAll(mChosen);
		for (SchoolInfo info : all) {
			if (info.getCOLLEGE_GCODE().equals(code)) {
				return true;
			}
		}
		return false;
	}

	private void addChosen(SchoolInfo info) {
		// Duplicates are ignored. A newly added school starts ticked, so ok includes it unless the
		// user unticks it.
		if (!isChosen(info.getCOLLEGE_GCODE())) {
			info.setSelect(true);
			mChosen.add(info);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == SELECT_STORE) {
			for (SchoolInfo info : (ArrayList<SchoolInfo>) data.getSerializableExtra("data")) {
				addChosen(info);
			}
		} else if (requestCode == SEARCH_SCHOOL) {
			String code = data.getStringExtra("schoolcode");
			// The search result carries only a code, so the loaded map is scanned for the matching
			// school. A code that is not in the map adds nothing.
			for (List<SchoolInfo> schools : mCitySchools.values()) {
				for (SchoolInfo info : schools) {
					if (info.getCOLLEGE_GCODE().equals(code)) {
						addChosen(info);
					}
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/** 把勾选的学校加入校区列表，最多 10 个 */
	private void ok() {
		List<SchoolInfo> selected = new ArrayList<SchoolInfo>();
		for (SchoolInfo info : mChosen) {
			if (info.isSelect()) {
				selected.add(info);
			}
		}
		if (selected.isEmpty()) {
			CommandTools.showToast(mContext, "请选择学校");
		} else if (ManagerSchoolSiteAddActivity.dataList.size() + selected.size() > MAX_SCHOOL) {
			CommandTools.showToast(mContext, "最多添加10个校区");
		} else {
			// dataList is a static list shared with ManagerSchoolSiteAddActivity, and that is how
			// the choice reaches that screen without a result Intent.
			ManagerSchoolSiteAddActivity.dataList.addAll(selected);
			finish();
		}
	}
}
