/*
 * First-run guide: a ViewPager pages through three full-screen images, and two buttons lead on to
 * login or registration. The adapter makes one ImageView per page on demand, adds it to the pager,
 * and returns the view itself as the page key, so isViewFromObject can compare by identity and
 * destroyItem can remove that same view.
 */
package com.example.zbclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.example.zbclient.register.RegisterActivity;

/**
 * 引导界面（首次运行）：翻看引导页后进入登录或注册
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	/**
	 * Page order and page count both come from this array; adding a drawable here adds a page with
	 * no other change.
	 */
	private final int[] mGuideImages = { R.drawable.splash_1, R.drawable.splash_2, R.drawable.splash_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		MyApplication.getInstance().addActivity(this);
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mGuideImages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Works because instantiateItem returns the ImageView itself as the page object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(GuideActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageResource(mGuideImages[position]);
				// The view must be added to the container before it is returned, or the pager
				// would have a key with nothing on screen; destroyItem undoes exactly this add.
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.button_login).setOnClickListener(this);
		findViewById(R.id.button_register).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stores this activity in the shared MyApplication.baseActivity field each time it comes
		// to the front.
		MyApplication.baseActivity = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			startActivity(new Intent(this, LoginActivity.class));
			// Login closes the guide, so Back from login does not return here; register leaves the
			// guide on the stack.
			finish();
			break;
		case R.id.button_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		default:
			break;
		}
	}
}
