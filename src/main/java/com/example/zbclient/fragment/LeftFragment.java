/*
 * Side menu that shows the signed-in user's name, verification message and saved login phone, and
 * routes taps to other screens. onCreateView inflates the layout, binds the views in initView and
 * then fills them in initData. initView must run first, or the text fields are still null when
 * initData writes to them. Name, status and role come from the application's shared user info,
 * while the phone number comes from saved preferences.
 */
package com.example.zbclient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zbclient.MyApplication;
import com.example.zbclient.R;
import com.example.zbclient.util.SharedPreferencesUtils;

public class LeftFragment extends Fragment implements View.OnClickListener {

	private View view;
	// 最近列表
	private View lastListView;
	// 讨论组
	private View discussView;
	// 设置入口
	private View favoritesView;
	// 个人信息页面
	private View personageMessage;

	private Intent intent;
	private TextView tvName;//姓名
	private TextView tvStatus;//状态
	private TextView sideslip_phone;//侧边栏手机号
	private ImageView imgIcon;
	
	
	private TextView tv_setting_phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container supplies no layout parameters to the root
		// view.
		view = inflater.inflate(R.layout.layout_menu, null);
		initView(view);
		//初始化数据
		initData();
		return view;
	}

	/**
	 * 初始化数据
	 * */
	private void initData() {
		MyApplication myapp = MyApplication.getInstance();
		//手机号  即登录名
		String loginName = (String) SharedPreferencesUtils.getParam(getActivity(), "login_name", "");
		tvName.setText(myapp.m_userInfo.m_strUserName);
		tvStatus.setText(myapp.m_userInfo.verifyMsg);
		sideslip_phone.setText(loginName);
		// The role icon changes only when verifyStatus is 2; for any other status the layout's
		// default image stays. Within that case, beSupervisor 0 selects the staff image and any
		// other value selects the manager image.
		if(myapp.m_userInfo.verifyStatus==2){
			//admin 1    staff 0
			if(myapp.m_userInfo.beSupervisor==0){
				imgIcon.setImageResource(R.drawable.img_staff);
			}else{
				imgIcon.setImageResource(R.drawable.img_manager);
			}
		}
	}

	public void initView(View view) {
		lastListView = view.findViewById(R.id.tvLastlist);
		discussView = view.findViewById(R.id.tvDiscussMeeting);
		favoritesView = view.findViewById(R.id.tvMyFavorites);
		personageMessage = view.findViewById(R.id.personage_message);
		
		tvName = (TextView) view.findViewById(R.id.tv_left_menu_name);
		sideslip_phone = (TextView) view.findViewById(R.id.sideslip_phone);
		
		tv_setting_phone = (TextView) view.findViewById(R.id.tv_setting_phone);
		tvStatus = (TextView) view.findViewById(R.id.tv_left_menu_ver);
		
		imgIcon = (ImageView) view.findViewById(R.id.profile_image);
		

		lastListView.setOnClickListener(this);
		discussView.setOnClickListener(this);
		favoritesView.setOnClickListener(this);
		personageMessage.setOnClickListener(this);
		
		tv_setting_phone.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the three ids below are handled; a click from any other view that has this listener
		// does nothing.
		switch (v.getId()) {
		// 个人信息
		case R.id.personage_message:
			intent = new Intent(getActivity(), PersonageMessage.class);
			startActivity(intent);
			break;
		// 设置页面
		case R.id.tvMyFavorites:
			intent = new Intent(getActivity(), MyFavoritesFragment.class);
			startActivity(intent);
			break;
		case R.id.tv_setting_phone:
			// Builds a tel: URI from the service-number string resource and places the call
			// directly with ACTION_CALL, rather than opening the dialer for the user to confirm.
			Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.menu_service)));
			startActivity(call);
			break;
			
		}
	}

}
